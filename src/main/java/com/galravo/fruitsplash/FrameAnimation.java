package com.galravo.fruitsplash;

import com.badlogic.gdx.e_2;
import com.badlogic.gdx.graphics.g2d.i;
import com.badlogic.gdx.graphics.g2d.j;
import com.badlogic.gdx.graphics.g2d.l;
import com.badlogic.gdx.utils.a_2;

import java.util.List;

/**
 * Plays the frames of one atlas entry at a fixed rate for a number of loops, then reports
 * finished.
 */
public final class FrameAnimation implements GameCallbacks.Animatable {
	public double totalTime;
	public GridPoint originCell;
	public GridPoint targetCell;
	public int variant;
	public int extra;
	
	private float width;
	private float height;
	private float frameTimer;
	private int frameIndex;
	private int loopsLeft;
	private float frameDuration;
	private List<Float> frameDurations;
	private GameCallbacks.Callback callback;
	private a_2<i> frames;
	private FruitSplashGame game;
	
	public FrameAnimation(FruitSplashGame game, l atlas, String spriteName, int width, int height, float frameDuration) {
		this.frameTimer = 0;
		this.frameIndex = 0;
		this.variant = 0;
		this.extra = 0;
		this.callback = null;
		this.game = game;
		this.width = width;
		this.height = height;
		this.frames = atlas.c(spriteName);
		for (int i = 0; i < this.frames.b; i++) {
			this.frames.a(i).b(this.width, this.height);
		}
		this.frameDuration = frameDuration;
		// The loop count is large enough that it plays in practice without end.
		this.loopsLeft = 999999;
	}
	
	public FrameAnimation(FruitSplashGame game, l atlas, String spriteName, int width, int height, float frameDuration, int loops) {
		this.frameTimer = 0;
		this.frameIndex = 0;
		this.variant = 0;
		this.extra = 0;
		this.callback = null;
		this.game = game;
		this.width = width;
		this.height = height;
		
		// thunder variants share the "thunder" frames and differ only in direction
		if (spriteName.equals("thunder1")) {
			spriteName = "thunder";
			this.variant = 3;
		} else if (spriteName.equals("thunder2")) {
			spriteName = "thunder";
			this.variant = 13;
		} else if (spriteName.equals("boom")) {
			this.variant = 4;
		} else if (spriteName.equals("thunderH1")) {
			spriteName = "thunder";
			this.variant = 2;
		} else if (spriteName.equals("thunderH2")) {
			spriteName = "thunder";
			this.variant = 12;
		}
		this.frames = atlas.c(spriteName);
		
		for (int i = 0; i < this.frames.b; i++) {
			if (this.variant == 2) {
				// For the thunder variants the origin is moved to 55,0 before rotating, and the
				// origin's y is added to or subtracted from one side of the size.
				this.frames.a(i).d(55, 0);
				this.frames.a(i).a(90);
				this.frames.a(i).b(this.width + Math.abs(this.frames.a(i).d()), this.height);
			} else if (this.variant == 12) {
				this.frames.a(i).d(55, 0);
				this.frames.a(i).a(-90);
				this.frames.a(i).b(this.width - Math.abs(this.frames.a(i).d()), this.height);
			} else if (this.variant == 3) {
				this.frames.a(i).d(55, 0);
				this.frames.a(i).a(180);
				this.frames.a(i).b(this.width, this.height + Math.abs(this.frames.a(i).d()));
			} else if (this.variant == 13) {
				this.frames.a(i).d(55, 0);
				this.frames.a(i).b(this.width, this.height - Math.abs(this.frames.a(i).d()));
			} else {
				this.frames.a(i).b(this.width, this.height);
			}
		}
		this.frameDuration = frameDuration;
		this.loopsLeft = loops;
	}
	
	@Override
	public void update() {
		j batch = this.game.getBatch();
		this.frameTimer += e_2.b.c();
		this.totalTime += e_2.b.c();
		boolean ending = false;
		// A loop, not an if, so a long frame drops all frames that are due and playback keeps its
		// rate.
		while (this.frameTimer > this.frameDuration) {
			this.frameTimer -= this.frameDuration;
			this.frameIndex++;
			if (this.frameIndex >= this.frames.b) {
				this.frameIndex = 0;
				this.loopsLeft--;
				// When the last loop ends nothing is drawn that frame, and isFinished becomes
				// true.
				if (this.loopsLeft <= 0) {
					ending = true;
					break;
				}
			}
			if (this.frameDurations != null) {
				// frameDurations is never assigned here, so each frame keeps the fixed
				// frameDuration.
				this.frameDuration = this.frameDurations.get(this.frameIndex);
			}
		}
		
		if (!ending) {
			this.frames.a(this.frameIndex).a(batch);
		}
	}

	@Override
	public boolean isFinished() {
		return this.loopsLeft <= 0;
	}
	
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		for (int i = 0; i < this.frames.b; i++) {
			this.frames.a(i).b(this.width, this.height);
		}
	}

	public void setPosition(int x, int y) {
		for (int i = 0; i < this.frames.b; i++) {
			this.frames.a(i).a(x, y);
		}
	}
	
	public GridPoint getCell() {
		// Returns the first frame's values packed into a GridPoint; TextPopup reads row and col as
		// width and height.
		return new GridPoint((int)this.frames.a(0).c(), (int)this.frames.a(0).d());
	}

	public void setCell(GridPoint point) {
		for (int i = 0; i < this.frames.b; i++) {
			this.frames.a(i).d(point.row, point.col);
			// Every call also sets the rotation to -90.
			this.frames.a(i).a(-90);
		}
	}
}

/*
 * Plays a sequence of texture-atlas sprites at one screen position. Each update adds the frame's
 * delta time, steps through as many frames as that time covers, and draws the current frame with
 * the game's batch. Every wrap past the last frame uses up one loop. When no loops are left,
 * isFinished reports true and nothing more is drawn. The looping constructor also turns the
 * thunder and boom sprite names into variant codes, which rotate and shift every frame once at
 * construction.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import java.util.List;

public final class FrameAnimation implements GameCallbacks.Animatable {
	/**
	 * Seconds summed over every update call; nothing in this class resets it.
	 */
	public double totalTime;
	public GridPoint originCell;
	public GridPoint targetCell;
	public int variant;
	public int extra;
	
	private float x;
	private float y;
	private float frameTimer;
	private int frameIndex;
	private int loopsLeft;
	private float frameDuration;
	private List<Float> frameDurations;
	private GameCallbacks.Callback callback;
	private Array<Sprite> frames;
	private FruitSplashGame game;
	
	/**
	 * Loops almost without end, since loopsLeft starts at 999999, and places every frame at x,y
	 * with no rotation.
	 */
	public FrameAnimation(FruitSplashGame game, TextureAtlas atlas, String spriteName, int x, int y, float frameDuration) {
		this.frameTimer = 0;
		this.frameIndex = 0;
		this.variant = 0;
		this.extra = 0;
		this.callback = null;
		this.game = game;
		this.x = x;
		this.y = y;
		this.frames = atlas.createSprites(spriteName);
		for (int i = 0; i < this.frames.size; i++) {
			this.frames.get(i).setPosition(this.x, this.y);
		}
		this.frameDuration = frameDuration;
		this.loopsLeft = 999999;
	}
	
	/**
	 * Stops after the given number of passes through the frames; the thunder names share one frame
	 * set and only their variant code differs.
	 */
	public FrameAnimation(FruitSplashGame game, TextureAtlas atlas, String spriteName, int x, int y, float frameDuration, int loops) {
		this.frameTimer = 0;
		this.frameIndex = 0;
		this.variant = 0;
		this.extra = 0;
		this.callback = null;
		this.game = game;
		this.x = x;
		this.y = y;
		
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
		this.frames = atlas.createSprites(spriteName);
		
		for (int i = 0; i < this.frames.size; i++) {
			// Variant 2 turns 90 degrees and shifts right by the frame height, 12 turns -90 and
			// shifts left, 3 turns 180 and shifts up, and 13 keeps its rotation and shifts down;
			// boom's variant 4 takes the plain placement in the last branch.
			if (this.variant == 2) {
				// For the thunder variants the origin is moved to 55,0 before rotating, and the
				// frame's height is added to or subtracted from one coordinate of the position.
				this.frames.get(i).setOrigin(55, 0);
				this.frames.get(i).setRotation(90);
				this.frames.get(i).setPosition(this.x + Math.abs(this.frames.get(i).getHeight()), this.y);
			} else if (this.variant == 12) {
				this.frames.get(i).setOrigin(55, 0);
				this.frames.get(i).setRotation(-90);
				this.frames.get(i).setPosition(this.x - Math.abs(this.frames.get(i).getHeight()), this.y);
			} else if (this.variant == 3) {
				this.frames.get(i).setOrigin(55, 0);
				this.frames.get(i).setRotation(180);
				this.frames.get(i).setPosition(this.x, this.y + Math.abs(this.frames.get(i).getHeight()));
			} else if (this.variant == 13) {
				this.frames.get(i).setOrigin(55, 0);
				this.frames.get(i).setPosition(this.x, this.y - Math.abs(this.frames.get(i).getHeight()));
			} else {
				this.frames.get(i).setPosition(this.x, this.y);
			}
		}
		this.frameDuration = frameDuration;
		this.loopsLeft = loops;
	}
	
	@Override
	public void update() {
		SpriteBatch batch = this.game.getBatch();
		this.frameTimer += Gdx.graphics.getDeltaTime();
		this.totalTime += Gdx.graphics.getDeltaTime();
		boolean ending = false;
		// Uses up the accumulated time one frameDuration at a time, so a long frame skips frames:
		// with frameDuration 0.1 and a delta of 0.25 the index moves on twice and 0.05 stays in
		// frameTimer.
		while (this.frameTimer > this.frameDuration) {
			this.frameTimer -= this.frameDuration;
			this.frameIndex++;
			if (this.frameIndex >= this.frames.size) {
				this.frameIndex = 0;
				this.loopsLeft--;
				// When the last loop runs out, the loop exits at once and this call draws nothing.
				if (this.loopsLeft <= 0) {
					ending = true;
					break;
				}
			}
			if (this.frameDurations != null) {
				this.frameDuration = this.frameDurations.get(this.frameIndex);
			}
		}
		
		if (!ending) {
			this.frames.get(this.frameIndex).draw(batch);
		}
	}

	@Override
	public boolean isFinished() {
		return this.loopsLeft <= 0;
	}
	
	/**
	 * Puts every frame at x,y with no height offset, which replaces the placement a thunder
	 * variant got in the constructor.
	 */
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		for (int i = 0; i < this.frames.size; i++) {
			this.frames.get(i).setPosition(this.x, this.y);
		}
	}

	/**
	 * Resizes every frame and leaves its position unchanged.
	 */
	public void setSize(int width, int height) {
		for (int i = 0; i < this.frames.size; i++) {
			this.frames.get(i).setSize(width, height);
		}
	}
	
	/**
	 * Reads frame 0 only, so the atlas must have returned at least one sprite for the name.
	 */
	public GridPoint getSize() {
		// Returns the first frame's width and height packed into a GridPoint.
		return new GridPoint((int)this.frames.get(0).getWidth(), (int)this.frames.get(0).getHeight());
	}

	/**
	 * Besides setting the origin, turns every frame to -90 degrees, replacing any rotation given
	 * earlier.
	 */
	public void setOrigin(GridPoint point) {
		for (int i = 0; i < this.frames.size; i++) {
			this.frames.get(i).setOrigin(point.x, point.y);
			this.frames.get(i).setRotation(-90);
		}
	}
}

/*
 * Draws a button or badge from a texture region, with an optional centred count label. Each draw
 * call both renders the badge and advances its timers. A hit from hitTest starts a short squeeze,
 * while startAnimation starts a repeating pulse. The two effects share one timer, and the squeeze
 * wins while it runs.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public final class ScoreBadge {
	private double pressDuration;
	private int count;
	private TextureRegion region;
	private BitmapFont font;
	private Vector2 position;
	/**
	 * Shared clock for the press squeeze and the pulse; a press sets it to 0 and the end of the
	 * press sets it to 0 again, so the pulse restarts after every press.
	 */
	private double pressTimer;
	/**
	 * Depth of the squeeze in pixels; setRegion sets it to 5% of the region height, so a
	 * 100-pixel-high button gets 5.
	 */
	private int pressOffset;
	private boolean pressed;
	private double scaleDuration;
	/**
	 * Widens the hitTest box by this many pixels on every side.
	 */
	private int margin;
	private FruitSplashGame game;
	public boolean animating;
	
	private int width;
	private int height;
	
	public ScoreBadge(FruitSplashGame game, int x, int y) {
		this.game = game;
		this.count = 0;
		this.region = null;
		this.font = null;
		this.position = new Vector2(x, y);
		this.pressTimer = 0;
		this.pressDuration = 0.3f;
		this.scaleDuration = 1.3f;
		this.pressOffset = 5;
		this.animating = false;
		this.margin = 0;
	}
	
	/**
	 * Animation speed depends on draw being called once per frame, because the timers only advance
	 * here.
	 */
	public void draw() {
		SpriteBatch batch = this.game.getBatch();
		if (this.region != null) {
			if (this.pressed) {
				// squeeze vertically and stretch horizontally while pressed
				int offset = Math.round(Easing.easeOutInQuad(this.pressTimer, 0, this.pressOffset, this.pressDuration));
				// The squeeze stays centred on the box: an offset of 5 gives offsetW round(16.5) =
				// 17, so the region is drawn 34 pixels narrower and 10 taller.
				int offsetW = Math.round(offset * 3.3f);
				batch.draw(this.region, this.position.x + offsetW, this.position.y - offset, this.width - offsetW * 2, this.height + offset * 2);
			} else if (this.animating && this.pressTimer <= this.scaleDuration) {
				int offset = Math.round(Easing.easeOutInQuad(this.pressTimer, 0, 1, this.scaleDuration));
				// The pulse grows in the region's aspect ratio: with width 200 and height 100, an
				// offset of 1 widens each side by 2.
				int offsetW = Math.round(offset * 1f * this.width / this.height);				
				batch.draw(this.region, this.position.x - offsetW, this.position.y - offset, this.width + offsetW * 2, this.height + offset * 2);
			} else {
				batch.draw(this.region, this.position.x, this.position.y, this.width, this.height);
			}
		}
		
		if (this.font != null) {
			String text = "" + this.count;
			if (this.count == 0) {
				text = "+";
			}
			TextBounds size =  this.font.getBounds(text);
			// The label is centred across the badge width at y plus 4, and a count of zero reads
			// as a plus sign.
			float x = this.position.x + (this.width - size.width) / 2;
			this.font.draw(batch, text, x, this.position.y + 4);
		}
		
		if (this.pressed) {
			this.pressTimer += Gdx.graphics.getDeltaTime();
			if (this.pressTimer >= this.pressDuration) {
				this.pressed = false;
				this.pressTimer = 0;
			}
		} else if (this.animating) {
			this.pressTimer += Gdx.graphics.getDeltaTime();
			// Wraps pressTimer back into the 1.3-second pulse period, so the pulse keeps
			// repeating.
			if (this.pressTimer > this.scaleDuration) {
				this.pressTimer -= this.scaleDuration;
			}
		}
	}
	
	public int getX() {
		return (int)this.position.x;
	}
	
	public int getY() {
		return (int)this.position.y;
	}
	
	public void setMargin(int margin) {
		this.margin = margin;
	}
	
	public void setPosition(int x, int y) {
		this.position.x = x;
		this.position.y = y;
	}

	public int getCount() {
		return this.count;
	}

	public void increment() {
		this.count++;
	}
	
	/**
	 * The pulse runs until a caller sets the public animating field back to false.
	 */
	public void startAnimation() {
		this.pressTimer = 0;
		this.animating = true;
	}
	
	/**
	 * A null region keeps the previous width and height; otherwise the size and squeeze depth come
	 * from the region.
	 */
	public void setRegion(TextureRegion region) {
		this.region = region;
		if (region != null) {
			this.width = this.region.getRegionWidth();
			this.height = Math.abs(this.region.getRegionHeight());
			this.pressOffset = Math.round(this.height * 0.05f);
		}
	}
	
	/**
	 * Calls setRegion first so the squeeze depth still follows the region's own height, then
	 * overrides the drawn size.
	 */
	public void setRegionSized(TextureRegion region, int width, int height) {
		this.setRegion(region);
		this.width = width;
		this.height = height;
	}

	public void setFont(BitmapFont font) {
		this.font = font;
	}

	/**
	 * The test is strict, so a point exactly on the widened edge misses; a hit also starts the
	 * press squeeze.
	 */
	public boolean hitTest(int x, int y) {
		boolean hit = false;
		if (x > this.position.x - this.margin && x < (this.position.x + this.width + this.margin)
			&& y > this.position.y - this.margin && y < (this.position.y + this.height + this.margin)) {
			hit = true;
			this.pressTimer = 0;
			this.pressed = true;
		}
		return hit;
	}

	/**
	 * False while the press squeeze runs, which is pressDuration, 0.3 seconds from the hit.
	 */
	public boolean isIdle() {
		return !this.pressed;
	}
}

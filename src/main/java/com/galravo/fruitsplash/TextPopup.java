/*
 * Each update draws a text string with a bitmap font, or a texture region, centred on a moving
 * point. It adds the frame delta to the clock and works out a scale, an alpha and a position for
 * the current Motion. It then measures the scaled content and draws it with that alpha, putting
 * the shared batch colour or font back to defaults afterwards. The constructors choose the
 * content, the style and a duration per style. isFinished reports completion and, on that first
 * report, runs the optional callback.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * Animated text or image that moves, scales and fades by its Motion style.
 */
public final class TextPopup {
	public Motion style;
	/**
	 * Seconds since the start; setTime can make it negative to hold the popup back, and ZoomInOut
	 * wraps it to 0.
	 */
	private float time;
	private float duration = 1f;
	/**
	 * Starting scale for the Hole and Transition styles.
	 */
	private float bounceScale = 1.2f;
	private Vector2 position;
	private Vector2 origin;
	private Vector2 target = new Vector2(10f, 10f);
	private BitmapFont font;
	com.badlogic.gdx.graphics.g2d.TextureRegion region;
	private GameCallbacks.Callback callback = null;
	private String text;
	private boolean usesRegion;
	private FrameAnimation flyer;
	private FruitSplashGame game;
	
	/**
	 * Floating text that lasts 0.7 seconds.
	 */
	public TextPopup(FruitSplashGame game, BitmapFont font, String text, float x, float y) {
		this.callback = null;
		this.game = game;
		this.font = font;
		this.text = text;
		this.origin = new Vector2(x, y);
		this.position = new Vector2(x, y);
		this.time = 0f;
		this.usesRegion = false;
		this.duration = 0.7f;
		this.style = Motion.Floating;
	}
	
	/**
	 * Lasts 0.9 seconds, or 0.5 for ZoomOut.
	 */
	public TextPopup(FruitSplashGame game, BitmapFont font, String text, float x, float y, Motion style) {
		this.callback = null;
		this.game = game;
		this.origin = new Vector2(x, y);
		this.position = new Vector2(x, y);
		this.time = 0f;
		this.usesRegion = false;
		this.font = font;
		this.text = text;
		this.duration = 0.9f;
		this.style = style;
		if (this.style == Motion.ZoomOut) {
			this.duration = 0.5f;
		} else if (this.style == Motion.ZoomOut) {
			this.duration = 1f;
		}
	}
	
	/**
	 * Transition text that moves toward target over 0.9 seconds and reports to callback when done.
	 */
	public TextPopup(FruitSplashGame game, BitmapFont font, String text, float x, float y, GameCallbacks.Callback callback) {
		this.callback = callback;
		this.game = game;
		this.font = font;
		this.text = text;
		this.origin = new Vector2(x, y);
		this.position = new Vector2(x, y);
		this.time = 0f;
		this.usesRegion = false;
		// target is the point the Hole and Transition styles move to; the other
		// constructors keep the field's same (10, 10).
		this.target = new Vector2(10f, 10f);
		this.style = Motion.Transition;
		this.duration = 0.9f;
	}
	
	/**
	 * Region popup: ZoomInOut cycles every 2 seconds, ZoomOut lasts 1.3, ZoomStar 0.4, and every
	 * other style 0.9.
	 */
	public TextPopup(FruitSplashGame game, com.badlogic.gdx.graphics.g2d.TextureRegion region, float x, float y, Motion style, GameCallbacks.Callback callback) {
		this.callback = callback;
		this.game = game;
		this.region = region;
		this.origin = new Vector2(x, y);
		this.position = new Vector2(x, y);
		this.time = 0f;
		this.usesRegion = true;
		this.duration = 0.9f;
		this.style = style;
		if (this.style == Motion.ZoomInOut) {
			this.duration = 2f;
		} else if (this.style == Motion.ZoomOut) {
			this.duration = 1.3f;
		} else if (this.style == Motion.ZoomStar) {
			this.duration = 0.4f;
		}
	}
	
	public void update() {
		SpriteBatch batch = this.game.getBatch();
		this.time += Gdx.graphics.getDeltaTime();
		// A negative time draws nothing until the added deltas carry it past zero, which delays
		// the start.
		if (this.time < 0) {
			return;
		}
		// ZoomInOut never ends; its clock goes back to 0 after each cycle.
		if (this.style == Motion.ZoomInOut && this.time > this.duration){
			this.time = 0;
		}
		float ratio = 1;
		float alpha = 1f;
		float x = this.origin.x;
		float y = this.origin.y;
		if (this.style == Motion.Floating) {
			ratio = Easing.easeOutElastic(this.time, this.duration - 0.3f);
			if (this.time >= this.duration - 0.3) {
				// Fades out over the last 0.3 seconds; with duration 0.7 the alpha goes from 1 at
				// 0.4s to 0 at 0.7s.
				alpha = 1f - (float)(this.time - this.duration + 0.3) / 0.3f;
			}
		} else if (this.style == Motion.Hole) {
			// Shrinks from 1.2 to 0.05 while travelling from origin to target.
			ratio = Easing.easeInQuad(this.time, this.bounceScale, -this.bounceScale + 0.05f, this.duration);
			x = Easing.easeInQuad(this.time, this.origin.x, this.target.x - this.origin.x, this.duration);
			y = Easing.easeInQuad(this.time, this.origin.y, this.target.y - this.origin.y, this.duration);
		} else if (this.style == Motion.Transition) {
			// Transition follows the same path but only shrinks from 1.2 to 1.0.
			ratio = Easing.easeInQuad(this.time, this.bounceScale, -0.2f, this.duration);
			x = Easing.easeInQuad(this.time, this.origin.x, this.target.x - this.origin.x, this.duration);
			y = Easing.easeInQuad(this.time, this.origin.y, this.target.y - this.origin.y, this.duration);
		} else if (this.style == Motion.ZoomOut) {
			// ZoomOut bounces during the first duration minus 0.6 seconds and then holds at 1.3;
			// for a 1.3-second region popup the bounce lasts 0.7 seconds.
			if (this.time >= this.duration - 0.6) {
				ratio = 1.3f;
			} else {
				ratio = Easing.easeOutBounce(this.time, this.duration - 0.6);
			}
		} else if (this.style == Motion.ZoomFall) {
			ratio = Easing.easeOutQuart(this.time, this.duration);
			// Alpha falls linearly, to 0.5 halfway through.
			alpha = 1 - this.time/this.duration;
		} else if (this.style == Motion.ZoomIn) {
			// Shrinks from 1 toward 0.1.
			ratio = Easing.easeInQuad(this.time, 1f, -0.9f, this.duration);
		} else if (this.style == Motion.ZoomStar) {
			// Scales from 8 down to 1 while fading in; alpha starts at 0.2 and caps at 1 from 0.32
			// of the 0.4 seconds. After the duration, ratio and alpha stay at 1, so the star rests
			// at natural size.
			if (this.time <= this.duration) {
				ratio = Easing.easeInQuad(this.time, 8f, -7f, this.duration);
				alpha = this.time / this.duration + 0.2f;
				if (alpha > 1f) {
					alpha = 1f;
				}
			}
		} else if (this.style == Motion.ZoomInOut) {
			// Eases between scales 1.0 and 1.042 within each cycle.
			ratio = Easing.easeOutInQuad(this.time, 1.0f, 0.042f, this.duration);
		} else if (this.style == Motion.Perfect) {
			if (this.time < this.duration - 0.3f) {
				ratio = Easing.easeOutQuad(this.time, 0.7f, 0.3f, this.duration - 0.3f);
			} else {
				ratio = 1;
			}
			if (this.time >= this.duration - 0.3) {
				alpha = 1f - (float)(this.time - this.duration + 0.3) / 0.3f;
			}
			// Moves y from origin.y toward origin.y - 80 over the whole duration, while the scale
			// grows from 0.7 to 1 before the final 0.3-second fade.
			y = Easing.easeInQuad(this.time, this.origin.y, -80, this.duration);
		}
		
		int width;
		int height;
		// The size is measured after scaling, so the centring below uses the scaled region or, for
		// text, bounds taken after setScale.
		if (this.usesRegion) {
			if (this.region != null) {
				width = Math.round(this.region.getRegionWidth() * ratio);
				height = Math.round(Math.abs(this.region.getRegionHeight()) * ratio);
			} else {
				// Without a region, flyer supplies the size through getSize.
				width = this.flyer.getSize().x;
				height = this.flyer.getSize().y;
			}
		} else {
			this.font.setScale(ratio);
			TextBounds size = this.font.getBounds(this.text);
			width = Math.round(size.width);
			height = Math.round(size.height);
		}
		
		
		this.position.x = x;
		this.position.y = y;
		if (this.usesRegion) {
			// The tint alpha applies to the region draw; the colour goes back to opaque white
			// afterwards so later batch draws are not faded.
			batch.setColor(new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, alpha));
			if (this.flyer == null) {
				// Centres on x,y with integer halves: a width of 101 puts the left edge 50 pixels
				// left of x.
				batch.draw(this.region, x - width / 2, y - height / 2, width, height);
			} else {
				this.flyer.setPosition(x - width / 2, y - height / 2);
				this.flyer.update();
			}
			batch.setColor(new com.badlogic.gdx.graphics.Color(1, 1, 1, 1));
		} else {
			this.font.setColor(new com.badlogic.gdx.graphics.Color(1f, 1f, 1f, alpha));
			this.font.draw(batch, this.text, x - width / 2, y - height / 2);
			// Scale and colour go back to defaults so later draws with the same font object start
			// unscaled and opaque.
			this.font.setScale(1f);
			this.font.setColor(new com.badlogic.gdx.graphics.Color(1, 1, 1, 1));
		}
	}

	/**
	 * Must be polled for the callback to fire; it runs at most once, on the first call after time
	 * reaches duration, and ZoomInOut and ZoomStar never report finished.
	 */
	public boolean isFinished() {
		boolean finished = this.time >= this.duration && 
				this.style != Motion.ZoomInOut && 
				this.style != Motion.ZoomStar;
		
		// the callback fires only once
		if (finished && this.callback != null) {
			this.callback.run();
			this.callback = null;
		}
		
		return finished;
	}
	
	/**
	 * Moves the start point for later updates; position only records the point last drawn.
	 */
	public void setOrigin(int x, int y) {
		this.origin.x = x;
		this.origin.y = y;
	}

	public void setTime(float time) {
		this.time = time;
	}
	
	public enum Motion {
		Floating,
		Hole,
		ZoomOut,
		ZoomIn,
		ZoomFall,
		ZoomInOut,
		ZoomStar,
		Perfect,
		Transition
	}
}

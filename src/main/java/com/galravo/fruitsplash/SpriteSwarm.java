/*
 * Bursts every sprite of one atlas name outward from a centre point for 0.9 seconds. In intro mode
 * the sprites follow fixed, mirrored and spinning paths. Otherwise each sprite gets a random
 * horizontal offset and height at construction. Update eases every sprite along its path and draws
 * it until the duration ends. From then on it draws nothing and isFinished holds.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

public final class SpriteSwarm implements GameCallbacks.Animatable {
	public int offsetX = 0;
	public int offsetY = 0;
	
	private double elapsed;
	private double duration;
	private float centerX;
	private float centerY;
	/**
	 * Picks the fixed spinning paths; without it, xTargets and yTargets are created and hold one
	 * random target per sprite.
	 */
	private boolean intro;
	private Array<Sprite> sprites;
	private List<Integer> xTargets;
	private List<Integer> yTargets;
	private FruitSplashGame game;
	
	public SpriteSwarm(FruitSplashGame game, TextureAtlas atlas, String spriteName, int centerX, int centerY, boolean intro) {
		this.game = game;
		this.centerX = centerX;
		this.centerY = centerY;
		this.intro = intro;
		this.sprites = atlas.createSprites(spriteName);
		if (!this.intro) {
			this.xTargets = new ArrayList<Integer>(this.sprites.size);
			this.yTargets = new ArrayList<Integer>(this.sprites.size);
		}
		
		for (int i = 0; i < this.sprites.size; i++) {
			this.sprites.get(i).setPosition(this.centerX, this.centerY);
			if (!this.intro) {
				this.sprites.get(i).setScale(0.9f);
				// Targets are drawn once per sprite, so xTargets and yTargets stay index-aligned
				// with sprites; the side is picked here too, a negative x target flying left.
				this.xTargets.add(MathUtils.random(1, 2) == 1 ? -MathUtils.random(106, 320) : MathUtils.random(106, 320));
				this.yTargets.add(MathUtils.random(480, 960));
			}
		}
		this.elapsed = 0d;
		this.duration = 0.9f;
	}
	
	@Override
	public void update() {
		SpriteBatch batch = this.game.getBatch();
		this.elapsed += Gdx.graphics.getDeltaTime();
		if (this.elapsed < this.duration){
			int len = this.sprites.size;
			if (this.intro) {
				double ratio = this.elapsed / this.duration;
				for (int i = 0; i < len; i++) {
					// Two full turns over the duration: the angle reaches 720 degrees at ratio 1.
					float angle = (float)(ratio * 720);
					float y;
					float x;
					// Even sprites use the values 150 and 960 and odd ones 100 and 640; y eases
					// over the whole duration, while the x offset eases over the first two thirds
					// and then stays at 150 or 100.
					if (i % 2 == 0) {
						y = 960;
						x = 150;
					} else {
						x = 100;
						y = 640;
					}
					y = Easing.easeOutBack(this.elapsed, this.centerY, y, this.duration);
					if (this.elapsed < this.duration * 2 / 3) {
						x = Easing.easeInQuad(this.elapsed, this.centerX, x, this.duration * 2 / 3) - this.centerX;
					}
					
					// the first half of the sprites goes to the left and spins the other way
					if (i < len / 2) {
						// With five sprites len/2 is 2, so sprites 0 and 1 are mirrored and
						// sprites 2 to 4 go right.
						x = -x;
						angle = -angle;
					}
					x += this.centerX;
					this.sprites.get(i).setPosition(x, y);
					this.sprites.get(i).setRotation(angle);
					this.sprites.get(i).draw(batch);
				}
			} else {
				for (int i = 0; i < len; i++) {
					float y = Easing.easeOutBack(this.elapsed, this.centerY, this.yTargets.get(i), this.duration);
					float x = 0;
					// Horizontal travel ends at two thirds of the duration, 0.6 seconds, after
					// which x holds its target offset while y keeps easing.
					if (this.elapsed < this.duration * 2 / 3) {
						x = Easing.easeInQuad(this.elapsed, this.centerX, this.xTargets.get(i), this.duration * 2 / 3) - this.centerX;
					} else {
						x = this.xTargets.get(i);
					}
					
					x += this.centerX;
					this.sprites.get(i).setPosition(x, y);
					this.sprites.get(i).draw(batch);
				}
			}
		}
	}

	@Override
	public boolean isFinished() {
		return this.elapsed >= this.duration;
	}
}

package com.badlogic.gdx.graphics.g2d;

/** Stand-in for libGDX's Sprite: the real names on the obfuscated i. */
public class Sprite extends i {
    public Sprite(TextureRegion region) {
        super(region);
    }

    public void setPosition(float x, float y) {
        b(x, y);
    }

    /** Nothing is drawn. */
    public void draw(SpriteBatch batch) {
    }
}

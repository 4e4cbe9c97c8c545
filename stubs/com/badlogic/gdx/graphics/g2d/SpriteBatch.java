package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;

/** Stand-in for libGDX's SpriteBatch: keeps the colour, draws nothing. */
public class SpriteBatch {
    public Color color = new Color(1, 1, 1, 1);

    public void setColor(Color color) {
        this.color = color;
    }

    public void draw(TextureRegion region, float x, float y) {
    }

    public void draw(TextureRegion region, float x, float y, float width, float height) {
    }

    /** Holds no buffers or shader to release. */
    public void dispose() {
    }
}

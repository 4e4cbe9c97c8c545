package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;

/** Stand-in for libGDX's SpriteBatch: keeps its state, draws nothing. */
public class SpriteBatch {
    public boolean drawing, blending = true;
    public float alpha = 1;
    public Color color = new Color(1, 1, 1, 1);
    public Matrix4 projection;

    /**
     * Neither begin nor end checks the drawing flag here, while libGDX's SpriteBatch throws
     * IllegalStateException on begin while drawing or end while not drawing.
     */
    public void begin() {
        drawing = true;
    }

    public void end() {
        drawing = false;
    }

    public void disableBlending() {
        blending = false;
    }

    public void enableBlending() {
        blending = true;
    }

    public void setProjectionMatrix(Matrix4 matrix) {
        projection = matrix;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void draw(TextureRegion region, float x, float y) {
    }

    public void draw(TextureRegion region, float x, float y, float width, float height) {
    }

    /** With origin and rotation. */
    public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
            float rotation) {
    }

    /** Holds no buffers or shader to release. */
    public void dispose() {
    }
}

package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.b_2;
import com.badlogic.gdx.math.Matrix4;

/** Stand-in for libGDX's SpriteBatch (obfuscated name): keeps its state, draws nothing. */
public class j extends SpriteBatch {
    public boolean drawing, blending = true;
    public float alpha = 1;
    public b_2 tint = new b_2(1, 1, 1, 1);
    public Matrix4 projection;

    /** begin */
    public void a() {
        drawing = true;
    }

    /** end */
    public void b() {
        drawing = false;
    }

    /** disableBlending */
    public void d() {
        blending = false;
    }

    /** enableBlending */
    public void e() {
        blending = true;
    }

    /** setProjectionMatrix */
    public void a(Matrix4 matrix) {
        projection = matrix;
    }

    /** alpha */
    public void a(float alpha) {
        this.alpha = alpha;
    }

    /** setColor */
    public void a(b_2 color) {
        tint = color;
    }

    public void a(TextureRegion region, float x, float y) {
    }

    public void a(TextureRegion region, float x, float y, float width, float height) {
    }

    /** draw with origin and rotation */
    public void a(TextureRegion region, float x, float y, float originX, float originY, float width, float height,
            float rotation) {
    }
}

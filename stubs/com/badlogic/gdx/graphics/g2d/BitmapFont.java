package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

/** Stand-in for libGDX's BitmapFont: the real names on the obfuscated b_2. */
public class BitmapFont extends b_2 {
    public static class TextBounds {
        public float width, height;
    }

    public float r = 1, g = 1, b = 1;

    public BitmapFont(FileHandle file) {
        super(file);
    }

    /** setColor(r, g, b) */
    public void a(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public TextBounds getBounds(String text) {
        float[] size = measure(text);
        TextBounds bounds = new TextBounds();
        bounds.width = size[0];
        bounds.height = size[1];
        return bounds;
    }

    /** Nothing is drawn. */
    public void draw(SpriteBatch batch, String text, float x, float y) {
    }
}

package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.font.FontRenderContext;
import java.io.IOException;

/**
 * Stand-in for libGDX's BitmapFont: the .fnt file is read as a TrueType font at
 * 32 px and text is measured with it; nothing is drawn.
 */
public class BitmapFont {
    public static class TextBounds {
        public float width, height;
    }

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private final Font font;
    private final float capHeight;
    public float scale = 1;
    public com.badlogic.gdx.graphics.Color color;
    public float r = 1, g = 1, b = 1;

    public BitmapFont(FileHandle file) {
        if (!file.exists()) {
            throw new RuntimeException("Couldn't load font " + file);
        }
        try {
            font = Font.createFont(Font.TRUETYPE_FONT, file.file()).deriveFont(32f);
        } catch (FontFormatException | IOException ex) {
            throw new RuntimeException("Couldn't load font " + file, ex);
        }
        capHeight = (float) font.createGlyphVector(FRC, "H").getVisualBounds().getHeight();
    }

    /** Width of the text and the cap height, both scaled. */
    protected float[] measure(String text) {
        return new float[] {(float) font.getStringBounds(text, FRC).getWidth() * scale, capHeight * scale};
    }

    /**
     * Returns a new object on each call, whereas libGDX reuses one bounds object per font.
     */
    public TextBounds getBounds(String text) {
        float[] size = measure(text);
        TextBounds bounds = new TextBounds();
        bounds.width = size[0];
        bounds.height = size[1];
        return bounds;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Keeps the given object and leaves r, g and b untouched, whereas libGDX copies it into the
     * font's single color.
     */
    public void setColor(com.badlogic.gdx.graphics.Color color) {
        this.color = color;
    }

    public void setColor(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /** Nothing is drawn. */
    public void draw(SpriteBatch batch, String text, float x, float y) {
    }
}

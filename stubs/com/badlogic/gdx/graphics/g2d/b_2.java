package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.font.FontRenderContext;
import java.io.IOException;

/**
 * Stand-in for libGDX's BitmapFont (obfuscated name): the .fnt file is read as a TrueType font at
 * 32 px and text is measured with it; nothing is drawn.
 */
public class b_2 {
    /** Stand-in for BitmapFont.TextBounds (obfuscated name): a = width, b = height. */
    public static class c {
        public float a, b;
    }

    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private final Font font;
    private final float capHeight;
    public float scale = 1;
    public com.badlogic.gdx.graphics.b_2 color;

    public b_2(FileHandle file) {
        if (!file.c()) {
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

    /** getBounds */
    public c a(String text) {
        float[] size = measure(text);
        c bounds = new c();
        bounds.a = size[0];
        bounds.b = size[1];
        return bounds;
    }

    /** setScale */
    public void a(float scale) {
        this.scale = scale;
    }

    /** setColor */
    public void a(com.badlogic.gdx.graphics.b_2 color) {
        this.color = color;
    }

    /** draw: nothing is drawn */
    public void a(j batch, String text, float x, float y) {
    }
}

package com.badlogic.gdx.graphics.g2d;

/** Stand-in for libGDX's TextureRegion (obfuscated name). */
public class m extends TextureRegion {
    public m(com.badlogic.gdx.graphics.m texture) {
        super(texture);
    }

    public m(com.badlogic.gdx.graphics.m texture, int x, int y, int width, int height) {
        super(texture, x, y, width, height);
    }
}

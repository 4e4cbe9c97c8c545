package com.badlogic.gdx.graphics;

/** Stand-in for libGDX's Texture (obfuscated name): only its size. */
public class m {
    public final int width, height;

    protected m(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

package com.badlogic.gdx.graphics.g2d;

/** Stand-in for libGDX's TextureRegion: texture, rectangle and flip flags; also carries the obfuscated names. */
public class TextureRegion {
    public com.badlogic.gdx.graphics.m texture;
    public int x, y, width, height;
    public boolean flipX, flipY;

    public TextureRegion(com.badlogic.gdx.graphics.m texture) {
        this(texture, 0, 0, texture.width, texture.height);
    }

    public TextureRegion(com.badlogic.gdx.graphics.m texture, int x, int y, int width, int height) {
        this.texture = texture;
        setRegion(x, y, width, height);
    }

    public void setRegion(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void flip(boolean x, boolean y) {
        flipX ^= x;
        flipY ^= y;
    }

    /** flip */
    public void a(boolean x, boolean y) {
        flip(x, y);
    }

    /** setRegion */
    public void a(int x, int y, int width, int height) {
        setRegion(x, y, width, height);
    }

    /** setRegionWidth */
    public void a(int width) {
        this.width = width;
    }

    /** getRegionWidth */
    public int h() {
        return width;
    }

    /** getRegionHeight */
    public int i() {
        return height;
    }
}

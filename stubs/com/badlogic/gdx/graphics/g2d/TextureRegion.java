package com.badlogic.gdx.graphics.g2d;

/** Stand-in for libGDX's TextureRegion: texture, rectangle and flip flags. */
public class TextureRegion {
    public com.badlogic.gdx.graphics.Texture texture;
    public int x, y, width, height;
    public boolean flipX, flipY;

    public TextureRegion(com.badlogic.gdx.graphics.Texture texture) {
        this(texture, 0, 0, texture.width, texture.height);
    }

    public TextureRegion(com.badlogic.gdx.graphics.Texture texture, int x, int y, int width, int height) {
        this.texture = texture;
        setRegion(x, y, width, height);
    }

    /**
     * Only the rectangle is stored; libGDX's setRegion also derives the texture coordinates u, v,
     * u2 and v2 from it.
     */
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

    public void setRegionWidth(int width) {
        this.width = width;
    }

    public int getRegionWidth() {
        return width;
    }

    public int getRegionHeight() {
        return height;
    }
}

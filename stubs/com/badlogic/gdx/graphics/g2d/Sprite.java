package com.badlogic.gdx.graphics.g2d;

/** Stand-in for libGDX's Sprite: position, size, origin, rotation and scale. */
public class Sprite {
    /**
     * The region is held as a field; libGDX's Sprite instead extends TextureRegion and copies the
     * region's texture and coordinates into itself.
     */
    public final TextureRegion region;
    public float x, y, width, height, originX, originY, rotation, scaleX = 1, scaleY = 1;

    public Sprite(TextureRegion region) {
        this.region = region;
        width = region.width;
        height = region.height;
        originX = width / 2;
        originY = height / 2;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setOrigin(float x, float y) {
        originX = x;
        originY = y;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Nothing is drawn. */
    public void draw(SpriteBatch batch) {
    }
}

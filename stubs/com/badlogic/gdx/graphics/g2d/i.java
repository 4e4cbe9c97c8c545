package com.badlogic.gdx.graphics.g2d;

/** Stand-in for libGDX's Sprite (obfuscated name): position, size, origin, rotation and scale. */
public class i {
    public final TextureRegion region;
    public float x, y, width, height, originX, originY, rotation, scaleX = 1, scaleY = 1;

    public i(TextureRegion region) {
        this.region = region;
        width = region.width;
        height = region.height;
        originX = width / 2;
        originY = height / 2;
    }

    /** setPosition */
    public void b(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** setSize */
    public void a(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** setOrigin */
    public void d(float x, float y) {
        originX = x;
        originY = y;
    }

    /** setRotation */
    public void a(float degrees) {
        rotation = degrees;
    }

    /** setScale */
    public void b(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    /** getWidth */
    public float c() {
        return width;
    }

    /** getHeight */
    public float d() {
        return height;
    }

    /** draw: nothing is drawn */
    public void a(j batch) {
    }
}

package com.badlogic.gdx;

/** Stand-in for libGDX's Graphics: window size and the current frame's delta time. */
public class Graphics {
    public int width, height;
    public float delta;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getDeltaTime() {
        return delta;
    }
}

package com.badlogic.gdx;

/** Stand-in for libGDX's Graphics: window size and the current frame's delta time. */
public class Graphics {
    public int width, height;
    public float delta;

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }

    public float c() {
        return delta;
    }

    public float getDeltaTime() {
        return delta;
    }
}

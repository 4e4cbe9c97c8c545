package com.badlogic.gdx.graphics;

/** Stand-in for libGDX's Color. */
public class Color {
    public float r, g, b, a;

    /**
     * No clamping here, whereas libGDX's constructor clamps each component to the range 0 to 1.
     */
    public Color(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}

package com.badlogic.gdx.graphics;

/** Stand-in for libGDX's Color (obfuscated name). */
public class b_2 {
    public float r, g, b, a;

    public b_2(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}

package com.badlogic.gdx.math;

/** Stand-in for libGDX's Rectangle (obfuscated name): c = x, d = y, e = width, f = height. */
public class h {
    public float c, d, e, f;

    public h(float x, float y, float width, float height) {
        c = x;
        d = y;
        e = width;
        f = height;
    }
}

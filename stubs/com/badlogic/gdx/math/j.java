package com.badlogic.gdx.math;

/** Stand-in for libGDX's Vector3 (obfuscated name): a = x, b = y, c = z. */
public class j {
    public float a, b, c;

    /** set */
    public j a(float x, float y, float z) {
        a = x;
        b = y;
        c = z;
        return this;
    }
}

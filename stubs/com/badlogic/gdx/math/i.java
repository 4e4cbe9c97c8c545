package com.badlogic.gdx.math;

/** Stand-in for libGDX's Vector2 (obfuscated name): d = x, e = y. */
public class i {
    public float d, e;

    public i(float x, float y) {
        d = x;
        e = y;
    }
}

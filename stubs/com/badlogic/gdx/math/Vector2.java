package com.badlogic.gdx.math;

/** Stand-in for libGDX's Vector2. */
public class Vector2 {
    public float x, y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

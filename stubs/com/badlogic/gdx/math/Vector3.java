package com.badlogic.gdx.math;

/** Stand-in for libGDX's Vector3 under its real field names (kept apart from j's a/b). */
public class Vector3 extends j {
    public float x, y;
}

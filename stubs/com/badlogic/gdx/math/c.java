package com.badlogic.gdx.math;

/** Stand-in for libGDX's MathUtils (obfuscated name); uses MathUtils.random. */
public final class c {
    /** random(start, end), inclusive */
    public static int a(int start, int end) {
        return MathUtils.random(start, end);
    }

    /** round */
    public static int d(float value) {
        return MathUtils.d(value);
    }
}

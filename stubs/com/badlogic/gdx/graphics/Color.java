package com.badlogic.gdx.graphics;

/** Stand-in for libGDX's Color: the real name of the obfuscated b_2. */
public class Color extends b_2 {
    public Color(float r, float g, float b, float a) {
        super(r, g, b, a);
    }
}

package com.badlogic.gdx.graphics;

/** Stand-in for libGDX's GL20: nothing is drawn, so every call does nothing. */
public class GL20 {
    public static final int GL_COLOR_BUFFER_BIT = 0x00004000;

    public void glClear(int mask) {
    }

    public void glViewport(int x, int y, int width, int height) {
    }

    public void glClearColor(float r, float g, float b, float a) {
    }
}

package com.badlogic.gdx.graphics;

import com.badlogic.gdx.e_2;
import com.badlogic.gdx.math.Matrix4;

/** Stand-in for libGDX's OrthographicCamera (obfuscated name) over the 640x960 y-down world. */
public class j {
    /** position, direction, up */
    public final com.badlogic.gdx.math.j a = new com.badlogic.gdx.math.j(), b = new com.badlogic.gdx.math.j(),
            c = new com.badlogic.gdx.math.j();
    /** combined */
    public final Matrix4 f = new Matrix4();
    /** viewportWidth, viewportHeight */
    public float j, k;
    /** zoom */
    public float m = 1;

    public j(byte unused) {
    }

    /** update */
    public void a() {
    }

    /** unproject: window coordinates (y down) inside the viewport x, y, w, h (y from the bottom, as glViewport) */
    public void a(com.badlogic.gdx.math.j v, float x, float y, float w, float h) {
        v.a = (v.a - x) * j / w;
        v.b = (v.b - (e_2.b.b() - y - h)) * k / h;
    }
}

package com.badlogic.gdx.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

/** Stand-in for libGDX's OrthographicCamera over the 640x960 y-down world. */
public class OrthographicCamera {
    public final Vector3 position = new Vector3(), direction = new Vector3(), up = new Vector3();
    public final Matrix4 combined = new Matrix4();
    public float viewportWidth, viewportHeight;
    public float zoom = 1;

    /**
     * Leaves combined untouched; libGDX recomputes it here.
     */
    public void update() {
    }

    /** Window coordinates (y down) inside the viewport x, y, w, h (y from the bottom, as glViewport) */
    public void unproject(Vector3 v, float x, float y, float w, float h) {
        v.x = (v.x - x) * viewportWidth / w;
        v.y = (v.y - (Gdx.graphics.getHeight() - y - h)) * viewportHeight / h;
    }
}

package com.badlogic.gdx.math;

/** Stand-in for libGDX's Matrix4: nothing is projected, so it holds nothing. */
public class Matrix4 {
}

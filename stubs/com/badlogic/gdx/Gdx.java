package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GL20;

/** Stand-in for libGDX's Gdx: the same engine objects as e_2, under their short and real names. */
public final class Gdx {
    public static Application a, app;
    public static Graphics b, graphics;
    public static g d, input;
    public static Files e, files;
    public static GL20 g;
}

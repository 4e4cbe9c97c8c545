package com.badlogic.gdx;

import com.badlogic.gdx.graphics.GL20;

/** Stand-in for libGDX's Gdx under its obfuscated name; holds the same objects as Gdx. */
public final class e_2 {
    public static Application a;
    public static Graphics b;
    public static g d;
    public static GL20 g;
}

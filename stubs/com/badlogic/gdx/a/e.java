package com.badlogic.gdx.a;

import com.badlogic.gdx.assets.AssetManager;

/** Stand-in for libGDX's AssetManager under its obfuscated name; all of it is in AssetManager. */
public class e extends AssetManager {
}

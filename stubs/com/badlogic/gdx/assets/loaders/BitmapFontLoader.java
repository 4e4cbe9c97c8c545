package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.graphics.Texture;

/** Stand-in for libGDX's BitmapFontLoader: only its parameter (b = flip, d, e = filters), ignored. */
public class BitmapFontLoader {
    public static class BitmapFontParameter {
        public boolean b;
        public Texture.TextureFilter d, e;
    }
}

package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.graphics.Texture;

/** Stand-in for libGDX's BitmapFontLoader: only its parameter, ignored. */
public class BitmapFontLoader {
    public static class BitmapFontParameter {
        public boolean flip;
        public Texture.TextureFilter minFilter, magFilter;
    }
}

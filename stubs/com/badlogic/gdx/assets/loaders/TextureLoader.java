package com.badlogic.gdx.assets.loaders;

import com.badlogic.gdx.graphics.Texture;

/** Stand-in for libGDX's TextureLoader: only its parameter, ignored. */
public class TextureLoader {
    public static class TextureParameter {
        public Texture.TextureFilter minFilter, magFilter;
    }
}

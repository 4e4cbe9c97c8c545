package com.badlogic.gdx.assets.loaders;

/** Stand-in for libGDX's TextureAtlasLoader: only its parameter, which the stand-in ignores. */
public class TextureAtlasLoader {
    public static class TextureAtlasParameter {
        public boolean flip;
    }
}

package com.badlogic.gdx.graphics.g2d;

/** Stand-in for libGDX's TextureAtlas (obfuscated name); TextureAtlas does the work. */
public abstract class l {
    /** Stand-in for TextureAtlas.AtlasRegion (obfuscated name). */
    public static class a_2 extends m {
        public a_2(com.badlogic.gdx.graphics.m texture, int x, int y, int width, int height) {
            super(texture, x, y, width, height);
        }
    }

    /** findRegion */
    public abstract a_2 a(String name);

    /** createSprites (raw, so TextureAtlas can narrow it to Array&lt;Sprite&gt;) */
    @SuppressWarnings("rawtypes")
    public abstract com.badlogic.gdx.utils.a_2 c(String name);
}

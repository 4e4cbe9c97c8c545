package com.badlogic.gdx.audio;

/** Stand-in for libGDX's Sound; the code calls it by the obfuscated names of b.b_2. */
public class Sound extends com.badlogic.gdx.b.b_2 {
}

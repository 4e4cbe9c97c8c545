package com.badlogic.gdx.audio;

/** Stand-in for libGDX's Music; the code calls it by the obfuscated names of b.a_2. */
public class Music extends com.badlogic.gdx.b.a_2 {
}

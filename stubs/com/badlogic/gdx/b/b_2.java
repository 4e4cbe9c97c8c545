package com.badlogic.gdx.b;

/** Stand-in for libGDX's Sound (obfuscated name): counts plays and keeps the loop flag; no audio. */
public class b_2 {
    public int plays;
    public boolean looping;

    /** play */
    public void a() {
        plays++;
    }

    /** loop */
    public void b() {
        plays++;
        looping = true;
    }

    /** stop */
    public void d() {
        looping = false;
    }
}

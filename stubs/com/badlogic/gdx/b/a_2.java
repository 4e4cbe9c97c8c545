package com.badlogic.gdx.b;

/** Stand-in for libGDX's Music (obfuscated name): keeps the playing and looping flags; no audio. */
public class a_2 {
    public boolean playing, looping;

    /** play */
    public void a() {
        playing = true;
    }

    /** stop */
    public void b() {
        playing = false;
    }

    /** isPlaying */
    public boolean d() {
        return playing;
    }

    /** setLooping(true) */
    public void e() {
        looping = true;
    }
}

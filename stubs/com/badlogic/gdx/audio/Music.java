package com.badlogic.gdx.audio;

/** Stand-in for libGDX's Music: keeps the playing and looping flags; no audio. */
public class Music {
    public boolean playing, looping;

    public void play() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }
}

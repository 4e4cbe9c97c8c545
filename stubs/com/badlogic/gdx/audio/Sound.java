package com.badlogic.gdx.audio;

/** Stand-in for libGDX's Sound: counts plays and keeps the loop flag; no audio. */
public class Sound {
    public int plays;
    public boolean looping;

    public void play() {
        plays++;
    }

    public void loop() {
        plays++;
        looping = true;
    }

    public void stop() {
        looping = false;
    }
}

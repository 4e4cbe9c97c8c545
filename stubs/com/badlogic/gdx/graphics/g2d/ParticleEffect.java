package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;

/** Stand-in for libGDX's ParticleEffect: only times the effect by the duration in its .p file. */
public class ParticleEffect {
    private float durationMs;
    private float elapsed;
    public float x, y;

    public ParticleEffect() {
    }

    public ParticleEffect(ParticleEffect other) {
        durationMs = other.durationMs;
    }

    /** Reads the duration (ms): the first lowMin after the "- Duration -" line. */
    public void load(FileHandle file, TextureAtlas atlas) {
        if (!file.exists()) {
            throw new RuntimeException("Couldn't load particle effect " + file);
        }
        boolean inDuration = false;
        for (String line : file.readString().split("\r?\n")) {
            line = line.trim();
            if (line.equals("- Duration -")) {
                inDuration = true;
            } else if (inDuration && line.startsWith("lowMin:")) {
                durationMs = Float.parseFloat(line.substring(7).trim());
                return;
            }
        }
    }

    public void start() {
        elapsed = 0;
    }

    public void update(float delta) {
        elapsed += delta;
    }

    public boolean isComplete() {
        return elapsed * 1000 >= durationMs;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Nothing is drawn. */
    public void draw(SpriteBatch batch) {
    }
}

package com.badlogic.gdx;

/** Stand-in for libGDX's Input: the last touch position and the registered processor. */
public class Input {
    public int x, y;
    private InputProcessor processor;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setInputProcessor(InputProcessor p) {
        processor = p;
    }

    public InputProcessor getInputProcessor() {
        return processor;
    }

    /** Called after each state switch; its role is unknown, so it does nothing. */
    public void c() {
    }
}

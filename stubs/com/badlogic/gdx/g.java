package com.badlogic.gdx;

/** Stand-in for libGDX's Input: the last touch position and the registered processor. */
public class g {
    public int x, y;
    private h processor;

    public int a() {
        return x;
    }

    public int b() {
        return y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void a(h p) {
        processor = p;
    }

    public void setInputProcessor(h p) {
        processor = p;
    }

    public h getInputProcessor() {
        return processor;
    }

    /** Called after each state switch; its role is unknown, so it does nothing. */
    public void c() {
    }
}

package com.badlogic.gdx.backend;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.b_2;
import com.badlogic.gdx.e_2;
import com.badlogic.gdx.g;
import com.badlogic.gdx.h;
import com.badlogic.gdx.graphics.GL20;

import java.io.File;

/**
 * Stand-in for a libGDX backend (the host's part): sets the Gdx statics, drives the listener's
 * lifecycle and frames, and hands input to the registered processor. Opens no window.
 * Folders: system properties gdx.assets.dir (default "assets"), gdx.local.dir (default
 * ~/.fruitsplash) and gdx.external.dir (default ~), read when the backend is built.
 */
public class Backend {
    private final b_2 listener;
    private final Application app;
    private final Graphics graphics = new Graphics();
    private final g input = new g();
    private long lastFrame;

    public Backend(b_2 listener, int width, int height) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        String home = System.getProperty("user.home");
        File local = new File(System.getProperty("gdx.local.dir", home + File.separator + ".fruitsplash"));
        this.listener = listener;
        app = new Application(new File(local, "prefs"));
        graphics.width = width;
        graphics.height = height;
        Files files = new Files(new File(System.getProperty("gdx.assets.dir", "assets")), local,
                new File(System.getProperty("gdx.external.dir", home)));
        GL20 gl = new GL20();
        Gdx.a = Gdx.app = e_2.a = app;
        Gdx.b = Gdx.graphics = e_2.b = graphics;
        Gdx.d = Gdx.input = e_2.d = input;
        Gdx.e = Gdx.files = files;
        Gdx.g = e_2.g = gl;
    }

    /** create, then resize to the window size */
    public void start() {
        listener.a();
        listener.a(graphics.width, graphics.height);
        lastFrame = System.nanoTime();
    }

    /** One frame with the real time since the previous one. */
    public void frame() {
        long now = System.nanoTime();
        float delta = (now - lastFrame) / 1e9f;
        lastFrame = now;
        frame(delta);
    }

    /** One frame with the given delta (seconds): posted runnables, then render. */
    public void frame(float delta) {
        graphics.delta = delta;
        app.runPosted();
        listener.d();
    }

    /** Frames at about 60 per second until exit is asked, then pause and dispose. */
    public void run() {
        while (!exited()) {
            long start = System.nanoTime();
            frame();
            long left = 16_666_667L - (System.nanoTime() - start);
            try {
                Thread.sleep(Math.max(0, left / 1_000_000L));
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        pause();
        dispose();
    }

    public void pause() {
        listener.c();
    }

    public void resume() {
        listener.e();
    }

    public void dispose() {
        listener.b();
    }

    public boolean exited() {
        return app.exitAsked();
    }

    public boolean touchDown(int x, int y) {
        input.x = x;
        input.y = y;
        h p = input.getInputProcessor();
        return p != null && p.touchDown(x, y, 0);
    }

    public boolean touchDragged(int x, int y) {
        input.x = x;
        input.y = y;
        h p = input.getInputProcessor();
        return p != null && p.touchDragged(x, y);
    }

    public boolean touchUp(int x, int y) {
        input.x = x;
        input.y = y;
        h p = input.getInputProcessor();
        return p != null && p.touchUp(x, y, 0);
    }

    public boolean keyDown(int code) {
        h p = input.getInputProcessor();
        return p != null && p.keyDown(code);
    }
}

package com.badlogic.gdx.backend;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;

import java.io.File;

/**
 * Stand-in for a libGDX backend (the host's part): sets the Gdx statics, drives the listener's
 * lifecycle and frames, and hands input to the registered processor. Opens no window.
 * Folders: system properties gdx.assets.dir (default "assets"), gdx.local.dir (default
 * ~/.fruitsplash) and gdx.external.dir (default ~), read when the backend is built.
 */
public class Backend {
    private final ApplicationListener listener;
    private final Application app;
    private final Graphics graphics = new Graphics();
    private final Input input = new Input();
    private long lastFrame;

    public Backend(ApplicationListener listener, int width, int height) {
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
        Gdx.app = app;
        Gdx.graphics = graphics;
        Gdx.input = input;
        Gdx.files = files;
        Gdx.gl = gl;
    }

    /** create, then resize to the window size */
    public void start() {
        listener.create();
        listener.resize(graphics.width, graphics.height);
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
        listener.render();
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
        listener.pause();
    }

    public void resume() {
        listener.resume();
    }

    public void dispose() {
        listener.dispose();
    }

    public boolean exited() {
        return app.exitAsked();
    }

    public boolean touchDown(int x, int y) {
        input.x = x;
        input.y = y;
        InputProcessor p = input.getInputProcessor();
        return p != null && p.touchDown(x, y, 0);
    }

    public boolean touchDragged(int x, int y) {
        input.x = x;
        input.y = y;
        InputProcessor p = input.getInputProcessor();
        return p != null && p.touchDragged(x, y);
    }

    public boolean touchUp(int x, int y) {
        input.x = x;
        input.y = y;
        InputProcessor p = input.getInputProcessor();
        return p != null && p.touchUp(x, y, 0);
    }

    public boolean keyDown(int code) {
        InputProcessor p = input.getInputProcessor();
        return p != null && p.keyDown(code);
    }
}

package com.badlogic.gdx;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for libGDX's Application: exit flag, preferences per name and runnables posted to the loop. */
public class Application {
    private final File prefsDir;
    private final Map<String, Preferences> prefs = new HashMap<>();
    private final List<Runnable> posted = new ArrayList<>();
    private volatile boolean exitAsked;

    public Application(File prefsDir) {
        this.prefsDir = prefsDir;
    }

    /**
     * Only sets a flag; libGDX's exit ends the app after this frame.
     */
    public void exit() {
        exitAsked = true;
    }

    public boolean exitAsked() {
        return exitAsked;
    }

    public synchronized Preferences getPreferences(String name) {
        return prefs.computeIfAbsent(name, n -> new Preferences(new File(prefsDir, n + ".properties")));
    }

    /** Runs on the loop at the next frame. */
    public void postRunnable(Runnable r) {
        synchronized (posted) {
            posted.add(r);
        }
    }

    /** Runs the runnables posted before this call (the backend calls it once a frame). */
    public void runPosted() {
        List<Runnable> now;
        synchronized (posted) {
            now = new ArrayList<>(posted);
            posted.clear();
        }
        for (Runnable r : now) {
            r.run();
        }
    }
}

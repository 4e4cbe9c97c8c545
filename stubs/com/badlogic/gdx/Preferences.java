package com.badlogic.gdx;

import java.io.File;

/** Stand-in for libGDX's Preferences: the real names on the obfuscated k. */
public class Preferences extends k {
    public Preferences(File file) {
        super(file);
    }

    public boolean getBoolean(String key, boolean def) {
        return b(key, def);
    }

    public int getInteger(String key, int def) {
        return b(key, def);
    }

    public void putString(String key, String value) {
        a(key, value);
    }
}

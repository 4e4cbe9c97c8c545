package com.badlogic.gdx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** Stand-in for libGDX's Preferences, kept in a properties file and written on flush. */
public class Preferences {
    private final File file;
    private final Properties values = new Properties();

    /**
     * An unreadable file throws here, whereas libGDX's desktop preferences print the error and
     * start empty.
     */
    public Preferences(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException ex) {
                throw new RuntimeException("Couldn't read preferences " + file, ex);
            }
        }
    }

    private String get(String key, Object def) {
        return values.getProperty(key, String.valueOf(def));
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return Boolean.parseBoolean(get(key, def));
    }

    public int getInteger(String key) {
        return getInteger(key, 0);
    }

    public int getInteger(String key, int def) {
        return Integer.parseInt(get(key, def));
    }

    public String getString(String key) {
        return get(key, "");
    }

    public long getLong(String key) {
        return Long.parseLong(get(key, 0L));
    }

    public void putInteger(String key, int value) {
        values.setProperty(key, String.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        values.setProperty(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        values.setProperty(key, String.valueOf(value));
    }

    public void putString(String key, String value) {
        values.setProperty(key, value);
    }

    public void flush() {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Written in the plain properties format, whereas libGDX's desktop backend stores
            // preferences as properties XML.
            values.store(out, null);
        } catch (IOException ex) {
            throw new RuntimeException("Couldn't write preferences " + file, ex);
        }
    }
}

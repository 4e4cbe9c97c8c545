package com.badlogic.gdx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** Stand-in for libGDX's Preferences (obfuscated name), kept in a properties file and written on flush. */
public class k {
    private final File file;
    private final Properties values = new Properties();

    public k(File file) {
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

    /** getBoolean */
    public boolean a(String key) {
        return b(key, false);
    }

    public boolean b(String key, boolean def) {
        return Boolean.parseBoolean(get(key, def));
    }

    /** getInteger */
    public int b(String key) {
        return b(key, 0);
    }

    public int b(String key, int def) {
        return Integer.parseInt(get(key, def));
    }

    /** getString */
    public String c(String key) {
        return get(key, "");
    }

    /** getLong */
    public long d(String key) {
        return Long.parseLong(get(key, 0L));
    }

    /** putInteger */
    public void a(String key, int value) {
        values.setProperty(key, String.valueOf(value));
    }

    /** putBoolean */
    public void a(String key, boolean value) {
        values.setProperty(key, String.valueOf(value));
    }

    /** putLong */
    public void a(String key, long value) {
        values.setProperty(key, String.valueOf(value));
    }

    /** putString */
    public void a(String key, String value) {
        values.setProperty(key, value);
    }

    /** flush */
    public void a() {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException ex) {
            throw new RuntimeException("Couldn't write preferences " + file, ex);
        }
    }
}

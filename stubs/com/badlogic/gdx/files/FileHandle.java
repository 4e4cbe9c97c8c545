package com.badlogic.gdx.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for libGDX's FileHandle over a plain file. */
public class FileHandle {
    private final File file;

    public FileHandle(File file) {
        this.file = file;
    }

    public File file() {
        return file;
    }

    public String path() {
        return file.getPath();
    }

    public boolean exists() {
        return file.exists();
    }

    /** Creates the parent folders; append is not supported. */
    public OutputStream write(boolean append) {
        // Internal handles are writable here too, whereas libGDX throws when asked to write an
        // internal or classpath file.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try {
            return new java.io.FileOutputStream(file);
        } catch (FileNotFoundException ex) {
            throw new RuntimeException("Couldn't write " + file, ex);
        }
    }

    public String readString() {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new RuntimeException("Couldn't read " + file, ex);
        }
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}

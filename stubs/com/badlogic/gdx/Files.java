package com.badlogic.gdx;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;

/** Stand-in for libGDX's Files: internal (assets), local and external folders. */
public class Files {
    private final File internal, local, external;

    public Files(File internal, File local, File external) {
        this.internal = internal;
        this.local = local;
        this.external = external;
    }

    public FileHandle internal(String path) {
        return new FileHandle(new File(internal, path));
    }

    public FileHandle local(String path) {
        return new FileHandle(new File(local, path));
    }

    public FileHandle external(String path) {
        return new FileHandle(new File(external, path));
    }

    /**
     * Always true here; libGDX's Android backend reports whether external storage is actually
     * mounted.
     */
    public boolean isExternalStorageAvailable() {
        return true;
    }
}

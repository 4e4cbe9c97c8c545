package com.badlogic.gdx.graphics;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Stand-in for libGDX's Texture: reads the image's size, keeps no pixels. */
public class Texture {
    public final int width, height;

    public enum TextureFilter {
        Nearest, Linear
    }

    public Texture(FileHandle file) {
        this(size(file));
    }

    private Texture(int[] size) {
        this(size[0], size[1]);
    }

    protected Texture(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private static int[] size(FileHandle file) {
        try (ImageInputStream in = file.exists() ? ImageIO.createImageInputStream(file.file()) : null) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                throw new RuntimeException("Couldn't load image " + file);
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                return new int[] {reader.getWidth(0), reader.getHeight(0)};
            } finally {
                reader.dispose();
            }
        } catch (IOException ex) {
            throw new RuntimeException("Couldn't load image " + file, ex);
        }
    }

    /**
     * Ignored here, whereas libGDX applies both filters to the GL texture.
     */
    public void setFilter(TextureFilter min, TextureFilter mag) {
    }
}

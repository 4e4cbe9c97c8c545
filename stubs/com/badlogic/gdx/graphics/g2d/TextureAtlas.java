package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Stand-in for libGDX's TextureAtlas: reads the text atlas format (pages and regions). */
public class TextureAtlas {
    public static class AtlasRegion extends TextureRegion {
        public final String name;
        public int index = -1;

        public AtlasRegion(Texture page, String name) {
            super(page, 0, 0, 0, 0);
            this.name = name;
        }
    }

    private final List<AtlasRegion> regions = new ArrayList<>();

    public TextureAtlas(FileHandle file) {
        File dir = file.file().getParentFile();
        Texture page = null;
        AtlasRegion region = null;
        for (String line : file.readString().split("\r?\n")) {
            String text = line.trim();
            int colon = text.indexOf(':');
            if (text.isEmpty()) {
                page = null;
                region = null;
            } else if (page == null) {
                page = new Texture(new FileHandle(new File(dir, text)));
            } else if (colon < 0) {
                region = new AtlasRegion(page, text);
                regions.add(region);
            } else if (region != null) {
                // Only xy, size and index are read; other region keys that libGDX applies, such as
                // rotate, orig and offset, are skipped, and page header keys arrive while region
                // is null and are ignored too.
                String key = text.substring(0, colon).trim();
                String[] v = text.substring(colon + 1).split(",");
                if (key.equals("xy")) {
                    region.x = Integer.parseInt(v[0].trim());
                    region.y = Integer.parseInt(v[1].trim());
                } else if (key.equals("size")) {
                    region.width = Integer.parseInt(v[0].trim());
                    region.height = Integer.parseInt(v[1].trim());
                } else if (key.equals("index")) {
                    region.index = Integer.parseInt(v[0].trim());
                }
            }
        }
    }

    private List<AtlasRegion> named(String name) {
        List<AtlasRegion> found = new ArrayList<>();
        for (AtlasRegion r : regions) {
            if (r.name.equals(name)) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparingInt(r -> r.index));
        return found;
    }

    /** The region of that name with the lowest index, or null. */
    public AtlasRegion findRegion(String name) {
        List<AtlasRegion> found = named(name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A sprite for each region of that name, ordered by index. */
    public Array<Sprite> createSprites(String name) {
        Array<Sprite> sprites = new Array<>();
        for (AtlasRegion r : named(name)) {
            sprites.add(new Sprite(r));
        }
        return sprites;
    }
}

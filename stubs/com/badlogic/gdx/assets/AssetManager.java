package com.badlogic.gdx.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for libGDX's AssetManager: a queue of internal files loaded one per update().
 */
public class AssetManager {
    private final Map<String, Class<?>> queue = new LinkedHashMap<>();
    private final Map<String, Object> loaded = new HashMap<>();

    /** The loader parameter is accepted and ignored. */
    public <T> void load(String name, Class<T> type, Object param) {
        load(name, type);
    }

    public void load(String name, Class<?> type) {
        if (!loaded.containsKey(name)) {
            queue.putIfAbsent(name, type);
        }
    }

    /** Loads one queued asset; true once the queue is empty. */
    public boolean update() {
        // Loads synchronously on the calling thread, whereas libGDX's update hands loading to a
        // background executor.
        Iterator<Map.Entry<String, Class<?>>> it = queue.entrySet().iterator();
        if (it.hasNext()) {
            Map.Entry<String, Class<?>> next = it.next();
            it.remove();
            loaded.put(next.getKey(), create(next.getKey(), next.getValue()));
        }
        return queue.isEmpty();
    }

    public void finishLoading() {
        while (!update()) {
        }
    }

    public <T> T get(String name, Class<T> type) {
        Object asset = loaded.get(name);
        if (!type.isInstance(asset)) {
            throw new RuntimeException("Asset not loaded: " + name + " (" + type.getName() + ")");
        }
        return type.cast(asset);
    }

    /**
     * Drops the asset at once without disposing it; libGDX counts references, so an asset loaded
     * twice needs two unloads there.
     */
    public void unload(String name) {
        loaded.remove(name);
    }

    public void dispose() {
        queue.clear();
        loaded.clear();
    }

    private static Object create(String name, Class<?> type) {
        FileHandle file = Gdx.files.internal(name);
        if (!file.exists()) {
            throw new RuntimeException("Couldn't load asset " + name + ": " + file + " not found");
        }
        if (type.isAssignableFrom(Texture.class)) {
            return new Texture(file);
        } else if (type.isAssignableFrom(TextureAtlas.class)) {
            return new TextureAtlas(file);
        } else if (type.isAssignableFrom(BitmapFont.class)) {
            return new BitmapFont(file);
        } else if (type.isAssignableFrom(Sound.class)) {
            return new Sound();
        } else if (type.isAssignableFrom(Music.class)) {
            return new Music();
        }
        throw new RuntimeException("No loader for " + type.getName() + ": " + name);
    }
}

package com.badlogic.gdx.utils;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for libGDX's Array (obfuscated name): b = size, a(i) = get(i). */
public class a_2<T> {
    protected final List<T> items = new ArrayList<>();
    public int b;

    public void add(T value) {
        items.add(value);
        b = items.size();
    }

    /** get */
    public T a(int index) {
        return items.get(index);
    }
}

package com.badlogic.gdx.utils;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for libGDX's Array over a list. */
public class Array<T> {
    private final List<T> items = new ArrayList<>();
    public int size;

    public void add(T value) {
        items.add(value);
        size = items.size();
    }

    public T get(int index) {
        return items.get(index);
    }
}

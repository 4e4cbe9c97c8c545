package com.badlogic.gdx.utils;

/** Stand-in for libGDX's Array: the real names on the obfuscated a_2, kept in step. */
public class Array<T> extends a_2<T> {
    public int size;

    @Override
    public void add(T value) {
        super.add(value);
        size = b;
    }

    public T get(int index) {
        return a(index);
    }
}

package com.badlogic.gdx;

/**
 * Stand-in for libGDX's InputProcessor: the four obfuscated methods BaseState implements, and the
 * real names the screens override, which the backend calls.
 */
public interface h {
    boolean a(int keycode);

    boolean a(int screenX, int screenY, int pointer);

    boolean a(int screenX, int screenY);

    boolean b(int screenX, int screenY, int pointer);

    default boolean touchDown(int screenX, int screenY, int pointer) {
        return false;
    }

    default boolean touchUp(int screenX, int screenY, int pointer) {
        return false;
    }

    default boolean touchDragged(int screenX, int screenY) {
        return false;
    }

    default boolean keyDown(int keycode) {
        return false;
    }
}

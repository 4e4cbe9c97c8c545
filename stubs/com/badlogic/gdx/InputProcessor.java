package com.badlogic.gdx;

/** Stand-in for libGDX's InputProcessor: the events the backend hands to the screens. */
public interface InputProcessor {
    boolean keyDown(int keycode);

    boolean touchDown(int screenX, int screenY, int pointer);

    boolean touchDragged(int screenX, int screenY);

    boolean touchUp(int screenX, int screenY, int pointer);
}

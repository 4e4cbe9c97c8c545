package com.galravo.fruitsplash;

/**
 * No-op default state; subclasses override only the hooks they need. The input handlers return
 * false so input is not consumed.
 */
public class BaseState implements com.badlogic.gdx.h
{
    protected FruitSplashGame game = null;
    protected com.badlogic.gdx.graphics.g2d.m overlay;
    protected boolean active;

    public BaseState(FruitSplashGame in)
    {
        game = in;
        active = true;
    }

    public void update(double dt) { }

    public void lateUpdate() { }

    public void draw() { }

    public void drawUi() { }

    public void onLeave() { }

    public void onEnter() { }

    @Override
    public boolean a(int keycode)
    {
        return false;
    }

    @Override
    public boolean a(int screenX, int screenY, int pointer)
    {
        return false;
    }

    @Override
    public boolean a(int screenX, int screenY)
    {
        return false;
    }

    @Override
    public boolean b(int screenX, int screenY, int pointer)
    {
        return false;
    }

    public void onPrepare() { }

    public void onDestroy() { }

    /**
     * Runs the asset manager's b() on the shared manager, the same call create() uses to finish
     * loading.
     */
    public void clearAssets()
    {
        game.getAssets().b();
    }

    public static com.badlogic.gdx.graphics.g2d.m loadSprite(com.badlogic.gdx.a.e manager, String filename)
    {
        com.badlogic.gdx.graphics.g2d.m sprite = new com.badlogic.gdx.graphics.g2d.m(manager.a(filename, com.badlogic.gdx.graphics.m.class));
        // Flipped vertically for the y-down camera.
        sprite.a(false, true);
        return sprite;
    }

    public void onPause() { }

    public void onResume() { }
}

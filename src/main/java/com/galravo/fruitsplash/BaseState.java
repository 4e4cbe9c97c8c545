/*
 * Base class for the game's screens. Every hook here is an empty default, and each input handler
 * returns false, so no event is marked as consumed. FruitSplashGame drives these hooks. Each frame
 * it calls update and then lateUpdate. On a switch it calls onLeave on the old state, then
 * onPrepare and onEnter on the new one. It calls onDestroy one frame after a state is left, and
 * onPause and onResume follow the application.
 */
package com.galravo.fruitsplash;

public class BaseState implements com.badlogic.gdx.InputProcessor
{
    protected FruitSplashGame game = null;
    /**
     * When this is non-null, the game's first render pass draws it stretched to 640x960 and then
     * calls draw(); while it is null, draw() is never called.
     */
    protected com.badlogic.gdx.graphics.g2d.TextureRegion overlay;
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
    public boolean keyDown(int keycode)
    {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer)
    {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY)
    {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer)
    {
        return false;
    }

    public void onPrepare() { }

    public void onDestroy() { }

    /**
     * Finishes loading on the shared manager, the same call create() uses.
     */
    public void onAssetsLoaded()
    {
        game.getAssets().finishLoading();
    }

    /**
     * The texture must already be loaded in the manager. The region is flipped vertically to match
     * the game's y-down camera.
     */
    public static com.badlogic.gdx.graphics.g2d.TextureRegion loadSprite(com.badlogic.gdx.assets.AssetManager manager, String filename)
    {
        com.badlogic.gdx.graphics.g2d.TextureRegion sprite = new com.badlogic.gdx.graphics.g2d.TextureRegion(manager.get(filename, com.badlogic.gdx.graphics.Texture.class));
        sprite.flip(false, true);
        return sprite;
    }

    public void onPause() { }

    public void onResume() { }
}

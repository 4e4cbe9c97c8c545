/*
 * Application listener that owns the shared asset manager, the sprite batch, a y-down camera over
 * a 640x960 virtual screen and a name-keyed state machine. create() builds these, registers four
 * states and queues the splash state. render() runs each frame in three steps. It first draws the
 * current state's overlay over the whole window. It then updates the state inside a second batch
 * pass clipped to the letterbox viewport. Last, it destroys the state left on the previous switch
 * and applies any queued switch. resize() computes that viewport, which both the second pass and
 * unprojectTouch use. Most of the remaining public methods forward one call each to the host
 * callbacks given to the constructor.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;

public final class FruitSplashGame implements com.badlogic.gdx.ApplicationListener
{
    public static enum Platform
    {
        Desktop,
        Android,
        Web
    }

    /**
     * Filled once in create(); changeState looks states up here by name.
     */
    private HashMap<String, BaseState> states = null;
    private BaseState currentState = null;
    /**
     * Pending switch target; it is applied only at the end of render().
     */
    private BaseState nextState = null;
    /**
     * State left at the last switch, kept so that its onDestroy runs on the following frame.
     */
    private BaseState previousState = null;
    private com.badlogic.gdx.assets.AssetManager assets = null;
    private com.badlogic.gdx.graphics.g2d.SpriteBatch batch = null;
    private com.badlogic.gdx.graphics.OrthographicCamera camera = null;
    private com.badlogic.gdx.math.Rectangle viewport = null;
    private com.badlogic.gdx.graphics.g2d.TextureRegion handCursor = null;
    private com.badlogic.gdx.math.Vector3 touchPoint = null;
    /**
     * Window width divided by height, taken once in create(); resize() does not update it.
     */
    public static float scale;
    public static Platform platform = Platform.Desktop;
    public static String assetPrefix = "pikachu_";
    public static int startLevel = 1;
    public static int maxLevel = 3;
    private GameCallbacks host;

    public FruitSplashGame(GameCallbacks host)
    {
        this.host = host;
    }

    @Override
    public void create()
    {
        // Example: a 1080x1920 window gives 1080 / 1920 = 0.5625.
        scale = (float)Gdx.graphics.getWidth() * 1.0f / (float)Gdx.graphics.getHeight();
        touchPoint = new com.badlogic.gdx.math.Vector3();

        assets = new com.badlogic.gdx.assets.AssetManager();
        states = new HashMap<String, BaseState>();

        Easing.cacheEasingMethods();

        // The cursor is loaded only off Android, and render() draws it under the same test. On
        // Android, handCursor stays null and is never used.
        if (platform != Platform.Android)
        {
            assets.load("handCursor.png", com.badlogic.gdx.graphics.Texture.class);
            assets.finishLoading();
            handCursor = new com.badlogic.gdx.graphics.g2d.TextureRegion(assets.get("handCursor.png", com.badlogic.gdx.graphics.Texture.class));
            handCursor.flip(false, true);
        }

        batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();

        // y-down orthographic projection over the 640x960 virtual screen
        camera = new com.badlogic.gdx.graphics.OrthographicCamera();
        camera.up.set(0.0F, -1.0F, 0.0F);
        camera.direction.set(0.0F, 0.0F, 1.0F);
        // With the default zoom of 1, this centres the camera at (320, 480), so virtual (0, 0) is
        // the top-left corner, and y grows downward because up is (0, -1, 0).
        camera.position.set(camera.zoom * 640.0F / 2.0F, camera.zoom * 960.0F / 2.0F, 0.0F);
        camera.viewportWidth = 640.0F;
        camera.viewportHeight = 960.0F;
        camera.update();

    /* Bind state machine */
        states.put("StateSplash", new SplashScreen(this));
        states.put("StateLevel", new LevelSelectScreen(this));
        states.put("StateGame", new GameScreen(this));
        states.put("StateMenu", new MainMenuScreen(this));

        // The splash state becomes active only on the next frame, when the pending switch runs at
        // the end of render().
        changeState("StateSplash");
    }

    @Override
    public void dispose()
    {
        assets.dispose();
        batch.dispose();
    }

    @Override
    public void pause()
    {
        if (currentState != null)
        {
            currentState.onPause();
        }
    }

    @Override
    public void render()
    {
        // First pass: full window. The batch uses whatever projection it holds, which is its
        // default on the first frame and camera.combined after that.
        Gdx.gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT);

        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        batch.begin();
        // Blending is off while the overlay is drawn opaque, and it is turned back on before the
        // second pass.
        batch.disableBlending();

        if (currentState != null)
        {
            if (currentState.overlay != null)
            {
                batch.draw(currentState.overlay, 0.0F, 0.0F, 640, 960);
                currentState.draw();
            }
        }

        batch.enableBlending();

        batch.end();

        // Second pass is limited to the letterboxed viewport worked out in resize(width, height).
        Gdx.gl.glViewport((int)viewport.x,
                         (int)viewport.y,
                         (int)viewport.width,
                         (int)viewport.height);

        camera.update();

        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        // Update runs between begin and end because states draw into the shared batch during
        // update. PauseScreen and RateDialogScreen, for example, draw in their own update().
        if (currentState != null)
        {
            currentState.update(Gdx.graphics.getDeltaTime());
            currentState.lateUpdate();
        }

        if (platform != Platform.Android)
        {
            touchPoint.x = Gdx.input.getX();
            touchPoint.y = Gdx.input.getY();
            // The pointer is unprojected against the letterboxed viewport, as touches are.
            unprojectTouch(touchPoint);

            // The cursor is drawn after the state's update, so it appears on top of everything the
            // state drew.
            batch.draw(handCursor, touchPoint.x, touchPoint.y);
        }

        batch.end();

        // This destroys the state left one frame earlier, unless the game has switched straight
        // back to it.
        if (previousState != null)
        {
            if (previousState != currentState)
            {
                previousState.onDestroy();
                previousState = null;
            }
        }

        if (nextState != null)
        {

            if (currentState != null)
            {
                currentState.onLeave();
            }

            // Input is detached while the old state leaves and the new one prepares and enters.
            Gdx.input.setInputProcessor(null);

            previousState = currentState;
            currentState = nextState;
            // onPrepare always runs before onEnter on the incoming state.
            currentState.onPrepare();
            nextState = null;

            currentState.onEnter();
            Gdx.input.c();
        }
    }

    @Override
    public void resize(int width, int height)
    {
        // Fits the 640x960 screen (aspect 640 / 960 ≈ 0.667) into the window, keeping its shape.
        // The 0.67 threshold picks which window side limits the scale.
        float aspect = (float)width / (float)height;

        float factor;
        com.badlogic.gdx.math.Vector2 viewportPos = new com.badlogic.gdx.math.Vector2(0, 0);

        // Scale the 640x960 virtual screen to fit, centred horizontally on wider screens
        if (aspect > 0.67f)
        {
            factor = (float)height / 960.0f;

            // Example: for 1280x960, the aspect is 1.33 and the factor is 960 / 960 = 1, so x =
            // (1280 - 640) / 2 = 320, leaving 320-pixel bars on each side.
            viewportPos.x = ((float)width - 640.0f * factor) / 2.0f;
        }
        else if (aspect < 0.67f)
        {
            factor = (float)width / 640.0f;

            // Example: for 640x1200, the factor is 1 and y = 1200 - 960 = 240. Since glViewport
            // measures y from the bottom, the spare 240 pixels lie below the game area.
            viewportPos.y = (float)height - 960.0f * factor;
        }
        else
        {
            factor = (float)width / 640.0f;
        }

        float warpedWidth = 640.0f * factor;
        float warpedHeight = factor * 960.0f;

        // A new rectangle is built on each resize; render() and unprojectTouch read it.
        viewport = new com.badlogic.gdx.math.Rectangle(viewportPos.x,
                                                            viewportPos.y,
                                                            warpedWidth,
                                                            warpedHeight);
    }

    @Override
    public void resume()
    {
        if (currentState != null)
        {
            currentState.onResume();
        }
    }

    /* Provide state switch */
    public boolean changeState(String name)
    {
        // StateQuit is not a registered state, so after calling exit() this also returns false.
        if (name.equals("StateQuit"))
        {
            Gdx.app.exit();
        }

        // An unknown name stores null here, which also cancels any switch queued earlier in the
        // same frame.
        nextState = states.get(name);

        return nextState != null;
    }

    public com.badlogic.gdx.assets.AssetManager getAssets()
    {
        return assets;
    }

    public com.badlogic.gdx.graphics.g2d.SpriteBatch getBatch()
    {
        return batch;
    }

    public void unprojectTouch(com.badlogic.gdx.math.Vector3 currentTouch)
    {
        // Converts window pointer coordinates into 640x960 virtual coordinates through the
        // letterbox viewport. It needs resize() to have set that viewport first.
        camera.unproject(currentTouch, viewport.x, viewport.y, viewport.width, viewport.height);
    }

    public void prepareHost()
    {
    }

    public void releaseHost()
    {
    }

    /**
     * From here down, each non-empty method passes its arguments straight to one host callback and
     * returns its result, if any.
     */
    public void rateGame()
    {
        host.reset();
    }

    public void openStorePage(String appId)
    {
        host.playSound(appId);
    }

    public void fetchScores(GameCallbacks.ListCallback cb)
    {
        host.setMode(cb);
    }

    public void exitGame()
    {
        host.pause();
    }

    public void showInterstitial(int type)
    {
        host.setLevel(type);
    }

    public String getLevelXml(int level)
    {
        return host.label(level);
    }

    public void reportGameResult(int level, int remaining, int score, int fails)
    {
        host.drawRect(level, remaining, score, fails);
    }

    public void sendEvent(int level, int remaining)
    {
        host.setCursor(level, remaining);
    }

    public void shareScore(int score, int level, int stars)
    {
        host.showScore(score, level, stars);
    }

    public void shareGame()
    {
        host.resume();
    }

    public void warmupCache()
    {
    }

    public void warmupMusic()
    {
    }

    public void warmupSounds()
    {
    }

    public void warmupFonts()
    {
    }

    public void warmupTextures()
    {
    }

    public void submitScore(int score, int level, boolean unlockedNext, GameCallbacks.SaveCallback cb)
    {
        host.showDialog(score, level, unlockedNext, cb);
    }

    public void fetchLeaderboard(int level, GameCallbacks.SaveCallback cb)
    {
        host.showPopup(level, cb);
    }

    public void fetchFriendLevels(GameCallbacks.SaveCallback cb)
    {
        host.setScreen(cb);
    }

    public boolean logIn(GameCallbacks.ListCallback cb)
    {
        return host.isAllowed(cb);
    }

    public boolean isLoggedIn()
    {
        return host.isOver();
    }
}

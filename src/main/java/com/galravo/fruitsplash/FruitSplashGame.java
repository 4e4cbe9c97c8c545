package com.galravo.fruitsplash;

import com.badlogic.gdx.e_2;

import java.util.HashMap;

/**
 * Top-level application: owns the asset manager, sprite batch, camera and viewport, and runs a
 * string-keyed state machine.
 */
public final class FruitSplashGame implements com.badlogic.gdx.b_2
{
    public static enum Platform
    {
        Desktop,
        Android,
        Web
    }

    private HashMap<String, BaseState> states = null;
    private BaseState currentState = null;
    private BaseState nextState = null;
    private BaseState previousState = null;
    private com.badlogic.gdx.a.e assets = null;
    private com.badlogic.gdx.graphics.g2d.j batch = null;
    private com.badlogic.gdx.graphics.j camera = null;
    private com.badlogic.gdx.math.h viewport = null;
    private com.badlogic.gdx.graphics.g2d.m handCursor = null;
    private com.badlogic.gdx.math.j touchPoint = null;
    public static float scale;
    public static Platform platform = Platform.Desktop;
    public static String assetPrefix = "pikachu_";
    public static int startLevel = 1;
    public static int maxLevel = 3;
    private GameCallbacks host;

    public FruitSplashGame(GameCallbacks inAbc)
    {
        this.host = inAbc;
    }

    @Override
    public void a()
    {
        // Ratio of the two values returned by e_2.b.a() and e_2.b.b().
        scale = (float)e_2.b.a() * 1.0f / (float)e_2.b.b();
        touchPoint = new com.badlogic.gdx.math.j();

        assets = new com.badlogic.gdx.a.e();
        states = new HashMap<String, BaseState>();

        Easing.cacheEasingMethods();

        // Android gets no drawn hand cursor; other platforms load it synchronously and draw it at
        // the pointer.
        if (platform != Platform.Android)
        {
            assets.b("handCursor.png", com.badlogic.gdx.graphics.m.class);
            assets.b();
            handCursor = new com.badlogic.gdx.graphics.g2d.m(assets.a("handCursor.png", com.badlogic.gdx.graphics.m.class));
            // Flipped vertically to match the y-down camera.
            handCursor.a(false, true);
        }

        batch = new com.badlogic.gdx.graphics.g2d.j();

        // y-down orthographic projection over the 640x960 virtual screen
        camera = new com.badlogic.gdx.graphics.j((byte) 0);
        camera.c.a(0.0F, -1.0F, 0.0F);
        camera.b.a(0.0F, 0.0F, 1.0F);
        camera.a.a(camera.m * 640.0F / 2.0F, camera.m * 960.0F / 2.0F, 0.0F);
        camera.j = 640.0F;
        camera.k = 960.0F;
        camera.a();

        com.badlogic.gdx.g e = e_2.d;

    /* Bind state machine */
        states.put("StateSplash", new SplashScreen(this));
        states.put("StateLevel", new LevelSelectScreen(this));
        states.put("StateGame", new GameScreen(this));
        states.put("StateMenu", new MainMenuScreen(this));

        // The splash state becomes active only on the next frame, when the pending switch runs at
        // the end of d().
        changeState("StateSplash");
    }

    @Override
    public void b()
    {
        assets.c();
        batch.dispose();
    }

    @Override
    public void c()
    {
        if (currentState != null)
        {
            currentState.onPause();
        }
    }

    @Override
    public void d()
    {
        // GL_COLOR_BUFFER_BIT
        e_2.g.glClear(16384);

        e_2.g.glViewport(0, 0, e_2.b.a(), e_2.b.b());

        // First pass draws the current state's overlay over the full 640x960 area, and draw() only
        // for states that have one.
        batch.a();
        batch.d();

        if (currentState != null)
        {
            if (currentState.overlay != null)
            {
                batch.a(currentState.overlay, 0.0F, 0.0F, 640, 960);
                currentState.draw();
            }
        }

        batch.e();

        if (currentState != null)
        {
            BaseState state = currentState;
        }

        batch.b();

        // Second pass is limited to the letterboxed viewport worked out in a(width, height).
        e_2.g.glViewport((int)viewport.c,
                         (int)viewport.d,
                         (int)viewport.e,
                         (int)viewport.f);

        camera.a();

        batch.a(camera.f);
        batch.a();

        if (currentState != null)
        {
            // States both update and draw in update(), so this runs inside the camera-projected
            // batch.
            currentState.update(e_2.b.c());
            currentState.lateUpdate();
        }

        if (platform != Platform.Android)
        {
            touchPoint.a = e_2.d.a();
            touchPoint.b = e_2.d.b();
            // The pointer is unprojected against the letterboxed viewport, as touches are.
            unprojectTouch(touchPoint);

            batch.a(handCursor, touchPoint.a, touchPoint.b);
        }

        batch.b();

        // The old state is destroyed one frame after the switch, once it is no longer current.
        if (previousState != null)
        {
            if (previousState != currentState)
            {
                previousState.onDestroy();
                previousState = null;
            }
        }

        // State switches are deferred to the end of the frame, so a state can call changeState
        // during its own update.
        if (nextState != null)
        {

            if (currentState != null)
            {
                currentState.onLeave();
            }

            com.badlogic.gdx.g e = e_2.d;
            // Input processor is cleared during the switch so no events reach a state halfway
            // through its change.
            e.a((com.badlogic.gdx.h)null);

            previousState = currentState;
            currentState = nextState;
            currentState.onPrepare();
            nextState = null;

            currentState.onEnter();
            e = e_2.d;
            e.c();
        }
    }

    @Override
    public void a(int width, int height)
    {
        // 0.67 is about 640/960. Example 1080x1920 (0.5625): factor 1080/640 = 1.6875, giving
        // 1080x1620 and a y offset of 1920 - 1620 = 300.
        float aspect = (float)width / (float)height;

        float factor;
        com.badlogic.gdx.math.i viewportPos = new com.badlogic.gdx.math.i(0, 0);

        // Scale the 640x960 virtual screen to fit, centred horizontally on wider screens
        if (aspect > 0.67f)
        {
            // Wider screens fit to height. Example 1920x1080: factor 1.125, width 720, x offset
            // (1920 - 720)/2 = 600.
            factor = (float)height / 960.0f;

            viewportPos.d = ((float)width - 640.0f * factor) / 2.0f;
        }
        else if (aspect < 0.67f)
        {
            factor = (float)width / 640.0f;

            viewportPos.e = (float)height - 960.0f * factor;
        }
        else
        {
            factor = (float)width / 640.0f;
        }

        float warpedWidth = 640.0f * factor;
        float warpedHeight = factor * 960.0f;

        viewport = new com.badlogic.gdx.math.h(viewportPos.d,
                                                            viewportPos.e,
                                                            warpedWidth,
                                                            warpedHeight);
    }

    @Override
    public void e()
    {
        if (currentState != null)
        {
            currentState.onResume();
        }
    }

    /* Provide state switch */
    public boolean changeState(String name)
    {
        // StateQuit is not a registered state, so after calling e_2.a.i() this also returns false.
        if (name.equals("StateQuit"))
        {
            e_2.a.i();
        }

        // An unknown name leaves nextState null, so no switch happens and false is returned.
        nextState = (BaseState) states.get(name);

        return nextState != null;
    }

    public com.badlogic.gdx.a.e getAssets()
    {
        return assets;
    }

    public com.badlogic.gdx.graphics.g2d.j getBatch()
    {
        return batch;
    }

    public void unprojectTouch(com.badlogic.gdx.math.j currentTouch)
    {
        // Converts a touch to virtual 640x960 coordinates using the letterboxed viewport.
        camera.a(currentTouch, viewport.c, viewport.d, viewport.e, viewport.f);
    }

    public void prepareHost()
    {
        GameCallbacks a_ = host;
    }

    public void releaseHost()
    {
        GameCallbacks a_ = host;
    }

    public void showInterstitial()
    {
        host.reset();
    }

    public void trackEvent(String message)
    {
        host.playSound(message);
    }

    public void enable(GameCallbacks.ListCallback cb)
    {
        host.setMode(cb);
    }

    public void hideBanner()
    {
        host.pause();
    }

    public void playSound(int type)
    {
        host.setLevel(type);
    }

    public String readSetting(int key)
    {
        return host.label(key);
    }

    public void reportGameResult(int x, int y, int w, int h)
    {
        host.drawRect(x, y, w, h);
    }

    public void sendEvent(int a, int b)
    {
        host.setCursor(a, b);
    }

    public void setHostFlag(int index, int x, int y)
    {
        host.showScore(index, x, y);
    }

    public void showLeaderboard()
    {
        host.resume();
    }

    public void warmupCache()
    {
        GameCallbacks a_ = host;
    }

    public void warmupMusic()
    {
        GameCallbacks a_ = host;
    }

    public void warmupSounds()
    {
        GameCallbacks a_ = host;
    }

    public void warmupFonts()
    {
        GameCallbacks a_ = host;
    }

    public void warmupTextures()
    {
        GameCallbacks a_ = host;
    }

    public void requestPurchase(int a, int b, boolean flag, GameCallbacks.SaveCallback cb)
    {
        host.showDialog(a, b, flag, cb);
    }

    public void registerCallback(int index, GameCallbacks.SaveCallback cb)
    {
        host.showPopup(index, cb);
    }

    public void setCallback(GameCallbacks.SaveCallback cb)
    {
        host.setScreen(cb);
    }

    public boolean isEnabled(GameCallbacks.ListCallback cb)
    {
        return host.isAllowed(cb);
    }

    public boolean isReady()
    {
        return host.isOver();
    }
}

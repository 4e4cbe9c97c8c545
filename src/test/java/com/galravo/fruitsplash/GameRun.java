package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backend.Backend;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Runs FruitSplashGame with the example host on the stand-in backend, in fresh settings and cache
 * folders, and drives it the way a player would.
 */
public class GameRun
{
    public final DesktopHost host = new DesktopHost();
    public final FruitSplashGame game = new FruitSplashGame(host);
    public final Backend backend;

    public GameRun() throws Exception
    {
        // Each GameRun gets its own temp folder, and both folder properties are set before the
        // backend is built. SocialAvatarTest reads them back to place cached pictures.
        File dir = Files.createTempDirectory("fruitsplash").toFile();
        System.setProperty("gdx.local.dir", new File(dir, "local").getPath());
        System.setProperty("gdx.external.dir", new File(dir, "external").getPath());
        backend = new Backend(game, 640, 960);
        backend.start();
    }

    /** Runs frames of 50 ms for the given time. */
    public GameRun play(double seconds)
    {
        // This runs seconds * 20 frames of 0.05 s, rounding a fractional count up. For example,
        // play(0.5) runs 10 frames and play(1.5) runs 30.
        for (int i = 0; i < seconds * 20; i++)
        {
            backend.frame(0.05f);
        }
        return this;
    }

    /** Runs frames until the given state takes input, failing after 60 s of game time. */
    public <T> T until(Class<T> state)
    {
        // The limit is 1200 frames of 0.05 s, which is 60 s. The check comes before each frame, so
        // no frame runs if the state is already current.
        for (int i = 0; i < 1200 && !state.isInstance(screen()); i++)
        {
            backend.frame(0.05f);
        }
        if (!state.isInstance(screen()))
        {
            throw new AssertionError("still in " + screen());
        }
        return state.cast(screen());
    }

    public Object screen()
    {
        // Whatever currently holds input counts as the screen.
        return Gdx.input.getInputProcessor();
    }

    /** A tap: touch down and up, then time for the press animation. */
    public GameRun tap(int x, int y)
    {
        backend.touchDown(x, y);
        backend.touchUp(x, y);
        return play(0.5);
    }

    /** A drag through board cells given as x,y pairs (x = column, y = row), then 0.1 s. */
    public GameRun drag(int... cells)
    {
        // Cell centres are x = 54 + column * 76 and y = 158 + row * 76, so cell 0,0 is at 54,158
        // and cell 7,7 at 586,690. cells needs at least one pair; an empty array throws here.
        backend.touchDown(54 + cells[0] * 76, 158 + cells[1] * 76);
        // The first drag event repeats the touch-down point.
        for (int i = 0; i < cells.length; i += 2)
        {
            backend.touchDragged(54 + cells[i] * 76, 158 + cells[i + 1] * 76);
        }
        backend.touchUp(54 + cells[cells.length - 2] * 76, 158 + cells[cells.length - 1] * 76);
        return play(0.1);
    }

    /** Reads a private field of the game's objects. */
    public static Object get(Object o, String name) throws Exception
    {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    public static void set(Object o, String name, Object value) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    public Preferences settings()
    {
        // The "Settings" preferences hold every key the tests read: Active<n>, CurrentLevel, Coin,
        // Music, Effect, Star<n>, Score<n>, Fail<n>.
        return Gdx.app.getPreferences("Settings");
    }
}

/*
 * Checks the main menu through GameRun: the campaign button, the settings panel's music and sound
 * toggles, which take hits only while the panel is open, and the share, rate and back actions that
 * reach the host or change the saved settings.
 */
package com.galravo.fruitsplash;

import static org.junit.Assert.*;

import com.badlogic.gdx.audio.Music;

import org.junit.Test;

public class MainMenuTest
{
    private final GameRun run;

    public MainMenuTest() throws Exception
    {
        run = new GameRun();
        run.until(MainMenuScreen.class);
    }

    /**
     * The menu's music from the game's asset manager, whose playing flag shows whether the music
     * toggle took effect.
     */
    private Music menuMusic()
    {
        return run.game.getAssets().get("sounds/menu_background.ogg", Music.class);
    }

    @Test
    public void campaignOpensTheLevelSelect()
    {
        run.tap(270, 440).until(LevelSelectScreen.class);
    }

    @Test
    public void settingsPanelTogglesMusicAndSoundAndSavesThem()
    {
        assertTrue(menuMusic().playing);
        // Opens the settings panel; without this tap the toggles below take no hits.
        run.tap(10, 790);
        run.tap(24, 670);
        assertFalse(run.settings().getBoolean("Music", true));
        assertFalse(menuMusic().playing);
        run.tap(24, 670);
        assertTrue(run.settings().getBoolean("Music", false));
        assertTrue(menuMusic().playing);
        run.tap(24, 729);
        assertFalse(run.settings().getBoolean("Effect", true));
    }

    @Test
    public void musicAndSoundButtonsTakeNoHitsWhileThePanelIsClosed()
    {
        run.tap(24, 670).tap(24, 729);
        assertTrue(run.settings().getBoolean("Music", true));
        assertTrue(run.settings().getBoolean("Effect", true));
    }

    @Test
    public void firstShareAddsTenCoinsOnceAndReachesTheHost()
    {
        // Two shares reach the host twice, but only the first one pays the 10 coins.
        run.tap(315, 793).tap(315, 793);
        assertEquals(10, run.settings().getInteger("Coin", 0));
        assertEquals(2, run.host.requests.stream().filter("share"::equals).count());
    }

    @Test
    public void rateAndBackReachTheHost()
    {
        run.tap(406, 793);
        assertTrue(run.host.requests.contains("rate"));
        // Key code 4 is Android's back key, which on the menu asks both the host and the app to
        // exit.
        run.backend.keyDown(4);
        assertTrue(run.host.requests.contains("exit"));
        assertTrue(com.badlogic.gdx.Gdx.app.exitAsked());
    }
}

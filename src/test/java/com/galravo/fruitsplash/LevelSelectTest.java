/*
 * Drives the level map through GameRun as a player would, checking which level buttons start
 * GameScreen, the CurrentLevel and Active settings each start writes or reads, map scrolling, the
 * promo buttons that reach the host, and the ways back to the menu.
 */
package com.galravo.fruitsplash;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelSelectTest
{
    private final GameRun run;

    /**
     * Each test gets its own GameRun, so its settings start empty, with only level 1 unlocked.
     */
    public LevelSelectTest() throws Exception
    {
        run = new GameRun();
        run.until(MainMenuScreen.class);
    }

    /**
     * Taps through the menu, then lets 2 s of frames run before the test's own taps.
     */
    private GameRun openLevelSelect()
    {
        run.tap(270, 440).until(LevelSelectScreen.class);
        return run.play(2);
    }

    @Test
    public void levelOneIsUnlockedAndATapPlaysIt()
    {
        openLevelSelect().tap(80, 770).until(GameScreen.class);
        assertTrue(run.settings().getBoolean("Active1", false));
        assertEquals(1, run.settings().getInteger("CurrentLevel", 0));
    }

    @Test
    public void lockedLevelDoesNothingAndUnlockedOnesComeFromSettings()
    {
        openLevelSelect().tap(210, 696).play(1);
        assertTrue(run.screen() instanceof LevelSelectScreen);
        assertEquals(0, run.settings().getInteger("CurrentLevel", 0));

        // Unlocking is written straight into the settings; leaving and reopening the map shows
        // that it picks the unlock up.
        run.settings().putBoolean("Active2", true);
        run.backend.keyDown(4);
        run.until(MainMenuScreen.class);
        openLevelSelect().tap(210, 696).until(GameScreen.class);
        assertEquals(2, run.settings().getInteger("CurrentLevel", 0));
    }

    @Test
    public void dragScrollsTheMapWithinItsLimits()
    {
        openLevelSelect();
        // Dragging up past the floor leaves level 1 where it was.
        run.backend.touchDown(300, 500);
        run.backend.touchDragged(300, 300);
        run.backend.touchUp(300, 300);
        run.play(0.5);
        // Dragging down by 100 moves level 1 from y 760 to 860.
        run.backend.touchDown(300, 500);
        run.backend.touchDragged(300, 600);
        run.backend.touchUp(300, 600);
        // Level 1's button moved with the drag, so a tap at its old spot stays on the map and one
        // 100 px lower starts it.
        run.play(0.5).tap(80, 770).play(1);
        assertTrue(run.screen() instanceof LevelSelectScreen);
        run.tap(80, 870).until(GameScreen.class);
    }

    @Test
    public void promoButtonsReachTheStoreAndHomeAndBackReturnToTheMenu()
    {
        // Each top button records one store request; the last four requests hold them in tap
        // order.
        openLevelSelect().tap(140, 15).tap(265, 15).tap(385, 15).tap(525, 15);
        assertEquals(java.util.Arrays.asList("store page com.galravo.jellysmash", "store page com.galravo.cookiestar",
                "store page com.galravo.cookieblast", "store page com.galravo.jellypop"),
                run.host.requests.subList(run.host.requests.size() - 4, run.host.requests.size()));
        run.tap(20, 20).until(MainMenuScreen.class);
        openLevelSelect();
        run.backend.keyDown(4);
        run.until(MainMenuScreen.class);
    }
}

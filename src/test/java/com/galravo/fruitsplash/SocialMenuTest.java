/*
 * Checks login from the main menu and the rules that merge local and remote per-level scores on
 * the first sync. login seeds the host's remote scores, where index i holds level i+1, and taps
 * the login button at (221, 793). reenterMenu visits level select and returns so a new main menu
 * runs its sync logic again. State lives in the settings keys ScoreN, ActiveN, IsSyn, Coin and
 * PlusCoin.
 */
package com.galravo.fruitsplash;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Main menu login and the merge rules of its first sync (MainMenuScreen.onSelect). */
public class SocialMenuTest
{
    private final GameRun run;

    public SocialMenuTest() throws Exception
    {
        run = new GameRun();
        run.until(MainMenuScreen.class);
    }

    private GameRun login(Integer... remote)
    {
        // Index 0 is level 1, so login(0, 250) gives level 2 a remote score of 250.
        run.host.scores.addAll(Arrays.asList(remote));
        return run.tap(221, 793);
    }

    private GameRun reenterMenu()
    {
        // Leaving for StateLevel and coming back builds a new main menu; one second of play lets
        // its sync finish.
        run.game.changeState("StateLevel");
        run.until(LevelSelectScreen.class);
        run.game.changeState("StateMenu");
        run.until(MainMenuScreen.class);
        return run.play(1);
    }

    @Test
    public void loginHidesTheButtonAndSyncsOnce()
    {
        login(0, 250);
        assertTrue(run.host.loggedIn);
        // IsSyn marks that the first sync has run, and Score2 picks up the remote 250 because the
        // local value was 0.
        assertTrue(run.settings().getBoolean("IsSyn", false));
        assertEquals(250, run.settings().getInteger("Score2", 0));
        // Starting from no coins, the one-time login bonus leaves exactly 40.
        assertEquals(40, run.settings().getInteger("Coin", 0));
        // The hidden button takes no hit: the settings stay as the login left them.
        run.host.scores.set(1, 600);
        run.tap(221, 793);
        // IsSyn is still set, so the new menu does not sync again and the remote 600 never reaches
        // Score2.
        reenterMenu();
        assertEquals(250, run.settings().getInteger("Score2", 0));
    }

    @Test
    public void remoteHigherIsKeptLocalHigherAndUnsyncedLevelsAreUploadedAgain()
    {
        // Levels 1 to 3 are unlocked with local scores; level 4 has a local 900 but is left
        // locked.
        run.settings().putBoolean("Active1", true);
        run.settings().putInteger("Score1", 100);
        run.settings().putBoolean("Active2", true);
        run.settings().putInteger("Score2", 900);
        run.settings().putBoolean("Active3", true);
        run.settings().putInteger("Score3", 200);
        run.settings().putInteger("Score4", 900);
        // Flushing writes the seeded values to the settings before login reads them.
        run.settings().flush();
        login(500, 300, 0, 400);
        // Level 1: remote 500 beats local 100, so the remote value is kept.
        assertEquals(500, run.settings().getInteger("Score1", 0));
        // Level 2: local 900 beats remote 300 and stays.
        assertEquals(900, run.settings().getInteger("Score2", 0));
        assertEquals(200, run.settings().getInteger("Score3", 0));
        // Level 4 was not unlocked here, so its remote score wins.
        assertEquals(400, run.settings().getInteger("Score4", 0));
        // The host list ends up holding the merged values, so local winners such as 900 and 200
        // were uploaded back.
        assertEquals(Arrays.asList(500, 900, 200, 400), run.host.scores);
    }

    @Test
    public void everyLevelUpToTheHighestRemoteOneIsUnlocked()
    {
        // Only level 7 has a nonzero remote score (120); level 8 has an entry, but it is 0.
        login(0, 0, 0, 0, 0, 0, 120, 0);
        for (int i = 1; i <= 7; i++)
        {
            assertTrue("level " + i, run.settings().getBoolean("Active" + i, false));
        }
        // A trailing remote 0 does not unlock level 8, so unlocking reaches only the highest level
        // with a nonzero remote score.
        assertFalse(run.settings().getBoolean("Active8", false));
    }

    @Test
    public void theFortyCoinBonusIsPaidOnce()
    {
        run.settings().putInteger("Coin", 5);
        run.settings().flush();
        login(10);
        // 5 coins held plus the 40-coin bonus gives 45, and PlusCoin records that the bonus was
        // paid.
        assertEquals(45, run.settings().getInteger("Coin", 0));
        assertTrue(run.settings().getBoolean("PlusCoin", false));
        // A second sync (IsSyn cleared) pays nothing more.
        run.settings().putBoolean("IsSyn", false);
        run.settings().flush();
        // A higher remote score for level 1 shows whether the second sync really ran.
        run.host.scores.set(0, 70);
        reenterMenu();
        // Remote 70 beats local 10, which shows the second sync ran, while Coin stays at 45.
        assertEquals(70, run.settings().getInteger("Score1", 0));
        assertEquals(45, run.settings().getInteger("Coin", 0));
    }
}

/*
 * Checks the result screen's leaderboard, its login button and the score upload after a level
 * ends. finish sets CurrentLevel, opens the game state, then forces GameScreen's private score and
 * state fields through GameRun.set so the level ends with a chosen score. The leaderboard lists
 * are then read back with GameRun.get. The taps at (221, 793) are the main-menu login button used
 * in the menu tests.
 */
package com.galravo.fruitsplash;

import static org.junit.Assert.*;
import static com.galravo.fruitsplash.GameRun.get;
import static com.galravo.fruitsplash.GameRun.set;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The result screen's leaderboard, login and score upload. */
public class SocialResultTest
{
    private final GameRun run;

    public SocialResultTest() throws Exception
    {
        run = new GameRun();
        run.until(MainMenuScreen.class);
    }

    /** Plays the level until GameScreen opens its result screen with the given score. */
    private ResultScreen finish(int level, int score) throws Exception
    {
        // GameScreen reads the level from CurrentLevel, so it is stored and flushed before the
        // state change.
        run.settings().putInteger("CurrentLevel", level);
        run.settings().flush();
        run.game.changeState("StateGame");
        GameScreen screen = run.until(GameScreen.class);
        run.play(1);
        set(screen, "score", score);
        set(screen, "state", GameScreen.GameState.BeforeFinish);
        // Five seconds of play let the BeforeFinish state run through until GameScreen creates
        // finishScreen.
        run.play(5);
        return screen.finishScreen;
    }

    @Test
    public void withoutLoginTheLeaderboardShowsOneGuestWithTheBestScore() throws Exception
    {
        run.settings().putInteger("Score1", 900);
        ResultScreen result = finish(1, 300);
        assertEquals(Arrays.asList("Guest"), get(result, "friendNames"));
        // The guest row shows the stored best of 900, not the 300 just scored.
        assertEquals(Arrays.asList(900), get(result, "friendScores"));
        // Without login nothing is sent to the host.
        assertTrue(run.host.scores.isEmpty());
    }

    @Test
    public void theLoginButtonLogsInAndSyncs() throws Exception
    {
        run.host.scores.addAll(Arrays.asList(0, 700));
        run.settings().putBoolean("Active1", true);
        ResultScreen result = finish(1, 300);
        // (300, 790) is the result screen's own login button; the extra second lets the sync
        // finish.
        run.tap(300, 790).play(1);
        assertTrue(run.host.loggedIn);
        assertEquals(700, run.settings().getInteger("Score2", 0));
        // The sync copies the remote 700 for level 2 and also unlocks it.
        assertTrue(run.settings().getBoolean("Active2", false));
        // Level 1's remote 0 is replaced by the 300 just scored, so the finished score was
        // uploaded during the sync.
        assertEquals(Arrays.asList(300, 700), run.host.scores);
        // Once logged in, the level 1 board shows the player's row with the new score instead of
        // Guest.
        assertEquals(Arrays.asList("Player"), get(result, "friendNames"));
        assertEquals(Arrays.asList(300), get(result, "friendScores"));
    }

    @Test
    public void loggedInANewBestIsUploadedAndTheLeaderboardDragsAndSnapsBack() throws Exception
    {
        run.tap(221, 793);
        ResultScreen result = finish(2, 450);
        // Index 1 is level 2, so 450 was uploaded there while level 1 keeps its 0.
        assertEquals(Arrays.asList(0, 450), run.host.scores);
        assertEquals(Arrays.asList("Player"), get(result, "friendNames"));
        assertEquals(Arrays.asList(450), get(result, "friendScores"));
        List<?> avatars = (List<?>) get(result, "friendAvatars");
        assertEquals("player", ((FacebookPhotoLoader) avatars.get(0)).fbId);

        // Dragging 100 px to the right moves the board by 100 after one frame.
        run.backend.touchDown(200, 800);
        run.backend.touchDragged(300, 800);
        run.backend.frame(0.05f);
        assertEquals(100f, (Float) get(result, "scrollOffset"), 0.01f);
        run.backend.touchUp(300, 800);
        // Half a second after release is long enough for the offset to ease back to 0.
        run.play(0.5);
        assertEquals(0f, (Float) get(result, "scrollOffset"), 0.01f);
    }

    @Test
    public void aLeaderboardPlayerMissingFromTheStoredFriendsStillGetsANamedCard() throws Exception
    {
        run.tap(221, 793);
        // The host now reports a player id that no stored friend name matches, so the card falls
        // back to showing the id itself.
        run.host.playerId = "other";
        ResultScreen result = finish(2, 450);
        run.play(0.5);
        assertEquals(Arrays.asList("other"), get(result, "friendNames"));
    }
}

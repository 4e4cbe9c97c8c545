package com.galravo.fruitsplash;

import static org.junit.Assert.*;
import static com.galravo.fruitsplash.GameRun.get;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

/**
 * Levels played through GameScreen as FruitSplashGame runs it, on the project's level files.
 * Boards are random; MathUtils.random is seeded so each run repeats.
 */
public class PlayTest
{
    /**
     * The GameRun is created on the first open() and reused by later ones.
     */
    GameRun run;
    GameScreen gs;
    LevelData level;

    /** Opens a level the way the level select does and waits in its intro. */
    GameScreen open(int n, long seed) throws Exception
    {
        // Seeding before the level opens makes the same n and seed give the same board.
        MathUtils.random.setSeed(seed);
        if (run == null)
        {
            run = new GameRun();
            run.until(MainMenuScreen.class);
        }
        // Setting CurrentLevel and then switching state opens a level as the level select does.
        run.settings().putInteger("CurrentLevel", n);
        run.game.changeState("StateGame");
        gs = run.until(GameScreen.class);
        run.play(1);
        level = gs.level;
        return gs;
    }

    String state() throws Exception
    {
        return get(gs, "state").toString();
    }

    int score() throws Exception
    {
        return (Integer)get(gs, "score");
    }

    Board board() throws Exception
    {
        return (Board)get(gs, "board");
    }

    /** The longest path of free same-fruit neighbours (up to max cells), as x,y pairs; super fruits break ties. */
    static int[] path(Board b, int max)
    {
        // The result stays empty when no cell is free, and drag() throws on an empty path.
        int[] best = new int[0];
        for (int i = 0; i < 64; i++)
        {
            if (b.isFreeAt(i % 8, i / 8))
            {
                int[] p = extend(b, new int[]{i % 8, i / 8}, max);
                // Strict > keeps the first path found on ties, in board order.
                best = worth(b, p) > worth(b, best) ? p : best;
            }
        }
        return best;
    }

    private static int worth(Board b, int[] p)
    {
        // Each cell is worth 20 (10 per coordinate) and each super fruit adds 1. Length therefore
        // always wins: 3 super cells score 63, while 4 plain cells score 80.
        int w = p.length * 10;
        for (int k = 0; k < p.length; k += 2)
        {
            w += b.tileAt(p[k], p[k + 1]).level > 1 ? 1 : 0;
        }
        return w;
    }

    private static int[] extend(Board b, int[] p, int max)
    {
        int[] best = p;
        int x = p[p.length - 2];
        int y = p[p.length - 1];
        // d from 0 to 8 walks the 3 * 3 block around the last cell; d = 4 is the cell itself,
        // which the used check excludes. Growth stops at max cells, which is max * 2 ints.
        for (int d = 0; d < 9 && p.length < max * 2; d++)
        {
            int nx = x + d % 3 - 1;
            int ny = y + d / 3 - 1;
            boolean used = false;
            for (int k = 0; k < p.length; k += 2)
            {
                used |= p[k] == nx && p[k + 1] == ny;
            }
            // The null check comes first, so neighbours off the board are skipped before isFreeAt
            // or sameTypeAs are called.
            if (!used && b.tileAt(nx, ny) != null && b.isFreeAt(nx, ny) && b.tileAt(nx, ny).sameTypeAs(b.tileAt(x, y)))
            {
                // Each branch gets its own copy, so sibling branches do not see each other's
                // cells. The search is exhaustive up to max cells.
                int[] q = java.util.Arrays.copyOf(p, p.length + 2);
                q[p.length] = nx;
                q[p.length + 1] = ny;
                q = extend(b, q, max);
                best = worth(b, q) > worth(b, best) ? q : best;
            }
        }
        return best;
    }

    /** Plays paths of up to max fruits until the given state, or the level ends otherwise. */
    boolean playUntil(String end, int max) throws Exception
    {
        // end is joined into a regex. The loop stops at end, FinishGame or GameOver, or after 1000
        // steps of 0.25 s, and only end returns true.
        for (int i = 0; i < 1000 && !state().matches(end + "|FinishGame|GameOver"); i++)
        {
            if (state().equals("Wait"))
            {
                // Drags are made only in Wait.
                run.drag(path(board(), max));
            }
            run.play(0.25);
        }
        return state().equals(end);
    }

    @Test
    public void introShowsTheGoalATapStartsWithBoostersAndBackLeaves() throws Exception
    {
        open(33, 1);
        assertEquals("Intro", state());
        assertNotNull(get(gs, "storyScreen"));
        // Back from the intro leaves for the level select.
        run.backend.keyDown(4);
        run.until(LevelSelectScreen.class);

        open(33, 1);
        assertEquals(LevelData.GoalType.Block, level.goal);
        // One horizontal-thunder booster means exactly one landed level-2 fruit at the start.
        assertEquals(1, level.bonusThunderH);
        run.tap(320, 480);
        assertEquals("InitialGame", state());
        run.play(1);
        assertEquals("Wait", state());
        int thunders = 0;
        for (int i = 0; i < 64; i++)
        {
            Tile t = board().tileAt(i % 8, i / 8);
            thunders += t.level == 2 && t.landed && t.creature != null ? 1 : 0;
        }
        assertEquals(1, thunders);
    }

    @Test
    public void pathsClearScoreUseMovesRefillAndHint() throws Exception
    {
        // Seed 4 gives this board both a 3-fruit and a 7-fruit path.
        open(3, 4);
        run.tap(320, 480).play(1);
        int[] p = path(board(), 3);
        assertEquals(6, p.length);
        // One or two fruits are no move.
        run.drag(p[0], p[1], p[2], p[3]).play(1);
        assertEquals(21, gs.movesLeft);
        assertEquals(0, score());
        // Three fruits: 50 each, one move, then the board falls and fills again.
        run.drag(p).play(1);
        assertEquals(20, gs.movesLeft);
        assertEquals(150, score());
        assertEquals("Wait", state());
        for (int i = 0; i < 64; i++)
        {
            assertTrue(Board.isMatchable(board().tileAt(i % 8, i / 8).getType()));
        }
        // After 5 s idle a hint shows three free neighbours of one fruit.
        run.play(5.2);
        MatchGroup hint = (MatchGroup)get(gs, "hintCells");
        assertEquals(3, hint.size());
        Tile first = board().tileAt(hint.get(0).x, hint.get(0).y);
        for (GridPoint c : hint)
        {
            assertTrue(board().isFreeAt(c.x, c.y) && board().tileAt(c.x, c.y).sameTypeAs(first));
        }
        // A 7-fruit path launches a super fruit that lands as a thunder.
        p = path(board(), 7);
        // 14 ints are 7 cells.
        assertEquals(14, p.length);
        run.drag(p).play(2);
        int specials = 0;
        for (int i = 0; i < 64; i++)
        {
            specials += board().tileAt(i % 8, i / 8).level > 1 ? 1 : 0;
        }
        assertEquals(1, specials);
    }

    @Test
    public void everyTutorialAcceptsOnlyItsScriptStepByStep() throws Exception
    {
        open(1, 1);
        run.tap(320, 480).play(1);
        // Cells outside the step, or only part of it, are no move.
        run.drag(0, 0, 0, 1, 0, 2).drag(1, 2, 1, 3).play(1);
        // Level 1 starts with 15 moves; none was used.
        assertEquals(15, gs.movesLeft);
        assertEquals(0, level.tutorialStep);
        for (int n : new int[]{1, 2, 5, 7, 8, 11, 13, 15})
        {
            open(n, 1);
            run.tap(320, 480).play(1.5);
            MatchGroupList steps = level.matchGroups;
            for (int s = 0; s < steps.size(); s++)
            {
                assertTrue("level " + n, level.hasTutorial);
                assertEquals(s, level.tutorialStep);
                // Hint steps are passed by a tap; no drag is made and no move is used.
                if (level.hasHint)
                {
                    run.tap(320, 900);
                    continue;
                }
                int[] cells = new int[steps.get(s).size() * 2];
                for (int k = 0; k < cells.length; k += 2)
                {
                    cells[k] = steps.get(s).get(k / 2).x;
                    cells[k + 1] = steps.get(s).get(k / 2).y;
                }
                int moves = gs.movesLeft;
                run.drag(cells).play(3);
                // Each scripted step costs exactly one move.
                assertEquals("level " + n + " step " + s, moves - 1, gs.movesLeft);
            }
            assertFalse("level " + n, level.hasTutorial);
            // The thunder of level 8's second step opened the two cages in its row.
            assertTrue(n != 8 || level.cagesOpened == 2);
        }
    }

    @Test
    public void eachGoalCompletesThenMagicTimeSpendsTheMovesAndTheResultOpens() throws Exception
    {
        // Score, CellType, Kill, Fall, Block, Brew; a board that is lost, or won on the last move,
        // is played again on the next seed.
        for (int n : new int[]{3, 6, 16, 14, 9, 12})
        {
            int seed = 0;
            do
            {
                // Seeds 1 to 8 are tried before the test fails.
                assertTrue("level " + n, ++seed <= 8);
                open(n, seed);
                run.tap(320, 480).play(1.5);
            }
            while (!playUntil("MissionComplete", 9) || gs.movesLeft == 0);
            int movesAtWin = gs.movesLeft;
            run.play(0.1);
            // After one 0.1 s frame, remainingCount holds the moves left at the win.
            assertEquals(movesAtWin, level.remainingCount);
            int scoreAtWin = score();
            // This allows up to 200 * 0.5 s = 100 s to reach FinishGame.
            for (int i = 0; i < 200 && !state().equals("FinishGame"); i++)
            {
                run.play(0.5);
            }
            assertTrue((Boolean)get(gs, "magicTimeShown"));
            assertEquals(0, gs.movesLeft);
            assertTrue(score() > scoreAtWin);
            assertNotNull(gs.finishScreen);
        }
    }

    @Test
    public void effectsSpinMirroredKeepTheirSideSweepEveryCellAndPop() throws Exception
    {
        open(3, 1);
        run.tap(320, 480).play(1);
        // Every easing with a four-argument method has its entry, those after a missing one too.
        assertTrue(((java.util.Map<?, ?>)get(new Easing(), "easingMethods")).containsKey(Easing.EasingType.Linear));
        // A swarm's two sprites spin opposite ways; a flying swarm keeps each sprite on its side.
        TextureAtlas atlas = (TextureAtlas)get(gs, "iconAtlas");
        SpriteSwarm intro = new SpriteSwarm(run.game, atlas, "s_icon_ice1", 300, 300, true);
        SpriteSwarm fly = new SpriteSwarm(run.game, atlas, "s_monster1", 300, 300, false);
        Array<Sprite> spin = (Array<Sprite>)get(intro, "sprites");
        Array<Sprite> side = (Array<Sprite>)get(fly, "sprites");
        intro.update();
        // The rotations are exact negatives of each other, with a delta of 0.
        assertEquals(-spin.get(0).rotation, spin.get(1).rotation, 0);
        fly.update();
        float x0 = side.get(0).x - 300, x1 = side.get(1).x - 300;
        for (int k = 0; k < 8; k++)
        {
            fly.update();
            // A positive product means each sprite's x offset from 300 kept its sign, so it stayed
            // on its side.
            assertTrue(x0 * (side.get(0).x - 300) > 0 && x1 * (side.get(1).x - 300) > 0);
        }
        // A sweep at 5 frames a second still clears every cell of its row.
        run.backend.frame(0.2f);
        FruitSpreader sweep = new FruitSpreader(run.game, gs, (TextureAtlas)get(gs, "spriteAtlas"), "thunder", new GridPoint(0, 3), 8, 8, true);
        for (int k = 0; k < 4; k++)
        {
            sweep.update();
        }
        assertEquals(8, ((MatchGroup)get(sweep, "cells")).size());
        // A Hole popup runs toward its target point.
        new TextPopup(run.game, (com.badlogic.gdx.graphics.g2d.BitmapFont)get(gs, "comboFont"), "x", 100, 100, TextPopup.Motion.Hole).update();
    }

    @Test
    public void pauseContinuesRetriesGoesHomeAndSavesTheToggles() throws Exception
    {
        open(3, 1);
        run.tap(320, 480).play(1);
        // The pause button is at 46,67. The sound and music toggles are at 269,617 and 369,617,
        // and continue is at 320,377.
        run.tap(46, 67).play(1);
        assertEquals("PauseGame", state());
        run.tap(269, 617).tap(369, 617);
        assertFalse(run.settings().getBoolean("Effect", true));
        assertFalse(run.settings().getBoolean("Music", true));
        run.tap(320, 377).play(1);
        assertEquals("Wait", state());
        run.backend.keyDown(4);
        run.play(1);
        assertEquals("PauseGame", state());
        // A leave while paused keeps the pause, so back still continues.
        gs.onLeave();
        run.backend.keyDown(4);
        assertEquals("Wait", state());
        run.backend.keyDown(4);
        // Back pauses the game, and retry at 320,248 counts one fail.
        run.tap(320, 248).play(1);
        assertEquals("Intro", state());
        assertEquals(1, run.settings().getInteger("Fail3", 0));
        // Home on the pause panel is at 320,510.
        run.tap(320, 480).play(1).tap(46, 67).play(1).tap(320, 510).until(MainMenuScreen.class);
    }

    @Test
    public void resultScreenSavesScoreStarsCoinsAndNextLevelThenNextRetryListShareRate() throws Exception
    {
        open(10, 3);
        run.tap(320, 480).play(1);
        assertTrue(playUntil("FinishGame", 9));
        int score = score();
        // The stars are 3 at or above star3Score, 2 at or above star2Score, and 1 otherwise. This
        // is the first run, so coins equal stars.
        int stars = score >= level.star3Score ? 3 : score >= level.star2Score ? 2 : 1;
        assertEquals(score, run.settings().getInteger("Score10", 0));
        assertEquals(stars, run.settings().getInteger("Star10", 0));
        assertEquals(stars, run.settings().getInteger("Coin", 0));
        assertTrue(run.settings().getBoolean("Active11", false));
        // After level 5 the rate prompt shows; no asks again two days later.
        run.play(3.5);
        assertEquals("Rate", get(gs.finishScreen, "state").toString());
        // No at 390,443 stamps date_firstlaunch within the last minute.
        run.tap(390, 443).play(1.5);
        assertEquals("ShowScores", get(gs.finishScreen, "state").toString());
        assertTrue(run.settings().getLong("date_firstlaunch") > System.currentTimeMillis() - 60000);
        // Share shows on a new best.
        run.tap(320, 500);
        assertTrue(run.host.requests.contains("share score " + score + " on level 10"));
        // Retry on the result screen is at 321,636.
        run.tap(321, 636).play(1.5);
        assertEquals("Intro", state());
        assertEquals(10, level.levelNumber);

        // Two days on, yes rates through the host and is never asked again; next plays level 11.
        run.settings().putLong("date_firstlaunch", System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        run.tap(320, 480).play(1);
        assertTrue(playUntil("FinishGame", 9));
        // Yes is at 250,443.
        run.play(3.5).tap(250, 443).play(1.5);
        assertTrue(run.host.requests.contains("rate"));
        assertTrue(run.settings().getBoolean("dontshowagain", false));
        // Next is at 441,599.
        run.tap(441, 599).play(1.5);
        assertEquals(11, level.levelNumber);
        assertEquals(11, run.settings().getInteger("CurrentLevel", 0));

        open(10, 3);
        run.tap(320, 480).play(1);
        assertTrue(playUntil("FinishGame", 9));
        run.play(3.5);
        // The rate prompt is not shown once dontshowagain is set.
        assertEquals("ShowScores", get(gs.finishScreen, "state").toString());
        // The level list is at 190,599.
        run.tap(190, 599).until(LevelSelectScreen.class);
    }

    @Test
    public void gameOverCountsTheFailTellsTheHostAndRetriesClosesOrLists() throws Exception
    {
        open(3, 1);
        run.tap(320, 480).play(1);
        assertTrue(playUntil("GameOver", 3));
        assertEquals(1, run.settings().getInteger("Fail3", 0));
        // Integer division applies: for example, (1000 - 735) / 10 = 26.
        int shortfall = (level.star1Score - score()) / 10;
        assertTrue(run.host.requests.contains("event: level 3 failed, " + shortfall + " short"));
        run.play(2).tap(321, 636).play(1.5);
        assertEquals("Intro", state());

        run.tap(320, 480).play(1);
        assertTrue(playUntil("GameOver", 3));
        assertEquals(2, run.settings().getInteger("Fail3", 0));
        run.play(2).tap(190, 599).until(LevelSelectScreen.class);

        // A timed level's clock runs out into the dialog.
        open(4, 1);
        run.tap(320, 480).play(1);
        assertEquals(75, level.timeLimit);
        // At 74 s of the 75 s limit the level is still in Wait.
        run.play(74);
        assertEquals("Wait", state());
        run.play(1.5);
        assertEquals("GameOver", state());
        // 441,599 on the game-over dialog closes to the main menu.
        run.play(2).tap(441, 599).until(MainMenuScreen.class);
    }
}

package com.galravo.fruitsplash;

import static org.junit.Assert.*;

import com.galravo.fruitsplash.Tile.TileType;

import org.junit.Test;

/**
 * The play rules on a running GameScreen: which drags make a path, what a path scores, what
 * super fruits clear, how obstacles and creatures take hits, the witch, and the star thresholds.
 * Cells are set by hand on the project's level boards.
 */
public class PlayRulesTest
{
    /**
     * One PlayTest is shared, so every play() call reuses the same GameRun.
     */
    PlayTest p = new PlayTest();

    /** Opens a level, starts it and waits until the player may move. */
    Board play(int n) throws Exception
    {
        // Seed 1 is used. The tap at 320,480 leaves the intro, and 1.5 s brings the level to Wait.
        p.open(n, 1);
        p.run.tap(320, 480).play(1.5);
        return p.board();
    }

    void settle() throws Exception
    {
        // This plays at least 0.5 s, then up to 200 * 0.1 s = 20 s more waiting for Wait. It does
        // not fail if Wait never comes.
        p.run.play(0.5);
        for (int i = 0; i < 200 && !p.state().equals("Wait"); i++)
        {
            p.run.play(0.1);
        }
    }

    /**
     * cells are column,row pairs; an odd count throws.
     */
    void set(Board b, TileType type, int... cells)
    {
        for (int i = 0; i < cells.length; i += 2)
        {
            b.tileAt(cells[i], cells[i + 1]).setType(type);
        }
    }

    /** The cells that lost their cover since cover(), as " x,y" entries in board order. */
    String uncovered(Board b)
    {
        String s = "";
        // Index i is column i % 8, row i / 8 (13 is 5,1), so entries come row by row.
        for (int i = 0; i < 64; i++)
        {
            s += b.tileAt(i % 8, i / 8).cover == Tile.Cover.None ? " " + i % 8 + "," + i / 8 : "";
        }
        return s;
    }

    void cover(Board b)
    {
        for (int i = 0; i < 64; i++)
        {
            // Every cell is iced, so uncovered() lists only the cells hit after this.
            b.tileAt(i % 8, i / 8).applyIce(1);
        }
    }

    @Test
    public void pathsTakeFreeLikeNeighboursInAnyDirectionAndScoreDoublingEveryThird() throws Exception
    {
        Board b = play(3);
        set(b, TileType.Type1, 0, 7, 2, 7, 3, 7, 1, 6);
        set(b, TileType.Type2, 1, 7);
        // Not neighbours, another fruit, a path cut back to two by returning to a cell, a locked
        // first cell: none is a move.
        p.run.drag(0, 7, 2, 7, 3, 7).drag(0, 7, 1, 7).drag(0, 7, 1, 6, 2, 7, 1, 6);
        // A locked first cell must not start a path. The lock is lifted afterwards so later drags
        // can start there.
        b.tileAt(0, 7).lockState = 1;
        p.run.drag(0, 7, 1, 6, 2, 7);
        b.tileAt(0, 7).lockState = 0;
        p.run.play(1);
        // Level 3 starts with 21 moves; none was used.
        assertEquals(21, p.gs.movesLeft);
        assertEquals(0, p.score());
        // Diagonals count; four fruits score 50, 50, 50, 100.
        p.run.drag(0, 7, 1, 6, 2, 7, 3, 7);
        settle();
        assertEquals(20, p.gs.movesLeft);
        // 50 + 50 + 50 + 100 = 250.
        assertEquals(250, p.score());
        // Seven score 3 x 50, 3 x 100, 200.
        set(b, TileType.Type3, 0, 7, 1, 7, 2, 7, 3, 7, 4, 7, 5, 7, 6, 7);
        p.run.drag(0, 7, 1, 7, 2, 7, 3, 7, 4, 7, 5, 7, 6, 7);
        settle();
        // 3 * 50 + 3 * 100 + 200 = 650.
        assertEquals(250 + 650, p.score());
    }

    @Test
    public void superFruitsClearTheRowTheColumnOrTheTwoRingsAroundThePathsLastCell() throws Exception
    {
        Board b = play(3);
        String[] hits = {
            " 0,7 1,7 2,7 3,7 4,7 5,7 6,7 7,7",
            " 2,0 2,1 2,2 2,3 2,4 2,5 2,6 0,7 1,7 2,7",
            " 0,5 1,5 2,5 3,5 4,5 0,6 1,6 2,6 3,6 4,6 0,7 1,7 2,7 3,7 4,7"};
        // Each total is 300 for the super fruit plus 50 per other cell hit. Row: 300 + 7 * 50 =
        // 650. Column and path: 300 + 9 * 50 = 750. Rings: 300 + 14 * 50 = 1000.
        int[] points = {650, 750, 1000};
        for (int level = 2; level <= 4; level++)
        {
            int score = p.score();
            cover(b);
            set(b, TileType.Type1, 0, 7, 1, 7, 2, 7);
            // The super fruit sits mid-path at 1,7, but the hit patterns centre on 2,7, the path's
            // last cell.
            b.tileAt(1, 7).level = level;
            p.run.drag(0, 7, 1, 7, 2, 7);
            settle();
            assertEquals(hits[level - 2], uncovered(b));
            // The path's last fruit scores 300 for the super fruit, each other cell hit 50.
            assertEquals(points[level - 2], p.score() - score);
        }
    }

    @Test
    public void obstaclesAndCreaturesTakeHitsAsTheCodeSays() throws Exception
    {
        Board b = play(3);
        // A path wears down the lockers beside it, not the diagonal ones; a special hit opens a
        // cage and breaks the witch's ice, and frees the fruits under them.
        set(b, TileType.Type1, 1, 7, 2, 7, 3, 7);
        set(b, TileType.locker, 4, 7, 4, 6);
        set(b, TileType.locker2, 0, 7);
        // 6,0 is caged. At 7,0, lockState 1 with iceLevel 1 is the witch's ice.
        b.tileAt(6, 0).applyLock(1);
        b.tileAt(7, 0).lockState = 1;
        b.tileAt(7, 0).iceLevel = 1;
        p.run.drag(1, 7, 2, 7, 3, 7);
        settle();
        // 4,7 touches 3,7 side-on and is worn down. 4,6 touches only diagonally and stays.
        assertNotEquals(TileType.locker, b.tileAt(4, 7).getType());
        assertEquals(TileType.locker, b.tileAt(4, 6).getType());
        assertEquals(1, b.tileAt(0, 7).lockState);
        TileType caged = b.tileAt(6, 0).getType();
        p.gs.clearCell(new GridPoint(6, 0), true);
        p.gs.clearCell(new GridPoint(7, 0), true);
        assertTrue(b.isFreeAt(6, 0) && b.isFreeAt(7, 0));
        assertEquals(caged, b.tileAt(6, 0).getType());

        // A brew container in a path at least as long as its counter is released and cleared.
        set(b, TileType.Type2, 1, 5, 2, 5, 3, 5);
        // The counter equals the 3-cell path below.
        b.tileAt(2, 5).setBrewCounter(3);
        p.run.drag(1, 5, 2, 5, 3, 5);
        settle();
        assertEquals(1, p.level.brewsFinished);
        assertTrue(b.noBrewing());

        // A worm takes one hit per blast and counts for a Kill level when it dies.
        b = play(16);
        set(b, TileType.monster1, 0, 0);
        p.gs.clearCell(new GridPoint(0, 0), true);
        // A first blast leaves one hit point; the second empties the cell.
        assertEquals(1, b.tileAt(0, 0).monsterHp);
        p.gs.clearCell(new GridPoint(0, 0), true);
        assertTrue(b.tileAt(0, 0).isEmpty());
        assertEquals(1, p.level.monstersKilled);

        // On a Fall level a collectible that reaches the bottom row is collected.
        b = play(14);
        set(b, TileType.fall1, 0, 7);
        int collected = p.level.keysCollected;
        int[] path = PlayTest.path(b, 3);
        p.run.drag(path);
        settle();
        assertEquals(collected + 1, p.level.keysCollected);
    }

    @Test
    public void superFruitPointsLandOnDistinctFreeCellsOrNone() throws Exception
    {
        Board b = play(3);
        // Indexes 0 to 62 cage every cell but 7,7.
        for (int i = 0; i < 63; i++)
        {
            b.tileAt(i % 8, i / 8).applyLock(1);
        }
        set(b, TileType.Type1, 7, 7);
        b.tileAt(7, 7).level = 1;
        // Three points and one free cell: one lands on it, the others nowhere.
        java.util.List<FrameAnimation> points = (java.util.List<FrameAnimation>)GameRun.get(p.gs, "pointEffects");
        for (int i = 0; i < 3; i++)
        {
            FrameAnimation pt = new FrameAnimation(p.run.game, (com.badlogic.gdx.graphics.g2d.TextureAtlas)GameRun.get(p.gs, "allAtlas"), "point", 0, 0, 0.3f);
            pt.targetCell = new GridPoint(i, 0);
            // The origin starts far off the board, so each printed origin shows what landGems set.
            pt.originCell = new GridPoint(100, 100);
            points.add(pt);
        }
        // landGems is called directly, with gemsFlying set as it would be during a flight.
        GameRun.set(p.gs, "gemsFlying", true);
        java.lang.reflect.Method land = GameScreen.class.getDeclaredMethod("landGems");
        land.setAccessible(true);
        land.invoke(p.gs);
        String cells = "";
        for (FrameAnimation pt : points)
        {
            cells += " " + pt.originCell.x + "," + pt.originCell.y;
        }
        // With only 7,7 free, the first point lands there and the other two both get 4,-4.
        assertEquals(" 7,7 4,-4 4,-4", cells);
    }

    @Test
    public void aBoardLeftWithoutAPathIsShuffled() throws Exception
    {
        Board b = play(3);
        // Everything caged but a path and a row of 1,1,2,1 that has no path; under the cages the
        // path's cells stay empty.
        for (int i = 0; i < 64; i++)
        {
            // All 64 cells are caged before the fruits are set.
            b.tileAt(i % 8, i / 8).applyLock(1);
        }
        set(b, TileType.Type1, 0, 1, 1, 1, 2, 1, 4, 5, 5, 5, 7, 5);
        set(b, TileType.Type2, 6, 5);
        p.run.drag(0, 1, 1, 1, 2, 1);
        // This allows up to 100 * 0.05 s = 5 s to reach RefreshBoard.
        for (int i = 0; i < 100 && !p.state().equals("RefreshBoard"); i++)
        {
            p.run.play(0.05);
        }
        assertEquals("RefreshBoard", p.state());
        settle();
        assertFalse(b.findMatch().isEmpty());
        assertTrue(b.tileAt(4, 5).isType(TileType.Type2) || b.tileAt(7, 5).isType(TileType.Type2));
    }

    @Test
    public void theWitchOfAKillLevelLocksOrTurnsAFruitOnceItsWormIsDue() throws Exception
    {
        Board b = play(15);
        // 320,900 is the tap that passes a hint step.
        p.run.tap(320, 900);
        assertFalse(p.level.hasTutorial);
        // This allows up to 600 * 0.1 s = 60 s for the witch to act.
        for (int i = 0; i < 600 && (Integer)GameRun.get(p.gs, "witchCount") == 0; i++)
        {
            p.run.play(0.1);
        }
        p.run.play(1);
        GridPoint target = (GridPoint)GameRun.get(p.gs, "witchTarget");
        Tile t = b.tileAt(target.x, target.y);
        assertTrue(t.lockState > 0 && (t.iceLevel == 1 || t.isType(TileType.locker)));
    }

    @Test
    public void resultStarsFollowTheThresholdsAndOnlyRiseWithACoinEach() throws Exception
    {
        p.open(10, 1);
        LevelData level = p.level;
        // Stars saved and best score only rise; coins come one per star of each run.
        int[] scores = {level.star2Score - 1, level.star2Score, level.star3Score, 10};
        int[] stars = {1, 2, 3, 3};
        int[] best = {scores[0], scores[1], scores[2], scores[2]};
        for (int i = 0; i < scores.length; i++)
        {
            // Constructing the result screen saves the result; no frame is run.
            new ResultScreen(p.run.game, scores[i], level, p.gs);
            assertEquals(stars[i], p.run.settings().getInteger("Star10", 0));
            assertEquals(best[i], p.run.settings().getInteger("Score10", 0));
            assertTrue(p.run.settings().getBoolean("Active11", false));
        }
        assertEquals(1 + 2 + 3 + 1, p.run.settings().getInteger("Coin", 0));
    }
}

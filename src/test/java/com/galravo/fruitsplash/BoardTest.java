package com.galravo.fruitsplash;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.MathUtils;
import com.galravo.fruitsplash.Tile.TileType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The board rules play rests on: goal counting at load, findMatch, gravity and refill, shuffle and
 * the goal checks. Rows are given top first, one letter a cell: 1-5 a fruit, . a random fruit,
 * _ empty, H hole, L locker, K fall1, M monster1, C caged Type1, B Type1 brewing 3, I Type1 under
 * a cover.
 */
public class BoardTest
{
    /**
     * JUnit makes a new instance per test, but within one test load reuses this level, so values
     * set between loads (monster2Count, boatGoal, levelNumber) carry into the next load.
     */
    LevelData level = new LevelData();
    Board board = new Board(new GameScreen(new FruitSplashGame(new DesktopHost())));

    Board load(LevelData.GoalType goal, String... rows)
    {
        // A fixed seed makes random cells, refills and the shuffle repeat, which the assertions on
        // exact types rely on.
        MathUtils.random.setSeed(1);
        level.goal = goal;
        level.fruitTypeCount = 4;
        level.monsterInterval = 10;
        level.moveLimit = 20;
        // Needs eight rows of at least eight characters; a letter outside 1-5 and the symbols
        // gives index -1 and an array exception. Example: '3' becomes "030000".
        for (int y = 0; y < 8; y++)
        {
            level.cellNames[y] = new String[8];
            for (int x = 0; x < 8; x++)
            {
                char c = rows[y].charAt(x);
                int i = "._HLKMCBI".indexOf(c);
                level.cellNames[y][x] = c >= '1' && c <= '5' ? "0" + c + "0000"
                        : new String[]{"000000", "160000", "130000", "140000", "090000", "100000", "010100", "010003", "011000"}[i];
            }
        }
        board.loadLevel(level);
        return board;
    }

    TileType type(int x, int y)
    {
        return board.tileAt(x, y).getType();
    }

    /** Gravity and refill as GameScreen runs them after a clear, until nothing can move. */
    void settle()
    {
        do
        {
            board.resetFlags();
            board.applyGravity();
            board.moveFallingTiles();
            board.refillColumns();
            board.resetFlags();
        }
        while (board.isDeadlocked());
    }

    @Test
    public void loadCountsEachGoalFromTheCells()
    {
        String[] rows = {"CCMI....", "BBMI....", "........", "........", "........", "........", "........", "........"};
        load(LevelData.GoalType.Block, rows);
        assertEquals(2, level.cageGoal);
        load(LevelData.GoalType.Brew, rows);
        assertEquals(2, level.brewGoal);
        assertEquals(2, level.grayCellGoal);
        // Kill counts the two M cells plus the three monster2 still to spawn.
        level.monster2Count = 3;
        load(LevelData.GoalType.Kill, rows);
        assertEquals(2 + 3, level.monsterGoal);
        assertEquals(3, level.monster2ToSpawn);

        // A Fall level seeds one collectible at load, boats first, and keeps the rest to spawn.
        level.boatGoal = 1;
        level.keyGoal = 2;
        load(LevelData.GoalType.Fall, "........", "........", "........", "........", "........", "........", "........", "........");
        int fall2 = 0;
        // Cell i is at x = i % 8, y = i / 8.
        for (int i = 0; i < 64; i++)
        {
            fall2 += type(i % 8, i / 8) == TileType.fall2 ? 1 : 0;
        }
        assertEquals(1, fall2);
        assertEquals(0, level.boatsToSpawn);
        assertEquals(2, level.keysToSpawn);
        // Level 13 seeds none at load and spawns one fall1 fewer.
        level.levelNumber = 13;
        load(LevelData.GoalType.Fall, "........", "........", "........", "........", "........", "........", "........", "........");
        assertTrue(board.noFallers());
        assertEquals(1, level.boatsToSpawn);
        assertEquals(1, level.keysToSpawn);
    }

    @Test
    public void findMatchOffersThreeFreeNeighboursOfOneFruitOrNothing()
    {
        load(LevelData.GoalType.Score, "12121212", "34343434", "12121212", "34343434", "12121212", "34343434", "12121212", "3434C1C1");
        MatchGroup m = board.findMatch();
        // The chain has four Type1 cells but findMatch returns three.
        assertEquals(3, m.size());
        // The only free Type1 chain is (4,6) (5,7) (6,6) (7,7); the others have no like neighbour.
        for (GridPoint p : m)
        {
            assertTrue(" 4,6 5,7 6,6 7,7".contains(" " + p.x + "," + p.y));
        }
        // Caged fruits are not free, so with (5,7) caged too no match is left.
        board.tileAt(5, 7).applyLock(1);
        // (6,6) and (7,7) still touch, but two cells are no match.
        assertTrue(board.findMatch().isEmpty());
    }

    @Test
    public void gravityDropsFreeTilesAndRefillsButLocksAndHolesHold()
    {
        load(LevelData.GoalType.Score, "1.......", "2.C5....", "3._H....", "_.._....", "_.......", "_.......", "........", "........");
        settle();
        // Column 0: the three fruits fell through the three-cell gap and the top was refilled.
        assertEquals(TileType.Type1, type(0, 3));
        assertEquals(TileType.Type2, type(0, 4));
        assertEquals(TileType.Type3, type(0, 5));
        // The cage and the hole hold what is above them; the cells below were filled from the side.
        assertTrue(board.tileAt(2, 1).lockKind > 0);
        assertEquals(TileType.Hole, type(3, 2));
        assertEquals(TileType.Type5, type(3, 1));
        for (int i = 0; i < 64; i++)
        {
            assertNotEquals("cell " + i % 8 + "," + i / 8, TileType.sqEmpty, type(i % 8, i / 8));
        }
    }

    @Test
    public void shuffleMovesOnlyFreeFruitsAndLeavesAMatch()
    {
        load(LevelData.GoalType.Score, "LC123412", "........", "........", "........", "........", "........", "........", "........");
        List<TileType> before = new ArrayList<TileType>();
        for (int i = 0; i < 64; i++)
        {
            before.add(type(i % 8, i / 8));
        }
        assertTrue(board.shuffleBoard());
        List<TileType> after = new ArrayList<TileType>();
        for (int i = 0; i < 64; i++)
        {
            after.add(type(i % 8, i / 8));
        }
        assertEquals(TileType.locker, after.get(0));
        assertTrue(board.tileAt(1, 0).lockKind > 0);
        // Relies on the fixed seed for the order to differ.
        assertNotEquals(before, after);
        // Equal sorted lists show the shuffle only rearranged tiles, adding or removing none.
        Collections.sort(before);
        Collections.sort(after);
        assertEquals(before, after);
        assertFalse(board.findMatch().isEmpty());
    }

    @Test
    public void goalChecksHoldOnlyWhenTheirPiecesAreGone()
    {
        load(LevelData.GoalType.Score, "IBCMK...", "........", "........", "........", "........", "........", "........", "........");
        // Each check fails while its piece in row 0 remains.
        assertFalse(board.noIce());
        assertFalse(board.noBrewing());
        assertFalse(board.noTimers());
        assertFalse(board.noMonsters());
        assertFalse(board.noFallers());
        // Each line removes one piece; here opening the cage at (2,0) is what makes noTimers hold.
        board.tileAt(0, 0).applyIce(0);
        board.tileAt(1, 0).brewCounter = 0;
        board.tileAt(2, 0).lockKind = 0;
        board.clearTile(3, 0);
        board.clearTile(4, 0);
        assertTrue(board.noIce() && board.noBrewing() && board.noTimers() && board.noMonsters() && board.noFallers());
    }
}

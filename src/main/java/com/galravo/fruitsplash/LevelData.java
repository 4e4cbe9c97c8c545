package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;

/**
 * One level's settings as GameScreen reads them from its level file, and the running goal
 * counters that GameScreen and Board share while it is played.
 */
public final class LevelData
{
    /**
     * Constant names are drawn as the goal text in StoryScreenView, so renaming one changes what
     * players read.
     */
    public static enum GoalType
    {
        Score,
        CellType,
        Kill,
        Fall,
        Block,
        Brew
    }

    /**
     * A level's button on the level map, in map pixels: y is the height above the map's bottom.
     */
    public static final class LevelEntry
    {
        public GridPoint position;

        /**
         * Stores the given point itself, not a copy.
         */
        public LevelEntry(GridPoint position)
        {
            this.position = position;
        }
    }

    public int levelNumber;
    public GoalType goal;
    /** Number of fruit colours a random cell and a refill pick from. */
    public int fruitTypeCount;
    public int moveLimit;
    public int timeLimit;
    /** fall2 and fall1 totals from the level file, and how many of each are still to spawn. */
    public int boatGoal;
    public int keyGoal;
    public int boatsToSpawn;
    public int keysToSpawn;
    /** monster2 total from the level file, and how many are still to spawn. */
    public int monster2Count;
    public int monster2ToSpawn;
    /** Seconds between a monster's casts. */
    public int monsterInterval;
    public int maxWitchCasts;
    /** Star thresholds; the first is also the Score goal. */
    public int star1Score;
    public int star2Score;
    public int star3Score;
    public int bonusTime;
    public int bonusBoom;
    public int bonusThunderV;
    public int bonusThunderH;
    public int queueSize;
    public int undoCount;
    public int turnCount;
    public int shuffleCount;
    public int rowCount;
    /** Cell codes by row, then column. */
    public String[][] cellNames = new String[8][];

    public int keysCollected;
    public int boatsCollected;
    public int grayCellsCleared;
    public int grayCellGoal;
    public int cagesOpened;
    public int cageGoal;
    public int monstersKilled;
    public int monsterGoal;
    /** Brew containers finished, and their total. */
    public int brewsFinished;
    public int brewGoal;
    public int remainingCount;

    /** Tutorial script: the current step, its paths, texts, panel positions and icons. */
    public int tutorialStep;
    public boolean hasTutorial;
    public boolean hasHint;
    public float hintAlpha;
    public FrameAnimation hintEffect;
    public MatchGroupList matchGroups;
    public ArrayList<ArrayList<String>> hintTexts;
    public ArrayList<GridPoint> hintPositions;
    public ArrayList<String> hintIcons;

    /**
     * Reads the level map: one "x,y" line per level, level 1 first.
     */
    public List<LevelEntry> loadLevels()
    {
        List<LevelEntry> levels = new ArrayList<LevelEntry>();
        // Splitting on \n alone works for CRLF files because trim drops the \r. Blank lines and
        // lines without exactly one comma are skipped, so a trailing newline is harmless; spaces
        // beside the comma are not trimmed and make parseInt throw NumberFormatException.
        for (String line : Gdx.files.internal("levels/LevelMap.txt").readString().split("\n"))
        {
            String[] xy = line.trim().split(",");
            if (xy.length == 2)
            {
                levels.add(new LevelEntry(new GridPoint(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]))));
            }
        }
        return levels;
    }
}

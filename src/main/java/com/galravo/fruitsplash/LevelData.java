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
     * A level's button on the level map, in map pixels: row is x, col the height above the map's
     * bottom.
     */
    public static final class LevelEntry
    {
        public GridPoint position;

        public LevelEntry(GridPoint position)
        {
            this.position = position;
        }
    }

    public int levelNumber;
    public GoalType goal;
    /** Number of fruit colours a random cell and a refill pick from. */
    public int bombCount;
    public int moveLimit;
    public int timeLimit;
    /** fall2 and fall1 totals from the level file, and how many of each are still to spawn. */
    public int boatGoal;
    public int keyGoal;
    public int nutGoal;
    public int mudGoal;
    /** monster2 total from the level file, and how many are still to spawn. */
    public int oreGoal;
    public int pieceGoal;
    /** Seconds between a monster's casts. */
    public int tileCount;
    public int comboCount;
    /** Star thresholds; the first is also the Score goal. */
    public int scoreGoal;
    public int iceGoal;
    public int lockGoal;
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

    public int boosterGoal;
    public int lockedCells;
    public int wallCount;
    public int grayCellGoal;
    public int yieldScore;
    public int cageGoal;
    public int starLimit;
    public int monsterGoal;
    /** Brew containers finished, and their total. */
    public int fruitTypes;
    public int fruitGoal;
    public int spawnCounter;

    /** Tutorial script: the current step, its paths, texts, panel positions and icons. */
    public int minScore;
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

package com.galravo.fruitsplash;

import com.galravo.fruitsplash.Tile.Bonus;
import com.galravo.fruitsplash.Tile.TileType;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Manages the 8x8 tile grid and the board logic.
 *
 * Responsibilities:
 *   - Level initialization and cell layout parsing
 *   - Flood-fill search for an available match
 *   - Gravity, diagonal slides and refill of empty cells
 *   - Brew counters
 *   - Board shuffle
 *   - Goal checks
 */
public final class Board {

    // ========================================================================
    // GRID SIZE
    // ========================================================================

    /** Number of columns in the grid (indices 0–7). */
    public int columns = 8;
    /** Number of rows in the grid (indices 0–7). */
    public int rows = 8;

    // ========================================================================
    // LEVEL DATA (current level's parsed configuration)
    // ========================================================================

    private LevelData level;

    /**
     * Values copied from the level at load time:
     *   colorCounts[1] = queueSize
     *   colorCounts[2] = undoCount
     *   colorCounts[3] = turnCount
     *   colorCounts[4] = shuffleCount
     *   colorCounts[5] = rowCount
     */
    private int[] colorCounts = new int[7];

    // ========================================================================
    // GRID ARRAY AND FILL COUNTER
    // ========================================================================

    /** The 8×8 grid of tiles, accessed as [column][row]. */
    private Tile[][] tiles;

    /**
     * Number of tiles for which isFalling() held during the last
     * applyGravity() pass (Fall goal only). Reset at the start of each pass.
     */
    private int fallingCount;

    // ========================================================================
    // FLOOD-FILL STATE
    // ========================================================================

    /** BFS queue used by findMatch()'s flood-fill. */
    Queue<GridPoint> floodQueue = new ArrayBlockingQueue<GridPoint>(100);

    // ========================================================================
    // VALID MATCH-TILE TYPES
    // ========================================================================

    /** The set of tile types that participate in match-3 logic. */
    private static List<TileType> matchTypes = Arrays.asList(
            TileType.Type1, TileType.Type2, TileType.Type3,
            TileType.Type4,   TileType.Type5,  TileType.Type6
    );

    // ========================================================================
    // CONSTRUCTOR
    // ========================================================================

    /** Screen notified of bonus placements and finished brew tiles. */
    private GameScreen screen;

    /**
     * The grid is allocated empty; tileAt and every other accessor hit null entries until
     * loadLevel fills them.
     */
    public Board(GameScreen screen) {
        tiles = new Tile[columns][rows];
        this.screen = screen;
    }

    // ========================================================================
    // PUBLIC ACCESSORS AND STATE QUERIES
    // ========================================================================

    /**
     * Returns the tile at (col, row), or {@code null} if out of bounds.
     */
    public final Tile tileAt(int col, int row) {
        // The bounds are fixed at 0..7 and ignore the columns and rows fields, so resizing the
        // grid needs this changed too.
        if (col < 0 || col > 7 || row < 0 || row > 7) {
            return null;
        }
        return this.tiles[col][row];
    }

    /**
     * Exposes the raw 8×8 tile array.
     */
    public final Tile[][] getTiles() { return this.tiles; }

    /**
     * Resets a single tile to the empty (sqEmpty) state.
     * Does NOT apply gravity — the caller is responsible for triggering fall.
     */
    public final void clearTile(int col, int row) {
        // Every tile object stays in place, so references to it held elsewhere remain valid; only
        // its fields return to defaults.
        this.tiles[col][row].setType(TileType.sqEmpty);
        this.tiles[col][row].moving       = false;
        this.tiles[col][row].level        = 1;
        this.tiles[col][row].fallDistance        = 0;
        // Row and column are reset to the cell's own coordinates, which is the resting state
        // applyGravity and refillColumns start from.
        this.tiles[col][row].row            = row;
        this.tiles[col][row].columnOffset       = 0;
        this.tiles[col][row].column          = col;
        this.tiles[col][row].lockState = 0;
        this.tiles[col][row].lockKind    = 0;
        this.tiles[col][row].lockCount       = 0;
        this.tiles[col][row].brewCounter      = 0;
        this.tiles[col][row].timeLeft     = 0;
        this.tiles[col][row].landed      = false;
        this.tiles[col][row].item     = null;
        this.tiles[col][row].creature = null;
    }

    // ========================================================================
    // LEVEL LOADING
    // ========================================================================

    /**
     * Builds the tile grid from a LevelData and counts the level goals,
     * regenerating the grid until at least one match is available.
     */
    public final void loadLevel(LevelData level) {
        this.level = level;

        // Index 0 and 6 of colorCounts are never written here.
        this.colorCounts[1] = level.queueSize;
        this.colorCounts[2] = level.undoCount;
        this.colorCounts[3] = level.turnCount;
        this.colorCounts[4] = level.shuffleCount;
        this.colorCounts[5] = level.rowCount;

        // The goal counters are zeroed at the top of every attempt, so each regeneration recounts
        // them from scratch instead of adding to the previous try.
        do {
            level.grayCellsCleared  = 0;
            level.grayCellGoal = 0;
            level.cagesOpened   = 0;
            level.cageGoal   = 0;
            level.monstersKilled    = 0;
            level.monsterGoal  = 0;
            level.brewsFinished  = 0;
            level.brewGoal  = 0;
            // The Fall seed budgets are copied from the level, so the fall tiles placed below
            // consume the copy and each retry starts with the full budget again.
            level.monster2ToSpawn  = level.monster2Count;
            level.boatsToSpawn      = level.boatGoal;
            level.keysToSpawn      = level.keyGoal;

            // Level 13 gets one fewer fall1 tile, and the per-row fall seeding below is skipped
            // for it.
            if (this.level.levelNumber == 13) {
                level.keysToSpawn--;
            }

            int fallCounter = 0;
            GridPoint lastFallPosition = null;

            for (int r = 0;  r < rows;   r++) {
                for (int c = 0; c < columns; c++) {

                    // Each cell name holds a two-digit tile code, one ice digit, one lock digit
                    // and a two-digit brew counter, so it must be at least 6 characters long.
                    int cellCode = Integer.parseInt(this.level.cellNames[r][c].substring(0, 2));

                    // Code 0 means a random color from 1 to fruitTypeCount, so fruitTypeCount
                    // must be at least 1.
                    if (cellCode == 0) {
                        cellCode = MathUtils.random(1, this.level.fruitTypeCount);
                    }

                    this.tiles[c][r] = new Tile(Tile.typeFromCode(cellCode));

                    // Only the first free cell of a row is guaranteed to be remembered; while
                    // fallCounter stays 0, each later free cell replaces it, and a roll of 2 out
                    // of 0..5 freezes the choice.
                    if (this.level.goal == LevelData.GoalType.Fall
                            && fallCounter == 0
                            && isFreeAt(c, r)
                            && this.level.cellNames[r][c].charAt(3) == '0') {

                        lastFallPosition = new GridPoint(c, r);
                        if (MathUtils.random(5) == 2) {
                            fallCounter = 1;
                        }
                    }

                    // Spread is monsterInterval - 1 to monsterInterval + 4; for monsterInterval 10
                    // the timer lands between 9 and 14.
                    this.tiles[c][r].castInterval = this.level.monsterInterval + MathUtils.random(1, 6) - 2;

                    if (this.level.goal == LevelData.GoalType.Kill && isMonster(c, r)) {
                        level.monsterGoal++;
                    }

                    // The single ice digit is parsed on its own; a non-digit character throws
                    // NumberFormatException.
                    this.tiles[c][r].applyIce(
                            Integer.parseInt(String.valueOf(this.level.cellNames[r][c].charAt(2))));
                    if (this.tiles[c][r].cover == Tile.Cover.icon_ice) {
                        level.grayCellGoal++;
                    }

                    // A '0' lock digit skips applyLock entirely rather than passing it 0.
                    if (this.level.cellNames[r][c].charAt(3) != '0') {
                        this.tiles[c][r].applyLock(
                                Integer.parseInt(String.valueOf(this.level.cellNames[r][c].charAt(3))));
                    }

                    this.tiles[c][r].setBrewCounter(Integer.parseInt(this.level.cellNames[r][c].substring(4, 6)));
                    if (this.level.goal == LevelData.GoalType.Brew
                            && this.tiles[c][r].brewCounter > 0) {
                        level.brewGoal++;
                    }

                    // Only locked cells that hold a match color count towards the cage goal.
                    if (this.tiles[c][r].lockKind > 0
                            && this.level.goal == LevelData.GoalType.Block
                            && isMatchable(this.tiles[c][r].getType())) {
                        level.cageGoal++;
                    }
                }

                // Once one fall tile has been placed, fallCounter stays 1 for the rest of this
                // attempt, so at most one row gets a fall tile.
                if (lastFallPosition != null && this.level.levelNumber != 13) {
                    if (this.level.boatsToSpawn > 0) {
                        this.level.boatsToSpawn--;
                        // fall2 is spent before fall1 as long as boatsToSpawn remains.
                        this.tiles[lastFallPosition.x][lastFallPosition.y].setType(TileType.fall2);
                    } else if (this.level.keysToSpawn > 0) {
                        this.level.keysToSpawn--;
                        this.tiles[lastFallPosition.x][lastFallPosition.y].setType(TileType.fall1);
                    }
                    lastFallPosition = null;
                    fallCounter = 1;
                }
            }
        } while (this.findMatch().isEmpty());

        // Added after the loop so regeneration does not add monster2Count more than once.
        if (this.level.goal == LevelData.GoalType.Kill) {
            level.monsterGoal += level.monster2Count;
        }
    }

    // ========================================================================
    // GRAVITY
    // ========================================================================

    /**
     * Marks tiles that fall straight down into empty cells and, in columns
     * not yet affected, tiles that slide diagonally into an empty cell.
     *
     * @return {@code true} if any tile was affected.
     */
    public final boolean applyGravity() {
        // Reset here so refillColumns sees the count from this pass only.
        this.fallingCount = 0;
        boolean anyTileAffected = false;
        // Holds the running result, so every column after the first straight
        // fall is also skipped by the diagonal pass.
        boolean columnAffected[] = new boolean[8];

        for (int col = 0; col < 8; col++) {
            int    gapHeight   = 0;

            // Scanning bottom-up lets gapHeight count the empty cells below the current tile; a
            // locked tile or hole resets it because nothing falls past them.
            for (int row = 7; row >= 0; row--) {
                if (this.tiles[col][row].isType(TileType.sqEmpty)) {
                    gapHeight++;
                } else if (this.tiles[col][row].lockState > 0
                        || this.tiles[col][row].isType(TileType.Hole)) {
                    gapHeight = 0;
                } else if (gapHeight > 0) {
                    this.tiles[col][row].moving     = true;
                    this.tiles[col][row].row          = row;
                    this.tiles[col][row].column            = col;
                    this.tiles[col][row].fallDistance     = gapHeight;
                    this.tiles[col][row].columnOffset     = 0;
                    // claimed keeps the diagonal pass from sending a second tile into the
                    // destination cell.
                    this.tiles[col][row + gapHeight].claimed = true;
                    anyTileAffected                = true;
                }

                if (level.goal == LevelData.GoalType.Fall
                        && this.tiles[col][row].isFalling()) {
                    this.fallingCount++;
                }
            }
            columnAffected[col] = anyTileAffected;
        }
        for (int col = 0; col < this.columns; col++) {

            if (!columnAffected[col]) {
                boolean diagonalApplied = false;
                // Row 7 is skipped because a diagonal slide needs row + 1 to exist; at most one
                // diagonal slide per column per pass.
                for (int row = 6; row >= 0 && !diagonalApplied; row--) {
                    if (isResting(col, row)) {
                        if (col > 0
                                && this.tiles[col - 1][row + 1].isType(TileType.sqEmpty)
                                && !this.tiles[col - 1][row + 1].claimed
                                && !isResting(col - 1, row)
                                && !this.isSealed(col - 1, row + 1)) {

                            this.tiles[col][row].moving     = true;
                            this.tiles[col][row].column            = col;
                            this.tiles[col][row].row          = row;
                            this.tiles[col][row].fallDistance     = 1;
                            // columnOffset -1 means the tile lands one column to the left; 1 below
                            // means one to the right.
                            this.tiles[col][row].columnOffset     = -1;
                            this.tiles[col - 1][row + 1].claimed = true;
                            diagonalApplied                    = true;
                            anyTileAffected                    = true;

                        } else if (col < 7
                                && this.tiles[col + 1][row + 1].isType(TileType.sqEmpty)
                                && !this.tiles[col + 1][row + 1].claimed
                                && !isResting(col + 1, row)
                                && !this.isSealed(col + 1, row + 1)) {

                            this.tiles[col][row].moving     = true;
                            this.tiles[col][row].column            = col;
                            this.tiles[col][row].row          = row;
                            this.tiles[col][row].fallDistance     = 1;
                            this.tiles[col][row].columnOffset     = 1;
                            this.tiles[col + 1][row + 1].claimed = true;
                            diagonalApplied                    = true;
                            anyTileAffected                    = true;
                        }
                    }
                }
            }
        }

        return anyTileAffected;
    }

    /**
     * Returns {@code true} unless a locked tile, or a non-hole cell above a
     * hole, lies above (col, row) in the same column.
     */
    private boolean isSealed(int col, int row) {
        boolean ascendedOverHole = false;
        // Walking upward from the cell: a lock seals it, and so does a non-hole cell sitting above
        // a run of holes.
        for (int r2 = row - 1; r2 >= 0; r2--) {
            if (this.tiles[col][r2].lockState > 0) {
                return false;
            } else if (this.tiles[col][r2].isType(TileType.Hole)) {
                ascendedOverHole = true;
            } else if (ascendedOverHole) {
                return false;
            } else {
                // This only ever sets false when it is already false.
                ascendedOverHole = false;
            }
        }
        return true;
    }

    /**
     * Returns {@code true} if some tile can still move: a free tile directly
     * above an empty cell, or a resting tile that can slide diagonally into
     * an empty cell.
     */
    public final boolean isDeadlocked() {
        // The name reads inversely: true is returned when a move is still possible and false when
        // nothing can fall or slide.
        for (int col = 0; col < this.columns; col++) {
            boolean canFall = false;
            for (int row = 0; row < this.rows; row++) {
                if (this.tiles[col][row].isType(TileType.sqEmpty)) {
                    if (canFall) {
                        // After finding an empty cell below a free tile, walk upward until a lock
                        // or hole; any non-empty cell on the way can still fall.
                        row--;
                        for (; row >= 0
                                && this.tiles[col][row].lockState <= 0
                                && !this.tiles[col][row].isType(TileType.Hole); row--) {
                            if (!this.tiles[col][row].isType(TileType.sqEmpty)) {
                                return true;
                            }
                        }
                        // Only the first empty cell below a free tile is checked in each column.
                        break;
                    }
                } else {
                    canFall = (this.tiles[col][row].lockState <= 0 && !this.tiles[col][row].isType(TileType.Hole));
                }
            }
            // This mirrors the diagonal test in applyGravity but without the claimed and isSealed
            // checks.
            for (int row = 6; row >= 0; row--) {
                if (this.isResting(col, row)
                        && ((col > 0 && this.tiles[col - 1][row + 1].isType(TileType.sqEmpty)
                        && !this.isResting(col - 1, row))
                        || (col < this.columns - 1 && this.tiles[col + 1][row + 1].isType(TileType.sqEmpty)
                        && !this.isResting(col + 1, row)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves every tile marked as moving to its destination cell (columnOffset
     * columns across, fallDistance rows down) and clears the source cell.
     */
    public final void moveFallingTiles() {
        for (int col = 0; col < 8; col++) {
            // Bottom-up order moves lower tiles first so a destination cell is emptied before the
            // tile above is copied into it.
            for (int row = 7; row >= 0; row--) {
                if (this.tiles[col][row].moving
                        && this.tiles[col][row].fallDistance > 0
                        && this.tiles[col][row].lockState == 0
                        && !this.tiles[col][row].falling) {

                    int     vertDist     = this.tiles[col][row].fallDistance;
                    // columnOffset is -1, 0 or 1 from applyGravity, so destinationCol stays
                    // within the neighbouring columns.
                    int     destinationCol   = this.tiles[col][row].columnOffset + col;
                    int     destinationRow   = vertDist + row;

                    this.tiles[destinationCol][destinationRow].setType(this.tiles[col][row].getType());
                    this.tiles[destinationCol][destinationRow].level        = this.tiles[col][row].level;
                    this.tiles[destinationCol][destinationRow].bonus        = this.tiles[col][row].bonus;
                    this.tiles[destinationCol][destinationRow].item     = this.tiles[col][row].item;
                    this.tiles[col][row].item = null;
                    this.tiles[destinationCol][destinationRow].creature = this.tiles[col][row].creature;
                    this.tiles[col][row].creature = null;
                    this.tiles[destinationCol][destinationRow].castTimer = this.tiles[col][row].castTimer;
                    this.tiles[destinationCol][destinationRow].row            = this.tiles[col][row].row;
                    this.tiles[destinationCol][destinationRow].column             = this.tiles[col][row].column;
                    this.tiles[destinationCol][destinationRow].fallDistance       = this.tiles[col][row].fallDistance;
                    this.tiles[destinationCol][destinationRow].columnOffset       = this.tiles[col][row].columnOffset;
                    this.tiles[destinationCol][destinationRow].moving      = this.tiles[col][row].moving;
                    this.tiles[destinationCol][destinationRow].falling  = true;
                    this.tiles[destinationCol][destinationRow].monsterHp = this.tiles[col][row].monsterHp;
                    this.tiles[col][row].monsterHp = 0;
                    this.tiles[destinationCol][destinationRow].landed   = this.tiles[col][row].landed;
                    this.tiles[col][row].landed    = false;

                    // clearTile runs after the copy; item and creature were already moved, so
                    // clearing them here does not lose them.
                    this.clearTile(col, row);
                }
            }
        }
    }

    /**
     * Fill empty board positions with new random tiles (column-by-column).
     * Respects the Fall goal (special drop-tile spawning) and the Kill goal
     * (periodic monster2 placement).
     */
    public final boolean refillColumns() {

        // For moveLimit 20 the threshold is 80, giving a 1 in 80 chance of a second fall tile
        // while exactly one is falling.
        int fallThreshold = Math.round(level.moveLimit * 4);

        GridPoint pendingFallTile = null;
        boolean   fallTileQueued  = false;
        boolean refilled   = false;

        for (int col = 0; col < this.columns; col++) {

            int holeCount = 0;
            int row             = 0;

            // Count the empty cells at the top of the column; a run of holes at
            // the top followed by an empty cell counts the holes and that cell.
            while (row < this.rows) {
                if (this.tiles[col][row].isType(TileType.sqEmpty)) {
                    holeCount++;
                    row++;
                    continue;
                }
                // A run of holes at the top followed by an empty cell counts as if the holes were
                // empty, so new tiles start above the holes.
                if (this.tiles[col][row].isType(TileType.Hole)
                        && holeCount == 0
                        && row + 1 < this.rows) {

                    row++;
                    int span = 1;
                    for (; row < this.rows; row++) {
                        if (this.tiles[col][row].isType(TileType.sqEmpty)) {
                            span++;
                            holeCount += span;
                            break;
                        }
                        if (!this.tiles[col][row].isType(TileType.Hole)
                                || holeCount != 0) {
                            break;
                        }
                        span++;
                    }
                }
                break;
            }

            for (int r2 = 0; r2 < this.rows; r2++) {
                if (this.tiles[col][r2].isType(TileType.sqEmpty)) {

                    // Only the last empty cell chosen in the pass keeps the fall tile; a roll of 2
                    // in 0..5 stops further replacements.
                    if (this.level.goal == LevelData.GoalType.Fall
                            && !fallTileQueued
                            && (this.fallingCount == 0
                            || (this.fallingCount == 1
                            && MathUtils.random(1, fallThreshold) == 1))) {

                        if (level.boatsToSpawn > 0 || level.keysToSpawn > 0) {

                            pendingFallTile = new GridPoint(col, r2);

                            if (MathUtils.random(5) == 2) {
                                fallTileQueued = true;
                            }
                        }

                    } else if (this.level.goal == LevelData.GoalType.Kill
                            && level.monster2ToSpawn > 0
                            && (this.screen.movesLeft < this.level.moveLimit / 3
                            || MathUtils.random(1, fallThreshold / level.monster2ToSpawn) == 1)) {

                        this.tiles[col][r2].setType(TileType.monster2);
                        level.monster2ToSpawn--;
                    }

                    if (this.tiles[col][r2].isType(TileType.sqEmpty)) {
                        this.tiles[col][r2].setType(
                                Tile.typeFromCode(MathUtils.random(1, this.level.fruitTypeCount)));
                    }

                    this.tiles[col][r2].level        = 1;
                    this.tiles[col][r2].moving       = true;
                    // The start row is placed above the board by holeCount so the tile falls into
                    // view.
                    this.tiles[col][r2].row            = r2 - holeCount;
                    this.tiles[col][r2].fallDistance       = holeCount;
                    this.tiles[col][r2].column             = col;
                    this.tiles[col][r2].columnOffset       = 0;
                    refilled                   = true;

                } else if (r2 >= holeCount) {
                    break;
                }
            }
        }

        if (pendingFallTile != null
                && this.level.goal == LevelData.GoalType.Fall) {

            TileType fallTileType = TileType.fall2;
            if (level.keysToSpawn > 0) {
                fallTileType = TileType.fall1;
                level.keysToSpawn--;
            } else {
                level.boatsToSpawn--;
            }
            // The fall tile overwrites the random color already placed in that cell.
            this.tiles[pendingFallTile.x][pendingFallTile.y].setType(fallTileType);
        }

        return refilled;
    }

    // ========================================================================
    // TILE PREDICATE HELPERS
    // ========================================================================

    /**
     * Returns {@code true} if {@code type} is one of the six match-able colors.
     */
    public static boolean isMatchable(TileType type) {
        return matchTypes.contains(type);
    }

    /**
     * Returns {@code true} if the tile at (col, row) is match-able and either
     * unlocked or has a non-zero brewCounter.
     */
    public final boolean isFreeAt(int col, int row) {
        // A locked tile still counts as free when it carries a brew counter.
        return isMatchable(this.tiles[col][row].getType())
                && (this.tiles[col][row].lockState <= 0
                || this.tiles[col][row].brewCounter != 0);
    }

    /**
     * Returns {@code true} if the tile at (col, row) is match-able and unlocked.
     */
    private boolean isResting(int col, int row) {
        return isMatchable(this.tiles[col][row].getType())
                && this.tiles[col][row].lockState <= 0;
    }

    /**
     * Returns true if the tile at (col, row) is any monster variant.
     */
    public final boolean isMonster(int col, int row) {
        return this.tiles[col][row].isType(TileType.monster3)
                || this.tiles[col][row].isType(TileType.monster2)
                || this.tiles[col][row].isType(TileType.monster1)
                || this.tiles[col][row].isType(TileType.icon_poulpe2);
    }

    /**
     * Returns {@code true} if the tile at (col, row) has a lockKind set.
     */
    public final boolean hasTimer(int col, int row) {
        return this.tiles[col][row].lockKind > 0;
    }

    // ========================================================================
    // BOARD SHUFFLE
    // ========================================================================

    /**
     * Randomly permutes the match-able tiles on the board until at least one
     * legal match exists. Tries up to 15 shuffle passes before giving up.
     *
     * @return {@code true} if a shuffle with a match was found; {@code false}
     *         after 15 failed attempts (the board keeps the last shuffle).
     */
    public final boolean shuffleBoard() {

        // Positions are packed as rows * col + row; 8 * 3 + 5 = 29 decodes back to column 3, row
        // 5.
        ArrayList<Integer> movablePositions = new ArrayList<Integer>();
        for (int col = 0; col < this.columns; col++) {
            for (int r = 0; r < this.rows; r++) {
                if (isMatchable(this.tiles[col][r].getType())
                        && this.tiles[col][r].lockState == 0) {
                    movablePositions.add(rows * col + r);
                }
            }
        }

        int  shuffleAttempts = 0;

        do {
            int n = movablePositions.size();

            // Each pass swaps every position with a random partner; only contents move, the tile
            // objects and their locks stay in place.
            for (int k = 0; k < n; k++) {
                int otherK = MathUtils.random(0, n - 1);
                if (k != otherK) {

                    int col1 = movablePositions.get(k)      / rows;
                    int r1   = movablePositions.get(k)      % rows;
                    int col2 = movablePositions.get(otherK) / rows;
                    int r2   = movablePositions.get(otherK) % rows;

                    // Swap the contents of the two tiles
                    TileType tmpType       = this.tiles[col1][r1].getType();
                    int   tmpLevel        = this.tiles[col1][r1].level;
                    Bonus tmpBonus        = this.tiles[col1][r1].bonus;
                    FrameAnimation tmpArrow        = this.tiles[col1][r1].item;
                    TextPopup   tmpBadge       = this.tiles[col1][r1].creature;
                    int   tmpMonsterHp = this.tiles[col1][r1].monsterHp;
                    boolean   tmpLanded      = this.tiles[col1][r1].landed;

                    this.tiles[col1][r1].setType(this.tiles[col2][r2].getType());
                    this.tiles[col1][r1].level        = this.tiles[col2][r2].level;
                    this.tiles[col1][r1].bonus        = this.tiles[col2][r2].bonus;
                    this.tiles[col1][r1].item     = this.tiles[col2][r2].item;
                    this.tiles[col1][r1].creature = this.tiles[col2][r2].creature;
                    this.tiles[col1][r1].monsterHp = this.tiles[col2][r2].monsterHp;
                    this.tiles[col1][r1].landed   = this.tiles[col2][r2].landed;

                    this.tiles[col2][r2].setType(tmpType);
                    this.tiles[col2][r2].level        = tmpLevel;
                    this.tiles[col2][r2].bonus        = tmpBonus;
                    this.tiles[col2][r2].item     = tmpArrow;
                    this.tiles[col2][r2].creature = tmpBadge;
                    this.tiles[col2][r2].monsterHp = tmpMonsterHp;
                    this.tiles[col2][r2].landed   = tmpLanded;
                }
            }

            shuffleAttempts++;
            // Gives up after the 15th pass when that arrangement has no match either, leaving it
            // on the board.
            if (shuffleAttempts == 15 && this.findMatch().isEmpty()) {
                return false;
            }

        } while (this.findMatch().isEmpty());

        return true;
    }

    // ========================================================================
    // MATCH-3 FLOOD FILL
    // ========================================================================

    /**
     * Scans the board column-by-column for connected groups of 3 or more
     * tiles of the same type (flood fill over the neighbouring columns and
     * the same or next row).
     *
     * Each group found is returned right away with a chance of 1 in 4;
     * otherwise scanning goes on and the last group found is returned.
     * Returns an empty group if there is none.
     */
    public final MatchGroup findMatch() {
        MatchGroup bestGroup = new MatchGroup();

        for (int col = 0; col < this.columns; col++) {
            // previousGroup starts as the result so far, so a column without groups keeps the
            // earlier one.
            MatchGroup previousGroup = bestGroup;

            for (int r2 = 0; r2 < this.rows; r2++) {

                GridPoint seed = new GridPoint(col, r2);
                if (!this.isFreeAt(col, r2)) {
                    continue;
                }

                MatchGroup candidate = new MatchGroup();
                for (int c3 = 0; c3 < this.columns; c3++) {
                    for (int r3 = 0; r3 < this.rows; r3++) {
                        // falling is reused as the visited mark for each seed's fill, which wipes
                        // the flag moveFallingTiles relies on; this must not run mid-move.
                        this.tiles[c3][r3].falling = false;
                    }
                }

                // The queue holds 100 points; one fill stops at 3 group members, so it stays far
                // below that.
                this.floodQueue.clear();
                this.floodQueue.add(seed);
                candidate.add(seed);
                this.tiles[seed.x][seed.y].falling = true;

                flood:
                while (true) {
                    // An exhausted queue means fewer than 3 connected tiles, so the group is
                    // discarded.
                    if (this.floodQueue.isEmpty()) {
                        candidate.clear();
                        break;
                    }

                    GridPoint cur = this.floodQueue.poll();

                    for (int nc = cur.x - 1; nc <= cur.x + 1; nc++) {
                        if (nc < 0 || nc >= this.columns) {
                            continue;
                        }

                        // Only the same row and the row below are searched, across the three
                        // neighbouring columns.
                        for (int nr = cur.y; nr <= cur.y + 1; nr++) {
                            if (nr < 0 || nr >= this.rows || this.tiles[nc][nr].falling) {
                                continue;
                            }

                            if (this.isFreeAt(nc, nr)
                                    && this.tiles[seed.x][seed.y].isType(this.tiles[nc][nr].getType())) {

                                GridPoint neighbor = new GridPoint(nc, nr);
                                this.floodQueue.add(neighbor);
                                candidate.add(neighbor);

                                // The fill stops at exactly 3 tiles, so a group never holds more
                                // than 3 points.
                                if (candidate.size() >= 3) {
                                    break flood;
                                }
                            }

                            this.tiles[nc][nr].falling = true;
                        }
                    }
                }

                if (candidate.size() >= 3) {

                    // Three in four groups are kept as a fallback and the scan continues, varying
                    // which match is offered.
                    if (MathUtils.random(1, 4) != 1) {
                        previousGroup = candidate;
                        continue;
                    }
                    return candidate;
                }
            }

            bestGroup = previousGroup;
        }

        return bestGroup;
    }

    /**
     * Clears all per-tile scratch state left over from flood-fill and
     * animation passes: moving, row, column, fallDistance, columnOffset, claimed,
     * falling and matched.
     */
    public final void resetFlags() {
        for (int col = 0; col < 8; col++) {
            for (int r = 0; r < 8; r++) {
                this.tiles[col][r].moving           = false;
                this.tiles[col][r].row         = r;
                this.tiles[col][r].column          = col;
                this.tiles[col][r].fallDistance    = 0;
                this.tiles[col][r].columnOffset    = 0;
                this.tiles[col][r].claimed = false;
                this.tiles[col][r].falling   = false;
                this.tiles[col][r].matched   = false;
            }
        }
    }

    // ========================================================================
    // GOAL CHECKS
    // ========================================================================

    /**
     * @return {@code true} if no tile on the board has a cover.
     */
    public final boolean noIce() {
        // Any remaining cover other than None counts, not just ice.
        for (int col = 0; col < 8; col++) {
            for (int r = 0; r < 8; r++) {
                if (this.tiles[col][r].cover != Tile.Cover.None) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return {@code true} if no monster tile remains on the board.
     */
    public final boolean noMonsters() {
        for (int col = 0; col < 8; col++) {
            for (int r = 0; r < 8; r++) {
                if (this.isMonster(col, r)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return {@code true} if no match-able tile still has a lockKind set.
     */
    public final boolean noTimers() {
        for (int col = 0; col < 8; col++) {
            for (int r = 0; r < 8; r++) {
                if (isMatchable(this.tiles[col][r].getType())
                        && this.tiles[col][r].lockKind > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return {@code true} if no match-able tile still has a brew counter.
     */
    public final boolean noBrewing() {
        for (int col = 0; col < this.columns; col++) {
            for (int r = 0; r < this.rows; r++) {
                if (isMatchable(this.tiles[col][r].getType())
                        && this.tiles[col][r].brewCounter > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return {@code true} if no Fall seed tiles remain on the board.
     */
    public final boolean noFallers() {
        for (int col = 0; col < 8; col++) {
            for (int r = 0; r < 8; r++) {
                if (this.tiles[col][r].isType(TileType.fall2)
                        || this.tiles[col][r].isType(TileType.fall1)) {
                    return false;
                }
            }
        }
        return true;
    }

    // ========================================================================
    // POSITION HELPERS
    // ========================================================================

    /**
     * Returns {@code true} if the cell at (col, r) is a locker, a box2 or has
     * a non-zero lockCount.
     */
    public final boolean isObstacle(int col, int r) {
        return this.tiles[col][r].isType(TileType.locker)
                || this.tiles[col][r].isType(TileType.box2)
                || this.tiles[col][r].lockCount > 0;
    }

    /**
     * Returns a random {@code GridPoint} representing a tile that is:
     *   - Match-able
     *   - Level 1 (standard, no bonus)
     *   - Not locked
     * Returns {@code null} after 80 failed attempts.
     */
    public final GridPoint randomFreePosition() {
        GridPoint result   = new GridPoint();
        int   counter = 0;
        do {
            result.y = MathUtils.random(0, 7);
            result.x = MathUtils.random(0, 7);

            if (isMatchable(this.tiles[result.x][result.y].getType())
                    && this.tiles[result.x][result.y].level     == 1
                    && this.tiles[result.x][result.y].lockState == 0) {
                return result;
            }
        } while (++counter < 80);
        return null;
    }

    /**
     * Returns a random {@code GridPoint} for a match-able, unlocked tile (no
     * level restriction).
     * Returns {@code null} after 80 failed attempts.
     */
    public final GridPoint randomTilePosition() {
        GridPoint result   = new GridPoint();
        int   counter = 0;
        do {
            result.y = MathUtils.random(0, 7);
            result.x = MathUtils.random(0, 7);

            if (isMatchable(this.tiles[result.x][result.y].getType())
                    && this.tiles[result.x][result.y].lockState == 0) {
                return result;
            }
        } while (++counter < 80);
        return null;
    }

    // ========================================================================
    // SELECTION TIMER ADVANCEMENT
    // ========================================================================

    /**
     * Advances each tile's stepDelay: selected tiles up to 0.6 (then the
     * selection ends), other tiles up to 0.2.
     */
    public final void advanceAnimations(double deltaTime) {
        for (int col = 0; col < this.columns; col++) {
            for (int r = 0; r < this.rows; r++) {
                if (this.tiles[col][r].selected) {
                    // stepDelay may overshoot 0.6 or 0.2 by up to one delta, since the add happens
                    // before the check.
                    if (this.tiles[col][r].stepDelay < 0.6f) {
                        this.tiles[col][r].stepDelay += deltaTime;
                    } else {
                        this.tiles[col][r].selected = false;
                    }
                } else if (this.tiles[col][r].stepDelay < 0.2f) {
                    this.tiles[col][r].stepDelay += deltaTime;
                }
            }
        }
    }

    // ========================================================================
    // BREW TICK
    // ========================================================================

    /**
     * Restores each brew tile's brewCounter from its timeLeft field and
     * unlocks the tiles whose counter has run out.
     */
    public final void tickBrew() {
        for (int col = 0; col < this.columns; col++) {
            for (int r = 0; r < this.rows; r++) {
                if (this.tiles[col][r].brewCounter > 0) {
                    // brewCounter is replaced by timeLeft, so saveBrewCounters must run before
                    // the counter is changed for this to undo or apply it.
                    this.tiles[col][r].brewCounter = this.tiles[col][r].timeLeft;
                    if (this.tiles[col][r].brewCounter <= 0) {
                        this.tiles[col][r].lockState = 0;
                        // brewsFinished counts finished brew tiles towards the Brew goal.
                        level.brewsFinished++;

                        this.screen.triggerHaptic();
                    }
                }
            }
        }
    }

    /**
     * Saves the current brewCounter of every Brew tile into its
     * timeLeft field so that tickBrew() can restore it on the next call.
     */
    public final void saveBrewCounters() {
        for (int col = 0; col < this.columns; col++) {
            for (int r = 0; r < this.rows; r++) {
                if (this.tiles[col][r].brewCounter > 0) {
                    this.tiles[col][r].timeLeft = this.tiles[col][r].brewCounter;
                }
            }
        }
    }

    /**
     * Randomly places bonus fruits on match-able, unlocked cells of level 1
     * or below. Gives up after 100 unsuitable cells.
     *
     * @param horizCount       number of tiles to raise to level 4
     * @param timerCount          number of tiles to raise to level 2
     * @param explosionCount          number of tiles to raise to level 3
     */
    public final void placeBonuses(int horizCount, int timerCount, int explosionCount) {
        GridPoint placedPos = new GridPoint();
        int       attempts  = 0;

        // attempts only grows on unsuitable cells; successful placements never end the loop early.
        while ((horizCount > 0 || timerCount > 0 || explosionCount > 0) && attempts < 100) {
            placedPos.y = MathUtils.random(0, 7);
            placedPos.x = MathUtils.random(0, 7);

            if (isMatchable(this.tiles[placedPos.y][placedPos.x].getType())
                    && this.tiles[placedPos.y][placedPos.x].lockState   == 0
                    && this.tiles[placedPos.y][placedPos.x].level      <= 1) {

                if (horizCount > 0) {
                    this.tiles[placedPos.y][placedPos.x].level   = 4;
                    this.tiles[placedPos.y][placedPos.x].landed = true;
                    horizCount--;
                } else if (timerCount > 0) {
                    this.tiles[placedPos.y][placedPos.x].level   = 2;
                    this.tiles[placedPos.y][placedPos.x].landed = true;
                    timerCount--;
                } else if (explosionCount > 0) {
                    this.tiles[placedPos.y][placedPos.x].level   = 3;
                    this.tiles[placedPos.y][placedPos.x].landed = true;
                    explosionCount--;
                }

                screen.addCellEffect(placedPos.y, placedPos.x);
            } else {
                attempts++;
            }
        }
    }
}

/*
 * State of one board cell: its tile type plus the ice cover, lock, monster hit points and
 * animation fields that other game code reads and writes directly. The constructor and setType
 * apply the same type rules. Monster types get hit points, with monster1 and monster3 also
 * starting locked, and locker2 is stored as locker with lockState 2. typeFromCode turns numeric
 * level codes into types. applyIce and applyLock decode further level values into the cover and
 * lock fields.
 */
package com.galravo.fruitsplash;

import java.util.Arrays;
import java.util.List;

public final class Tile
{
    public static enum Bonus
    {
        None,
        Time,
        ThunderV,
        ThunderH,
        Thunder,
        Explosion
    }

    public static enum Cover
    {
        None,
        icon_ice,
        ground,
        brick,
        larva
    }

    public static enum TileType
    {
        sqEmpty,
        Type1,
        Type2,
        Type3,
        Type4,
        Type5,
        Type6,
        monster3,
        fall2,
        fall1,
        monster1,
        monster2,
        icon_poulpe2,
        Hole,
        locker,
        locker2,
        box2
    }

    private static List<TileType> playableTypes = Arrays.asList(TileType.Type1, TileType.Type2, TileType.Type3, TileType.Type4, TileType.Type5, TileType.Type6);

    private TileType type;
    public int row;
    public int column;
    public double castInterval;
    public int fallDistance;
    public double castTimer;
    public boolean matched;
    public boolean selected;
    public int moveCount;
    public double shakeTimer;
    public double stepDelay;
    public int brewCounter;
    public int timeLeft;
    public FrameAnimation item;
    public TextPopup creature;
    public boolean moving;
    public Tile.Bonus bonus;
    public int level;
    public Tile.Cover cover;
    public int iceLevel;
    public int coverLevel;
    public int lockState;
    public int lockKind;
    public int lockCount;
    public boolean falling;
    public int columnOffset;
    public boolean shaking;
    public int shakeCount;
    public boolean landed;
    public int monsterHp;
    public boolean claimed;

    public Tile(TileType inType)
    {
        type = inType;
        selected = false;
        moveCount = 0;
        shakeTimer = 0;
        stepDelay = 0.2f;
        brewCounter = 0;
        timeLeft = 0;
        moving = false;
        bonus = Tile.Bonus.None;
        level = 1;
        cover = Tile.Cover.None;
        iceLevel = 0;
        lockState = 0;
        lockCount = 0;
        lockKind = 0;
        item = null;
        creature = null;
        claimed = false;
        columnOffset = 0;
        falling = false;
        shaking = false;
        shakeTimer = 0;
        shakeCount = 0;
        landed = false;
        monsterHp = 0;

        // The resulting settings are: monster1 with hp 2 and locked, monster3 with hp 3 and
        // locked, and monster2 with hp 2 and unlocked.
        if (type == TileType.monster1 || type == TileType.monster3)
        {
            monsterHp = 2;
            lockState = 1;
            if (type == TileType.monster3)
            {
                monsterHp = 3;
            }
        }
        else if (type == TileType.monster2)
        {
            monsterHp = 2;
        }

        if (type == TileType.locker)
        {
            lockState = 1;
        }
        else if (type == TileType.locker2)
        {
            // locker2 is never kept as the stored type. Afterwards isType(locker2) is false,
            // sameTypeAs matches it with plain locker tiles, and typeName returns "locker".
            type = TileType.locker;
            lockState = 2;
        }
    }

    public TileType getType()
    {
        return type;
    }

    public void setType(TileType inType)
    {
        type = inType;

        // setType resets the lock fields, landed, level, timeLeft and castTimer. It leaves cover,
        // bonus, selection and animation fields alone, and it writes monsterHp only for monster
        // types, so a former monster keeps its old hp value.
        lockState = 0;
        lockKind = 0;
        lockCount = 0;
        landed = false;
        if (type == TileType.monster1 || type == TileType.monster3)
        {
            monsterHp = 2;
            lockState = 1;
            if (type == TileType.monster3)
            {
                monsterHp = 3;
            }
        }
        else if (type == TileType.monster2)
        {
            monsterHp = 2;
        }

        if (type == TileType.locker)
        {
            lockState = 1;
        }
        else if (type == TileType.locker2)
        {
            type = TileType.locker;
            lockState = 2;
        }

        level = 1;
        timeLeft = 0;
        castTimer = 0;
    }

    public boolean sameTypeAs(Tile t)
    {
        // Compares stored types only, so t must not be null.
        return t.type == type;
    }

    public boolean isType(TileType tileType)
    {
        return type == tileType;
    }

    public static TileType typeFromCode(int code)
    {
        switch (code)
        {
            case 1:
                return TileType.Type1;
            case 2:
                return TileType.Type2;
            case 3:
                return TileType.Type3;
            case 4:
                return TileType.Type4;
            case 5:
                return TileType.Type5;
            case 6:
                return TileType.Type6;
            case 7:
                return TileType.monster3;
            case 8:
                return TileType.fall2;
            case 9:
                return TileType.fall1;
            case 10:
                return TileType.monster1;
            // Code 11 has no case, so it falls to the default and yields sqEmpty, like every other
            // unlisted code.
            case 12:
                return TileType.monster2;
            case 13:
                return TileType.Hole;
            case 14:
                return TileType.locker;
            case 15:
                return TileType.box2;
            case 16:
                return TileType.sqEmpty;
            case 17:
                // Returns locker2 as is; the constructor or setType then turns it into locker with
                // lockState 2.
                return TileType.locker2;
            default:
                return TileType.sqEmpty;
        }
    }

    public void applyIce(int state)
    {
        // Values outside 0–2 leave cover and coverLevel unchanged, and iceLevel is never touched
        // here.
        switch (state)
        {
            case 0:
                cover = Tile.Cover.None;
                coverLevel = 0;
                break;
            case 1:
                cover = Tile.Cover.icon_ice;
                coverLevel = 1;
                break;
            case 2:
                cover = Tile.Cover.icon_ice;
                coverLevel = 2;
                break;
        }
    }

    public void applyLock(int lockValue)
    {
        // Codes 1–8 encode 3 × lockCount + lockKind; for example, 7 gives lockCount 2 and lockKind
        // 1. Each case writes only the nonzero parts, so the decode holds only when both fields
        // start at 0, as the constructor and setType leave them. Code 0 clears only lockState, and
        // other codes change nothing.
        switch (lockValue)
        {
            case 0:
                lockState = 0;
                break;
            case 1:
                lockState = 1;
                lockKind = 1;
                break;
            case 2:
                lockState = 1;
                lockKind = 2;
                break;
            case 3:
                lockState = 1;
                lockCount = 1;
                break;
            case 4:
                lockState = 1;
                lockCount = 1;
                lockKind = 1;
                break;
            case 5:
                lockState = 1;
                lockCount = 1;
                lockKind = 2;
                break;
            case 6:
                lockState = 1;
                lockCount = 2;
                break;
            case 7:
                lockState = 1;
                lockCount = 2;
                lockKind = 1;
                break;
            case 8:
                lockState = 1;
                lockCount = 2;
                lockKind = 2;
                break;
        }
    }

    public void setBrewCounter(int counter)
    {
        brewCounter = counter;
        // A positive brew counter locks the tile; zero or negative leaves lockState as it was.
        if (brewCounter > 0)
        {
            lockState = 1;
        }
    }

    public boolean isEmpty()
    {
        return type == TileType.sqEmpty;
    }

    public String typeName()
    {
        return type.toString();
    }

    public boolean isFalling()
    {
        // This tests the type (fall1 or fall2), not the separate falling field.
        return type == TileType.fall1 || type == TileType.fall2;
    }
}

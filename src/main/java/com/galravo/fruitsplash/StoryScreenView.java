package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Level intro shown over the board: the level's goal and its moves or time. A tap starts the
 * level with its start boosters; a drag moves the panel sideways and it snaps back on release.
 */
public final class StoryScreenView
{
    private GameScreen listener;
    private LevelData level;
    private BitmapFont font;
    private int touchStartX;
    private int offset;
    private int snapStart;
    /**
     * -1 means no snap is running; a new touch cancels one in progress.
     */
    private double snapTime = -1;

    public StoryScreenView(FruitSplashGame game, GameScreen gameScreen, LevelData level)
    {
        this.listener = gameScreen;
        this.level = level;
        font = game.getAssets().get("fonts/mission.fnt", BitmapFont.class);
    }

    public void onTouch(int x, int y)
    {
        touchStartX = x;
        offset = 0;
        snapTime = -1;
    }

    public void onDrag(int x)
    {
        offset = x - touchStartX;
    }

    /**
     * Ends a touch: a touch that barely moved is a tap and starts the level; a drag eases back.
     */
    public void onRelease()
    {
        // An offset under 10 pixels counts as a tap; onTouch zeroed it, so a touch with no drag is
        // always a tap.
        if (Math.abs(offset) < 10)
        {
            listener.startGame(level.bonusBoom, level.bonusThunderH, level.bonusThunderV);
            return;
        }
        snapStart = offset;
        snapTime = 0;
    }

    public void render(SpriteBatch batch)
    {
        if (snapTime >= 0)
        {
            snapTime += Gdx.graphics.getDeltaTime();
            // After 0.3 seconds the offset is set to exactly 0 rather than left to the ease.
            offset = snapTime >= 0.3 ? 0 : (int)Easing.easeOutQuad(snapTime, snapStart, -snapStart, 0.3);
        }

        font.draw(batch, "Level " + level.levelNumber, 200 + offset, 300);
        font.draw(batch, level.goal.name(), 200 + offset, 380);
        // A positive time limit is shown in place of the move limit.
        font.draw(batch, level.timeLimit > 0 ? level.timeLimit + " s" : level.moveLimit + " moves", 200 + offset, 460);
    }
}

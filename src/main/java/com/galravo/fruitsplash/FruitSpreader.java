/*
 * Plays a row or column sweep effect and clears the cells it passes. Each update call advances the
 * elapsed time and steps through the atlas frames at a fixed interval, so the whole sequence spans
 * maxTime. It draws the current frame with the game's batch, which must already be begun. During
 * roughly the first half second it also clears grid cells outward from the origin in both
 * directions through screen.clearCell. isFinished reports true once maxTime has passed.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public final class FruitSpreader implements GameCallbacks.Animatable {

    private FruitSplashGame game;
    private GameScreen screen;
    private GridPoint origin;
    private int gridWidth;
    private int gridHeight;
    /**
     * True sweeps the origin's row; false sweeps its column.
     */
    private Boolean horizontal;
    private Array<Sprite> frames;
    private float mAccumulator = 0;
    private float mInterval;
    private int mFrameIndex = 0;
    /**
     * Total effect length in seconds. With 12 frames, mInterval is 0.6 / 12 = 0.05 s per frame.
     */
    public double maxTime = 0.6f;
    public double elapsed = 0;
    /**
     * Points already handled; seeded with the origin, so the origin itself is never passed to
     * clearCell here.
     */
    private MatchGroup cells;
    private int mWidth = 0;
    private int mHeight = 0;

    public FruitSpreader(FruitSplashGame game, GameScreen screen, TextureAtlas atlas, String name, GridPoint origin, int gridWidth, int gridHeight, boolean horizontal) {
        this.cells = new MatchGroup();
        this.game = game;
        this.screen = screen;
        this.origin = origin;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.horizontal = horizontal;
        this.cells.add(origin);
        this.frames = atlas.createSprites(name);

        // Size comes from the first frame; with no frames it stays 0.
        if (this.frames.size > 0) {
            this.mWidth = (int) (this.frames.get(0).getWidth());
            this.mHeight = (int) (this.frames.get(0).getHeight());
        }

        for (int i = 0; i < this.frames.size; i++) {
            if (horizontal) {
                this.frames.get(i).setPosition((int) GameScreen.boardOrigin.x, (int) (GameScreen.boardOrigin.y + (origin.y + 1.1) * 76));
                this.frames.get(i).setOrigin(0, 0);
                // Horizontal sweeps rotate the frames -90 degrees around their corner, positioned
                // by row; vertical ones are centred on the column using the frame width.
                this.frames.get(i).setRotation(-90);
            } else {
                this.frames.get(i).setPosition((int) (GameScreen.boardOrigin.x + (origin.x + 0.5) * 76 - this.mWidth / 2), (int) GameScreen.boardOrigin.y);
            }
        }

        // With zero frames this divides by zero and gives Infinity, so the frame index never
        // advances and nothing is drawn.
        this.mInterval = (float) (this.maxTime / this.frames.size);

    }

    @Override
    public void update() {
        com.badlogic.gdx.graphics.g2d.SpriteBatch batch = this.game.getBatch();

        // elapsed is public and starts at 0; a negative value makes update return before drawing
        // or clearing, acting as a delay until it passes zero.
        this.elapsed += Gdx.graphics.getDeltaTime();

        if (this.elapsed < 0)
            return;

        this.mAccumulator += Gdx.graphics.getDeltaTime();

        // A long frame can advance several steps at once. For example, an interval of 0.05 and an
        // accumulator of 0.12 advance two frames and leave 0.02.
        while (this.mAccumulator > this.mInterval) {
            this.mAccumulator -= this.mInterval;
            this.mFrameIndex++;
        }

        // Past the last frame nothing is drawn, but clearing and timing continue.
        if (this.mFrameIndex < this.frames.size)
            this.frames.get(this.mFrameIndex).draw(batch);
        // Each call clears every cell up to the eased position toward each edge, the last call
        // reaching both edges; a MatchGroup check keeps a cell from being cleared twice.
        if (this.elapsed - Gdx.graphics.getDeltaTime() <= 0.5) {
            double t = Math.min(this.elapsed, 0.5);
            // clear cells outwards from the origin along the row or the column
            if (this.horizontal) {
                // Eases from origin.x toward the last column, gridWidth - 1. With origin.x 2 and
                // gridWidth 8 the change is 5, ending at column 7.
                int value = com.badlogic.gdx.math.MathUtils.round(Easing.easeLinear(t, this.origin.x, this.gridWidth - 1 - this.origin.x, 0.5));
                for (int v = this.origin.x; v <= value; v++) {
                    GridPoint spread = new GridPoint(v, this.origin.y);
                    if (!this.cells.containsPoint(spread)) {
                        this.cells.add(spread);
                        this.screen.clearCell(spread, true);
                    }
                }

                // A change of -origin.x targets column 0, so this loop walks left from the origin.
                value = com.badlogic.gdx.math.MathUtils.round(Easing.easeLinear(t, this.origin.x, -this.origin.x, 0.5));
                for (int v = this.origin.x; v >= value; v--) {
                    GridPoint spread = new GridPoint(v, this.origin.y);
                    if (!this.cells.containsPoint(spread)) {
                        this.cells.add(spread);
                        this.screen.clearCell(spread, true);
                    }
                }
            } else {
                // Same as the row case, but moves down the column toward row gridHeight - 1.
                int value = com.badlogic.gdx.math.MathUtils.round(Easing.easeLinear(t, this.origin.y, this.gridHeight - 1 - this.origin.y, 0.5));
                for (int v = this.origin.y; v <= value; v++) {
                    GridPoint spread = new GridPoint(this.origin.x, v);
                    if (!this.cells.containsPoint(spread)) {
                        this.cells.add(spread);
                        this.screen.clearCell(spread, true);
                    }
                }
                // Targets row 0, walking the other way from the origin.
                value = com.badlogic.gdx.math.MathUtils.round(Easing.easeLinear(t, this.origin.y, -this.origin.y, 0.5));
                for (int v = this.origin.y; v >= value; v--) {
                    GridPoint spread = new GridPoint(this.origin.x, v);
                    if (!this.cells.containsPoint(spread)) {
                        this.cells.add(spread);
                        this.screen.clearCell(spread, true);
                    }
                }
            }
        }
    }

    @Override
    public boolean isFinished() {
        // Becomes true only after 0.6 s; cell clearing has already stopped near 0.5 s.
        return this.elapsed > this.maxTime;

    }
}

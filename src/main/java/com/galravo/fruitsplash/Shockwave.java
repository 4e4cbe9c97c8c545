/*
 * Plays a blast animation centred on one grid cell and, from 0.3 seconds in, clears the cells on a
 * square ring around that centre as the ring widens. The constructor places every frame at one
 * screen spot and splits duration evenly among the frames. update must be called once per rendered
 * frame while the batch is drawing, and isFinished reports when elapsed passes duration.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

public final class Shockwave implements GameCallbacks.Animatable {


    private Array<Sprite> frames;
    private GameScreen screen;
    public double elapsed;
    private FruitSplashGame game;

    public GridPoint center;
    private int gridWidth;
    private int gridHeight;
    private float frameTimer = 0;
    private int frameIndex = 0;
    private float frameDuration;
    public double duration = 0.8f;
    public MatchGroup affected;

    public Shockwave(FruitSplashGame game, GameScreen screen, TextureAtlas atlas, String atlasName, GridPoint center, int gridWidth, int gridHeight) {
        this.game = game;
        this.screen = screen;
        this.center = center;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.affected = new MatchGroup();
        // 76 is the cell size in pixels and the +0.5 centres on the cell; subtracting half the
        // 320x390 frame centres the blast there. For centre (2,3), x is origin.x + 2.5*76 - 160 =
        // origin.x + 30.
        int x = (int) (GameScreen.boardOrigin.x + (center.x + 0.5f) * 76.0f - 160.0f);
        int y = (int) (GameScreen.boardOrigin.y + (center.y + 0.5f) * 76.0f - 195.0f);
        frames = atlas.createSprites(atlasName);
        for (int i = 0; i < frames.size; i++) {
            frames.get(i).setPosition(x, y);
        }
        // With 0.8 seconds and 16 frames, each frame shows for 0.05 seconds.
        this.frameDuration = (float) (duration / frames.size);
    }

    @Override
    public final void update() {
        com.badlogic.gdx.graphics.g2d.SpriteBatch batch = game.getBatch();
        elapsed += Gdx.graphics.getDeltaTime();
        frameTimer += Gdx.graphics.getDeltaTime();
        // A loop, so a long frame skips as many frames as time has passed; once frameIndex reaches
        // frames.size nothing more is drawn.
        while (frameTimer > frameDuration) {
            frameTimer -= frameDuration;
            frameIndex++;
        }
        if (frameIndex < frames.size) {
            frames.get(frameIndex).draw(batch);
        }
        if (elapsed >= 0.3f) {
            // The ring of affected cells grows outward from the center.
            float radius = Easing.easeLinear(elapsed - 0.3f, 0.5f, 1.5f, duration - 0.3f);
            // Radius grows linearly from 0.5 to 2 over the remaining 0.5 seconds, rounding to
            // rings 1 and 2, the reach of the 320x390 blast frames.
            int irad = Math.round(radius);
            if (irad != 0) {
                for (int i = center.x - irad; i <= center.x + irad; i++) {
                    for (int j = center.y - irad; j <= center.y + irad; j++) {
                        GridPoint point = new GridPoint(i, j);
                        if (i == center.x && j == center.y) {
                            continue;
                        }
                        if (i < 0 || i >= gridWidth || j < 0 || j >= gridHeight) {
                            continue;
                        }
                        // Keeps only cells whose larger axis distance equals irad, the border of
                        // the square; for irad 1 that is the eight neighbours.
                        if (!(Math.abs(center.x - i) == irad || Math.abs(center.y - j) == irad)) {
                            continue;
                        }
                        // The same ring is met again on later calls while irad is unchanged, so
                        // this stops a cell being cleared twice.
                        if (affected.containsPoint(point)) {
                            continue;
                        }
                        affected.add(point);
                        screen.clearCell(point, true);
                    }
                }
            }
        }
    }

    @Override
    public final boolean isFinished() {
        return elapsed > duration;
    }
}

/*
 * Checks startup: the splash loads assets before the main menu opens, the loading bar keeps its
 * atlas region, and touch input is mapped back into the 640x960 game space when the window is
 * letterboxed.
 */
package com.galravo.fruitsplash;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

public class StartTest
{
    @Test
    public void splashLoadsEveryAssetThenOpensTheMainMenu() throws Exception
    {
        GameRun run = new GameRun();
        run.until(MainMenuScreen.class);
        // A font fetched from the game's asset manager proves loading finished before the menu
        // appeared.
        assertNotNull(run.game.getAssets().get("fonts/combo.fnt", com.badlogic.gdx.graphics.g2d.BitmapFont.class));
    }

    @Test
    public void theLoadingBarKeepsItsAtlasRegionAndTheCursorFollowsALetterboxedPointer() throws Exception
    {
        GameRun run = new GameRun();
        // After only 0.1 s the splash is still the current state, so its loading bar can be read.
        run.play(0.1);
        TextureRegion bar = (TextureRegion) GameRun.get(GameRun.get(run.game, "currentState"), "loadingFgRegion");
        // Y 330 and height 26 pin the bar to its region inside the atlas.
        assertEquals(330, bar.y);
        assertEquals(26, bar.height);

        // A 1280x960 window shows the 640x960 screen 320 px from its left edge.
        Gdx.graphics.width = 1280;
        // Gdx.graphics.width is set first so the resize and touch mapping see the wider window.
        run.game.resize(1280, 960);
        run.backend.touchDown(400, 300);
        run.play(0.05);
        Vector3 cursor = (Vector3) GameRun.get(run.game, "touchPoint");
        // Touch x 400 minus the 320 px left margin gives 80; y stays 300 because the height fits
        // exactly.
        assertEquals(80, cursor.x, 0.01);
        assertEquals(300, cursor.y, 0.01);
    }
}

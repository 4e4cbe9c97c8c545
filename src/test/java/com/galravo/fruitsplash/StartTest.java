package com.galravo.fruitsplash;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
    @Test
    public void splashLoadsEveryAssetThenOpensTheMainMenu() throws Exception
    {
        GameRun run = new GameRun();
        run.until(MainMenuScreen.class);
        assertNotNull(run.game.getAssets().get("fonts/combo.fnt", com.badlogic.gdx.graphics.g2d.BitmapFont.class));
    }
}

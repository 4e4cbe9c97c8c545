/*
 * Pause overlay created by a GameScreen. update() both animates and draws it into the shared batch
 * each frame, and onTouch() records which button was hit. It fades in over one second and then
 * stays Active. Once retry, home or continue is chosen and that button reports idle, it fades out
 * and then runs the action. Continue resumes the game screen, retry shows an interstitial and
 * reloads the level, and home switches to the menu state. The sound and music buttons toggle the
 * shared preferences at once, without leaving the overlay.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;

public final class PauseScreen
{
    public static enum Phase
    {
        In,
        Out,
        Active
    }

    private com.badlogic.gdx.graphics.g2d.TextureRegion pauseBg;
    private com.badlogic.gdx.graphics.g2d.TextureRegion pauseText;
    private com.badlogic.gdx.graphics.g2d.TextureRegion blur;
    private ScoreBadge retryButton;
    private ScoreBadge homeButton;
    private ScoreBadge continueButton;
    private ScoreBadge soundButton;
    private ScoreBadge musicButton;
    private FruitSplashGame game = null;
    private Phase phase;
    /**
     * Seconds spent in the current fade. Both fades last duration, which is one second.
     */
    private double elapsed = 0;
    private double duration = 1;
    private GameScreen listener;
    private com.badlogic.gdx.graphics.g2d.TextureRegion soundBg;
    private com.badlogic.gdx.audio.Sound clickSound;
    private com.badlogic.gdx.Preferences prefs;
    /**
     * Cached copy of the "Effect" preference, kept in step by the sound toggle. Music is instead
     * reread from prefs on each toggle.
     */
    private boolean effectOn;
    /**
     * Holds the chosen retry, home or continue button until its action has run. The sound and
     * music buttons are cleared from it in the same touch.
     */
    private ScoreBadge pressedButton;
    private int levelNumber;
    private com.badlogic.gdx.graphics.g2d.TextureAtlas atlas;

    public PauseScreen(FruitSplashGame game, GameScreen gameScreen, int levelId)
    {
        levelNumber = levelId;

        this.game = game;
        this.listener = gameScreen;
        com.badlogic.gdx.assets.AssetManager am = game.getAssets();
        atlas = am.get("all.pak", com.badlogic.gdx.graphics.g2d.TextureAtlas.class);

        pauseBg = atlas.findRegion("pausebg");
        pauseText = atlas.findRegion("txt_pause");
        blur = atlas.findRegion("blur");
        soundBg = atlas.findRegion("soundbg");
        clickSound = am.get("sounds/click.ogg", com.badlogic.gdx.audio.Sound.class);

        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion retryImg = atlas.findRegion("btn_retry");
        retryButton = new ScoreBadge(game, 0, 0);
        retryButton.setRegion(retryImg);

        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion homeImg = atlas.findRegion("btn_home2");
        homeButton = new ScoreBadge(game, 0, 0);
        homeButton.setRegion(homeImg);

        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion resumeImg = atlas.findRegion("btn_continue");
        continueButton = new ScoreBadge(game, 0, 0);
        continueButton.setRegion(resumeImg);

        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion sndImg = atlas.findRegion("btn_sound");
        soundButton = new ScoreBadge(game, 0, 0);
        soundButton.setRegion(sndImg);

        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion musicImg = atlas.findRegion("btn_music");
        musicButton = new ScoreBadge(game, 0, 0);
        musicButton.setRegion(musicImg);

        pressedButton = null;
        // These preferences are the game screen's own object, so its code sees the toggles made
        // here.
        prefs = gameScreen.settings;
        effectOn = prefs.getBoolean("Effect", true);
        if (effectOn)
        {
            soundButton.setRegion(atlas.findRegion("btn_sound"));
        }
        else
        {
            soundButton.setRegion(atlas.findRegion("btn_sound_mute"));
        }

        boolean musicOn = prefs.getBoolean("Music", true);
        if (musicOn)
        {
            musicButton.setRegion(atlas.findRegion("btn_music"));
        }
        else
        {
            musicButton.setRegion(atlas.findRegion("btn_music_mute"));
        }

        // Positions are in virtual 640x960 coordinates, with y growing downward.
        retryButton.setPosition(191, 193);
        continueButton.setPosition(191, 322);
        homeButton.setPosition(191, 455);
        soundButton.setPosition(242, 590);
        musicButton.setPosition(342, 590);

        phase = Phase.In;
    }

    public void update()
    {
        com.badlogic.gdx.graphics.g2d.SpriteBatch sb = game.getBatch();

        if (phase == Phase.In)
        {
            elapsed += com.badlogic.gdx.Gdx.graphics.getDeltaTime();
            // At 60 frames per second, each step adds about 0.0167, so the fade-in lasts roughly
            // 60 frames. The frame that crosses duration sets no alpha and draws at the opaque
            // colour restored at the end of the previous update.
            if (elapsed > duration)
            {
                elapsed = 0;
                phase = Phase.Active;
            }
            else
            {
                float alpha = Easing.easeLinear(elapsed, 0, 1, duration);
                sb.setAlpha(alpha);
            }
        }
        else if (phase == Phase.Out)
        {
            elapsed += com.badlogic.gdx.Gdx.graphics.getDeltaTime();
            if (elapsed > duration)
            {
                if (pressedButton == continueButton)
                {
                    listener.resume();
                }
                else if (pressedButton == retryButton)
                {
                    game.showInterstitial(1);
                    listener.loadLevel();
                }
                else if (pressedButton == homeButton)
                {
                    game.changeState("StateMenu");
                }
                // The phase stays Out with elapsed past duration. Later frames take this branch
                // again, set alpha 0 and, with no button held, run no action.
                pressedButton = null;
                sb.setAlpha(0.0f);
            }
            else
            {
                float alpha = Easing.easeLinear(elapsed, 1, -1, duration);
                sb.setAlpha(alpha);
            }
        }

        // Overscans the 640x960 screen by 20 pixels on the left and top and by 30 pixels on the
        // right and bottom (from -20 to 670 and from -20 to 990).
        sb.draw(blur, -20, -20, 640 + 50, 960 + 50);
        sb.draw(pauseBg, 0, 450);
        sb.draw(pauseText, 181, 29);

        retryButton.draw();
        homeButton.draw();
        continueButton.draw();

        // Draws a 66x201 region rotated by -90 degrees about its own top-left corner, placed at
        // (218, 649).
        sb.draw(soundBg, 218, 649, 0, 0, 66, 201, -90);

        soundButton.draw();
        musicButton.draw();

        if (pressedButton != null)
        {
            // The fade-out waits until the chosen button reports isIdle. The phase test stops
            // elapsed from being reset on every frame of Out.
            if (pressedButton.isIdle() && phase != Phase.Out)
            {
                elapsed = 0;
                phase = Phase.Out;
            }
        }

        // Restores opaque white, so the fade alpha does not carry into later drawing and the
        // Active phase draws at full opacity.
        sb.setColor(new com.badlogic.gdx.graphics.Color(1, 1, 1, 1));
    }

    public void onTouch(int screenX, int screenY)
    {
        // Once an action is chosen, touches are ignored until it has run.
        if (pressedButton != null)
        {
            return;
        }

        if (retryButton.hitTest(screenX, screenY))
        {
            pressedButton = retryButton;

            // Retry counts as a failed attempt, stored per level under "Fail" plus the level number
            // and flushed at once.
            int fails = prefs.getInteger("Fail" + levelNumber, 0);
            ++fails;
            prefs.putInteger("Fail" + levelNumber, fails);
            prefs.flush();
        }
        else if (homeButton.hitTest(screenX, screenY))
        {
            pressedButton = homeButton;
        }
        else if (continueButton.hitTest(screenX, screenY))
        {
            pressedButton = continueButton;
        }
        else if (soundButton.hitTest(screenX, screenY))
        {
            // Toggles the cached flag, saves it at once and swaps the button image to match.
            effectOn = !effectOn;
            prefs.putBoolean("Effect", effectOn);
            prefs.flush();
            if (effectOn)
            {
                soundButton.setRegion(atlas.findRegion("btn_sound"));
            }
            else
            {
                soundButton.setRegion(atlas.findRegion("btn_sound_mute"));
            }

            pressedButton = soundButton;
        }
        else if (musicButton.hitTest(screenX, screenY))
        {
            // Music is read fresh from prefs, so the toggle follows any change made elsewhere.
            boolean musicOn = prefs.getBoolean("Music", true);
            if (musicOn)
            {
                prefs.putBoolean("Music", false);
                prefs.flush();
                musicButton.setRegion(atlas.findRegion("btn_music_mute"));
            }
            else
            {
                prefs.putBoolean("Music", true);
                prefs.flush();
                musicButton.setRegion(atlas.findRegion("btn_music"));
            }

            pressedButton = musicButton;
        }

        if (pressedButton != null)
        {
            // The click uses the flag after toggling, so switching effects off is silent and
            // switching them on plays the click.
            if (effectOn)
            {
                clickSound.play();
            }

            // The toggles take effect immediately, so they are cleared here and never start the
            // fade-out.
            if (pressedButton == soundButton || pressedButton == musicButton)
            {
                pressedButton = null;
            }
        }
    }
}

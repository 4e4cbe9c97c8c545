/*
 * Yes/no rating dialog drawn over a blurred backdrop. update() animates and draws it each frame,
 * and onTouch() records the choice. It fades in over one second. After a button is chosen and
 * reports idle, it fades out for one second and then calls onYes() or onNo() on the Lifecycle
 * listener.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;

public final class RateDialogScreen
{
    public static enum DialogPhase
    {
        In,
        Active,
        Out
    }

    private com.badlogic.gdx.graphics.g2d.TextureRegion blur;
    private com.badlogic.gdx.graphics.g2d.TextureRegion rateDialog;
    private ScoreBadge yesButton;
    private ScoreBadge noButton;

    private DialogPhase phase = DialogPhase.In;
    private double elapsed;
    private double duration;
    private FruitSplashGame game = null;
    private GridPoint dialogPosition;
    GameCallbacks.Lifecycle listener;
    private com.badlogic.gdx.audio.Sound clickSound;
    private com.badlogic.gdx.Preferences settings;
    private boolean effectOn;
    private ScoreBadge pressedButton;
    private com.badlogic.gdx.graphics.g2d.TextureAtlas atlas;

    public RateDialogScreen(FruitSplashGame inGame, GameCallbacks.Lifecycle inListener)
    {
        this.listener = inListener;
        elapsed = 0;
        duration = 1;

        game = inGame;
        com.badlogic.gdx.assets.AssetManager am = game.getAssets();
        atlas = am.get("all.pak", com.badlogic.gdx.graphics.g2d.TextureAtlas.class);

        blur = atlas.findRegion("blur");
        rateDialog = atlas.findRegion("rate_dialog");
        // The dialog's top-left corner. The buttons are placed relative to it: yes at (95 + 95,
        // 100 + 313) = (190, 413) and no at (95 + 235, 100 + 313) = (330, 413).
        dialogPosition = new GridPoint(95, 100);
        clickSound = am.get("sounds/click.ogg", com.badlogic.gdx.audio.Sound.class);

        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion yesImg = atlas.findRegion("btn_yes");
        yesButton = new ScoreBadge(game, dialogPosition.x + 95, dialogPosition.y + 313);
        yesButton.setRegion(yesImg);

        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion noImg = atlas.findRegion("btn_no");
        noButton = new ScoreBadge(game, dialogPosition.x + 235, dialogPosition.y + 313);
        noButton.setRegion(noImg);

        pressedButton = null;
        // Reads the "Settings" preferences directly. The effect flag is read only once here, so a
        // toggle made while the dialog is open is not picked up.
        settings = Gdx.app.getPreferences("Settings");
        effectOn = settings.getBoolean("Effect", true);

        phase = DialogPhase.In;
    }

    public void update()
    {
        com.badlogic.gdx.graphics.g2d.SpriteBatch sb = game.getBatch();

        // The blur is drawn before any fade alpha is set, so it is not faded. It uses the colour
        // left in the batch, which the end of each update resets to opaque white.
        sb.draw(blur, -20, -20, 640 + 50, 960 + 50);

        if (phase == DialogPhase.In)
        {
            elapsed += com.badlogic.gdx.Gdx.graphics.getDeltaTime();
            if (elapsed > duration)
            {
                elapsed = 0;
                phase = DialogPhase.Active;
            }
            else
            {
                float alpha = Easing.easeLinear(elapsed, 0, 1, duration);
                sb.setAlpha(alpha);
            }
        }
        else if (phase == DialogPhase.Out)
        {
            elapsed = elapsed + com.badlogic.gdx.Gdx.graphics.getDeltaTime();
            if (elapsed > duration)
            {
                if (pressedButton == yesButton)
                {
                    listener.onYes();
                }
                else if (pressedButton == noButton)
                {
                    listener.onNo();
                }
                // As in the pause overlay, the phase stays Out afterwards. Each later frame sets
                // alpha 0 and calls no listener.
                pressedButton = null;
                sb.setAlpha(0.0f);
            }
            else
            {
                float alpha = Easing.easeLinear(elapsed, 1, -1, duration);
                sb.setAlpha(alpha);
            }
        }

        sb.draw(rateDialog, dialogPosition.x, dialogPosition.y);

        yesButton.draw();
        noButton.draw();

        if (pressedButton != null)
        {
            if (pressedButton.isIdle() && phase != DialogPhase.Out)
            {
                elapsed = 0;
                phase = DialogPhase.Out;
            }
        }

        sb.setColor(new com.badlogic.gdx.graphics.Color(1, 1, 1, 1));
    }

    public void onTouch(int screenX, int screenY)
    {
        // A later touch on the other button replaces the choice until the fade-out ends. A touch
        // elsewhere keeps the current choice.
        if (yesButton.hitTest(screenX, screenY))
        {
            pressedButton = yesButton;
        }
        else if (noButton.hitTest(screenX, screenY))
        {
            pressedButton = noButton;
        }

        if (pressedButton != null)
        {
            if (effectOn)
            {
                clickSound.play();
            }
        }
    }
}

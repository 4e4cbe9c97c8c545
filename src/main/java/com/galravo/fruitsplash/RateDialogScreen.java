package com.galravo.fruitsplash;

import com.badlogic.gdx.e_2;

/**
 * Rating prompt with yes and no buttons; it fades in and out like the pause screen and reports the
 * choice through the listener.
 */
public final class RateDialogScreen
{
    public static enum DialogPhase
    {
        In,
        Active,
        Out
    }

    private com.badlogic.gdx.graphics.g2d.m blur;
    private com.badlogic.gdx.graphics.g2d.m rateDialog;
    private ScoreBadge yesButton;
    private ScoreBadge noButton;

    private DialogPhase phase = DialogPhase.In;
    private double elapsed;
    private double duration;
    private FruitSplashGame game = null;
    private GridPoint dialogPosition;
    GameCallbacks.Lifecycle listener;
    private com.badlogic.gdx.b.b_2 clickSound;
    private com.badlogic.gdx.k settings;
    private boolean effectOn;
    private ScoreBadge pressedButton;
    private com.badlogic.gdx.graphics.g2d.l atlas;

    public RateDialogScreen(FruitSplashGame inGame, GameCallbacks.Lifecycle inListener)
    {
        super();
        this.listener = inListener;
        elapsed = 0;
        duration = 1;

        game = inGame;
        com.badlogic.gdx.a.e am = game.getAssets();
        atlas = am.a("all.pak", com.badlogic.gdx.graphics.g2d.l.class);

        blur = atlas.a("blur");
        rateDialog = atlas.a("rate_dialog");
        dialogPosition = new GridPoint(95, 100);
        clickSound = am.a("sounds/click.ogg", com.badlogic.gdx.b.b_2.class);

        com.badlogic.gdx.graphics.g2d.l.a_2 yesImg = atlas.a("btn_yes");
        // Buttons sit relative to the dialog's top-left corner at (95, 100): yes at (190, 413), no
        // at (330, 413).
        yesButton = new ScoreBadge(game, dialogPosition.row + 95, dialogPosition.col + 313);
        yesButton.setRegion(yesImg);

        com.badlogic.gdx.graphics.g2d.l.a_2 noImg = atlas.a("btn_no");
        noButton = new ScoreBadge(game, dialogPosition.row + 235, dialogPosition.col + 313);
        noButton.setRegion(noImg);

        pressedButton = null;
        settings = e_2.a.b("Settings");
        effectOn = settings.b("Effect", true);

        phase = DialogPhase.In;
    }

    public void update()
    {
        com.badlogic.gdx.graphics.g2d.j sb = game.getBatch();

        sb.a(blur, -20, -20, 640 + 50, 960 + 50);

        if (phase == DialogPhase.In)
        {
            elapsed += com.badlogic.gdx.e_2.b.c();
            if (elapsed > duration)
            {
                elapsed = 0;
                phase = DialogPhase.Active;
            }
            else
            {
                float alpha = (float)Easing.easeLinear(elapsed, 0, 1, duration);
                sb.a(alpha);
            }
        }
        else if (phase == DialogPhase.Out)
        {
            elapsed = elapsed + com.badlogic.gdx.e_2.b.c();
            if (elapsed > duration)
            {
                // After the fade-out the listener is told once; clearing pressedButton stops
                // repeat calls.
                if (pressedButton == yesButton)
                {
                    listener.begin();
                }
                else if (pressedButton == noButton)
                {
                    listener.end();
                }
                pressedButton = null;
                sb.a(0.0f);
            }
            else
            {
                float alpha = (float)Easing.easeLinear(elapsed, 1, -1, duration);
                sb.a(alpha);
            }
        }

        sb.a(rateDialog, dialogPosition.row, dialogPosition.col);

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

        sb.a(new com.badlogic.gdx.graphics.b_2(1, 1, 1, 1));
    }

    public void onTouch(int screenX, int screenY)
    {
        if (yesButton.hitTest(screenX, screenY))
        {
            pressedButton = yesButton;
        }
        else if (noButton.hitTest(screenX, screenY))
        {
            pressedButton = noButton;
        }

        // Both buttons here are actions, so pressedButton is not cleared after the click.
        if (pressedButton != null)
        {
            if (effectOn)
            {
                clickSound.a();
            }
        }
    }
}

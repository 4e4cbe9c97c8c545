package com.galravo.fruitsplash;

import com.badlogic.gdx.e_2;

import java.util.ArrayList;

/**
 * Main menu: handles loading, the settings toggle panel, and one-time sync of social scores into
 * local progress.
 */
public final class MainMenuScreen extends BaseState implements GameCallbacks.ListCallback
{
	
    public enum MenuScreenState
    {
        
        Loading,
        
        TransitionIn,
        
        TransitionIn2,
        
        TransitionIn3,
        
        Active,
        
        RateGame,   
        
        Help,
    }

    // setting
    private com.badlogic.gdx.k settings;
    
	private boolean settingsOpen = false;

	private MenuScreenState state = MenuScreenState.Loading;
	
	private com.badlogic.gdx.graphics.g2d.l atlas;

	private com.badlogic.gdx.graphics.g2d.m musicOnRegion, soundOnRegion, musicOffRegion, soundOffRegion, soundMuteRegion;
    
	private com.badlogic.gdx.graphics.g2d.m soundBackground;
	
	private TextPopup titleLabel;
	
    // buttons
	private ScoreBadge campaignButton = new ScoreBadge(game, 254, 421);
	private ScoreBadge fbLoginButton = new ScoreBadge(game, 211, 783);
	private ScoreBadge shareButton = new ScoreBadge(game, 305, 783);
	private ScoreBadge rateButton = new ScoreBadge(game, 396, 783);
	private ScoreBadge settingsButton = new ScoreBadge(game, -1, 778);
	
	private ScoreBadge pressedButton = null;
	
	private ScoreBadge musicButton = new ScoreBadge(game, 14, 660);
	private ScoreBadge soundButton = new ScoreBadge(game, 14, 719);
	
	// sound
	private com.badlogic.gdx.b.b_2 clickSound;
	
    // background music
    private com.badlogic.gdx.b.a_2 menuMusic;

    // settings
    private boolean effectsOn;
    
	private com.badlogic.gdx.math.j touchPoint = new com.badlogic.gdx.math.j();
	
    private boolean loggedIn;
    
    public MainMenuScreen(final FruitSplashGame game)
    {
        super(game);
    }
    
    @Override
    public final void onPrepare()
    {
    	com.badlogic.gdx.a.e manager = game.getAssets();
    	musicOnRegion = loadSprite(manager, "background/home_bg.jpg");
    	
    	musicOnRegion.a(0, 0, 512, 768);
        musicOnRegion.a(false, true);
        
        // The home background is the overlay; this class draws its own buttons on top of it.
        overlay = musicOnRegion;
        atlas = manager.a("all.pak", com.badlogic.gdx.graphics.g2d.l.class);
    }
    
    @Override
    public final void onDestroy() 
    {
		// sound effects
		clickSound = null;
		menuMusic = null;
		
		soundOnRegion = null;
		musicOffRegion = null;
		soundOffRegion = null;
		soundMuteRegion = null;
		
		settings = null;
		
		soundButton.setRegion((com.badlogic.gdx.graphics.g2d.m) null);
		musicButton.setRegion((com.badlogic.gdx.graphics.g2d.m) null);
		
		campaignButton.setRegion((com.badlogic.gdx.graphics.g2d.m) null);
		fbLoginButton.setRegion((com.badlogic.gdx.graphics.g2d.m) null);
		rateButton.setRegion((com.badlogic.gdx.graphics.g2d.m) null);
	}
	
    @Override
    public final void clearAssets() 
    {	
    	loggedIn = game.isReady();
    	settingsOpen = false;
    	pressedButton = null;
    	
		com.badlogic.gdx.a.e manager = game.getAssets();
		
		clickSound = manager.a("sounds/click.ogg", com.badlogic.gdx.b.b_2.class);
		menuMusic = manager.a("sounds/menu_background.ogg", com.badlogic.gdx.b.a_2.class);
		
		settings = e_2.a.b("Settings");
		
		soundOnRegion = atlas.a("btn_music");
		soundOffRegion = atlas.a("btn_sound");
		
		musicOffRegion = atlas.a("btn_music_mute");
		soundMuteRegion = atlas.a("btn_sound_mute");
		
		// add top logo
		titleLabel = new TextPopup(game, atlas.a("txt_title"), 319, 204, TextPopup.Motion.ZoomInOut, null);
		
        // add campaign button
		com.badlogic.gdx.graphics.g2d.l.a_2 region = atlas.a("btn_campain");
		campaignButton.setRegion(region);
		campaignButton.startAnimation();
		
		// add facebook button
		final com.badlogic.gdx.graphics.g2d.l.a_2 fbLogin = atlas.a("btn_fbLogin");
		fbLoginButton.setRegion(fbLogin);

		final com.badlogic.gdx.graphics.g2d.l.a_2 rate = atlas.a("btn_rate");
		rateButton.setRegion(rate);
		
		final com.badlogic.gdx.graphics.g2d.l.a_2 share = atlas.a("btn_share");
		shareButton.setRegion(share);
		
		final com.badlogic.gdx.graphics.g2d.l.a_2 setting = atlas.a("btn_setting");
		settingsButton.setRegion(setting);
		
		soundBackground = atlas.a("soundbg");
		
		if (settings.b("Music", true))
		{
			musicButton.setRegion(soundOnRegion);
			
			if (!menuMusic.d())
			{
				menuMusic.e();
				menuMusic.a();
			}
		}
		else
		{
			musicButton.setRegion(musicOffRegion);
			
			if (menuMusic.d())
			{
				menuMusic.b();
			}
		}
		
		effectsOn = settings.b("Effect", true);
		
		if (effectsOn)
		{
			soundButton.setRegion(soundOffRegion);
		}
		else
		{
			soundButton.setRegion(soundMuteRegion);
		}
		
		// The social score fetch is requested only once per install, guarded by the persisted
		// IsSyn flag.
		if (loggedIn && !settings.b("IsSyn", false))
		{
			game.enable((GameCallbacks.ListCallback) this);
			settings.a("IsSyn", true);
			settings.a();
		}

		// receive input on this screen
		e_2.d.a(this);
		
		// prepare main menu buttons
		game.prepareHost();
	}
	
	@Override
	public final void update(final double deltaTime)
	{
	    if (state == MenuScreenState.Loading)
	    {
	        // check load status of main menu background
	        if (game.getAssets().a())
	        {
	        	clearAssets();

	            state = MenuScreenState.TransitionIn;
				game.playSound(0);
	        }
	    }
	    else if (state != MenuScreenState.Active)
	    {
	    	MenuScreenState nextState = MenuScreenState.RateGame;
        }
    }
	
    @Override
    public final void lateUpdate()
    {
    	com.badlogic.gdx.graphics.g2d.j batch = game.getBatch();
    	
    	e_2.g.glClearColor(0, 0, 0, 1);
    	
    	if (state != MenuScreenState.Loading)
	    {
			titleLabel.update();
			
			// menu buttons
	    	campaignButton.draw();
			
	    	if (loggedIn == false)
	    	{
	    		fbLoginButton.draw();
	    	}

	    	rateButton.draw();
	    	shareButton.draw();
	    	
	    	if (settingsOpen)
	    	{
	    		batch.a(soundBackground, 8, 650);
	    		
	    		soundButton.draw();
	    		musicButton.draw();
	    	}
	    	
	    	settingsButton.draw();
			
	    	// Button actions fire from the draw pass once the button's press animation is idle.
	    	if (pressedButton != null && pressedButton.isIdle())
			{
				if (pressedButton == campaignButton)
				{
				    game.changeState("StateLevel");
				}
				else if (pressedButton == shareButton)
				{
			    	game.showLeaderboard();
				}
				else if (pressedButton == fbLoginButton)
				{
					loggedIn = true;
					game.isEnabled(this);
				}
				else if (pressedButton == rateButton)
				{
					game.showInterstitial();
				}
				else if (pressedButton == settingsButton)
				{
					// The settings button toggles the panel; the music and sound buttons only take
					// hits while it is open.
					settingsOpen = settingsOpen ? false : true;
				}
				
				pressedButton = null;
			}
	    }
    }
    
	@Override
	public final boolean touchDown(int x, int y, int pointer)
	{
		if (pointer != 0)
		{
			return false;
		}
		
		touchPoint.a = x;
		touchPoint.b = y;
		game.unprojectTouch(touchPoint);
		
		if (pressedButton != null)
		{
			return false;
		}

		// The music toggle follows the player's actual playback state rather than the stored
		// setting, and writes the new value straight to storage.
		if (settingsOpen && musicButton.hitTest((int) touchPoint.a, (int) touchPoint.b))
		{
			if (menuMusic.d())
			{
				settings.a("Music", false);
				settings.a();

				musicButton.setRegion(musicOffRegion);
				menuMusic.b();
			}
			else
			{
				settings.a("Music", true);
				settings.a();

				musicButton.setRegion(soundOnRegion);

				menuMusic.e();
				menuMusic.a();
			}
		}
		else
		if (settingsOpen && soundButton.hitTest((int) touchPoint.a, (int) touchPoint.b))
		{
	    	effectsOn = effectsOn ? false : true;
			
			settings.a("Effect", effectsOn);
			settings.a();
			
			if (effectsOn)
			{
				soundButton.setRegion(soundOffRegion);
			}
			else
			{
				soundButton.setRegion(soundMuteRegion);
			}
		}
		else
		if (campaignButton.hitTest((int) touchPoint.a, (int) touchPoint.b))
		{
			pressedButton = campaignButton;
		}
		else if (loggedIn == false && fbLoginButton.hitTest((int) touchPoint.a, (int) touchPoint.b))
		{
			pressedButton = fbLoginButton;
		}
		else if (shareButton.hitTest((int) touchPoint.a, (int) touchPoint.b))
		{
			pressedButton = shareButton;
			
			// reward the first share with coins
			if (!settings.b("Home_Bonus_Share", false))
		    {
				// Coins are credited when the button is touched, before the share action runs.
				settings.a("Coin", settings.b("Coin", 0) + 10);
		        settings.a("Home_Bonus_Share", true);
		        settings.a();
		    }
		}
		else if (settingsButton.hitTest((int) touchPoint.a, (int) touchPoint.b))
		{
			pressedButton = settingsButton;
		}
		else if (rateButton.hitTest((int) touchPoint.a, (int) touchPoint.b))
		{
			pressedButton = rateButton;
		}
		else
		{
			return false;
		}

		// play click sound for menu buttons
		if (pressedButton != null && effectsOn)
		{
			clickSound.a();
		}
		
		return false;
	}

	@Override
	public final boolean keyDown(int keycode) 
	{
		// Android back key
		if (keycode == 4)
		{
		    //Only for Helper Screen
			if (state != MenuScreenState.Help)
            {
				game.hideBanner();
			}
			else
			{
				state = MenuScreenState.Active;
				game.prepareHost();
			}
		}

		return false;
	}
	
	@Override
	public final void onEnter()
	{
		state = MenuScreenState.Loading;
        if (settings != null && settings.b("Music", true))
		{
	        if (!menuMusic.d())
	        {
				menuMusic.e();
				menuMusic.a();
			}
		}
	}
	
	@Override
	public final void onLeave()
	{
        // this needed to avoid idle sounds
        if (menuMusic.d())
        {
            menuMusic.b();
        }
	}

	@Override
	public final void onClose()
	{
		loggedIn = game.isReady();
		settings.a("IsSyn", true);
		settings.a();
		game.enable((GameCallbacks.ListCallback) this);
	}

	@Override
	public final void onSelect(ArrayList<Integer> scores) 
	{
		int bonusCoin = 0;
		
		// The 40-coin login bonus is paid once, tracked by PlusCoin.
		if (loggedIn && !settings.b("PlusCoin", false))
		{
			bonusCoin = 40;
			settings.a("Coin", settings.b("Coin", 0) + bonusCoin);
			settings.a("PlusCoin", true);
			settings.a();
		}
		ArrayList<Integer> levels = new ArrayList<Integer>();
		
		int maxLevel = 1;
		// scores is 0-based per level; a positive remote score is kept locally unless the local
		// level is active with a higher score, in which case that level is queued for re-upload.
		for (int i = 1; i <= 120; i++)
		{
			if (scores.size() >= i && scores.get(i - 1) > 0)
			{
				if (settings.b("Active" + i, false) && settings.b("Score" + i, 0) > scores.get(i - 1))
				{
					levels.add(i);
				}
				else
				{
					settings.a("Score" + i, scores.get(i - 1));
				}
				
				// maxLevel is the highest level with a remote score; every level up to it is
				// unlocked below, even ones without scores.
				maxLevel = i;
			}
			else
			{
				// Levels with no remote score but unlocked locally are also queued for re-upload.
				if (settings.b("Active" + i, false))
				{
					levels.add(i);
				}
			}
		}
		
		for (int i = 1; i <= maxLevel; i++)
		{
			settings.a("Active" + i, true);
		}
		
		settings.a();
		
		for (int i = 0; i < levels.size(); ++i)
		{
			int score = settings.b("Score" + levels.get(i), 0);
			// The returned star value is discarded.
			settings.b("Star" + levels.get(i), 0);
			
			game.requestPurchase(score, levels.get(i), false, null);			
		}
	}
}

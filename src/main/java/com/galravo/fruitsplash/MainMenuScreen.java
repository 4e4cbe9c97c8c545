package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;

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
    private com.badlogic.gdx.Preferences settings;
    
	private boolean settingsOpen = false;

	private MenuScreenState state = MenuScreenState.Loading;
	
	private com.badlogic.gdx.graphics.g2d.TextureAtlas atlas;

	private com.badlogic.gdx.graphics.g2d.TextureRegion musicOnRegion, soundOnRegion, musicOffRegion, soundOffRegion, soundMuteRegion;
    
	private com.badlogic.gdx.graphics.g2d.TextureRegion soundBackground;
	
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
	private com.badlogic.gdx.audio.Sound clickSound;
	
    // background music
    private com.badlogic.gdx.audio.Music menuMusic;

    // settings
    private boolean effectsOn;
    
	private com.badlogic.gdx.math.Vector3 touchPoint = new com.badlogic.gdx.math.Vector3();
	
    private boolean loggedIn;
    
    public MainMenuScreen(final FruitSplashGame game)
    {
        super(game);
    }
    
    @Override
    public final void onPrepare()
    {
    	com.badlogic.gdx.assets.AssetManager manager = game.getAssets();
    	musicOnRegion = loadSprite(manager, "background/home_bg.jpg");
    	
    	musicOnRegion.setRegion(0, 0, 512, 768);
        musicOnRegion.flip(false, true);
        
        // The home background is the overlay; this class draws its own buttons on top of it.
        overlay = musicOnRegion;
        atlas = manager.get("all.pak", com.badlogic.gdx.graphics.g2d.TextureAtlas.class);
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
		
		soundButton.setRegion((com.badlogic.gdx.graphics.g2d.TextureRegion) null);
		musicButton.setRegion((com.badlogic.gdx.graphics.g2d.TextureRegion) null);
		
		campaignButton.setRegion((com.badlogic.gdx.graphics.g2d.TextureRegion) null);
		fbLoginButton.setRegion((com.badlogic.gdx.graphics.g2d.TextureRegion) null);
		rateButton.setRegion((com.badlogic.gdx.graphics.g2d.TextureRegion) null);
	}
	
    @Override
    public final void clearAssets() 
    {	
    	loggedIn = game.isReady();
    	settingsOpen = false;
    	pressedButton = null;
    	
		com.badlogic.gdx.assets.AssetManager manager = game.getAssets();
		
		clickSound = manager.get("sounds/click.ogg", com.badlogic.gdx.audio.Sound.class);
		menuMusic = manager.get("sounds/menu_background.ogg", com.badlogic.gdx.audio.Music.class);
		
		settings = Gdx.app.getPreferences("Settings");
		
		soundOnRegion = atlas.findRegion("btn_music");
		soundOffRegion = atlas.findRegion("btn_sound");
		
		musicOffRegion = atlas.findRegion("btn_music_mute");
		soundMuteRegion = atlas.findRegion("btn_sound_mute");
		
		// add top logo
		titleLabel = new TextPopup(game, atlas.findRegion("txt_title"), 319, 204, TextPopup.Motion.ZoomInOut, null);
		
        // add campaign button
		com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion region = atlas.findRegion("btn_campain");
		campaignButton.setRegion(region);
		campaignButton.startAnimation();
		
		// add facebook button
		final com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion fbLogin = atlas.findRegion("btn_fbLogin");
		fbLoginButton.setRegion(fbLogin);

		final com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion rate = atlas.findRegion("btn_rate");
		rateButton.setRegion(rate);
		
		final com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion share = atlas.findRegion("btn_share");
		shareButton.setRegion(share);
		
		final com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion setting = atlas.findRegion("btn_setting");
		settingsButton.setRegion(setting);
		
		soundBackground = atlas.findRegion("soundbg");
		
		if (settings.getBoolean("Music", true))
		{
			musicButton.setRegion(soundOnRegion);
			
			if (!menuMusic.isPlaying())
			{
				menuMusic.setLooping(true);
				menuMusic.play();
			}
		}
		else
		{
			musicButton.setRegion(musicOffRegion);
			
			if (menuMusic.isPlaying())
			{
				menuMusic.stop();
			}
		}
		
		effectsOn = settings.getBoolean("Effect", true);
		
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
		if (loggedIn && !settings.getBoolean("IsSyn", false))
		{
			game.enable((GameCallbacks.ListCallback) this);
			settings.putBoolean("IsSyn", true);
			settings.flush();
		}

		// receive input on this screen
		Gdx.input.setInputProcessor(this);
		
		// prepare main menu buttons
		game.prepareHost();
	}
	
	@Override
	public final void update(final double deltaTime)
	{
	    if (state == MenuScreenState.Loading)
	    {
	        // check load status of main menu background
	        if (game.getAssets().update())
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
    	com.badlogic.gdx.graphics.g2d.SpriteBatch batch = game.getBatch();
    	
    	Gdx.gl.glClearColor(0, 0, 0, 1);
    	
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
	    		batch.draw(soundBackground, 8, 650);
	    		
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
		
		touchPoint.x = x;
		touchPoint.y = y;
		game.unprojectTouch(touchPoint);
		
		if (pressedButton != null)
		{
			return false;
		}

		// The music toggle follows the player's actual playback state rather than the stored
		// setting, and writes the new value straight to storage.
		if (settingsOpen && musicButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
		{
			if (menuMusic.isPlaying())
			{
				settings.putBoolean("Music", false);
				settings.flush();

				musicButton.setRegion(musicOffRegion);
				menuMusic.stop();
			}
			else
			{
				settings.putBoolean("Music", true);
				settings.flush();

				musicButton.setRegion(soundOnRegion);

				menuMusic.setLooping(true);
				menuMusic.play();
			}
		}
		else
		if (settingsOpen && soundButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
		{
	    	effectsOn = effectsOn ? false : true;
			
			settings.putBoolean("Effect", effectsOn);
			settings.flush();
			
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
		if (campaignButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
		{
			pressedButton = campaignButton;
		}
		else if (loggedIn == false && fbLoginButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
		{
			pressedButton = fbLoginButton;
		}
		else if (shareButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
		{
			pressedButton = shareButton;
			
			// reward the first share with coins
			if (!settings.getBoolean("Home_Bonus_Share", false))
		    {
				// Coins are credited when the button is touched, before the share action runs.
				settings.putInteger("Coin", settings.getInteger("Coin", 0) + 10);
		        settings.putBoolean("Home_Bonus_Share", true);
		        settings.flush();
		    }
		}
		else if (settingsButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
		{
			pressedButton = settingsButton;
		}
		else if (rateButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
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
			clickSound.play();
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
        if (settings != null && settings.getBoolean("Music", true))
		{
	        if (!menuMusic.isPlaying())
	        {
				menuMusic.setLooping(true);
				menuMusic.play();
			}
		}
	}
	
	@Override
	public final void onLeave()
	{
        // this needed to avoid idle sounds
        if (menuMusic.isPlaying())
        {
            menuMusic.stop();
        }
	}

	@Override
	public final void onClose()
	{
		loggedIn = game.isReady();
		settings.putBoolean("IsSyn", true);
		settings.flush();
		game.enable((GameCallbacks.ListCallback) this);
	}

	@Override
	public final void onSelect(ArrayList<Integer> scores) 
	{
		int bonusCoin = 0;
		
		// The 40-coin login bonus is paid once, tracked by PlusCoin.
		if (loggedIn && !settings.getBoolean("PlusCoin", false))
		{
			bonusCoin = 40;
			settings.putInteger("Coin", settings.getInteger("Coin", 0) + bonusCoin);
			settings.putBoolean("PlusCoin", true);
			settings.flush();
		}
		ArrayList<Integer> levels = new ArrayList<Integer>();
		
		int maxLevel = 1;
		// scores is 0-based per level; a positive remote score is kept locally unless the local
		// level is active with a higher score, in which case that level is queued for re-upload.
		for (int i = 1; i <= 120; i++)
		{
			if (scores.size() >= i && scores.get(i - 1) > 0)
			{
				if (settings.getBoolean("Active" + i, false) && settings.getInteger("Score" + i, 0) > scores.get(i - 1))
				{
					levels.add(i);
				}
				else
				{
					settings.putInteger("Score" + i, scores.get(i - 1));
				}
				
				// maxLevel is the highest level with a remote score; every level up to it is
				// unlocked below, even ones without scores.
				maxLevel = i;
			}
			else
			{
				// Levels with no remote score but unlocked locally are also queued for re-upload.
				if (settings.getBoolean("Active" + i, false))
				{
					levels.add(i);
				}
			}
		}
		
		for (int i = 1; i <= maxLevel; i++)
		{
			settings.putBoolean("Active" + i, true);
		}
		
		settings.flush();
		
		for (int i = 0; i < levels.size(); ++i)
		{
			int score = settings.getInteger("Score" + levels.get(i), 0);
			// The returned star value is discarded.
			settings.getInteger("Star" + levels.get(i), 0);
			
			game.requestPurchase(score, levels.get(i), false, null);			
		}
	}
}

/*
 * Title menu. onPrepare loads the cropped background into the inherited overlay. update polls
 * assets and, when they finish, calls onAssetsLoaded, which fetches sounds, button regions and
 * preference state, then moves to TransitionIn. lateUpdate draws the buttons and runs the pressed
 * button's action once it is idle, while touchDown toggles music and effects directly and saves
 * them to "Settings". As a ListCallback, onClose fetches scores after login and onSelect merges
 * remote per-level scores into the preferences.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;

public final class MainMenuScreen extends BaseState implements GameCallbacks.ListCallback
{
	
    /**
     * update moves Loading to TransitionIn; keyDown switches between Help and Active; lateUpdate
     * draws in every state except Loading.
     */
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
    
	/**
	 * Toggled by the settings button; the music and sound buttons are drawn and hit-tested only
	 * while it is true.
	 */
	private boolean settingsOpen = false;

	private MenuScreenState state = MenuScreenState.Loading;
	
	private com.badlogic.gdx.graphics.g2d.TextureAtlas atlas;

	private com.badlogic.gdx.graphics.g2d.TextureRegion backgroundRegion, musicOnRegion, musicOffRegion, soundOnRegion, soundMuteRegion;
    
	private com.badlogic.gdx.graphics.g2d.TextureRegion soundBackground;
	
	private TextPopup titleLabel;
	
    // buttons
	private ScoreBadge campaignButton = new ScoreBadge(game, 254, 421);
	private ScoreBadge fbLoginButton = new ScoreBadge(game, 211, 783);
	private ScoreBadge shareButton = new ScoreBadge(game, 305, 783);
	private ScoreBadge rateButton = new ScoreBadge(game, 396, 783);
	private ScoreBadge settingsButton = new ScoreBadge(game, -1, 778);
	
	/**
	 * Set by touchDown and consumed in lateUpdate once the button is idle; while set, further
	 * touches are ignored.
	 */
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
    	backgroundRegion = loadSprite(manager, "background/home_bg.jpg");
    	
    	backgroundRegion.setRegion(0, 0, 512, 768);
        backgroundRegion.flip(false, true);
        
        overlay = backgroundRegion;
        atlas = manager.get("all.pak", com.badlogic.gdx.graphics.g2d.TextureAtlas.class);
    }
    
    @Override
    public final void onDestroy() 
    {
		// sound effects
		clickSound = null;
		menuMusic = null;
		
		musicOnRegion = null;
		musicOffRegion = null;
		soundOnRegion = null;
		soundMuteRegion = null;
		
		settings = null;
		
		soundButton.setRegion(null);
		musicButton.setRegion(null);
		
		campaignButton.setRegion(null);
		fbLoginButton.setRegion(null);
		rateButton.setRegion(null);
	}
	
    /**
     * Runs each time loading completes, so the settings panel and any pending press are reset on
     * every entry.
     */
    @Override
    public final void onAssetsLoaded() 
    {	
    	loggedIn = game.isLoggedIn();
    	settingsOpen = false;
    	pressedButton = null;
    	
		com.badlogic.gdx.assets.AssetManager manager = game.getAssets();
		
		clickSound = manager.get("sounds/click.ogg", com.badlogic.gdx.audio.Sound.class);
		menuMusic = manager.get("sounds/menu_background.ogg", com.badlogic.gdx.audio.Music.class);
		
		settings = Gdx.app.getPreferences("Settings");
		
		musicOnRegion = atlas.findRegion("btn_music");
		soundOnRegion = atlas.findRegion("btn_sound");
		
		musicOffRegion = atlas.findRegion("btn_music_mute");
		soundMuteRegion = atlas.findRegion("btn_sound_mute");
		
		// add top logo
		titleLabel = new TextPopup(game, atlas.findRegion("txt_title"), 319, 204, TextPopup.Motion.ZoomInOut, null);
		
        // add campaign button
		campaignButton.setRegion(atlas.findRegion("btn_campain"));
		campaignButton.startAnimation();
		
		// add facebook button
		fbLoginButton.setRegion(atlas.findRegion("btn_fbLogin"));

		rateButton.setRegion(atlas.findRegion("btn_rate"));
		
		shareButton.setRegion(atlas.findRegion("btn_share"));
		
		settingsButton.setRegion(atlas.findRegion("btn_setting"));
		
		soundBackground = atlas.findRegion("soundbg");
		
		// The music button's region follows the stored "Music" preference, and playback is started
		// or stopped to match.
		if (settings.getBoolean("Music", true))
		{
			musicButton.setRegion(musicOnRegion);
			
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
			soundButton.setRegion(soundOnRegion);
		}
		else
		{
			soundButton.setRegion(soundMuteRegion);
		}
		
		// Scores are fetched only once while logged in; "IsSyn" stops later entries from fetching,
		// and results arrive in onSelect.
		if (loggedIn && !settings.getBoolean("IsSyn", false))
		{
			game.fetchScores(this);
			settings.putBoolean("IsSyn", true);
			settings.flush();
		}

		// receive input on this screen
		Gdx.input.setInputProcessor(this);
		
		// prepare main menu buttons
		game.prepareHost();
	}
	
	/**
	 * update acts only in Loading; the interstitial is shown once as the menu leaves it.
	 */
	@Override
	public final void update(final double deltaTime)
	{
	    if (state == MenuScreenState.Loading)
	    {
	        // check load status of main menu background
	        if (game.getAssets().update())
	        {
	        	onAssetsLoaded();

	            state = MenuScreenState.TransitionIn;
				game.showInterstitial(0);
	        }
	    }
    }
	
    /**
     * Besides drawing, this is where button actions run, after the pressed button reports idle.
     */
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
	    		// The panel background at (8,650) sits under the music and sound buttons at
	    		// (14,660) and (14,719).
	    		batch.draw(soundBackground, 8, 650);
	    		
	    		soundButton.draw();
	    		musicButton.draw();
	    	}
	    	
	    	settingsButton.draw();
			
	    	if (pressedButton != null && pressedButton.isIdle())
			{
				if (pressedButton == campaignButton)
				{
				    game.changeState("StateLevel");
				}
				else if (pressedButton == shareButton)
				{
			    	game.shareGame();
				}
				else if (pressedButton == fbLoginButton)
				{
					// loggedIn is set before the login call, so the login button disappears at
					// once; onClose later reads the real status.
					loggedIn = true;
					game.logIn(this);
				}
				else if (pressedButton == rateButton)
				{
					game.rateGame();
				}
				else if (pressedButton == settingsButton)
				{
					settingsOpen = !settingsOpen;
				}
				
				pressedButton = null;
			}
	    }
    }
    
	/**
	 * Toggles act at once and leave pressedButton null, so they skip the click sound below; the
	 * other buttons set pressedButton and play it. A touch that hits nothing returns early.
	 */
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

		if (settingsOpen && musicButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
		{
			// The toggle follows whether music is playing, not the stored preference, and saves
			// the new value.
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

				musicButton.setRegion(musicOnRegion);

				menuMusic.setLooping(true);
				menuMusic.play();
			}
		}
		else
		if (settingsOpen && soundButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
		{
	    	effectsOn = !effectsOn;
			
			settings.putBoolean("Effect", effectsOn);
			settings.flush();
			
			if (effectsOn)
			{
				soundButton.setRegion(soundOnRegion);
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

	/**
	 * Back exits the game from any state except Help, which returns to Active instead.
	 */
	@Override
	public final boolean keyDown(int keycode) 
	{
		// Android back key
		if (keycode == 4)
		{
		    //Only for Helper Screen
			if (state != MenuScreenState.Help)
            {
				game.exitGame();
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
		// On the first entry settings is still null, so music starts in onAssetsLoaded instead.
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

	/**
	 * Called after login; it marks scores as synced and fetches them, with results delivered to
	 * onSelect.
	 */
	@Override
	public final void onClose()
	{
		loggedIn = game.isLoggedIn();
		settings.putBoolean("IsSyn", true);
		settings.flush();
		game.fetchScores(this);
	}

	/**
	 * For each level 1 to 120 with a positive remote score: if the level is unlocked locally and
	 * its local score is higher, it is queued for resubmission; otherwise the remote score is
	 * stored. Unlocked levels with no remote score are also queued. Levels up to the highest one
	 * with a remote score are unlocked. For example, remote [500,0,300] with Score1=800,
	 * Score2=200 and levels 1 to 2 unlocked queues 1 and 2, stores Score3=300, and unlocks 1 to 3.
	 */
	@Override
	public final void onSelect(ArrayList<Integer> scores) 
	{
		int bonusCoin = 0;
		
		// The 40-coin bonus is paid once, on the first call while logged in.
		if (loggedIn && !settings.getBoolean("PlusCoin", false))
		{
			bonusCoin = 40;
			settings.putInteger("Coin", settings.getInteger("Coin", 0) + bonusCoin);
			settings.putBoolean("PlusCoin", true);
			settings.flush();
		}
		ArrayList<Integer> levels = new ArrayList<Integer>();
		
		int maxLevel = 1;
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
				
				maxLevel = i;
			}
			else
			{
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
		
		// Each queued level submits its local score, which is now the higher of the local and
		// remote values.
		for (int i = 0; i < levels.size(); ++i)
		{
			int score = settings.getInteger("Score" + levels.get(i), 0);
			settings.getInteger("Star" + levels.get(i), 0);
			
			game.submitScore(score, levels.get(i), false, null);			
		}
	}
}

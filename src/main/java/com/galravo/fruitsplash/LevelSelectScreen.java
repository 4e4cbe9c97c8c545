/*
 * Shows a vertically scrolling map of level buttons with star ratings and avatar badges, where the
 * player can drag to scroll, tap a level to start it, or tap one of the header buttons. onPrepare
 * builds the first background tile, the buttons and the per-level unlock and star data from the
 * "Settings" preferences. In the Loading state, update polls the asset manager; once loading
 * finishes it calls onAssetsLoaded and then eases scrollY toward the highest unlocked level before
 * settling in Wait. The touch handlers only record a drag offset or a pressed button, and update
 * acts on that button once it reports idle. save adds friends' level results to avatarsByLevel,
 * and lateUpdate draws those avatars beside each level button.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class LevelSelectScreen extends BaseState implements GameCallbacks.SaveCallback
{
	
    private final int levelSpacing = 1143;
    
    /**
     * Height each background tile is stretched to in lateUpdate, and the offset added to scrollY
     * when placing level buttons and avatars.
     */
    private final int levelStep = 1143;
    
	// UI atlas
	private com.badlogic.gdx.graphics.g2d.TextureAtlas atlas;

	
	// sound
	private com.badlogic.gdx.audio.Sound clickSound;
	
    // background music
    private com.badlogic.gdx.audio.Music menuMusic;
    
	// setting
    private com.badlogic.gdx.Preferences settings;
    
    // screen transition timing
    private double elapsed, transitionDuration = 0.6f;
    
	//flag for scrolling
    private boolean dragging;
    
    // current scroll value
    private int scrollY;
    
    // scroll start
    private int scrollStart;
    
    // scroll delta
    private int scrollDelta;
    
    /**
     * Unprojected y of the touch that began a drag; touchDragged moves scrollY by the distance
     * from it.
     */
    private float dragStartY;
    
	// maximum scroll value
    private int maxScroll = 8001;
    
    /**
     * Cached "Effect" preference, read in onPrepare and checked by playClickSound.
     */
    private boolean effectsOn;
    
    /**
     * update and the touch handlers branch on Loading, TransitionLevel and Wait.
     */
    public enum LevelScreenState
    {
        
        Loading,
        
        Wait,
        
        Fall,
        
        StarFade,
        
        Map,
        
        TransitionLevel,
    }
    
    /**
     * onEnter sets this back to Loading, so each entry polls assets again and replays the scroll
     * transition.
     */
    private LevelScreenState state = LevelScreenState.Loading;

    //Background
    private com.badlogic.gdx.graphics.g2d.TextureRegion backgroundRegion = null;
    
    //FONT
    private com.badlogic.gdx.graphics.g2d.BitmapFont levelFont = null;
    
    // coming soon banner
    private com.badlogic.gdx.graphics.g2d.TextureRegion comingSoonRegion;
    
    //GUI
	private ScoreBadge homeButton = new ScoreBadge(game, 5, 1);
	/**
	 * Button picked by a touch; update handles it once isIdle is true and then clears it, and
	 * while it is set touchDown ignores new touches.
	 */
	private ScoreBadge pressedButton;

	/**
	 * Each of these four header buttons opens a store page from update.
	 */
	private ScoreBadge jellySmashButton = new ScoreBadge(game, 132, 5);
	private ScoreBadge cookieStarButton = new ScoreBadge(game, 255, 5);
	private ScoreBadge cookieBlastButton = new ScoreBadge(game, 375, 5);
	private ScoreBadge jellyPopButton = new ScoreBadge(game, 515, 5);
 
	// internal variables
	private com.badlogic.gdx.math.Vector3 touchPoint = new com.badlogic.gdx.math.Vector3();
	
	// interface variables
	private com.badlogic.gdx.graphics.g2d.TextureRegion fbUserRegion;
	private com.badlogic.gdx.graphics.g2d.TextureRegion frameRegion;
	private com.badlogic.gdx.graphics.g2d.TextureRegion frameFriendRegion;
	/**
	 * onPrepare adds the first tile, and onAssetsLoaded adds three more and then repeats those
	 * four, which lateUpdate needs before it draws the extra wrap-around tiles.
	 */
	private ArrayList<com.badlogic.gdx.graphics.g2d.TextureRegion> backgrounds = new ArrayList<com.badlogic.gdx.graphics.g2d.TextureRegion>();
	
	private boolean loggedIn;

	// the level entries
	private List<LevelData.LevelEntry> levels;
	/**
	 * Both lists are indexed by level number minus one; levelStars holds the saved star count, or
	 * -1 for a locked level.
	 */
	private List<ScoreBadge> levelButtons = new ArrayList<ScoreBadge>();
	private List<Integer> levelStars = new ArrayList<Integer>(12);

	// the unlocked level
	private int unlockedLevel;
	
	/**
	 * The player's own avatar, placed at unlockedLevel in onPrepare.
	 */
	private FacebookPhotoLoader userAvatar;
    /**
     * Maps a 1-based level number to the avatars drawn beside that level's button; filled by
     * onPrepare and save.
     */
    private Hashtable<Integer, ArrayList<FacebookPhotoLoader>> avatarsByLevel;
    /**
     * Built from the comma-separated "ListFriend" preference; save reuses these loaders when a
     * friend id matches.
     */
    private ArrayList<FacebookPhotoLoader> friendAvatars;
    
    //STAR
    private com.badlogic.gdx.graphics.g2d.TextureRegion starActiveRegion;
    private com.badlogic.gdx.graphics.g2d.TextureRegion starGreyRegion;
    /**
     * Drawn as the 640x110 strip behind the header buttons.
     */
    private com.badlogic.gdx.graphics.g2d.TextureRegion blurRegion;
    
    public LevelSelectScreen(final FruitSplashGame game)
    {
        super(game);
    }
    
    @Override
    public final void onPrepare()
	{
		com.badlogic.gdx.assets.AssetManager manager = game.getAssets();
		atlas = manager.get("all.pak", com.badlogic.gdx.graphics.g2d.TextureAtlas.class);
		backgroundRegion = loadSprite(manager, "background/level_bg1.jpg");
		
		// Each background tile is cropped to 512x913 and flipped vertically, as onAssetsLoaded
		// also does for the other tiles.
		backgroundRegion.setRegion(0, 0, 512, 913);
		backgroundRegion.flip(false, true);
		
		backgrounds.add(backgroundRegion);
		
		// -283 is also the lower bound touchDragged clamps to; scrollStart matches it so the first
		// transition starts from here.
		scrollY = -283;
		scrollStart = -283;
		dragStartY = 0;
		
		// level number font
        levelFont = manager.get("fonts/level.fnt", com.badlogic.gdx.graphics.g2d.BitmapFont.class);
		
		// load sound effects
		clickSound = manager.get("sounds/click.ogg", com.badlogic.gdx.audio.Sound.class);
		
		// load background music
		menuMusic = manager.get("sounds/menu_background.ogg", com.badlogic.gdx.audio.Music.class);
		
		// setting
		settings = Gdx.app.getPreferences("Settings");
		// Level 1 is always marked unlocked, so the loop below sets unlockedLevel from at least
		// one entry and update can index levels.get(unlockedLevel - 1).
		settings.putBoolean("Active1", true);
		settings.flush();
		
		pressedButton = null;
		
		// Music follows the "Music" preference, which defaults to on.
		if (settings.getBoolean("Music", true))
		{
			if (!menuMusic.isPlaying())
			{
				menuMusic.setLooping(true);
				menuMusic.play();
			}
		}
		else
		{
			if (menuMusic.isPlaying())
			{
				menuMusic.stop();
			}
		}
		
		effectsOn = settings.getBoolean("Effect", true);
	
		
		starActiveRegion = atlas.findRegion("star_active");
		starGreyRegion = atlas.findRegion("star_grey");
		fbUserRegion = atlas.findRegion("fb_user");
		frameRegion = atlas.findRegion("frame");
		frameFriendRegion = atlas.findRegion("frame_friend");
		comingSoonRegion = atlas.findRegion("comming_soon");
		blurRegion = atlas.findRegion("blur2");
		com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion icon;
		// GUI
		homeButton.setRegionSized(atlas.findRegion("button-home"), 108, 108);
		
		icon = atlas.findRegion("jellysmash");
		jellySmashButton.setRegionSized(icon, 103, 95);

		icon = atlas.findRegion("cookiestar");
		cookieStarButton.setRegionSized(icon, 103, 95);

		icon = atlas.findRegion("cookieblast");
		cookieBlastButton.setRegionSized(icon, 110, 95);

		icon = atlas.findRegion("jellypop");
		jellyPopButton.setRegionSized(icon, 79, 95);

		LevelData data = new LevelData();
        levels = data.loadLevels();
        final int levelNum = levels.size();
        
        // The loop replaces this with the highest unlocked index; for example, with Active1 to
        // Active5 set it ends at 5.
        unlockedLevel = 1;
        
        // At most 120 buttons are built, so levelButtons can be shorter than levels.
        for (int i = 0; i < levelNum && i < 120; ++i)
        {
        	LevelData.LevelEntry entry = this.levels.get(i);
            GridPoint point = entry.position;
            
            // create a new level button
            final ScoreBadge levelButton = new ScoreBadge(game, point.x, scrollY - point.y);
            levelButton.setMargin(10);
            levelButtons.add(levelButton);
            
            // check whether the level is unlocked and read its star count
            if (settings.getBoolean("Active" + (i + 1), false))
            {
            	unlockedLevel = i + 1;
            	levelButton.setRegion(atlas.findRegion("level_icon1_active"));
            	
            	// An unlocked level with no saved stars shows three grey stars (count 0).
            	int starCount = settings.getInteger("Star" + (i + 1), 0);
            	levelStars.add(starCount);
            }
            else
            {
            	levelButton.setRegion(atlas.findRegion("level_icon1"));
            	
                // -1 tells lateUpdate to draw no stars for this locked level.
                levelStars.add(-1);
            }
        }
        
        avatarsByLevel = new Hashtable<Integer, ArrayList<FacebookPhotoLoader>>();
        loggedIn = game.isLoggedIn();
        
        if (loggedIn)
        {
            // Passes this screen as the SaveCallback whose save method adds friends to
            // avatarsByLevel.
            game.fetchFriendLevels(this);
            final String fbid = this.settings.getString("UserName");
            userAvatar = new FacebookPhotoLoader(fbid, fbUserRegion);
            
            final String friendListStr = settings.getString("ListFriend");
            // A limit of -1 keeps trailing empty entries, so "a,b," yields three elements; entries
            // are checked before loaders are created.
            final String[] friendList = friendListStr.split(",", -1);
            
            friendAvatars = new ArrayList<FacebookPhotoLoader>();
            for (int i = 0; i < friendList.length; i++)
            {
            	if (friendList[i] != ""){
            		friendAvatars.add(new FacebookPhotoLoader(friendList[i], fbUserRegion));
            	}
            }
        }
        else
        {
        	// An avatar is still created when logged out, so the unlocked level always has one
        	// entry to draw.
        	userAvatar = new FacebookPhotoLoader("", fbUserRegion);
        }
        
        ArrayList<FacebookPhotoLoader> avatars = new ArrayList<FacebookPhotoLoader>();
        avatars.add(userAvatar);
        
        // The player's avatar starts the list for the unlocked level; save may append friends to
        // this same list.
        avatarsByLevel.put(unlockedLevel, avatars);
	}
	
	/**
	 * Drops references and empties the lists without disposing the manager's assets; onPrepare
	 * must run again before update or lateUpdate, since both index levels.
	 */
	@Override
	public final void onDestroy() 
	{
		// level font
		levelFont = null;
        
		// sound effects
		clickSound = null;
		menuMusic = null;
	    
	    homeButton.setRegion(null);
		
        starActiveRegion = null;
	    
		levelButtons.clear();
		levelStars.clear();
		levels.clear();
		backgrounds.clear();
	}

	/**
	 * Runs from update when the asset manager finishes. With tiles 2 to 4 added, the list is
	 * [bg1,bg2,bg3,bg4]; the second loop appends entries 0 to 3 again, giving eight entries whose
	 * last is bg4.
	 */
	@Override
	public final void onAssetsLoaded() 
	{	
		com.badlogic.gdx.assets.AssetManager manager = game.getAssets();
		
	    for (int i = 2; i <= 4; i++) 
	    {
	    	com.badlogic.gdx.graphics.g2d.TextureRegion background = loadSprite(manager, "background/level_bg" + i + ".jpg");
	    	background.setRegion(0, 0, 512, 913);
	        background.flip(false, true);
	        backgrounds.add(background);
	    }
	    
	    // repeat the first four backgrounds
	    for (int i = 4; i <= 7; i++)
	    {
	        backgrounds.add(backgrounds.get(i - 4));
	    }
	    
		// receive input on this screen
		Gdx.input.setInputProcessor(this);
		
		game.prepareHost();
	}
	
	@Override
	public final void update(final double deltaTime)
	{
		if (state == LevelScreenState.Loading)
		{
			// check load status of level select screen assets
		    com.badlogic.gdx.assets.AssetManager manager = game.getAssets();
		    // AssetManager.update returns true once every queued asset has loaded.
		    if (manager.update())
		    {
		    	// onAssetsLoaded runs once, when the asset manager reports loading finished; it
		    	// appends the remaining backgrounds and registers this screen for input.
		    	onAssetsLoaded();
		    	
		    	// Target offset is the first-to-unlocked level distance minus 480. With
		    	// unlockedLevel 1, the delta is -480 and -283 - 480 < -183, so it becomes 100; the
		    	// unlockedLevel <= 2 rule then takes it to 0, and the map stays at -283.
		    	scrollDelta = levels.get(unlockedLevel - 1).position.y
                		- levels.get(0).position.y - 480;
		        if (scrollStart + scrollDelta < -183)
		        {
		            scrollDelta = -183 - scrollStart;
		        }
		        else if (scrollDelta > maxScroll)
		        {
		            scrollDelta = maxScroll - scrollStart;
		        }
		        
		        if (unlockedLevel <= 2)
		        {
		            scrollDelta -= 100;
		        }
		        
		        
		        // The transition starts its timer at 0 and runs for 0.6 seconds.
		        elapsed = 0.0;
		        state = LevelScreenState.TransitionLevel;
		    }
		}
		else
		{
			// scrollY eases from scrollStart by scrollDelta over transitionDuration. Halfway (0.3
			// s) with a delta of 1120 it is -283 + 560 = 277; at the end it snaps to the exact
			// target, and the interstitial is shown once on entering Wait.
			if (state == LevelScreenState.TransitionLevel)
			{

			    elapsed += deltaTime;
			    if (elapsed >= transitionDuration)
			    {
			        game.showInterstitial(0);
			        state = LevelScreenState.Wait;
			        elapsed = 0;
			        scrollY = scrollStart + scrollDelta;
			    }
			    else
			    {
			        scrollY = (int)Easing.easeInOutQuad(elapsed, scrollStart, scrollDelta, transitionDuration);
			    }
			}

			// Element
			if (pressedButton != null && pressedButton.isIdle())
			{
				if (pressedButton == homeButton)
				{
					if (menuMusic.isPlaying())
					{
						menuMusic.stop();
					}
					
					game.changeState("StateMenu");
				}
				else if (pressedButton == jellySmashButton)
				{
					game.openStorePage("com.galravo.jellysmash");
				}
				else if (pressedButton == cookieStarButton)
				{
					game.openStorePage("com.galravo.cookiestar");
				}
				else if (pressedButton == cookieBlastButton)
				{
					game.openStorePage("com.galravo.cookieblast");
				}
				else if (pressedButton == jellyPopButton)
				{
					game.openStorePage("com.galravo.jellypop");
				}
				else
				{
					// The button's index plus one is the level number: the third button gives
					// level 3 and checks "Active3". Locked buttons do nothing here but are still
					// cleared below.
					int level = levelButtons.indexOf(pressedButton) + 1;
					if (settings.getBoolean("Active" + level, false))
					{
						// The chosen level is stored under "CurrentLevel" before the switch to
						// StateGame.
						settings.putInteger("CurrentLevel", level);
						settings.flush();
						
						if (menuMusic.isPlaying())
						{
							menuMusic.stop();
						}
						
						game.changeState("StateGame");
					}
				}
				
				// Cleared after every action, including store pages and locked levels, so
				// touchDown accepts the next touch.
				pressedButton = null;
			}
		}
	}
	
    /**
     * All drawing for this screen happens in lateUpdate.
     */
    @Override
    public final void draw()
    {
       
    }
    
    /**
     * Draws back to front: opaque background tiles, then the coming-soon banner, avatars, level
     * buttons with numbers and stars, and finally the header.
     */
    @Override
    public final void lateUpdate()
    {
    	com.badlogic.gdx.graphics.g2d.SpriteBatch batch = game.getBatch();
    	
    	batch.disableBlending();
    	// Tile i is drawn at scrollY - i * 1143, so with scrollY 0 tile 1 sits at -1143; only
    	// indices 0 to 6 are drawn here, and the eighth entry is placed by the block below once it
    	// exists.
    	for (int i = 0, size = backgrounds.size(); i < size && i < 7; i ++)
		{
	    	batch.draw(backgrounds.get(i), 0, scrollY - i * levelStep, 640.0f, levelStep);
		}
        
        // draw the looping background twice, above and below existing background so that the transition look natural
        if (backgrounds.size() - 1 == 7)
        {
            // bottom background
        	batch.draw(backgrounds.get(backgrounds.size() - 1), 0, scrollY - (backgrounds.size() - 2) * levelStep - levelStep, 640.0f, levelStep);
            
            // top background
        	batch.draw(backgrounds.get(backgrounds.size() - 1), 0, scrollY + levelStep, 640.0f, levelStep);
        }
    	
    	// Blending is turned back on for the atlas regions drawn from here on.
    	batch.enableBlending();
        // coming soon
    	batch.draw(comingSoonRegion, 0, scrollY - (maxScroll + 10));
		final int n = levelButtons.size();
		
		
		// Each key is a 1-based level used to look up that button's position.
		for (Map.Entry<Integer, ArrayList<FacebookPhotoLoader>> entry : avatarsByLevel.entrySet()) 
		{
		    int level = entry.getKey();
		    LevelData.LevelEntry levelEntry = levels.get(level - 1);
		    GridPoint point = levelEntry.position;
		    
		    ArrayList<FacebookPhotoLoader> avatars = entry.getValue();
		    boolean left = true;
		    boolean right = true;
		    int maxFriend = 4;
		    // A button with x under 50 has no room on the left, and one with x + 125 over 640 has
		    // none on the right; either case caps the avatars at 4. For example, x 30 loses the
		    // left side, x 540 loses the right (665 > 640), and x 300 allows 6.
		    if (point.x - 50 < 0) 
		    {
		    	maxFriend = 4;
		    	// no room on the left side
		    	left = false;
		    } else 
		    if (point.x + 70 + 55  > 640)
		    {
		    	maxFriend = 4;
		    	// no room on the right side
		    	right = false;
		    } else
		    {
		    	// room on both sides
		    	maxFriend = 6;
		    }
			int friendCount = avatars.size();
			boolean isFirst = true;
			// Slots fill in this order: two on the left (j % 2 adds 47 to y), two on the right,
			// then a row below. With 3 avatars and room on both sides, j=0 and j=1 stack on the
			// left at base-12 and base+35, and j=2, the odd one left over, is centered on the
			// right at base+10.
			for (int j = 0; j < friendCount && j < maxFriend; j++) 
			{
			    // fill the left side first, then the right side, then below the button
			    int x, y, frameDx, frameDy;
			    int angle = 0;
			    if (left) {
			    	angle = 180;
			    	frameDx = 0;
			    	frameDy = -1;
			    	// With exactly two avatars, the first is centered vertically on the left and
			    	// the left side closes at once, so the second goes to the right.
			    	if (((friendCount - j) < 2 && friendCount %2 != 0) || friendCount == 2)
					{
			    		y = scrollY + levelStep - point.y + 10;
		    	    	x = point.x - 51 - 7;
					}
			    	else
					{
						x = point.x - 51 - 7;
						y = scrollY + levelStep - point.y - 12 + (j % 2) * 47;
					}
			    	
			    	if (j % 2 == 1 || friendCount == 2)
			    	{
			    		left = false;
			    	}
			    }
			    else if (right)
			    {
                	angle = 0;
                	frameDx = -14;
                	frameDy = -1;
                    // The second avatar of a pair is centered only when both sides have room; with
                    // the left side blocked, both stack on the right at base-12 and base+35.
                    if (((friendCount - j) < 2 && friendCount % 2 != 0) 
                    		|| (friendCount == 2 && j == 1 && maxFriend == 6))
                    {
                    	y = scrollY + levelStep - point.y + 10;
	            		x = point.x + 77 + 8;
                    }
                    else
                    {
	            		x = point.x + 77 + 8;

    					y = scrollY + levelStep - point.y - 12 + (j % 2) * 47;
                    }
		    		if (j % 2 == 1)
		    		{
		    			right = false;
		    		}
			    }
			    else
			    {
		    		// Below the button, a lone last avatar is centered at x+15; otherwise two sit
		    		// side by side 47 apart.
		    		angle = 90;
		    		frameDx = -9;
		    		frameDy = -9;
		    		y = scrollY + levelStep - point.y + 82;
                    if (((friendCount - j) < 2  && isFirst))
                    {
                    	x = point.x + 15;
                    }
                    else
                    {
            			x = point.x - 8 + (j % 2) * 47;
                    }
                    
                    isFirst = false;
			    }
			    
			    if (x != -1)
			    {
			    	// Avatars are drawn at 42x42; the frame is 58x45 and rotates around its center
			    	// (29, 22.5) by the angle chosen for its side.
			    	batch.draw(avatars.get(j).getTexture(), x, y, 42, 42);
			    	if (avatars.get(j).equals(userAvatar))
			    	{
			    		batch.draw(frameRegion, x  + frameDx, y + frameDy, 29.0f, 22.5f, 58.0f, 45.0f, angle);
			    	}
			    	else
			    	{
				    	batch.draw(frameFriendRegion, x  + frameDx, y + frameDy, 29.0f, 22.5f, 58.0f, 45.0f, angle);
			    	}
			    }
			}
		}
		
		// level buttons
		for (int i = 0; i < n; i++)
		{
			// Buttons and avatars share the same y base, scrollY + levelStep - point.y, so they
			// scroll together.
			final GridPoint point = levels.get(i).position;
			final ScoreBadge levelButton = levelButtons.get(i);
			levelButton.setPosition(point.x, scrollY + levelStep - point.y);
			levelButton.draw();
			
            int dx;
            int dy;
            
            dx = levelButton.getX();
            dy = levelButton.getY() + 7;
            
			final com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds layout = levelFont.getBounds("" + (i + 1));
			// The level number is centered in a 68-wide box: a label 20 wide is drawn at x + 24, 7
			// below the button's y.
			levelFont.draw(batch, "" + (i + 1), dx + (68.0f - layout.width) / 2.0f, dy);
			
			dx = levelButton.getX() - 16;
			dy = levelButton.getY() - 38;
			
            // draw star counts (from 1 to 3)
			final int starCount = levelStars.get(i);
			// Star s is active when starCount >= s. The outer stars sit at dx and dx+70, 11 lower
			// and tilted -40 and +40, and the middle star is untilted. For a count of 2: left
			// active, middle active, right grey.
			if (starCount >= 0)
			{
				for (int s = 1; s <= 3; s += 2)
				{
				    final com.badlogic.gdx.graphics.g2d.TextureRegion star = (starCount >= s) ? starActiveRegion : starGreyRegion;
					
					float sdy = 0;
					float angle = 0;
					if (s == 1)
					{
						sdy = -11;
						angle = -40;
					}
					else
					if (s == 3)
					{
						sdy = -11;
						angle = 40;
					}
					
					batch.draw(star, dx + (s - 1) * 35, dy - sdy, 18.5f, 17.0f, 37.0f, 34.0f, angle);
				}
				
			    final com.badlogic.gdx.graphics.g2d.TextureRegion star = (starCount >= 2) ? starActiveRegion : starGreyRegion;
			    batch.draw(star, dx + 36, dy - 1, 18.5f, 17.0f, 37.0f, 34.0f, 0);
			}
		}

		// GUI TOP
		batch.draw(blurRegion, 0, 0, 640, 110);
		// The header buttons are drawn last, over the blur strip, so scrolled content passes
		// beneath them.
		homeButton.draw();
		jellySmashButton.draw();
		cookieStarButton.draw();
		cookieBlastButton.draw();
		jellyPopButton.draw();
    }
    
    private void playClickSound()
	{
		if (effectsOn)
		{
			clickSound.play();
		}
	}
    
	/**
	 * Only the first pointer counts, and only in Wait, so touches during the transition do
	 * nothing. Header buttons are hit-tested first; any other touch starts a drag, and level taps
	 * are resolved in touchUp.
	 */
	@Override
	public final boolean touchDown(int x, int y, int pointer)
	{
		if (pointer != 0)
		{
			return false;
		}

		// check previous button
		if (pressedButton != null || state == LevelScreenState.Loading)
		{
			return false;
		}

		touchPoint.x = x;
		touchPoint.y = y;
		game.unprojectTouch(touchPoint);
		
		if (state ==  LevelScreenState.Wait || state ==  LevelScreenState.Loading)
		{
			dragging = false;
			// test each button's bounding box
			if (homeButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
			{
				playClickSound();

				pressedButton = homeButton;
			}
			else if (jellySmashButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
			{
				playClickSound();

				pressedButton = jellySmashButton;
			}
			else if (cookieStarButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
			{
				playClickSound();

				pressedButton = cookieStarButton;
			}
			else if (cookieBlastButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
			{
				playClickSound();

				pressedButton = cookieBlastButton;
			}
			else if (jellyPopButton.hitTest((int) touchPoint.x, (int) touchPoint.y))
			{
				playClickSound();

				pressedButton = jellyPopButton;
			}
			else
			{
				scrollStart = scrollY;
				dragging = true;
				dragStartY = touchPoint.y;
			}
		}

		return false;
	}

	/**
	 * A drag that moved scrollY less than 20 counts as a tap. For example, scrollStart 400 and
	 * scrollY 412 differ by 12, so the first level button under the finger becomes pressedButton,
	 * and update then checks whether that level is unlocked.
	 */
	@Override
	public final boolean touchUp(int x, int y, int pointer)
	{
		if (pointer != 0 || !dragging)
		{
			return false;
		}
		
		touchPoint.x = x;
		touchPoint.y = y;
		game.unprojectTouch(touchPoint);
		
		// trying to tap on level buttons
		if (Math.abs(scrollY - scrollStart) < 20)
		{
			for (int i = 0; i < levelButtons.size(); ++i)
			{
				if (levelButtons.get(i).hitTest((int) touchPoint.x, (int) touchPoint.y))
				{
					pressedButton = levelButtons.get(i);
					break;
				}
			}
		}

		return false;
	}

	/**
	 * scrollY = scrollStart + (current y - dragStartY), clamped to [-283, maxScroll]. For example,
	 * start 100, drag start 500 and current 650 give 250.
	 */
	@Override
	public final boolean touchDragged(int x, int y)
	{
		touchPoint.x = x;
		touchPoint.y = y;
		game.unprojectTouch(touchPoint);
		
		if (dragging)
		{
			scrollY = (int)(scrollStart + touchPoint.y - dragStartY);
			if (scrollY < -283)
			{
				scrollY = -283;
			}
			else if (scrollY > maxScroll)
			{
				scrollY = maxScroll;
			}
		}

		return false;
	}
    
	@Override
	public final boolean keyDown(int keycode) 
	{
	    // Android back key
	    if (keycode == 4)
	    {
	        state = LevelScreenState.Wait;
	        
	        game.changeState("StateMenu");
	    }

		return false;
	}
	
	/**
	 * Skips music while settings or menuMusic is still null; otherwise onPrepare starts it.
	 */
	@Override
	public final void onEnter()
	{
		state = LevelScreenState.Loading;
		if (settings != null && settings.getBoolean("Music", true))
		{
			if (menuMusic != null && !menuMusic.isPlaying())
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
		if (menuMusic != null && menuMusic.isPlaying())
		{
			menuMusic.stop();
		}
	}

	@Override
	public final void load(List<String> friendIds, List<Integer> levels)
	{
	}

	/**
	 * friendIds and levels are parallel lists. Each friend is appended to the list for their
	 * level, which is created on first use. A friend found in "ListFriend" reuses the loader at
	 * the same index in friendAvatars; otherwise a new loader is made. Nothing happens until
	 * onPrepare has set settings.
	 */
	@Override
	public final void save(List<String> friendIds, List<Integer> levels) 
	{
		if (settings != null)
		{
			final String friendListStr = settings.getString("ListFriend");
			final String[] friendList = friendListStr.split(",", -1);
			
	        for (int i = 0; i < levels.size(); i++)
	        {
	            final int level = levels.get(i);
	            ArrayList<FacebookPhotoLoader> avatars;
	            
	            if (avatarsByLevel.containsKey(level))
	            {
	                avatars = avatarsByLevel.get(level);
	            }
	            else
	            {
	                avatars = new ArrayList<FacebookPhotoLoader>();
	                avatarsByLevel.put(level, avatars);
	            }
	            
	            boolean found = false;
	            // if it is on friend list
	            for (int j = 0; j < friendList.length; j++)
	            {
	            	if (friendList[j].equals(friendIds.get(i)))
    				{
	            		found = true;
	            		avatars.add(friendAvatars.get(j));
	            		break;
    				}
	            }
	            // otherwise load a new avatar
	            if (!found)
	            {
	                avatars.add(new FacebookPhotoLoader(friendIds.get(i), fbUserRegion));
	            }
	        }
		}
	}

	@Override
	public final void clear() 
	{
	}
}

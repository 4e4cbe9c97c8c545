/*
 * Shows the level-complete dialog and records the result. The constructor writes the outcome into
 * the shared Preferences (next-level unlock, best score, stars, coins, fail-count reset), then
 * starts either a score submission or a leaderboard request. render runs once per frame as a state
 * machine: In fades up, IncreasePoint counts the score, DrawStar spawns star popups, an optional
 * Rate prompt follows, ShowScores adds coin popups, and Out fades away before acting on the
 * pressed button. Touch handlers choose buttons or drag the friend strip, and the callback methods
 * refill the three parallel friend lists that render draws along the bottom.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

public final class ResultScreen implements GameCallbacks.SaveCallback, GameCallbacks.ListCallback {
	private FruitSplashGame game;
	
	private int score;
	private TextPopup scoreStar = null;
	private TextPopup starOne;
	private TextPopup starTwo;
	private TextPopup starThree;
	private TextPopup coinStarOne = null;
	private TextPopup coinStarTwo = null;
	private TextPopup coinStarThree = null;
	private LevelData level;
	private GameScreen session;
	
	private TextureAtlas atlasAll;
	private TextureAtlas atlasFirework;
	
	private TextureRegion footerRegion;
	private TextureRegion blurRegion;
	private TextureRegion dialogRegion;
	private TextureRegion facePosBgRegion;
	private TextureRegion fbUserRegion;
	private BitmapFont face2Font;
	private BitmapFont face3Font;
	private BitmapFont fposFont;
	
	private TextureRegion txtScoreRegion;
	private TextureRegion txtHighScoreRegion;
	private TextureRegion txtRewardRegion;
	private TextureRegion coinRegion;	
	private TextureRegion highScoreRegion;
	private BitmapFont score2Font;
	private BitmapFont score6Font;
	private BitmapFont levelFont;
	
	/**
	 * Holds every live popup (level stars, coins, high-score badge); render updates each one and
	 * removes it once it reports finished.
	 */
	private List<TextPopup> stars;
	
	private com.badlogic.gdx.audio.Sound winSound;
	private com.badlogic.gdx.audio.Sound clickSound;
	
	private ScoreBadge btnRetry;
	private ScoreBadge btnNext;
	private ScoreBadge btnList;
	private ScoreBadge btnShare;
	private ScoreBadge btnFacebook;
	/**
	 * The button chosen in touchDown; while it is set, touchDown ignores other buttons, and render
	 * acts on it once isIdle is true.
	 */
	private ScoreBadge pressedButton;
	private Preferences prefs;
	private boolean effectsOn;
	
	private int levelScore;
	private int bestScore;
	private boolean newHighScore;
	
	/**
	 * Between 1 and 3, set once in the constructor; it is also the number of coins awarded and
	 * coin popups shown.
	 */
	private int starCount;
	
	public static enum ResultState {
		In,
		IncreasePoint,
		DrawStar,
		ShowScores,
		Out,
		Rate
	}
	
	private ResultState state;
	/**
	 * Seconds spent in the current state, summed from frame deltas and reset to 0 at each timed
	 * transition; stateDuration is 1 s for In, IncreasePoint and Out, while DrawStar uses a fixed
	 * 1.2 s.
	 */
	private double stateTime;
	private double stateDuration;
	
	/**
	 * Parallel lists: render reads index i of all three together, so each row added to one must be
	 * added to the others.
	 */
	private ArrayList<String> friendNames;
	private List<Integer> friendScores;
	private ArrayList<FacebookPhotoLoader> friendAvatars;
	
	public ResultScreen(FruitSplashGame game, int score, LevelData level, GameScreen session) {
		state = ResultState.In;
		stateTime = 0.0;
		stateDuration = 1.0;
		
		this.game = game;
		this.score = score;
		this.level = level;
		this.session = session;
		
		com.badlogic.gdx.assets.AssetManager assets = game.getAssets();
		
		atlasAll = assets.get("all.pak", TextureAtlas.class);
		atlasFirework = assets.get("firework.pak", TextureAtlas.class);
		
		footerRegion = atlasAll.findRegion("dialog_footer");
		blurRegion = atlasAll.findRegion("blur");
		dialogRegion = atlasAll.findRegion("win_dialog");
		facePosBgRegion = atlasAll.findRegion("face_posbg");
		fbUserRegion = atlasAll.findRegion("fb_user");
		face2Font = assets.get("fonts/face2.fnt", BitmapFont.class);
		face3Font = assets.get("fonts/face3.fnt", BitmapFont.class);
		fposFont = assets.get("fonts/fpos.fnt", BitmapFont.class);
		txtScoreRegion = atlasAll.findRegion("txt_score");
		txtHighScoreRegion = atlasAll.findRegion("txt_high_score");
		txtRewardRegion = atlasAll.findRegion("txt_reward");
		coinRegion = atlasAll.findRegion("coin");
		highScoreRegion = atlasAll.findRegion("high_score");

		
		score2Font = assets.get("fonts/score2.fnt", BitmapFont.class);
		score6Font = assets.get("fonts/score6.fnt", BitmapFont.class);
		levelFont = assets.get("fonts/dialog_level.fnt", BitmapFont.class);
		
		stars = new ArrayList<TextPopup>();
		
		winSound = assets.get("sounds/win.ogg", com.badlogic.gdx.audio.Sound.class);
		clickSound = assets.get("sounds/click.ogg", com.badlogic.gdx.audio.Sound.class);
		
		TextureAtlas.AtlasRegion retryRegion = atlasAll.findRegion("btn_retry2");
		btnRetry = new ScoreBadge(game, 0, 0);
		btnRetry.setRegion(retryRegion);
		
		TextureAtlas.AtlasRegion nextRegion = atlasAll.findRegion("btn_next");
		btnNext = new ScoreBadge(game, 0, 0);
		btnNext.setRegion(nextRegion);
		
		TextureAtlas.AtlasRegion listRegion = atlasAll.findRegion("btn_list");
		btnList = new ScoreBadge(game, 0, 0);
		btnList.setRegion(listRegion);
		
		TextureAtlas.AtlasRegion shareRegion = atlasAll.findRegion("btn_share2");
		btnShare = new ScoreBadge(game, 0, 0);
		btnShare.setRegion(shareRegion);
		
		TextureAtlas.AtlasRegion facebookRegion = atlasAll.findRegion("fb_connect");
		btnFacebook = new ScoreBadge(game, 209, 755);
		btnFacebook.setRegion(facebookRegion);
		
		// Level 120 is treated as the last: Next is moved off the visible area, and the later
		// layout places it on screen only for lower levels.
		if (this.level.levelNumber == 120) {
			btnNext.setPosition(-100, -100);
		}
		
		pressedButton = null;
		
		prefs = session.settings;
		effectsOn = prefs.getBoolean("Effect", true);
		
		boolean unlockNextLevel = false;
		
		// Unlocks the following level only once; the flag feeds into submitScore as
		// unlockNextLevel.
		if (this.level.levelNumber < 120 && 
				!prefs.getBoolean("Active" + (this.level.levelNumber + 1))) {
			unlockNextLevel = true;
			
			prefs.putBoolean("Active" + (this.level.levelNumber + 1), true);
		}
		
		levelScore = score;
		// The stored best is read before it is overwritten, so newHighScore is true only when this
		// run strictly beats it; a tie keeps the old record.
		bestScore = prefs.getInteger("Score" + this.level.levelNumber, 0);
		newHighScore = false;
		if (this.levelScore > this.bestScore) {
			newHighScore = true;
			bestScore = levelScore;
			
			prefs.putInteger("Score" + this.level.levelNumber, levelScore);
		}
		else {
			btnShare.setPosition(-960, -960);
		}
		
		// Finishing always earns at least one star; star3Score gives three and star2Score two.
		starCount = 1;
		// Example with star2Score 1000 and star3Score 2000: 999 gives 1 star, 1500 gives 2 and
		// 2000 gives 3.
		if (levelScore >= level.star3Score) {
			starCount = 3;
		}
		else if (levelScore >= level.star2Score) {
			starCount = 2;
		}
		
		// Play win sound
		if (prefs.getBoolean("Music", true)) {
			winSound.play();
		}
		
		// The stored star count only rises, so replaying with fewer stars keeps the earlier
		// record.
		if (prefs.getInteger("Star" + this.level.levelNumber, 0) < starCount) {
			prefs.putInteger("Star" + this.level.levelNumber, starCount);
		}
		
		// Captured before the reset to 0 so that reportGameResult below still receives this
		// level's count.
		int failCount = prefs.getInteger("Fail" + level.levelNumber, 0);
		prefs.putInteger("Fail" + level.levelNumber, 0);
		
		prefs.flush();
		
		friendNames = new ArrayList<String>();
		friendScores = new ArrayList<Integer>();
		friendAvatars = new ArrayList<FacebookPhotoLoader>();
		
		for (int i = 1; i <= starCount; ++i) {
			game.warmupMusic();
		}
		
		// Coins grow by starCount on every completion, replays included; a missing Coin key reads
		// as 0.
		prefs.putInteger("Coin", prefs.getInteger("Coin") + starCount);
		prefs.flush();
		

		// A new high score goes to submitScore; otherwise clear() fills the leaderboard right
		// away.
		if (session.enabled) {
			if (newHighScore) {
				// unlockNextLevel is true only on the run that first activated the next level.
				game.submitScore(levelScore, level.levelNumber, unlockNextLevel, this);
			}
			else {
				clear();
			}
		}
		else {
			clear();
		}
		
		// render advances it only after the In fade, and only until it reports finished.
		fireworkEffect = new FrameAnimation(game, atlasFirework, "firework", 0, 0, 0.1f, 3);
		fireworkEffect.setSize(640, 586);

		game.reportGameResult(level.levelNumber, this.level.remainingCount, levelScore, failCount);

		btnList.setPosition(135, 544);
		btnRetry.setPosition(266, 581);
		if (this.level.levelNumber < 120) {
			btnNext.setPosition(386, 544);
		}
		// Share is hidden again here and shown only for a new high score, so this placement
		// overrides the earlier one.
		btnShare.setPosition(-960, -960);
		
		if (newHighScore) {
			btnShare.setPosition(249, 470);
		}
		
		if (starOne != null)
			starOne.setOrigin(215, 173);
		
		if (starTwo != null)
			starTwo.setOrigin(313, 173);
		
		if (starThree != null)
			starThree.setOrigin(415, 173);
		
		int offsetX;
		
		if (this.starCount == 1)
			offsetX = 290;
		else if (this.starCount == 2) 
			offsetX = 253;
		else 
			offsetX = 244;
		
		if (coinStarOne != null)
			coinStarOne.setOrigin(offsetX + 0 + 24, 441 - 26);
		
		if (coinStarTwo != null)
			coinStarTwo.setOrigin(offsetX + 97 + 24, 441 - 26);
		
		if (coinStarThree != null)
			coinStarThree.setOrigin(offsetX + 194 + 24, 441 - 26);
		
		if (scoreStar != null)
			scoreStar.setOrigin(472, 452);
		
		state = ResultState.In;
		
		game.warmupTextures();
	}
	
	
	/**
	 * Called once per frame: advances the timers from Gdx delta time, draws the layers back to
	 * front and performs every state transition, then resets the batch alpha used for the fades to
	 * 1 so later drawing is not faded.
	 */
	public final void render() {
		SpriteBatch batch = game.getBatch();
				
        if (state == ResultState.In) {
			stateTime += Gdx.graphics.getDeltaTime();
			if (stateTime > stateDuration)
			{
				stateTime = 0.0;
				state = ResultState.IncreasePoint;
			}
			else 
			{
				// Linear fade from 0 to 1: 0.25 s into the 1 s fade gives alpha 0.25.
				batch.setAlpha(Easing.easeLinear(stateTime, 0, 1, stateDuration));
			}
		}
        else if (state == ResultState.Out) {
			stateTime += Gdx.graphics.getDeltaTime();
			if (stateTime > stateDuration) {
				// Acts once: pressedButton is cleared below, so later frames that remain in Out
				// only draw at alpha 0.
				if (pressedButton == btnNext) {
					if (level.levelNumber == 120) {
					    game.changeState("StateMenu");
					}
					else {
						// Next stores and flushes the following level as CurrentLevel before
						// reloading the session; on level 120 it returns to the menu instead.
						prefs.putInteger("CurrentLevel", level.levelNumber + 1);
						prefs.flush();
					    session.loadLevel();
					}
					
					game.showInterstitial(1);
				}
				else if (pressedButton == btnRetry) {
					session.loadLevel();
					game.showInterstitial(1);
				}
				else if (pressedButton == btnList) {
					game.changeState("StateLevel");
				}
				
				pressedButton = null;
				batch.setAlpha(0.0f);
			}
			else {
				// Fade out with start 1 and change -1, reaching alpha 0 at stateDuration.
				batch.setAlpha(Easing.easeLinear(stateTime, 1, -1, stateDuration));
			}
		}
        
        batch.draw(blurRegion, -20, -20, 690, 1010);
        
        if (state != ResultState.In) {
        	if (!fireworkEffect.isFinished()) {
        		fireworkEffect.update();
        	}
        }
        
        batch.draw(dialogRegion, 95, 34);
        batch.draw(footerRegion, 0, 671);
        levelFont.draw(batch, level.levelNumber + "", 420, 24);
        
        for (int i = 0; i < friendScores.size(); ++i) {
        	// Cards sit cardWidth (147) pixels apart, shifted by scrollOffset; at offset 0, card 2
        	// starts at x = 28 + 294 = 322.
        	float x = scrollOffset + (28 + i * cardWidth);
        	
        	batch.draw(facePosBgRegion, 40 + x - 5, 738);
        	batch.draw(friendAvatars.get(i).getTexture(), 40 + x, 743);
        	
        	String name = friendNames.get(i);
        	// Names of 12 or more characters keep their first 10 plus an ellipsis, so a
        	// 15-character name shows as 13.
        	if (name.length() >= 12) {
        		name = name.substring(0, 10) + "...";
        	}
        	
        	BitmapFont.TextBounds sz = face2Font.getBounds(name);
        	
        	// Centres each text line within a 141-pixel card: x + (141 - width) / 2.
        	face2Font.draw(batch, name , x + (141 - sz.width) / 2, 810);
        	
        	sz = face3Font.getBounds(friendScores.get(i) + "");
        	
        	face3Font.draw(batch, friendScores.get(i) + "", x + (141 - sz.width) / 2, 834);
        	
        	sz = fposFont.getBounds((i + 1) + "");
        	// Rank numbers are 1-based and right-aligned at x + 38.
        	fposFont.draw(batch, (i + 1) + "", x + 38  - sz.width, 759);
        }
        
        int displayScore;
        if (state == ResultState.IncreasePoint) {
			stateTime += Gdx.graphics.getDeltaTime();
			if (stateTime > stateDuration)
			{
				displayScore = score;
				stateTime = 0.0;
				state = ResultState.DrawStar;
				
				// starCount is at least 1, so the first star is always created; the second and
				// third get increasingly negative start times (-0.4, -0.8).
				if (starCount > 0) {
					starOne = new TextPopup(game, atlasAll.findRegion("one_star"), 215, 176, TextPopup.Motion.ZoomStar, null);
					stars.add(starOne);
				}
				
				if (starCount >= 2) {
					starTwo = new TextPopup(game, atlasAll.findRegion("one_star"), 316, 173, TextPopup.Motion.ZoomStar, null);
					starTwo.setTime(-0.4f);
					stars.add(starTwo);
				}
				
				if (starCount >= 3) {
					starThree = new TextPopup(game, atlasAll.findRegion("one_star"), 419, 176, TextPopup.Motion.ZoomStar, null);
					starThree.setTime(-0.8f);
					stars.add(starThree);
				}
				
				if (newHighScore) {
					scoreStar = new TextPopup(game, highScoreRegion, 489, 452, TextPopup.Motion.ZoomStar, new GameCallbacks.Callback() {
						
						@Override
						public void run() {
							if (levelScore > bestScore) {
								bestScore = levelScore;
							}
						}
					});
					scoreStar.setTime(-0.3f);
					stars.add(scoreStar);
				}
			}
			else {
				// Counts up linearly: a score of 3000 at 0.5 s of the 1 s step shows 1500.
				displayScore = (int)Math.round(stateTime * score / stateDuration);
			}
		}
        else {
        	// The score reads 0 before counting starts and shows in full from DrawStar onward.
        	if (state == ResultState.In) {
        		displayScore = 0;
        	}
        	else {
        		displayScore = score;
        	}
        }
        
        batch.draw(txtScoreRegion, 170, 290 + 10);
        batch.draw(txtHighScoreRegion, 172, 331 + 10);
        
        score6Font.draw(batch, displayScore + "", 340, 290 + 0);
        score2Font.draw(batch, bestScore + "", 340, 331 + 0);
        
        batch.draw(txtRewardRegion, 172, 371 + 10);
        
        if (!session.enabled) {
        	btnFacebook.draw();
        }
        
        if (state == ResultState.DrawStar) {
			stateTime += Gdx.graphics.getDeltaTime();
			
			// DrawStar lasts 1.2 s. The rating prompt appears only past level 5, only if never
			// accepted, and only at least 2 days (172,800,000 ms, which fits in int) after
			// date_firstlaunch; a missing key reads as 0, which passes the time check.
			if (stateTime >= 1.2f) {
				stateTime = 0.0;
				
				if (level.levelNumber > 5 && !prefs.getBoolean("dontshowagain") && 
					System.currentTimeMillis() >= prefs.getLong("date_firstlaunch") + 1000 * 60 * 60 * 24 * 2)
				{
					state = ResultState.Rate;
					ratePopup = new RateDialogScreen(game, new GameCallbacks.Lifecycle() {
						
						@Override
						public void onYes() {
							state = ResultState.ShowScores;
							ratePopup = null;
							
							// This callback marks the prompt done for good and opens the
							// rating page.
							prefs.putBoolean("dontshowagain", true);
							prefs.flush();
							
							game.rateGame();
						}
						
						@Override
						public void onNo() {
							// Declining restarts the two-day wait from now without setting
							// dontshowagain.
							prefs.putLong("date_firstlaunch", System.currentTimeMillis());
							prefs.flush();
		                     
							state = ResultState.ShowScores;
							ratePopup = null;
						}
					});
				}
				else {
					state = ResultState.ShowScores;
				}
			}
		}
        
        if (state == ResultState.ShowScores) {
			// The null check spawns the coin popups only once, on the first ShowScores frame, even
			// though the state stays ShowScores afterwards.
			if (coinStarOne == null) {
				if (starCount > 0) {
					int offsetX;
					
					// Coin x positions: one coin at 314; two at 277 and 357; three at 237, 317 and
					// 397 (80 apart, plus 24).
					if (this.starCount == 1)
						offsetX = 290;
					else if (this.starCount == 2) 
						offsetX = 253;
					else 
						offsetX = 213;
					
					coinStarOne = new TextPopup(game, 
							coinRegion, 
							offsetX + 0 + 24, 441, 
							TextPopup.Motion.ZoomStar, 
							null);
					stars.add(coinStarOne);
					
					if (starCount >= 2) {
						coinStarTwo = new TextPopup(game, 
								coinRegion, 
								offsetX + 80 + 24, 441, 
								TextPopup.Motion.ZoomStar, 
								null);
						coinStarTwo.setTime(-0.4f);
						stars.add(coinStarTwo);
					}
					
					if (starCount >= 3) {
						coinStarThree = new TextPopup(game, 
								coinRegion, 
								offsetX + 160 + 24, 441, 
								TextPopup.Motion.ZoomStar, 
								null);
						coinStarThree.setTime(-0.8f);
						stars.add(coinStarThree);
					}
				}
			}
		}
        
        btnNext.draw();
        btnRetry.draw();
        btnList.draw();
        btnShare.draw();
		
		for (int i = 0; i < stars.size(); ++i) {
			if (stars.get(i).isFinished()) {
				stars.remove(i);
				// Steps back after a removal so the element that shifted into slot i is not
				// skipped.
				--i;
			}
			else {
				stars.get(i).update();
			}
		}
		
		if (scrolling) {
			scrollTime += Gdx.graphics.getDeltaTime();
			// The snap-back scroll lasts 0.3 s on its own timer, apart from the state animations.
			if (scrollTime > 0.3) {
				scrolling = false;
				scrollOffset = scrollOffsetStart + scrollDelta;
			}
			else {
				// Example: start -50, delta 50, at 0.15 s easeOutQuad gives -50 + 0.75 * 50 =
				// -12.5.
				scrollOffset = Easing.easeOutQuad(scrollTime, scrollOffsetStart, scrollDelta, 0.3);
			}
		}
		
		// Waits for the pressed button to go idle. Facebook starts a login and keeps the current
		// state, while any other button starts the Out fade; the state != Out check stops that
		// fade from restarting.
		if (pressedButton != null && pressedButton.isIdle() && state != ResultState.Out) {
			if (pressedButton == btnFacebook) {
				session.enabled = true;
				game.logIn(this);
				pressedButton = null;
			}
			else {
				stateTime = 0.0;
				state = ResultState.Out;
			}
		}
		
		// Updated last so the prompt draws over the rest of the dialog.
		if (state == ResultState.Rate && ratePopup != null)
			ratePopup.update();
        
        batch.setAlpha(1.0f);
	}
	
	private RateDialogScreen ratePopup;
	private boolean dragging = false;
	/**
	 * Horizontal shift of the friend strip: 0 shows the first card, and negative values move the
	 * strip left.
	 */
	private float scrollOffset;
	/**
	 * The offset at the start of a drag or snap; scrollDelta is the snap's total change from it.
	 */
	private float scrollOffsetStart;
	private float scrollDelta;
	private int touchStartX;
	private boolean scrolling;
	private double scrollTime;
	
	public final void touchDown(final int x, final int y) {
		// While the rating prompt is up, every touch goes to it and no button is hit-tested.
		if (state == ResultState.Rate)
			ratePopup.onTouch(x, y);
		else if (pressedButton == null) {
			if (btnNext.hitTest(x, y)) {
				pressedButton = btnNext;
			}
			else if (btnRetry.hitTest(x, y)) {
				pressedButton = btnRetry;
			}
			else if (btnList.hitTest(x, y)) {
				pressedButton = btnList;
			}
			else if (btnShare.hitTest(x, y)) {
				// Share acts at once instead of through pressedButton, so it plays its own click,
				// which the check below would not do.
				game.shareScore(levelScore, level.levelNumber, starCount);
				if (effectsOn)
					clickSound.play();
			}
			else if (!session.enabled && btnFacebook.hitTest(x, y)) {
				pressedButton = btnFacebook;
			}
			else if (session.enabled && x >= 0 && x <= 640 && y >= 700 && y <= 945) {
				dragging = true;
				touchStartX = x;
				scrollOffsetStart = scrollOffset;
			}
			
			if (pressedButton != null && effectsOn) {
				clickSound.play();
			}
		}
	}
	
	public final void touchDragged(final int x) {
		if (dragging && session.enabled) {
			// The strip follows the finger: dragging 100 px left from offset 0 gives -100.
			scrollOffset = scrollOffsetStart + x - touchStartX;
		}
	}
	
	public final void touchUp() {
		if (dragging && session.enabled) {
			dragging = false;
			// Pulled right past the first card, so it snaps back to offset 0.
			if (scrollOffset > 0) {
				scrollOffsetStart = scrollOffset;
				scrollDelta = -scrollOffset;
				scrollTime = 0.0;
				
				scrolling = true;
			}
			else if (scrollOffset + friendScores.size() * cardWidth < 441) {
				scrollOffsetStart = scrollOffset;
				scrollDelta = -(Math.max(friendScores.size() - 3, 0) * cardWidth) - scrollOffsetStart;
				scrollTime = 0.0;
				
				scrolling = true;
			}
		}
	}
	
	@Override
	public final void onSelect(ArrayList<Integer> list) {
		ArrayList<Integer> unlockList = new ArrayList<Integer>();
		
		int unlockCount = 1;
		for (int i = 1; i <= 120; i++) 
		{
			// A positive remote score overwrites the local one unless the level is active here
			// with a strictly higher local score, in which case the level is queued for
			// resubmission; either way unlockCount tracks the highest such level.
			if (list.size() >= i && list.get(i - 1) > 0) {
				if (prefs.getBoolean("Active" + i, false) &&
							prefs.getInteger("Score" + i, 0) > list.get(i - 1)) {
					unlockList.add(i);
				}
				else {
					prefs.putInteger("Score" + i, list.get(i - 1));
				}
				unlockCount = i;
			}
			else 
			{
				// Levels without a positive remote score are queued if active here, so their local
				// score is submitted.
				if (prefs.getBoolean("Active" + i, false)) {
					unlockList.add(i);
				}
			}
		}
		
		// Every level up to the highest one with a remote score becomes active, gaps included:
		// remote scores for levels 1 and 3 activate level 2 too.
		for (int i = 1; i <= unlockCount; ++i) {
			prefs.putBoolean("Active" + i, true);
		}
		
		prefs.flush();
		
		
		for (int i = 0; i < unlockList.size(); ++i) 
		{
			// Resubmissions pass unlock false and a null callback.
			game.submitScore(prefs.getInteger("Score" + unlockList.get(i), 0), unlockList.get(i), false, null);
			prefs.getInteger("Star" + unlockList.get(i), 0);
		}
		
		clear();
	}
	
	private int playerIndex;
	
	@Override
	public final void load(List<String> players, List<Integer> scores) {
		friendScores.clear();
		friendNames.clear();
		friendAvatars.clear();
		
		String userName = prefs.getString("UserName");
		
		// The user's own id and full name go first so position j matches in both arrays; the -1
		// limit keeps empty fields so later positions don't shift.
		String[] listFriend = (userName + "," + prefs.getString("ListFriend")).split(",", -1);
		String[] listFullName = (prefs.getString("FullName") + "##" + prefs.getString("ListFullName")).split("##", -1);
		
		for (int i = 0; i < players.size(); ++i) {
			if (players.get(i).equals(userName)) {
				// Records the user's row; if the user is absent, playerIndex keeps its earlier
				// value.
				playerIndex = i;
			}
			
			for (int j = 0; j < listFriend.length; ++j) {
				if (listFriend[j].equals(players.get(i))) {
					friendNames.add(listFullName[j]);
					break;
				}
			}
			// A player missing from the stored friend list is shown under its id, so the names
			// stay in line with the scores and avatars.
			if (friendNames.size() <= i) {
				friendNames.add(players.get(i));
			}
			
			// One avatar per player, so avatars, names and players share indices.
			friendAvatars.add(new FacebookPhotoLoader(players.get(i), fbUserRegion));
		}
		
		// The caller's list becomes friendScores by reference; its size drives the loop in render
		// and the snap limit in touchUp.
		friendScores = scores;
	}

	@Override
	public final void save(List<String> players, List<Integer> scores) {

	}
	
	@Override
	public final void clear() {
		if (session.enabled) {
			playerIndex = -1;
			game.fetchLeaderboard(level.levelNumber, this);
			
			touchStartX = 0;
			scrollOffset = 0;
		}
		else {
			friendNames.add("Guest");
			friendScores.add(prefs.getInteger("Score" + level.levelNumber, 0));
			
			playerIndex = 0;
			friendAvatars.add(new FacebookPhotoLoader("", fbUserRegion));
		}
	}

	private FrameAnimation fireworkEffect;
	/**
	 * Card spacing of the friend strip; the 441 in touchUp equals three of these.
	 */
	private final int cardWidth = 147;

	@Override
	public final void onClose() {
		// Refreshes session.enabled from the login state before fetching scores, passing this as
		// the callback.
		session.enabled = game.isLoggedIn();
		game.fetchScores(this);
	}
}

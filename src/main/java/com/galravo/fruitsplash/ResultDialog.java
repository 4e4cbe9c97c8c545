/*
 * Shows the failed-level dialog: a blurred backdrop, the level number, a score that counts up, and
 * retry, close and list buttons. Building it counts a failure for the level in preferences,
 * reports the level and remaining count to the game, plays the game-over sound and picks a banner.
 * Each frame, update runs the states from fade-in to count-up to idle. A touch picks a button, and
 * once that button's press animation ends the dialog fades out and then acts on the choice.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Preferences;

public final class ResultDialog {
	private DialogState state;
	/**
	 * Seconds in the current state, reset to 0 on each change; stateDuration gives the same one
	 * second to the fade-in, the count-up and the fade-out.
	 */
	private double stateTime;
	private double stateDuration;
		
	private TextureAtlas atlas;
	private TextureRegion blurSprite;
	private TextureRegion dialogSprite;
	private TextureRegion scoreSprite;
		
	private BitmapFont scoreFont;
	private BitmapFont levelFont;
	
	private int score;
	private com.badlogic.gdx.audio.Sound gameOverSound;
	private com.badlogic.gdx.audio.Sound clickSound;
	private ScoreBadge retryButton;
	private ScoreBadge closeButton;
	private ScoreBadge listButton;
	/**
	 * Button picked by the last hit in onTouch; update leaves the dialog once it is idle and acts
	 * on it after the fade-out.
	 */
	private ScoreBadge pressedButton;
	
	private boolean effectsOn;
	private Preferences prefs;
	private LevelData level;
	private GameScreen session;
	private TextPopup outOfMoveText;
	private FruitSplashGame game;
	
	public ResultDialog(FruitSplashGame game, int score, LevelData level, GameScreen session) {
		this.stateTime = 0;
		this.stateDuration = 1;
		
		this.game = game;
		this.score = score;
		this.level = level;
		this.session = session;
		
		AssetManager assets = this.game.getAssets();
		this.atlas = assets.get("all.pak", TextureAtlas.class);
		this.blurSprite = this.atlas.findRegion("blur");
		this.dialogSprite = this.atlas.findRegion("win_dialog");
		this.scoreSprite = this.atlas.findRegion("txt_score");
		this.scoreFont = assets.get("fonts/score6.fnt", BitmapFont.class);
		this.levelFont = assets.get("fonts/dialog_level.fnt", BitmapFont.class);
		this.gameOverSound = assets.get("sounds/game_over.ogg", com.badlogic.gdx.audio.Sound.class);
		this.clickSound = assets.get("sounds/click.ogg", com.badlogic.gdx.audio.Sound.class);
				
		TextureAtlas.AtlasRegion atlasRegion = this.atlas.findRegion("btn_retry2");
		this.retryButton = new ScoreBadge(this.game, 0, 0);
		this.retryButton.setRegion(atlasRegion);
		
		atlasRegion = this.atlas.findRegion("btn_close");
		this.closeButton = new ScoreBadge(this.game, 0, 0);
		this.closeButton.setRegion(atlasRegion);
		
		atlasRegion = this.atlas.findRegion("btn_list");
		this.listButton = new ScoreBadge(this.game, 0, 0);
		this.listButton.setRegion(atlasRegion);
				
		this.pressedButton = null;
		this.prefs = this.session.settings;
		effectsOn = this.prefs.getBoolean("Effect", true);
		
		// Record stats
		int fails = this.prefs.getInteger("Fail" + this.level.levelNumber, 0);
		this.prefs.putInteger("Fail" + this.level.levelNumber, fails + 1);
		this.prefs.flush();
		this.game.sendEvent(this.level.levelNumber, this.level.remainingCount);
		
		// The game-over sound follows the Music setting, while clicks in onTouch follow the Effect
		// setting.
		boolean musicOn = this.prefs.getBoolean("Music", true);
		if (musicOn) { this.gameOverSound.play(); }
		// A Score-goal level with a positive time limit gets the out-of-time banner; every other
		// level gets the out-of-moves banner.
		if (this.level.goal == LevelData.GoalType.Score && this.level.timeLimit > 0) {
			this.outOfMoveText = new TextPopup(this.game, this.atlas.findRegion("txt_outoftime"), 320, 414, TextPopup.Motion.ZoomInOut, null);
		} else {
			this.outOfMoveText = new TextPopup(this.game, this.atlas.findRegion("txt_outofmove"), 320, 415, TextPopup.Motion.ZoomInOut, null);
		}
		this.listButton.setPosition(135, 544);
		this.retryButton.setPosition(266, 581);
		this.closeButton.setPosition(386, 544);
		
		this.state = DialogState.In;
	}

	/**
	 * Advances the In and Out fades before any drawing, so the alpha they set applies to
	 * everything drawn in this frame, and checks for a finished press only after the buttons are
	 * drawn.
	 */
	public void update() {
		SpriteBatch batch = this.game.getBatch();
		int shownScore = 0;
		
		if (this.state == DialogState.In) {
			this.stateTime += Gdx.graphics.getDeltaTime();
			if (this.stateTime > this.stateDuration) {
				this.stateTime = 0;
				this.state = DialogState.IncreasePoint;
			} else {
				float alpha = Easing.easeLinear(this.stateTime, 0, 1, this.stateDuration);
				batch.setAlpha(alpha);
			}
		} else if (this.state == DialogState.Out) {
			this.stateTime += Gdx.graphics.getDeltaTime();
			if (this.stateTime > this.stateDuration) {
				// Acts only after the fade-out; clearing pressedButton stops the action from
				// firing again on later frames while the state stays Out.
				if (this.pressedButton == this.retryButton) {
					this.session.loadLevel();
					this.game.showInterstitial(1);
				} else if (this.pressedButton == this.closeButton) {
					this.game.changeState("StateMenu");
				} else if (this.pressedButton == this.listButton) {
					this.game.changeState("StateLevel");
				}
				this.pressedButton = null;
			} else {
				float alpha = Easing.easeLinear(this.stateTime, 1, -1, this.stateDuration);
				batch.setAlpha(alpha);
			}
		}
		
		batch.draw(blurSprite, -20, -20, 690, 1010);
		batch.draw(this.dialogSprite, 95, 34);
		this.levelFont.draw(batch, "" + this.level.levelNumber, 420, 24);
		
		// Counts the score up in proportion to time: with a score of 1500 at 0.4 of the one-second
		// state, 600 is shown.
		if (this.state == DialogState.IncreasePoint) {
			this.stateTime += Gdx.graphics.getDeltaTime();
			if (this.stateTime > this.stateDuration) {
				this.stateTime = 0;
				this.state = DialogState.Active;
				shownScore = this.score;
			} else {
				double ratio = this.stateTime * this.score / this.stateDuration;
				shownScore = (int)Math.round(ratio);
			}
		} else if (this.state == DialogState.In) {
			shownScore = 0;
		} else {
			shownScore = this.score;
		}
		
		this.outOfMoveText.update();
		batch.draw(this.scoreSprite, 170, 330);
		this.scoreFont.draw(batch, "" + shownScore, 340, 320);
		
		this.retryButton.draw();
		this.closeButton.draw();
		this.listButton.draw();
		
		// leave once the pressed button has finished its press animation
		if (this.pressedButton != null && this.pressedButton.isIdle() && this.state != DialogState.Out) {
			this.stateTime = 0;
			this.state = DialogState.Out;
		}
	}

	/**
	 * Checks retry, close and list in that order and takes the first hit; hitTest also starts that
	 * button's press animation, so only the chosen button squeezes. A miss keeps any earlier
	 * choice, and a press is taken in any state.
	 */
	public void onTouch(int x, int y) {
		if (this.retryButton.hitTest(x, y)) {
			this.pressedButton = this.retryButton;
		} else if (this.closeButton.hitTest(x, y)) {
			this.pressedButton = this.closeButton;
		} else if (this.listButton.hitTest(x, y)) {
			this.pressedButton = this.listButton;
		}
		
		if (this.pressedButton != null && effectsOn) {
			this.clickSound.play();
		}
	}
	
	/**
	 * In fades in, IncreasePoint counts the score up, Active waits for a press, and Out fades out
	 * and then acts.
	 */
	public enum DialogState {
		In,
		Out,
		Active,
		IncreasePoint
	}
}

package com.galravo.fruitsplash;

import com.badlogic.gdx.a.e;
import com.badlogic.gdx.e_2;
import com.badlogic.gdx.graphics.g2d.b_2;
import com.badlogic.gdx.graphics.g2d.j;
import com.badlogic.gdx.graphics.g2d.l;
import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.k;

/**
 * Out-of-moves result dialog. Goes In (fade in), then IncreasePoint (score counts up), then
 * Active, then Out (fade out) after a button press.
 */
public final class ResultDialog {
	private DialogState state;
	private double stateTime;
	private double stateDuration;
		
	private l atlas;
	private m blurSprite;
	private m dialogSprite;
	private m scoreSprite;
		
	private b_2 scoreFont;
	private b_2 levelFont;
	
	private int score;
	private com.badlogic.gdx.b.b_2 gameOverSound;
	private com.badlogic.gdx.b.b_2 clickSound;
	private ScoreBadge retryButton;
	private ScoreBadge closeButton;
	private ScoreBadge listButton;
	private ScoreBadge pressedButton;
	
	private boolean effectsOn;
	private k prefs;
	private LevelData level;
	private GameScreen profile;
	private TextPopup outOfMoveText;
	private FruitSplashGame game;
	
	public ResultDialog(FruitSplashGame game, int score, LevelData level, GameScreen profile) {
		this.stateTime = 0;
		this.stateDuration = 1;
		
		this.game = game;
		this.score = score;
		this.level = level;
		this.profile = profile;
		
		e assets = this.game.getAssets();
		this.atlas = assets.a("all.pak", l.class);
		this.blurSprite = this.atlas.a("blur");
		this.dialogSprite = this.atlas.a("win_dialog");
		this.scoreSprite = this.atlas.a("txt_score");
		this.scoreFont = assets.a("fonts/score6.fnt", b_2.class);
		this.levelFont = assets.a("fonts/dialog_level.fnt", b_2.class);
		this.gameOverSound = assets.a("sounds/game_over.ogg", com.badlogic.gdx.b.b_2.class);
		this.clickSound = assets.a("sounds/click.ogg", com.badlogic.gdx.b.b_2.class);
				
		l.a_2 atlasRegion = this.atlas.a("btn_retry2");
		this.retryButton = new ScoreBadge(this.game, 0, 0);
		this.retryButton.setRegion(atlasRegion);
		
		atlasRegion = this.atlas.a("btn_close");
		this.closeButton = new ScoreBadge(this.game, 0, 0);
		this.closeButton.setRegion(atlasRegion);
		
		atlasRegion = this.atlas.a("btn_list");
		this.listButton = new ScoreBadge(this.game, 0, 0);
		this.listButton.setRegion(atlasRegion);
				
		this.pressedButton = null;
		this.prefs = this.profile.settings;
		// Effect sounds follow the "Effect" preference; the game-over sound instead checks
		// "Music".
		effectsOn = this.prefs.b("Effect", true);
		
		// Record stats
		int fails = this.prefs.b("Fail" + this.level.levelNumber, 0);
		this.prefs.a("Fail" + this.level.levelNumber, fails + 1);
		this.prefs.a();
		this.game.sendEvent(this.level.levelNumber, this.level.spawnCounter);
		
		boolean musicOn = this.prefs.b("Music", true);
		if (musicOn) { this.gameOverSound.a(); }
		// Timed score levels show "out of time"; all other levels show "out of moves".
		if (this.level.goal == LevelData.GoalType.Score && this.level.timeLimit > 0) {
			this.outOfMoveText = new TextPopup(this.game, this.atlas.a("txt_outoftime"), 320, 414, TextPopup.Motion.ZoomInOut, null);
		} else {
			this.outOfMoveText = new TextPopup(this.game, this.atlas.a("txt_outofmove"), 320, 415, TextPopup.Motion.ZoomInOut, null);
		}
		this.listButton.setPosition(135, 544);
		this.retryButton.setPosition(266, 581);
		this.closeButton.setPosition(386, 544);
		
		this.state = DialogState.In;
	}

	public void update() {
		j batch = this.game.getBatch();
		int shownScore = 0;
		
		if (this.state == DialogState.In) {
			this.stateTime += e_2.b.c();
			if (this.stateTime > this.stateDuration) {
				this.stateTime = 0;
				this.state = DialogState.IncreasePoint;
			} else {
				float alpha = Easing.easeLinear(this.stateTime, 0, 1, this.stateDuration);
				batch.a(alpha);
			}
		} else if (this.state == DialogState.Out) {
			this.stateTime += e_2.b.c();
			// Out has no exit state, so the chosen action runs once and pressedButton is then
			// cleared.
			if (this.stateTime > this.stateDuration) {
				if (this.pressedButton == this.retryButton) {
					this.profile.loadLevel();
					this.game.playSound(1);
				} else if (this.pressedButton == this.closeButton) {
					this.game.changeState("StateMenu");
				} else if (this.pressedButton == this.listButton) {
					this.game.changeState("StateLevel");
				}
				this.pressedButton = null;
			} else {
				float alpha = Easing.easeLinear(this.stateTime, 1, -1, this.stateDuration);
				batch.a(alpha);
			}
		}
		
		// Drawn 20 pixels past every edge so the blur covers the whole screen.
		batch.a(blurSprite, -20, -20, 690, 1010);
		batch.a(this.dialogSprite, 95, 34);
		this.levelFont.a(batch, "" + this.level.levelNumber, 420, 24);
		
		if (this.state == DialogState.IncreasePoint) {
			this.stateTime += e_2.b.c();
			if (this.stateTime > this.stateDuration) {
				this.stateTime = 0;
				this.state = DialogState.Active;
				shownScore = this.score;
			} else {
				// The score counts up linearly; for a score of 1000 it shows 500 halfway through.
				double ratio = this.stateTime * this.score / this.stateDuration;
				shownScore = (int)Math.round(ratio);
			}
		} else if (this.state == DialogState.In) {
			shownScore = 0;
		} else {
			shownScore = this.score;
		}
		
		this.outOfMoveText.update();
		batch.a(this.scoreSprite, 170, 330);
		this.scoreFont.a(batch, "" + shownScore, 340, 320);
		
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
	 * Only the first button hit is pressed, tested in the order retry, close, list.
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
			this.clickSound.a();
		}
	}
	
	public enum DialogState {
		In,
		Out,
		Active,
		IncreasePoint
	}
}

/*
 * Runs one level of a fruit-linking game. The player drags a path through touching fruits of one
 * type, and the screen then scores, clears and refills a board of 76-pixel cells until the goal is
 * met or the moves or time run out. update() is a timer-driven state machine over GameState, with
 * one stateTimer shared by every phase. It runs from loading and the intro through Wait and
 * SelectedCell, the staged clear, gravity and FallingCell checks, and then magic-mode auto moves
 * or a result screen. Touch handlers build selectedPath through extendPath, whose specials,
 * highlights and brew projections clearCell and lateUpdate read.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public final class GameScreen extends BaseState
{
    /**
     * Top-left pixel of cell (0,0); every cell is drawn at boardOrigin plus its index times 76. It
     * is static and mutable: loadLevel parks x at -640, InitialGame eases it in and pins it at 16,
     * and the static screenToCell reads it too. With x 16 and y 120, cell (2,3) sits at (168,348).
     */
    public static final Vector2 boardOrigin = new Vector2(640.0f,120.0f);
    // Vertical wobble applied to monsters, cycled by frameIndex
    private static final int[] wobbleOffsets=new int[]{ 0, 2, 0, -2 };

    /**
     * Cell size in pixels on both axes; screenToCell divides by the literal 76, so these values
     * and that literal must stay equal for touches to land on the cells that are drawn.
     */
    public final int cellWidth=76;
    public final int cellHeight=76;
    /**
     * Copied from game.isLoggedIn() each time assets finish loading.
     */
    public boolean enabled=false;
    /**
     * Moves still available: loadLevel copies moveLimit, touchUp spends one per committed path,
     * and AutoMove spends one per point it fires. In timed mode, completing the mission rewrites
     * it from the seconds left, at one move per 3 s.
     */
    public int movesLeft;
    /**
     * The Settings preferences, reopened by every loadLevel and read for Music, Effect, Coin and
     * CurrentLevel; onDestroy drops the reference.
     */
    public Preferences settings;
    /**
     * A single LevelData reused across levels: loadLevel overwrites its fields and resets its
     * counters instead of making a new object, and the board, the overlays and the goal checks all
     * read this same instance.
     */
    public LevelData level=new LevelData();

    /**
     * Fonts are fetched from the asset manager in onAssetsLoaded. timerFont shows both the clock
     * and the move count and is tinted blue while either runs low; instructionFont is scaled by
     * hintAlpha for tutorial text; comboFont carries the banner popups.
     */
    private BitmapFont tapFont;
    private BitmapFont instructionFont;
    private BitmapFont scoreFont;
    private BitmapFont brewFont;
    private BitmapFont timerFont;
    private BitmapFont goalFont;
    private BitmapFont comboFont;

    /**
     * Music and sounds are fetched in onAssetsLoaded and played only through setMusic and
     * playEffect, which honour musicOn and effectsOn. lowerTimeSound is looped rather than played
     * once, so pausing, losing, finishing and loading a level each stop it.
     */
    private Music backgroundMusic;
    private Sound matchSound;
    private Sound disappearSound;
    private Sound selectSound;
    private Sound lowerTimeSound;
    private Sound fallSound;
    private Sound explosionSound;
    private Sound thunderSound;
    private Sound specialSound;
    private Sound completeSound;
    private Sound coinSound;
    private Sound screamingSound;
    private Sound screamingDieSound;
    private Sound letGoSound;
    private Sound yeahSound;
    private Sound breakSound;

    /**
     * Counts up to disappearDuration and then stops; while it is below, drawScoreBar draws the bar
     * enlarged by an eased amount of up to 4 px on each side.
     */
    private double blinkTimer;
    /**
     * Seconds AutoMove waits before firing a round of points; loadLevel and every AutoMove round
     * set it to 0.2.
     */
    private double autoMoveDelay;
    /**
     * Phase of the low-moves or low-time pulse, wrapping at pulsePeriod; lateUpdate turns it into
     * the blue tint of the move or clock counter.
     */
    private double pulseTimer;
    /**
     * Star pop timers, where -1 means the star is not yet earned. drawScoreBar sets one to 0 the
     * first time displayScore reaches that star's score, update counts it up to starDuration, and
     * while it is below 1 the star is drawn enlarged.
     */
    private double star1Timer;
    private double star2Timer;
    private double star3Timer;
    /**
     * score is the true total that clearCell adds to; displayScore is the shown value, which
     * update moves toward score a little each frame so the counter rolls up.
     */
    private int score;
    private int displayScore;
    /**
     * True when the level has a time limit; then the clock counts down in Wait and SelectedCell,
     * and reaching zero ends the game in place of running out of moves.
     */
    private boolean timedMode;
    private boolean musicOn;
    private double timeLeft;
    /**
     * idleTimer wraps every animPeriod and idleCycle every cyclePeriod; idleCycle drives the
     * pulsing of the hinted cells.
     */
    private double idleTimer;
    private double idleCycle;
    private double animPeriod=1.2f;
    private double cyclePeriod=1.0;
    private double starDuration=1.0;
    /**
     * Restarts at 0 when a goal item is counted, but only once it has already passed starDuration,
     * and then counts up to starDuration; starting at 999 leaves it idle until the first goal
     * item.
     */
    private double cooldown=999.0;
    /**
     * Counts from about 0 up to 1 and wraps, whatever the state.
     */
    private double pulse=0.0;
    /**
     * Length of one shake step; a shaking tile keeps stepping until its shakeCount exceeds 4.
     */
    private double shakeDuration=0.3f;
    /**
     * frameTimer steps frameIndex through wobbleOffsets once every frameDuration, which gives
     * monsters their idle bob.
     */
    private double frameTimer=0.0;
    private int frameIndex=0;
    private double frameDuration=0.3f;
    /**
     * Length of the SplashTime wave shown before the magic-mode auto moves begin.
     */
    private double splashDuration=1.5;
    private double pulsePeriod=1.5;
    /**
     * Coin total, read from the Coin preference at load, at start and on resume, and shown in the
     * header.
     */
    private int coins=0;
    /**
     * Shared timer for whichever GameState is current, reset on each transition. Some transitions
     * set it negative to lengthen the next wait. Others set it to a phase's full duration so that
     * phase acts on its first frame, as touchUp does with disappearDuration.
     */
    private double stateTimer=0.0;
    /**
     * disappearDuration also serves as the wait of DisappearingEffect, DisappearingFall and
     * BeforeGameOver, and as the blink length of the score bar.
     */
    private double disappearDuration=0.3;
    private double fallDuration=0.15;
    private double refreshDuration=0.7f;
    /**
     * Idle seconds in Wait. At hintDelay a hint match is computed and shown; 3.6 s later the
     * counter resets and the cycle repeats. Any press on the board sets it back to 0.
     */
    private double hintIdle=0.0;
    /**
     * Length of the board's slide-in after startGame, and of the tile drop drawn in FinishGame.
     */
    private double initialDuration=1.0;
    private double hintDelay=5.0;
    /**
     * One timer shared by the flight leg and the landing leg of the super fruit points; landGems
     * resets it when it switches legs.
     */
    private double flyTimer=0.0;
    private double travelDuration=0.3f;
    private double landDuration=0.2f;

    /**
     * Set once the mission is complete. The remaining moves are then played automatically, and the
     * combo praise, the low-moves pulse and the moves-left popup are suppressed.
     */
    private boolean magicMode;
    /**
     * Makes the Magic Time popup and SplashTime happen only on the first magic-mode turn; later
     * turns go straight to AutoMove.
     */
    private boolean magicTimeShown;
    /**
     * Index of the next selectedPath cell that DisappearingGems1 clears; clearCell compares it
     * with the last index to give the final gem its special bonus.
     */
    private int disappearIndex;
    /**
     * gemsFlying covers the first leg of the super fruit points, outward from the cleared gem;
     * gemsLanded covers the second leg onto a random free cell. landGems switches from the first
     * leg to the second.
     */
    private boolean gemsFlying;
    private boolean gemsLanded;
    /**
     * Witch cast state: witchActive is set while the projectile flies from witchSource to
     * witchTarget, timed by witchTimer, and witchCount counts casts against the level's
     * maxWitchCasts.
     */
    private boolean witchActive;
    private GridPoint witchTarget;
    private GridPoint witchSource;
    private double witchTimer;
    private int witchCount;
    /**
     * Boom marker drawn over the last path cell while the current path highlights any cells.
     */
    private FrameAnimation boomEffect;
    /**
     * Projectile of a witch cast, parked off-screen until a cast positions it.
     */
    private FrameAnimation point2Effect;
    /**
     * Which special kinds the current selectedPath holds. extendPath recomputes them on each path
     * change, and DisappearingGems1 fires them at the last cell and then clears them.
     */
    private boolean hasThunderH;
    private boolean hasThunderV;
    private boolean hasBoom;
    /**
     * Animation frames for the links between path cells; connectIndex steps once every
     * connectPeriod while a path is being drawn.
     */
    private Array<Sprite> connectSprites;
    private int connectIndex=0;
    private double connectTimer=0.0;
    private double connectPeriod=0.07f;
    /**
     * Path gems cleared so far in this move; every three of them double the points each later gem
     * gives.
     */
    private int comboCount=0;
    /**
     * Points earned since the last move settled, cascades included; FallingCell turns it into
     * praise text and then resets it.
     */
    private int comboScore=0;
    private final int maxCells=10;
    /**
     * Reused scratch vector; each input handler, and update every frame, overwrites it and
     * unprojects it to world coordinates before use.
     */
    private Vector3 touchPoint=new Vector3();

    /**
     * Current phase of the state machine in update; it stays Loading until assets finish.
     */
    private GameState state=GameState.Loading;
    /**
     * State saved by openPause and restored by resume.
     */
    private GameState stateBeforePause;
    /**
     * Cells to highlight as a hint. In a tutorial it holds the current step's cells, and
     * extendPath accepts only those. Outside a tutorial it holds the match found after hintDelay,
     * or null when none exists.
     */
    private MatchGroup hintCells;
    /**
     * Cells the path's specials would hit, rebuilt by extendPath; they are drawn tinted and are
     * also redrawn above the tutorial blur.
     */
    private MatchGroup highlightCells=new MatchGroup();
    /**
     * The player's path in drag order. Its first cell is free, and each later cell touches the one
     * before it on a side or corner and has the same type.
     */
    private MatchGroup selectedPath=new MatchGroup();
    /**
     * Points flying from every sixth path gem toward the cells that will become super fruits.
     */
    private List<FrameAnimation> pointEffects=new ArrayList<FrameAnimation>();
    /**
     * Markers over path indices 6, 12, 18 and so on while dragging; touchUp clears them.
     */
    private List<FrameAnimation> specialEffects=new ArrayList<FrameAnimation>();
    /**
     * Running board animations; lateUpdate updates each one and drops those that have finished.
     * While any FruitSpreader or Shockwave is in here, the cascade states hold.
     */
    private List<GameCallbacks.Animatable> effects=new ArrayList<GameCallbacks.Animatable>();
    /**
     * Special activations for the move, each pairing a cell with a kind: 2 for a row sweep, 3 for
     * a column sweep, 4 for a boom. extendPath builds it for a path and AutoMovePoint1 for magic
     * mode; clearCell looks a super fruit up here to choose what it fires.
     */
    private List<CellCount> chainLinks=new ArrayList<CellCount>();

    /**
     * Pause button, hit-tested in touchDown and drawn in the header.
     */
    private ScoreBadge pauseButton=new ScoreBadge(game,6,27);
    private Board board=new Board(this);
    /**
     * Score numbers and banners; lateUpdate draws them and update removes the finished ones.
     */
    private ArrayList<TextPopup> floatingTexts=new ArrayList<TextPopup>();
    private boolean effectsOn=true;
    /**
     * Set when the low-time loop starts, so the loop starts only once; cleared when the clock is
     * at 10 s or more again.
     */
    private boolean lowerTimeWarned=false;

    /**
     * Overlay screens, each created on entry to its state; touches and drawUi reach one only while
     * its state is current.
     */
    private PauseScreen pauseScreen;
    private ResultDialog gameOverScreen;
    private StoryScreenView storyScreen;
    public ResultScreen finishScreen;

    /**
     * The icon atlas holds tile and overlay art, the all atlas HUD art and animations, the sprite
     * atlas the thunder and boom sweeps, and the break atlas break animations named after tile
     * types.
     */
    private TextureAtlas iconAtlas;
    private TextureAtlas allAtlas;
    private TextureAtlas spriteAtlas;
    private TextureAtlas breakAtlas;

    /**
     * Regions fetched in onPrepare and onAssetsLoaded; progressBar and starBgActiveImage have
     * their width changed while drawing to show a partial fill.
     */
    private TextureRegion playBackground;
    private TextureRegion instructionBackground;
    private TextureRegion progressBar;
    private TextureRegion starGreyImage;
    private TextureRegion headerImage;
    private TextureRegion moveImage;
    private TextureRegion timeTextImage;
    private TextureRegion coinImage;
    private TextureRegion starImage;
    private TextureRegion starBgImage;
    private TextureRegion starBgActiveImage;
    private TextureRegion starWinImage;
    private TextureRegion footerImage;
    private TextureRegion blurImage;

    /**
     * Regions and fonts keyed by name. Tile drawing builds keys from a tile's typeName plus a
     * suffix, so a key missing from these maps yields null, which the main board pass skips.
     */
    Hashtable<String,TextureRegion> textureCache=new Hashtable<String,TextureRegion>();
    Hashtable<String,ParticleEffect> effectCache=new Hashtable<String,ParticleEffect>();
    Hashtable<String,BitmapFont> fontCache=new Hashtable<String,BitmapFont>();

    /**
     * Template for the witch hit particle; each hit plays a new copy of it.
     */
    private ParticleEffect fadeEffect;
    /**
     * particles holds witch hit effects drawn over the board; bgParticles advance only while
     * particles is empty and are drawn with the finish screen.
     */
    private ArrayList<ParticleEffect> particles=new ArrayList<ParticleEffect>();
    private ArrayList<ParticleEffect> bgParticles=new ArrayList<ParticleEffect>();

    /**
     * Only sets up the pause button; assets are taken later, in onPrepare and onAssetsLoaded.
     */
    public GameScreen(FruitSplashGame game)
    {
        super(game);
        pauseButton.setMargin(5);
    }

    /**
     * Takes the assets needed before loading completes; AssetManager.get throws for an asset that
     * is not loaded, so these must already be loaded. The caches are emptied so that
     * onAssetsLoaded refills them from the current atlases.
     */
    @Override
    public final void onPrepare()
    {
        AssetManager assets = game.getAssets();
        playBackground = loadSprite(assets,"background/play_bg.jpg");
        // Cut to 512 by 768 and flipped vertically, matching the y-down layout this screen draws
        // in, with the header at y 0 and the footer at y 771.
        playBackground.setRegion(0,0,512,768);
        playBackground.flip(false,true);
        overlay = playBackground;
        instructionBackground = loadSprite(assets,"background/instruction_bg.png");
        instructionBackground.setRegion(0,0,512,187);
        instructionBackground.flip(false,true);
        iconAtlas = assets.get("icon.pak",TextureAtlas.class);
        allAtlas = assets.get("all.pak",TextureAtlas.class);
        spriteAtlas = assets.get("sprite.pak",TextureAtlas.class);
        breakAtlas = assets.get("break.pak",TextureAtlas.class);
        // createSprites returns each region named connect as its own sprite, one per animation
        // frame in index order.
        connectSprites = allAtlas.createSprites("connect");
        textureCache.clear();
        effectCache.clear();
        fontCache.clear();
    }

    /**
     * Drops references so the screen holds no assets; nothing is disposed here, since the asset
     * manager owns them.
     */
    @Override
    public final void onDestroy()
    {
        settings = null;
        tapFont = null;
        matchSound = null;
        disappearSound = null;
        selectSound = null;
        lowerTimeSound = null;
        backgroundMusic = null;
        blurImage = null;
        pauseButton.setRegion(null);
        pauseScreen = null;
        gameOverScreen = null;
        storyScreen = null;
        finishScreen = null;
    }

    /**
     * Draws the score bar and its three stars. Bar fill and star positions are proportional to
     * star3Score, which a full 422 px bar stands for, so star1Score and star2Score must lie below
     * it for those stars to sit on the bar. Each star pops once, when displayScore first reaches
     * its score.
     */
    private void drawScoreBar(SpriteBatch batch)
    {
        // Maps the displayed score onto the 422 px bar, where a full bar means star3Score points.
        // With star3Score 8440, each pixel is 20 points, so a displayScore of 4220 fills 211 px.
        int fillWidth = (int)(displayScore / (level.star3Score / 422.0));

        // A score above star3Score would give a fill wider than the bar, so the fill is capped.
        if(fillWidth > 422)
            fillWidth = 422;

        progressBar.setRegionWidth(fillWidth);

        // During the blink the bar grows by the same rounded eased amount on every side, up to 4
        // px, keeping its centre.
        if(blinkTimer < disappearDuration)
        {
            float blinkAmount = Math.round(Easing.easeOutInQuad(blinkTimer, 0.0f, 4.0f, disappearDuration));
            float blinkAmountY = Math.round(Easing.easeOutInQuad(blinkTimer, 0.0f, 4.0f, disappearDuration));
            batch.draw(progressBar,114.0f - blinkAmount,781.0f - blinkAmountY,(int)(fillWidth + blinkAmount * 2.0f),10.0f + blinkAmountY * 2.0f);
        }
        else
        {
            batch.draw(progressBar,114.0f,781.0f);
        }

        // Places the first star along the 422 px bar, which starts at x 114; the -50 centres the
        // 55 px star on that point. With star1Score 2000 and star3Score 8000 the star sits at 105 +
        // 114 - 50 = 169.
        int star1X = (int)(level.star1Score * 422.0 / level.star3Score) + 114 - 50;

        // The first frame past the threshold moves the timer from -1 to 0, which starts the pop,
        // and update then advances it. During the pop the star grows by up to 10 px on each side,
        // and its height keeps the 54:55 ratio, so a growth of 10 adds about 9.8 px above and
        // below.
        if(displayScore >= level.star1Score)
        {
            if(star1Timer < 0.0)
            {
                star1Timer = 0.0;
            }

            if(star1Timer >= 0.0 && star1Timer < 1.0)
            {
                float growth = Math.round(Easing.easeOutInQuad(star1Timer, 0.0f, 10.0f, starDuration));
                float starHeight = 54.0f * growth / 55.0f;
                batch.draw(starImage,star1X - growth,758.0f - starHeight,55.0f + growth * 2.0f,54.0f + 2.0f * starHeight);
            }
            else
            {
                batch.draw(starImage,star1X,758.0f,55.0f,54.0f);
            }
        }
        else
        {
            batch.draw(starGreyImage,star1X,758.0f,55.0f,54.0f);
        }

        // The second star is offset by -40, unlike the first star's -50; the third star has a
        // fixed x of 506, which is 114 + 422 - 30.
        int star2X = (int)(level.star2Score * 422.0 / level.star3Score) + 114 - 40;

        if(displayScore >= level.star2Score)
        {
            if(star2Timer < 0.0)
            {
                star2Timer = 0.0;
            }

            if(star2Timer >= 0.0 && star2Timer < 1.0)
            {
                float growth = Math.round(Easing.easeOutInQuad(star2Timer, 0.0f, 10.0f, starDuration));
                float starHeight = 54.0f * growth / 55.0f;
                batch.draw(starImage,star2X - growth,758.0f - starHeight,55.0f + growth * 2.0f,54.0f + 2.0f * starHeight);
            }
            else
            {
                batch.draw(starImage,star2X,758.0f,55.0f,54.0f);
            }
        }
        else
        {
            batch.draw(starGreyImage,star2X,758.0f,55.0f,54.0f);
        }

        if(displayScore >= level.star3Score)
        {
            if(star3Timer < 0.0)
            {
                star3Timer = 0.0;
            }

            if(star3Timer >= 0.0 && star3Timer < 1.0)
            {
                float growth = Math.round(Easing.easeOutInQuad(star3Timer, 0.0f, 10.0f, starDuration));
                float starHeight = 54.0f * growth / 55.0f;
                batch.draw(starImage,506.0f - growth,758.0f - starHeight,55.0f + growth * 2.0f,54.0f + 2.0f * starHeight);
            }
            else
            {
                batch.draw(starImage,506.0f,758.0f,55.0f,54.0f);
            }
        }
        else
        {
            batch.draw(starGreyImage,506.0f,758.0f,55.0f,54.0f);
        }
    }

    /**
     * Reports whether a thunder sweep or a boom is still among the effects; DisappearingGems2,
     * AutoMovePoint2 and BeforeFinish wait until this is false.
     */
    private boolean anyPendingEffects()
    {
        boolean pending = false;
        for(int i = 0;i < effects.size();i++)
        {
            if(effects.get(i) instanceof FruitSpreader || effects.get(i) instanceof Shockwave)
            {
                pending = true;
                break;
            }
        }
        return pending;
    }

    /**
     * Clears one cell and scores it. forced is true for hits from specials and auto moves, false for
     * a gem in the player's path. Cells outside the board and plain empty cells are skipped, but a
     * forced hit still wears down a cell cover.
     */
    public final void clearCell(GridPoint point,boolean forced)
    {
        if(board.tileAt(point.x,point.y) == null)
        {
            return;
        }

        // An empty cell scores nothing: a path hit stops here, and a forced hit only wears down
        // its cover.
        if(board.tileAt(point.x,point.y).isEmpty())
        {
            if(!forced)
            {
                return;
            }

            reduceCellType(point.x,point.y);
            return;
        }

        int pts;

        // A forced hit scores 300 for a super fruit and 50 otherwise; the super fruit's chainLinks
        // entry decides what it fires: 2 a row sweep, 3 a column sweep, 4 a boom.
        if(forced)
        {
            if(board.tileAt(point.x,point.y).level > 1)
            {
                CellCount link = findChainLink(point,chainLinks);
                if(link.count == 2)
                    spawnHorizontalThunder(point);
                else if(link.count == 3)
                    spawnVerticalThunder(point);
                else if(link.count == 4)
                    spawnBoom(point);
                pts = 300;
            }
            else
            {
                pts = 50;
            }
        }
        else
        {
            // Path gems double in value every three, because comboCount / 3 is integer division:
            // gems 1 to 3 of a move give 50, gems 4 to 6 give 100, and gems 7 to 9 give 200.
            pts = (int)Math.pow(2.0,comboCount / 3) * 50;
            comboCount++;

            // When the path holds specials, its last gem scores a flat amount set by how many
            // kinds it holds, in place of the combo value: one kind 300, two kinds 600, all three
            // 900.
            if((hasThunderH || hasThunderV || hasBoom) && disappearIndex == selectedPath.size() - 1)
            {
                if(hasThunderH && hasThunderV && hasBoom)
                    pts = 900;
                else if((hasThunderH && hasThunderV) || (hasBoom && hasThunderV) || (hasThunderH && hasBoom))
                    pts = 600;
                else
                    pts = 300;
            }
        }

        // An unlocked cell also wears down its cover; a locked one keeps it.
        if(board.tileAt(point.x,point.y).lockState == 0)
        {
            reduceCellType(point.x,point.y);
        }

        // A path clear also damages each of its four side neighbours that is an obstacle. Each
        // neighbour is hit only once per cascade, because matched stays set until board.resetFlags
        // runs in DisappearingEffect. An iced neighbour loses an ice level and unlocks once the
        // ice is gone and it has no chain; any other obstacle loses a lock level and becomes empty
        // at 0.
        if(!forced)
        {
            int ccol = point.x;
            int crow = point.y;
            for(int col=ccol - 1;col <= ccol + 1;col++)
            {
                for(int row=crow - 1;row <= crow + 1;row++)
                {
                    // The bounds here are the literal indices 0 to 7.
                    if(col < 0 || col > 7 || row < 0 || row > 7)
                        continue;
                    // A Manhattan distance of exactly 1 keeps the four side neighbours and drops
                    // the corners and the cell itself.
                    if(Math.abs(col - ccol) + Math.abs(row - crow) != 1)
                        continue;
                    if(!board.isObstacle(col,row) || board.tileAt(col,row).matched)
                        continue;
                    board.tileAt(col,row).matched = true;
                    if(board.tileAt(col,row).iceLevel > 0)
                    {
                        SpriteSwarm sp = new SpriteSwarm(game,iconAtlas,"s_icon_ice" + board.tileAt(col,row).iceLevel,(int)(boardOrigin.x + col * cellWidth),(int)(boardOrigin.y + row * cellHeight),true);
                        effects.add(sp);
                        board.tileAt(col,row).iceLevel--;
                        playEffect(SoundEvent.Break);
                        if(board.tileAt(col,row).iceLevel == 0 && board.tileAt(col,row).lockKind == 0)
                        {
                            board.tileAt(col,row).lockState = 0;
                        }
                    }
                    else
                    {
                        SpriteSwarm sp = new SpriteSwarm(game,iconAtlas,"s_" + board.tileAt(col,row).typeName() + board.tileAt(col,row).lockState,(int)(boardOrigin.x + col * cellWidth),(int)(boardOrigin.y + row * cellHeight),true);
                        effects.add(sp);
                        if(board.tileAt(col,row).lockState > 0)
                        {
                            board.tileAt(col,row).lockState--;
                        }
                        if(board.tileAt(col,row).lockState <= 0)
                        {
                            board.tileAt(col,row).setType(Tile.TileType.sqEmpty);
                        }
                    }
                }
            }
        }

        boolean consumed = false;
        if(forced)
        {
            // A monster loses one hit point per forced hit. At 0 it is removed with a death
            // animation and counts toward a Kill goal; otherwise it starts shaking.
            if(board.isMonster(point.x,point.y))
            {
                int cellRow = point.x;
                int cellCol = point.y;
                Tile monsterTile = board.tileAt(cellRow,cellCol);
                monsterTile.monsterHp--;

                if(monsterTile.monsterHp <= 0)
                {
                    game.warmupCache();
                    playEffect(SoundEvent.Die);
                    SpriteSwarm die = new SpriteSwarm(game,iconAtlas,"s_" + monsterTile.typeName(),(int)(boardOrigin.x + cellRow * cellWidth + 38.0f),(int)(boardOrigin.y + cellCol * cellHeight + 38.0f),false);
                    effects.add(die);
                    board.clearTile(cellRow,cellCol);
                    if(level.goal == LevelData.GoalType.Kill)
                    {
                        level.monstersKilled++;
                        if(cooldown > starDuration)
                        {
                            cooldown = 0.0;
                        }
                    }
                }
                else
                {
                    monsterTile.shaking = true;
                    playEffect(SoundEvent.Screaming);
                }
            }
            else if(board.tileAt(point.x,point.y).lockState <= 0)
            {
                if(board.tileAt(point.x,point.y).level > 1)
                {
                    String breakName = board.tileAt(point.x,point.y).typeName();
                    board.clearTile(point.x,point.y);
                    FrameAnimation br = new FrameAnimation(game,breakAtlas,breakName,(int)(boardOrigin.x + point.x * cellWidth - 52.0f),(int)(boardOrigin.y + point.y * cellHeight - 52.0f),0.024f,1);
                    br.setSize(180,180);
                    effects.add(br);
                    consumed = true;
                }
                else if(Board.isMatchable(board.tileAt(point.x,point.y).getType()))
                {
                    String breakName = board.tileAt(point.x,point.y).typeName();
                    board.clearTile(point.x,point.y);
                    FrameAnimation br = new FrameAnimation(game,breakAtlas,breakName,(int)(boardOrigin.x + point.x * cellWidth - 52.0f),(int)(boardOrigin.y + point.y * cellHeight - 52.0f),0.024f,1);
                    br.setSize(180,180);
                    effects.add(br);
                    consumed = true;
                }
            }
            else if(board.tileAt(point.x,point.y).iceLevel > 0)
            {
                SpriteSwarm sp = new SpriteSwarm(game,iconAtlas,"s_icon_ice" + board.tileAt(point.x,point.y).iceLevel,(int)(boardOrigin.x + point.x * cellWidth),(int)(boardOrigin.y + point.y * cellHeight),true);
                effects.add(sp);
                board.tileAt(point.x,point.y).iceLevel--;
                playEffect(SoundEvent.Break);
                if(board.tileAt(point.x,point.y).iceLevel == 0 && board.tileAt(point.x,point.y).lockKind == 0)
                {
                    board.tileAt(point.x,point.y).lockState = 0;
                }
                consumed = true;
            }
            else if(board.hasTimer(point.x,point.y))
            {
                String cname = "s_chain" + board.tileAt(point.x,point.y).lockKind;
                SpriteSwarm sp = new SpriteSwarm(game,iconAtlas,cname,(int)(boardOrigin.x + point.x * cellWidth),(int)(boardOrigin.y + point.y * cellHeight),true);
                effects.add(sp);
                board.tileAt(point.x,point.y).lockKind--;

                if(board.tileAt(point.x,point.y).lockKind == 0)
                {
                    board.tileAt(point.x,point.y).lockState = 0;
                    if(level.goal == LevelData.GoalType.Block)
                    {
                        level.cagesOpened++;
                    }
                    if(cooldown > starDuration)
                    {
                        cooldown = 0.0;
                    }
                    playEffect(SoundEvent.Yeah);
                    board.tileAt(point.x,point.y).stepDelay = 0.0;
                    game.warmupSounds();
                    consumed = true;
                }
                else
                {
                    playEffect(SoundEvent.Break);
                    consumed = true;
                }
            }
            else if(!board.isObstacle(point.x,point.y))
            {
                // A locked tile with no ice, timer or obstacle to wear down is left as it is.
            }
            else
            {
                // A locked obstacle with no ice or chain loses a lock level and becomes empty at
                // 0, as a damaged neighbour does above.
                SpriteSwarm sp = new SpriteSwarm(game,iconAtlas,"s_" + board.tileAt(point.x,point.y).typeName() + board.tileAt(point.x,point.y).lockState,(int)(boardOrigin.x + point.x * cellWidth),(int)(boardOrigin.y + point.y * cellHeight),true);
                effects.add(sp);
                if(board.tileAt(point.x,point.y).lockState > 0)
                    board.tileAt(point.x,point.y).lockState--;
                if(board.tileAt(point.x,point.y).lockState <= 0)
                    board.tileAt(point.x,point.y).setType(Tile.TileType.sqEmpty);
                consumed = true;
            }
        }
        else if(board.tileAt(point.x,point.y).isType(Tile.TileType.Hole) || board.tileAt(point.x,point.y).brewCounter > 0)
        {
            consumed = false;
        }
        else
        {
            String breakName = board.tileAt(point.x,point.y).typeName();
            board.clearTile(point.x,point.y);
            FrameAnimation brk = new FrameAnimation(game,breakAtlas,breakName,(int)(boardOrigin.x + point.x * cellWidth - 52.0f),(int)(boardOrigin.y + point.y * cellHeight - 52.0f),0.024f,1);
            brk.setSize(180,180);
            effects.add(brk);
            consumed = true;
        }

        // Only a consumed hit shows a popup, 38 px into the cell so it sits at the cell centre,
        // and adds to both score and comboScore.
        if(consumed)
        {
            floatingTexts.add(new TextPopup(game,fontCache.get("Type"),"" + pts,boardOrigin.x + point.x * cellWidth + 38.0f,boardOrigin.y + point.y * cellHeight + 38.0f));
            score += pts;
            comboScore += pts;
        }
    }

    /**
     * Only asks the game to warm up its fonts.
     */
    public final void triggerHaptic()
    {
        game.warmupFonts();
    }

    /**
     * Wears one level off a cell cover and plays a fragment effect; at level 0 the cover goes and
     * grayCellsCleared rises. A cell without a cover is left alone. It returns false in every
     * case.
     */
    private boolean reduceCellType(int col,int row)
    {
        Tile tile = board.tileAt(col,row);
        if(tile.cover != Tile.Cover.None)
        {
            String cname = "s_celltype" + tile.coverLevel;
            SpriteSwarm sp = new SpriteSwarm(game,iconAtlas,cname,(int)(boardOrigin.x + col * cellWidth),(int)(boardOrigin.y + row * cellHeight),true);
            effects.add(sp);
            tile.coverLevel--;
            if(tile.coverLevel == 0)
            {
                tile.cover = Tile.Cover.None;
                level.grayCellsCleared++;
                if(cooldown > starDuration)
                {
                    cooldown = 0.0;
                }
            }
        }
        return false;
    }

    /**
     * Advances the game by deltaSeconds. It refreshes touchPoint, advances and prunes particles
     * and popups, and runs the clock, then steps the state machine; since several later checks are
     * separate ifs, phases can hand over within one call. It then advances the idle, pulse, star,
     * wobble and shake timers and the witch. While Loading it only polls the asset manager.
     */
    @Override
    public final void update(double deltaSeconds)
    {
        // The pointer position is unprojected every frame, whether or not anything is touched.
        touchPoint.x = Gdx.input.getX();
        touchPoint.y = Gdx.input.getY();
        game.unprojectTouch(touchPoint);

        if(state != GameState.Loading)
        {
            // Particles advance by the graphics frame time rather than by deltaSeconds, and
            // background particles advance only while no foreground particle exists.
            int particleCount = particles.size();
            for(int i=0;i < particleCount;i++)
            {
                particles.get(i).update(Gdx.graphics.getDeltaTime());
            }

            if(particleCount == 0)
            {
                int bgCount = bgParticles.size();
                for(int i=0;i < bgCount;i++)
                {
                    bgParticles.get(i).update(Gdx.graphics.getDeltaTime());
                }
            }

            // The clock runs only while the player can act, so cascades and pauses use no time.
            // Under 10 s the warning loop starts once. At 10 s or more, a running warning stops
            // and the flag clears so the warning can start again.
            if(timedMode && (state == GameState.Wait || state == GameState.SelectedCell))
            {
                timeLeft -= deltaSeconds;
                if(timedMode && timeLeft > 0.0)
                {
                    if(timeLeft < 10.0)
                    {
                        if(!lowerTimeWarned)
                        {
                            playEffect(SoundEvent.LowerTime);
                        }
                    }
                    else if(lowerTimeWarned)
                    {
                        lowerTimeWarned = false;
                        lowerTimeSound.stop();
                    }
                }
                // TimeFinished is handled further down in this same call, so the game-over dialog
                // opens in the very frame the clock reaches 0.
                if(timeLeft <= 0.0 && state != GameState.TimeFinished)
                {
                    state = GameState.TimeFinished;
                }
            }

            // Each removal steps i back and lowers the count, so the item that moves into slot i
            // is still checked; the particle lists below are pruned the same way.
            int textCount = floatingTexts.size();
            for(int i=0;i < textCount;i++)
            {
                if(floatingTexts.get(i).isFinished())
                {
                    floatingTexts.remove(i);
                    i--;
                    textCount--;
                }
            }
            particleCount = particles.size();
            for(int i=0;i < particleCount;i++)
            {
                if(particles.get(i).isComplete())
                {
                    particles.remove(i);
                    i--;
                    particleCount--;
                }
            }
            particleCount = bgParticles.size();
            for(int i=0;i < particleCount;i++)
            {
                if(bgParticles.get(i).isComplete())
                {
                    bgParticles.remove(i);
                    i--;
                    particleCount--;
                }
            }

            // InitialGame eases the board in from its parked x over initialDuration, then pins x
            // at 16 and opens play with a fresh hint timer.
            if(state == GameState.InitialGame)
            {
                stateTimer += deltaSeconds;
                if(stateTimer >= initialDuration)
                {
                    boardOrigin.x = 16.0f;
                    state = GameState.Wait;
                    stateTimer = 0.0;
                    hintIdle = 0.0;
                }
                else
                {
                    boardOrigin.x = Easing.easeOutCubic(stateTimer,initialDuration);
                }
            }

            // Outside tutorials, a hint appears after hintDelay idle seconds and stays for 3.6 s;
            // the counter then resets, and the next cycle looks up a new match.
            if(!level.hasTutorial && state == GameState.Wait)
            {
                if(hintIdle < hintDelay)
                {
                    hintIdle += deltaSeconds;

                    if(hintIdle >= hintDelay)
                    {
                        // With no match, hintCells stays null, so nothing is highlighted.
                        hintCells = board.findMatch();
                        if(hintCells.isEmpty())
                        {
                            System.out.println("hint null");
                            hintCells = null;
                        }
                    }
                }
                else
                {
                    hintIdle += deltaSeconds;

                    if(hintIdle >= hintDelay + 3.6)
                    {
                        hintIdle = 0.0;
                    }
                }
            }

            // touchUp enters this state with stateTimer at disappearDuration, so it acts on its
            // first frame. It moves a tutorial on to its next step, ending it after the last, and
            // launches the super fruit points before any clearing begins.
            if(state == GameState.DisappearingGems)
            {
                stateTimer += deltaSeconds;

                if(stateTimer >= disappearDuration)
                {
                    if(level.hasTutorial)
                    {
                        level.tutorialStep++;
                        if(level.tutorialStep >= level.matchGroups.size())
                        {
                            level.hasTutorial = false;
                        }
                        else
                        {
                            // hintCells becomes a fresh copy of the next step's cells, so only
                            // those cells can be linked.
                            hintCells.clear();
                            MatchGroup stepCells = level.matchGroups.get(level.tutorialStep);
                            hintCells = new MatchGroup();
                            if(stepCells.size() > 0)
                            {
                                hintCells.addAll(stepCells.subList(0,stepCells.size()));
                            }
                        }
                    }

                    GridPoint pathCell;

                    // i steps through 6, 12, 18 and so on: a 13-gem path launches points from
                    // indices 6 and 12, a 7-gem path from index 6, and a 6-gem path none.
                    int i=6;

                    // every sixth gem of the path spawns a flying point that becomes a super fruit
                    while(selectedPath.size() > i)
                    {
                        pathCell = selectedPath.get(i);
                        FrameAnimation point = new FrameAnimation(game,allAtlas,"point",(int)(boardOrigin.x + pathCell.x * cellWidth + 38.0f),(int)(boardOrigin.y + pathCell.y * cellHeight + 38.0f),0.3f);
                        pointEffects.add(point);

                        // The destination is a random offset toward the middle of the board. A
                        // cell centre right of 320 board px moves up to 150 px left, otherwise
                        // right; one below 350 moves up to 200 px up, otherwise down. Here
                        // originCell holds that board-relative pixel, not a cell.
                        int ptx = pathCell.x * cellWidth + 38 > 320 ? MathUtils.random(-150,0) : MathUtils.random(0,150);
                        int pty = pathCell.y * cellHeight + 38 > 350 ? MathUtils.random(-200,0) : MathUtils.random(0,200);
                        point.targetCell = pathCell;
                        point.originCell = new GridPoint(ptx + (pathCell.x * cellWidth + 38),pty + (pathCell.y * cellHeight + 38));

                        // All points share flyTimer, so each new launch restarts the flight timing
                        // of the points launched before it.
                        flyTimer = 0.0;
                        gemsFlying = true;
                        i += 6;
                    }

                    stateTimer = 0.0;
                    disappearIndex = 0;
                    state = GameState.DisappearingGems1;
                }
            }
            else if(state == GameState.DisappearingGems1)
            {
                // DisappearingGems1 clears one path cell every 0.06 s in path order, so a 10-gem
                // path takes about 0.6 s. After the last cell, the path's specials fire at that
                // cell and their flags are cleared.
                stateTimer += deltaSeconds;

                if(stateTimer >= 0.06)
                {
                    GridPoint pathCell = selectedPath.get(disappearIndex);

                    playEffect(SoundEvent.Disappear);

                    // clearCell reads disappearIndex before it is advanced, so it recognises the
                    // last gem by the index size - 1.
                    clearCell(pathCell,false);

                    disappearIndex++;
                    stateTimer = 0.0;

                    if(disappearIndex >= selectedPath.size())
                    {
                        if(hasThunderH)
                        {
                            spawnHorizontalThunder(pathCell);
                        }

                        if(hasThunderV)
                        {
                            spawnVerticalThunder(pathCell);
                        }

                        if(hasBoom)
                        {
                            spawnBoom(pathCell);
                        }

                        hasBoom = false;
                        hasThunderV = false;
                        hasThunderH = false;
                        state = GameState.DisappearingGems2;
                    }
                }
            }
            else if(state == GameState.DisappearingGems2)
            {
                // DisappearingGems2 checks every 0.1 s until no sweep or boom is running. Setting
                // stateTimer to disappearDuration lets the DisappearingEffect block further down
                // act in this same call.
                stateTimer += deltaSeconds;

                if(stateTimer >= 0.1)
                {
                    if(!anyPendingEffects())
                    {
                        stateTimer = disappearDuration;
                        state = GameState.DisappearingEffect;
                    }
                    else
                    {
                        stateTimer = 0.0;
                    }
                }
            }

            // DisappearingFall collects the falling items that reached the bottom row: fall1
            // counts as a key and fall2 as a boat. Each popup starts at the centre of row 7, 532 +
            // 38 px below the board top, since 7 × 76 = 532.
            if(state == GameState.DisappearingFall)
            {
                stateTimer += deltaSeconds;

                if(stateTimer >= disappearDuration)
                {
                    for(int col = 0;col < board.columns;col++)
                    {
                        if(board.tileAt(col,board.rows - 1).isFalling())
                        {
                            if(board.tileAt(col,board.rows - 1).isType(Tile.TileType.fall1))
                            {
                                level.keysCollected++;
                            }
                            else if(board.tileAt(col,7).isType(Tile.TileType.fall2))
                            {
                                level.boatsCollected++;
                            }

                            floatingTexts.add(new TextPopup(
                                game,
                                textureCache.get(board.tileAt(col,7).typeName()),
                                boardOrigin.x + col * cellWidth + 38.0f,
                                boardOrigin.y + 532.0f + 38.0f,
                                TextPopup.Motion.ZoomFall,
                                null
                            ));

                            board.clearTile(col,7);
                            game.warmupMusic();
                        }
                    }
                    playEffect(SoundEvent.Coin);
                    stateTimer = 0.0;
                    state = GameState.DisappearingEffect;
                }
            }

            // DisappearingEffect resets the per-cascade flags before collapsing and refilling the
            // board, so obstacles can be damaged again in the next cascade.
            if(state == GameState.DisappearingEffect)
            {
                stateTimer += deltaSeconds;

                if(stateTimer >= disappearDuration)
                {
                    board.resetFlags();
                    board.applyGravity();
                    board.moveFallingTiles();
                    board.refillColumns();

                    playEffect(SoundEvent.Fall);

                    state = GameState.FallingCell;
                    stateTimer = 0.0;
                }
            }

            // Once the fall settles, FallingCell picks the next phase. It collapses again while
            // board.isDeadlocked() is true, goes to DisappearingFall when a Fall goal has items on
            // the bottom row, and to RefreshBoard when no match exists. Otherwise it runs the
            // magic-mode, mission, out-of-moves and Wait checks.
            if(state == GameState.FallingCell)
            {
                stateTimer += deltaSeconds;

                if(stateTimer >= fallDuration)
                {
                    state = GameState.Pending;
                    board.resetFlags();

                    if(board.isDeadlocked())
                    {
                        board.applyGravity();
                        board.moveFallingTiles();
                        board.refillColumns();

                        playEffect(SoundEvent.Fall);

                        stateTimer = 0.0;
                        state = GameState.FallingCell;
                    }
                    else
                    {
                        boolean hasFalling = false;

                        if(level.goal == LevelData.GoalType.Fall)
                        {
                            for(int col = 0;col < 8;col++)
                            {
                                if(board.tileAt(col,7).isFalling())
                                {
                                    hasFalling = true;
                                }
                            }
                        }

                        stateTimer = 0.0;

                        if(hasFalling)
                        {
                            stateTimer = disappearDuration;
                            state = GameState.DisappearingFall;
                        }
                        else
                        {
                            if(board.findMatch().isEmpty())
                            {
                                state = GameState.RefreshBoard;
                                floatingTexts.add(new TextPopup(game,comboFont,"Refresh!",320.0f,280.0f,TextPopup.Motion.Perfect));
                            }
                            else
                            {
                                if(!magicMode)
                                {
                                    // Thresholds are checked from the top: a comboScore of 1250
                                    // shows only Perfect, 900 shows Good, and anything under 800
                                    // shows nothing.
                                    if(comboScore >= 1200)
                                    {
                                        floatingTexts.add(new TextPopup(game,comboFont,"Perfect!",320.0f,380.0f,TextPopup.Motion.Perfect));
                                    }
                                    else if(comboScore >= 1000)
                                    {
                                        floatingTexts.add(new TextPopup(game,comboFont,"Awesome!",320.0f,380.0f,TextPopup.Motion.Perfect));
                                    }
                                    else if(comboScore >= 800)
                                    {
                                        floatingTexts.add(new TextPopup(game,comboFont,"Good!",320.0f,380.0f,TextPopup.Motion.Perfect));
                                    }
                                }

                                // The reminder shows when exactly 5 moves remain, except on Score
                                // levels that have a time limit.
                                if((level.goal != LevelData.GoalType.Score || level.timeLimit == 0) && movesLeft == 5 && !magicMode)
                                {
                                    floatingTexts.add(new TextPopup(game,comboFont,"5 moves left",320.0f,280.0f,TextPopup.Motion.Perfect));
                                }

                                selectedPath.clear();
                                highlightCells.clear();
                                comboCount = 0;
                                comboScore = 0;

                                boolean moveDecided = false;

                                // In magic mode, each settled cascade fires the next auto move
                                // until movesLeft runs out, and then moves to BeforeFinish.
                                if(magicMode)
                                {
                                    stateTimer = 0.0;

                                    if(movesLeft > 0)
                                    {
                                        if(!magicTimeShown)
                                        {
                                            floatingTexts.add(new TextPopup(game,comboFont,"Magic Time!",390.0f,280.0f,TextPopup.Motion.Perfect));
                                            magicTimeShown = true;
                                            state = GameState.SplashTime;
                                        }
                                        else
                                        {
                                            state = GameState.AutoMove;
                                        }
                                    }
                                    else
                                    {
                                        stateTimer = 0.0;
                                        state = GameState.BeforeFinish;
                                    }

                                    moveDecided = true;
                                }
                                else
                                {
                                    boolean missionDone = false;

                                    if(level.goal == LevelData.GoalType.CellType)
                                    {
                                        missionDone = board.noIce();
                                    }
                                    else if(level.goal == LevelData.GoalType.Kill)
                                    {
                                        missionDone = board.noMonsters() && level.monster2ToSpawn == 0;
                                    }
                                    else if(level.goal == LevelData.GoalType.Fall)
                                    {
                                        missionDone = board.noFallers() && level.boatsToSpawn == 0 && level.keysToSpawn == 0;
                                    }
                                    else if(level.goal == LevelData.GoalType.Score)
                                    {
                                        // A Score goal is met at star1Score from level 3 on; on
                                        // levels 1 and 2 the moves must also be used up.
                                        if(score >= level.star1Score && (level.levelNumber > 2 || movesLeft == 0))
                                        {
                                            missionDone = true;
                                        }
                                    }
                                    else if(level.goal == LevelData.GoalType.Block)
                                    {
                                        missionDone = board.noTimers();
                                    }
                                    else if(level.goal == LevelData.GoalType.Brew)
                                    {
                                        missionDone = board.noBrewing();
                                    }

                                    if(missionDone)
                                    {
                                        moveDecided = true;
                                        // Remaining seconds become moves at one per 3 s, so 31 s
                                        // left gives round(10.33) = 10 moves.
                                        if(timedMode)
                                        {
                                            movesLeft = (int)Math.round(timeLeft / 3.0);
                                        }

                                        // remainingCount carries the remaining moves into magic
                                        // mode, where each auto move spends one.
                                        level.remainingCount = movesLeft;
                                        magicMode = true;
                                        stateTimer = 0.0;
                                        state = GameState.MissionComplete;
                                    }
                                    else if(movesLeft <= 0 && !timedMode)
                                    {
                                        floatingTexts.add(new TextPopup(game,comboFont,"No more moves!",320.0f,280.0f,TextPopup.Motion.Perfect));
                                        stateTimer = -1.3f;
                                        state = GameState.BeforeGameOver;
                                        moveDecided = true;
                                    }
                                }

                                if(!moveDecided)
                                {
                                    state = GameState.Wait;
                                }
                            }
                        }
                    }
                }
            }
            else if(state == GameState.TimeFinished)
            {
                openGameOver();
            }
            else if(state == GameState.RefreshBoard)
            {
                // RefreshBoard lets the tiles gather for refreshDuration and then shuffles. A
                // failed shuffle ends the level through BeforeFinish, not through game over.
                stateTimer += deltaSeconds;

                if(stateTimer >= refreshDuration)
                {
                    boolean shuffled = board.shuffleBoard();
                    stateTimer = 0.0;

                    if(!shuffled)
                    {
                        state = GameState.BeforeFinish;
                    }
                    else
                    {
                        state = GameState.RefreshBoardOut;
                    }
                }
            }
            else if(state == GameState.RefreshBoardOut)
            {
                // RefreshBoardOut spreads the shuffled tiles back out, then clears the move state
                // and returns to Wait.
                stateTimer += deltaSeconds;

                if(stateTimer >= refreshDuration)
                {
                    stateTimer = 0.0;
                    selectedPath.clear();
                    highlightCells.clear();
                    comboCount = 0;
                    comboScore = 0;
                    state = GameState.Wait;
                }
            }
            else if(state == GameState.AutoMove)
            {
                // AutoMove fires up to three points per round from a fixed spot at (270,-100).
                // Each point is aimed at a random free cell, tagged with variant 5, and spends one
                // move. With 7 moves left, the rounds fire 3, 3 and 1 points.
                stateTimer += deltaSeconds;

                if(stateTimer >= autoMoveDelay)
                {
                    autoMoveDelay = 0.2f;

                    if(movesLeft > 0)
                    {
                        for(int i = 0;i < 3 && movesLeft > 0;i++)
                        {
                            GridPoint pt = board.randomFreePosition();

                            FrameAnimation point = new FrameAnimation(game,allAtlas,"point",270,-100,0.3f);

                            point.variant = 5;
                            point.originCell = pt;

                            effects.add(point);

                            movesLeft--;
                        }

                        stateTimer = 0.0;

                        state = GameState.AutoMovePoint;

                        playEffect(SoundEvent.Special);
                    }
                    else
                    {
                        stateTimer = 0.0;
                        state = GameState.BeforeFinish;
                    }
                }
            }
            else if(state == GameState.SelectedCell)
            {
                connectTimer += deltaSeconds;

                if(connectTimer >= connectPeriod)
                {
                    connectTimer = 0.0;
                    connectIndex++;

                    if(connectIndex == connectSprites.size)
                    {
                        connectIndex = 0;
                    }
                }
            }
            else if(state == GameState.AutoMovePoint)
            {
                // AutoMovePoint flies the tagged points to their cells over 0.5 s. It then makes
                // each target a level 2 or level 3 super fruit at random and removes the point,
                // walking from the end so the indices stay valid.
                stateTimer += deltaSeconds;

                if(stateTimer >= 0.5)
                {
                    for(int i = effects.size() - 1;i >= 0;i--)
                    {
                        if(effects.get(i) instanceof FrameAnimation)
                        {
                            FrameAnimation pt = (FrameAnimation)effects.get(i);

                            if(pt.variant == 5)
                            {
                                board.tileAt(pt.originCell.x,pt.originCell.y).level = MathUtils.randomBoolean() ? 2 : 3;
                                addCellEffect(pt.originCell.x,pt.originCell.y);
                                effects.remove(i);
                            }
                        }
                    }

                    stateTimer = 0.0;

                    state = GameState.AutoMovePoint1;
                }
                else
                {
                    for(int i=0;i < effects.size();i++)
                    {
                        if(effects.get(i) instanceof FrameAnimation)
                        {
                            FrameAnimation pt = (FrameAnimation)effects.get(i);

                            if(pt.variant == 5)
                            {
                                // The start (270,-100) plus a change of target minus start ends
                                // the ease exactly on the cell centre.
                                double p1x = Easing.easeOutQuad(stateTimer,270.0f,boardOrigin.x + pt.originCell.x * cellWidth + 38.0f - 270.0f,0.5);
                                double p1y = Easing.easeOutQuad(stateTimer,-100.0f,boardOrigin.y + pt.originCell.y * cellHeight + 38.0f + 100.0f,0.5);

                                pt.setPosition((int)p1x,(int)p1y);
                            }
                        }
                    }
                }
            }
            else if(state == GameState.AutoMovePoint1)
            {
                // AutoMovePoint1 fires every super fruit on the board, scanning column by column.
                // A fruit that follows a row sweep in the same row becomes a column sweep, and one
                // that follows a column sweep in the same column becomes a row sweep; any other
                // keeps its level as its kind. Level-2 fruits at (1,4) and (5,4), with none
                // scanned between them, become a row sweep and then a column sweep.
                stateTimer += deltaSeconds;

                if(stateTimer >= 0.3f)
                {
                    chainLinks.clear();

                    for(int i=0;i < board.columns;i++)
                    {
                        for(int j = 0;j < board.rows;j++)
                        {
                            if(board.tileAt(i,j).level > 1)
                            {
                                if(chainLinks.size() > 0)
                                {
                                    CellCount lastLink = chainLinks.get(chainLinks.size() - 1);

                                    if(lastLink.count == 2 && lastLink.cell.y == j)
                                    {
                                        chainLinks.add(new CellCount(new GridPoint(i,j),3));
                                    }
                                    else if(lastLink.count == 3 && lastLink.cell.x == i)
                                    {
                                        chainLinks.add(new CellCount(new GridPoint(i,j),2));
                                    }
                                    else
                                    {
                                        chainLinks.add(new CellCount(new GridPoint(i,j),board.tileAt(i,j).level));
                                    }
                                }
                                else
                                {
                                    chainLinks.add(new CellCount(new GridPoint(i,j),board.tileAt(i,j).level));
                                }

                                // clearCell runs right after the entry is added, so it finds this
                                // fruit's kind.
                                clearCell(new GridPoint(i,j),true);
                            }
                        }
                    }

                    stateTimer = 0.0;

                    state = GameState.AutoMovePoint2;
                }
            }
            else if(state == GameState.AutoMovePoint2)
            {
                // AutoMovePoint2 waits for every sweep and boom to finish; because stateTimer
                // starts at 0, DisappearingEffect then waits its full disappearDuration.
                if(!anyPendingEffects())
                {
                    stateTimer = 0.0;
                    state = GameState.DisappearingEffect;
                }
            }
            else if(state == GameState.SplashTime)
            {
                // SplashTime only lets the hop wave play before the auto moves start.
                stateTimer += deltaSeconds;

                if(stateTimer >= splashDuration)
                {
                    stateTimer = 0.0;
                    state = GameState.AutoMove;
                }
            }
            else if(state == GameState.MissionComplete)
            {
                // MissionComplete waits 1 s, announces the win, and fires any super fruits already
                // on the board; stateTimer -1 makes AutoMovePoint1 wait 1.3 s first. The cascade
                // then reaches FallingCell in magic mode, which starts SplashTime.
                stateTimer += deltaSeconds;

                if(stateTimer >= 1.0)
                {
                    floatingTexts.add(new TextPopup(game,comboFont,"Mission Complete!",320.0f,280.0f,TextPopup.Motion.Perfect));
                    playEffect(SoundEvent.Complete);
                    stateTimer = -1.0;
                    state = GameState.AutoMovePoint1;
                }
            }
            else if(state == GameState.BeforeGameOver)
            {
                // BeforeGameOver records how far short the player fell, for the result dialog. A
                // Score goal counts in tens, so 2000 needed with 1460 scored gives 54; the other
                // goals count the items still left.
                stateTimer += deltaSeconds;

                if(stateTimer >= disappearDuration)
                {
                    int remaining;

                    if(level.goal == LevelData.GoalType.Score)
                    {
                        remaining = (level.star1Score - score) / 10;
                        level.remainingCount = remaining;
                    }
                    else if(level.goal == LevelData.GoalType.Block)
                    {
                        remaining = level.cageGoal - level.cagesOpened;
                        level.remainingCount = remaining;
                    }
                    else if(level.goal == LevelData.GoalType.CellType)
                    {
                        remaining = level.grayCellGoal - level.grayCellsCleared;
                        level.remainingCount = remaining;
                    }
                    else if(level.goal == LevelData.GoalType.Fall)
                    {
                        remaining = level.keyGoal - level.keysCollected + level.boatGoal - level.boatsCollected;
                        level.remainingCount = remaining;
                    }
                    else if(level.goal == LevelData.GoalType.Kill)
                    {
                        remaining = level.monsterGoal - level.monstersKilled;
                        level.remainingCount = remaining;
                    }

                    openGameOver();
                }
            }
            else if(state == GameState.BeforeFinish && !anyPendingEffects())
            {
                stateTimer += deltaSeconds;

                if(stateTimer >= 1.0)
                {
                    lowerTimeSound.stop();
                    setMusic(false);
                    finishScreen = new ResultScreen(game,score,level,this);
                    active = false;
                    state = GameState.FinishGame;
                }
            }

            // Tile animations advance only while the player can act.
            if(state == GameState.SelectedCell || state == GameState.Wait)
            {
                board.advanceAnimations(deltaSeconds);
            }

            idleTimer += deltaSeconds;

            if(idleTimer >= animPeriod)
            {
                idleTimer = idleTimer - animPeriod;
            }

            idleCycle += deltaSeconds;

            if(idleCycle >= cyclePeriod)
            {
                idleCycle = idleCycle - cyclePeriod;
            }

            if(blinkTimer < disappearDuration)
            {
                blinkTimer += deltaSeconds;
            }

            // && binds tighter than ||, so outside magic mode the pulse runs either with a time
            // limit and 10 s or less left, or with 5 moves or fewer.
            if(!magicMode && (timeLeft <= 10.0 && level.timeLimit > 0 || movesLeft <= 5))
            {
                pulseTimer += deltaSeconds;

                if(pulseTimer >= pulsePeriod)
                {
                    pulseTimer -= pulsePeriod;
                }
            }

            // First leg: each point eases from its gem's centre to its destination pixel over
            // travelDuration, in board coordinates offset by boardOrigin; landGems then starts the
            // second leg.
            if(gemsFlying)
            {
                if(flyTimer < travelDuration)
                {
                    flyTimer += deltaSeconds;

                    for(int i = 0;i < pointEffects.size();i++)
                    {
                        FrameAnimation pt = pointEffects.get(i);

                        float p1x = Easing.easeOutQuad(flyTimer,pt.targetCell.x * cellWidth + 38,pt.originCell.x - (pt.targetCell.x * cellWidth + 38),travelDuration);
                        float p1y = Easing.easeOutQuad(flyTimer,pt.targetCell.y * cellHeight + 38,pt.originCell.y - (pt.targetCell.y * cellHeight + 38),travelDuration);

                        pt.setPosition((int)(p1x + boardOrigin.x),(int)(p1y + boardOrigin.y));
                    }
                }
                else
                {
                    landGems();
                }
            }

            // Second leg: each point eases from where the first leg ended to the centre of its
            // chosen cell. After landDuration, and outside a clear or fall, each point with a real
            // cell (row 0 or more) makes that cell a level 2 or 3 super fruit, with the scripted
            // tutorial steps forcing level 2. While blocked it waits, flyTimer still growing.
            if(gemsLanded)
            {
                flyTimer += deltaSeconds;

                if(flyTimer >= landDuration)
                {
                    if(state != GameState.FallingCell && state != GameState.DisappearingGems1 && state != GameState.DisappearingGems2)
                    {
                        gemsLanded = false;
                        for(int i = pointEffects.size() - 1;i >= 0;i--)
                        {
                            if(pointEffects.get(i).originCell.y >= 0)
                            {
                                board.tileAt(pointEffects.get(i).originCell.x,pointEffects.get(i).originCell.y).level = MathUtils.random(2,3);

                                if(level.hasTutorial && level.levelNumber == 2 && level.tutorialStep == 1)
                                {
                                    board.tileAt(pointEffects.get(i).originCell.x,pointEffects.get(i).originCell.y).level = 2;
                                }
                                else if(level.hasTutorial && level.levelNumber == 8 && level.tutorialStep == 1)
                                {
                                    board.tileAt(pointEffects.get(i).originCell.x,pointEffects.get(i).originCell.y).level = 2;
                                }
                                addCellEffect(pointEffects.get(i).originCell.x,pointEffects.get(i).originCell.y);
                            }

                            pointEffects.remove(i);
                        }
                    }
                }
                else if(flyTimer <= landDuration)
                {
                    for(int i = 0;i < pointEffects.size();i++)
                    {
                        FrameAnimation pt = pointEffects.get(i);

                        // After landGems, targetCell holds the start pixel and originCell the
                        // cell, so the ease ends on the cell centre at index × 76 + 38.
                        float p1x = Easing.easeOutQuad(flyTimer,pt.targetCell.x,(pt.originCell.x * cellWidth + 38) - pt.targetCell.x,landDuration);
                        float p1y = Easing.easeOutQuad(flyTimer,pt.targetCell.y,(pt.originCell.y * cellHeight + 38) - pt.targetCell.y,landDuration);

                        pt.setPosition((int)(p1x + boardOrigin.x),(int)(p1y + boardOrigin.y));
                    }
                }
            }

            // displayScore closes 10% of the gap each frame, and at least 5. A gap of 1000 steps
            // 100 and a gap of 30 steps 5; with a gap of 3, the step of 5 would overshoot, so
            // displayScore snaps to score and never passes it.
            if(displayScore < score)
            {
                int step = (int)((score - displayScore) * 0.1);

                if(step < 5)
                {
                    step = 5;
                }

                if(displayScore + step <= score)
                {
                    displayScore = step + displayScore;
                }
                else
                {
                    displayScore = score;
                }
            }

            // A star timer runs only after drawScoreBar starts it at 0, and it stops at
            // starDuration.
            if(star1Timer >= 0.0 && star1Timer < starDuration)
            {
                star1Timer += deltaSeconds;
            }

            if(star2Timer >= 0.0 && star2Timer < starDuration)
            {
                star2Timer += deltaSeconds;
            }

            if(star3Timer >= 0.0 && star3Timer < starDuration)
            {
                star3Timer += deltaSeconds;
            }

            if(cooldown < starDuration)
            {
                cooldown += deltaSeconds;
            }

            // pulse wraps to this frame's delta rather than to 0.
            if(pulse < 1.0)
            {
                pulse += deltaSeconds;
            }
            else
            {
                pulse = deltaSeconds;
            }

            // The frame that rolls frameIndex adds no time, so each of the four offsets lasts
            // about 0.3 s plus one frame.
            if(frameTimer < frameDuration)
            {
                frameTimer = frameTimer + deltaSeconds;
            }
            else
            {
                frameTimer = 0.0;
                frameIndex = frameIndex + 1;

                if(frameIndex >= wobbleOffsets.length)
                {
                    frameIndex = 0;
                }
            }

            // A shaking tile advances one step every shakeDuration and stops once shakeCount exceeds 4.
            for(int col = 0;col < 8;col++)
            {
                for(int row = 0;row < 8;row++)
                {
                    if(board.tileAt(col,row).shaking)
                    {
                        board.tileAt(col,row).shakeTimer += deltaSeconds;
                        if(board.tileAt(col,row).shakeTimer > shakeDuration)
                        {
                            board.tileAt(col,row).shakeCount++;
                            if(board.tileAt(col,row).shakeCount > 4)
                            {
                                board.tileAt(col,row).shaking = false;
                            }
                            board.tileAt(col,row).shakeTimer = 0.0;
                        }
                    }
                }
            }

            // The witch stops casting once witchCount passes the level's maxWitchCasts, and never
            // casts during the tutorial or in the listed non-play states.
            if(level.maxWitchCasts > 0 && witchCount <= level.maxWitchCasts
              && state != GameState.Intro
              && state != GameState.PauseGame
              && state != GameState.FinishGame
              && state != GameState.GameOver
              && state != GameState.AutoMove
              && !level.hasTutorial)
            {
                for(int col = 0;col < board.columns;col++)
                {
                    for(int row = 0;row < board.rows;row++)
                    {
                        if(board.isMonster(col,row))
                        {
                            // Each monster counts up to its own castInterval; when it is due and the
                            // board is idle, it has an even chance to cast, and it waits another
                            // full interval either way.
                            if(board.tileAt(col,row).castTimer < board.tileAt(col,row).castInterval)
                            {
                                board.tileAt(col,row).castTimer += deltaSeconds;
                            }
                            else if(state == GameState.Wait && !witchActive)
                            {
                                if(MathUtils.randomBoolean())
                                {
                                    // A due monster that casts aims at board.randomTilePosition();
                                    // with no target it skips the cast, and its timer restarts
                                    // either way.
                                    witchTarget = board.randomTilePosition();

                                    if(witchTarget != null)
                                    {
                                        point2Effect.setPosition((int)boardOrigin.x + col * cellWidth,(int)boardOrigin.y + row * cellHeight);
                                        witchSource = new GridPoint(col,row);
                                        witchActive = true;
                                        witchTimer = 0.0;
                                        witchCount++;
                                    }
                                }

                                board.tileAt(col,row).castTimer = 0.0;
                            }
                        }
                    }
                }
            }

            // The projectile stays on the caster for 0.2 s, then eases to the target over the next
            // 0.6 s, and at 0.8 s applies a random effect to it.
            if(witchActive)
            {
                int power;

                if(witchTimer < 0.8f)
                {
                    witchTimer += deltaSeconds;

                    if(witchTimer > 0.2f)
                    {
                        double p1x = Easing.easeOutQuad(witchTimer - 0.2f,0.0f,(witchTarget.x - witchSource.x) * cellWidth,0.6f) + boardOrigin.x + witchSource.x * cellWidth;
                        double p1y = Easing.easeOutQuad(witchTimer - 0.2f,0.0f,(witchTarget.y - witchSource.y) * cellHeight,0.6f) + boardOrigin.y + witchSource.y * cellHeight;

                        point2Effect.setPosition((int)p1x,(int)p1y);
                    }
                }
                else
                {
                    witchActive = false;

                    playEffect(SoundEvent.WitchEffect);

                    // Later levels roll over a wider range. Up to level 20 the roll is 1 to 4, ice
                    // or locker; up to 50 it adds a single chain on 5; up to 80 it adds double ice
                    // and locker2 on 6 to 9; beyond that, a double chain on 10. At level 30 each
                    // of 1 to 5 has a 1 in 5 chance.
                    if(level.levelNumber <= 20)
                    {
                        power = 4;
                    }
                    else if(level.levelNumber <= 50)
                    {
                        power = 5;
                    }
                    else if(level.levelNumber <= 80)
                    {
                        power = 9;
                    }
                    else
                    {
                        power = 10;
                    }

                    switch(MathUtils.random(1,power))
                    {
                        case 1:
                        case 2:
                            // Ice effects lock the tile and set its ice; chain effects lock it and
                            // set lockKind, which clearCell counts down.
                            board.tileAt(witchTarget.x,witchTarget.y).lockState = 1;
                            board.tileAt(witchTarget.x,witchTarget.y).iceLevel = 1;
                            break;
                        case 3:
                        case 4:
                            board.tileAt(witchTarget.x,witchTarget.y).setType(Tile.TileType.locker);
                            board.tileAt(witchTarget.x,witchTarget.y).item = null;
                            break;
                        case 5:
                            board.tileAt(witchTarget.x,witchTarget.y).lockState = 1;
                            board.tileAt(witchTarget.x,witchTarget.y).lockKind = 1;
                            break;
                        case 6:
                        case 7:
                            board.tileAt(witchTarget.x,witchTarget.y).lockState = 1;
                            board.tileAt(witchTarget.x,witchTarget.y).iceLevel = 2;
                            break;
                        case 8:
                        case 9:
                            board.tileAt(witchTarget.x,witchTarget.y).setType(Tile.TileType.locker2);
                            board.tileAt(witchTarget.x,witchTarget.y).item = null;
                            break;
                        case 10:
                            board.tileAt(witchTarget.x,witchTarget.y).lockState = 1;
                            board.tileAt(witchTarget.x,witchTarget.y).lockKind = 2;
                            break;
                        case 11:
                            board.tileAt(witchTarget.x,witchTarget.y).setType(Tile.TileType.monster1);
                            level.monsterGoal++;
                            board.tileAt(witchTarget.x,witchTarget.y).item = null;
                            break;
                        case 12:
                            board.tileAt(witchTarget.x,witchTarget.y).setType(Tile.TileType.monster2);
                            level.monsterGoal++;
                            board.tileAt(witchTarget.x,witchTarget.y).item = null;
                            break;
                        default:
                            break;
                    }

                    // A fresh copy of the template plays a fade at the target cell's centre.
                    ParticleEffect fade = new ParticleEffect(fadeEffect);
                    fade.setPosition((int)(boardOrigin.x + witchTarget.x * cellWidth + 38.0f),(int)(boardOrigin.y + witchTarget.y * cellHeight + 38.0f));
                    fade.start();

                    particles.add(fade);
                }
            }
        }
        else
        {
            // The asset manager's update() loads in steps and returns true once its queue is done.
            // The story screen made here replaces the one loadLevel has just created.
            if(game.getAssets().update())
            {
                onAssetsLoaded();

                storyScreen = new StoryScreenView(game,this,level);
                active = false;
                state = GameState.Intro;
            }
        }
    }

    /**
     * Collects fonts, tile regions, effects and sounds once loading finishes, then loads the level
     * and takes input. Sounds must be fetched before loadLevel, which starts the music and stops
     * lowerTimeSound.
     */
    @Override
    public final void onAssetsLoaded()
    {
        super.onAssetsLoaded();

        enabled = game.isLoggedIn();

        idleTimer = 0.0;
        idleCycle = 0.0;

        AssetManager assets = game.getAssets();

        tapFont=assets.get("fonts/score1.fnt",BitmapFont.class);
        instructionFont=assets.get("fonts/intruction.fnt",BitmapFont.class);
        scoreFont=assets.get("fonts/score4.fnt",BitmapFont.class);
        brewFont=assets.get("fonts/score8.fnt",BitmapFont.class);
        timerFont=assets.get("fonts/score9.fnt",BitmapFont.class);
        goalFont=assets.get("fonts/score5.fnt",BitmapFont.class);
        comboFont=assets.get("fonts/combo.fnt",BitmapFont.class);

        // Each name is stored with its icon atlas region. Every name must exist in that atlas,
        // because findRegion gives null for a missing name and Hashtable rejects null values.
        for(String name : new String[]{"Type1","Type1_block","Type1_ice","Type1_open","Type2","Type2_block","Type2_ice","Type2_open","Type3","Type3_block","Type3_ice","Type3_open","Type4","Type4_block","Type4_ice","Type4_open","Type5","Type5_block","Type5_ice","Type5_open","Type12","Type22","Type32","Type42","Type52","grass1","grass2","grass3","celltype1","celltype2","chain1","chain2","locker1","locker2","icon_ice1","icon_ice2","monster1","monster2","monster3","fall1","fall2","brew_empty","brew_full","blood1","blood2","blood3","btn_boom","btn_thunderh","btn_thunderv","border_left","border_right","border_bottom","border_top"})
        {
            textureCache.put(name,iconAtlas.findRegion(name));
        }

        // The Type font is the one clearCell uses for its score popups.
        fontCache.put("Type",assets.get("fonts/Type.fnt",BitmapFont.class));

        fadeEffect = new ParticleEffect();
        fadeEffect.load(Gdx.files.internal("effects/fade.p"),allAtlas);

        // These animations start at (-200,-200), off-screen, until a cast or a path moves them.
        point2Effect = new FrameAnimation(game,allAtlas,"point2",-200,-200,0.3f);
        boomEffect = new FrameAnimation(game,allAtlas,"boom",-200,-200,0.2f);

        moveImage=allAtlas.findRegion("move");
        timeTextImage=allAtlas.findRegion("txt_time");
        starImage=allAtlas.findRegion("one_star");
        starGreyImage=allAtlas.findRegion("one_star_grey");
        headerImage=allAtlas.findRegion("header");
        coinImage=allAtlas.findRegion("coin");
        footerImage=allAtlas.findRegion("footer");
        progressBar=allAtlas.findRegion("progress_active");

        pauseButton.setRegion(allAtlas.findRegion("btn_pause"));

        blurImage=allAtlas.findRegion("blur");
        starBgActiveImage=allAtlas.findRegion("star_bg_active");
        starBgImage=allAtlas.findRegion("star_bg");
        starWinImage=allAtlas.findRegion("starwin2_active");

        backgroundMusic=assets.get("sounds/background.ogg",Music.class);
        matchSound=assets.get("sounds/match.ogg",Sound.class);
        disappearSound=assets.get("sounds/dis.ogg",Sound.class);
        selectSound=assets.get("sounds/select.ogg",Sound.class);
        lowerTimeSound=assets.get("sounds/lowerTime.ogg",Sound.class);
        fallSound=assets.get("sounds/fall.ogg",Sound.class);
        explosionSound=assets.get("sounds/explosion.ogg",Sound.class);
        thunderSound=assets.get("sounds/thunder.ogg",Sound.class);
        specialSound=assets.get("sounds/special.ogg",Sound.class);
        completeSound=assets.get("sounds/complete.ogg",Sound.class);
        coinSound=assets.get("sounds/coin.ogg",Sound.class);
        screamingSound=assets.get("sounds/screaming.ogg",Sound.class);
        screamingDieSound=assets.get("sounds/screaming_die.ogg",Sound.class);
        letGoSound=assets.get("sounds/let_go.ogg",Sound.class);
        yeahSound=assets.get("sounds/yeah.ogg",Sound.class);
        breakSound=assets.get("sounds/break.ogg",Sound.class);

        loadLevel();

        // From here on, touch and key events arrive at this screen's handlers.
        Gdx.input.setInputProcessor(this);
    }

    /**
     * Draws the game. Order: the header with moves or clock, coins and goal; the board in three
     * passes (ground, path links, then tiles with overlays); the footer and score bar; the
     * tutorial overlay. Then come particles, popups, effects and flying points, and finally
     * drawUi. The per-state position math mirrors the timers that update sets.
     */
    @Override
    public final void lateUpdate()
    {
        SpriteBatch batch = game.getBatch();

        if(state != GameState.Loading)
        {
            batch.draw(headerImage,0.0f,0.0f);

            // Only Score levels with a time limit show a clock; all others show the move count.
            if(level.goal == LevelData.GoalType.Score && level.timeLimit > 0)
            {
                batch.draw(timeTextImage,288.0f,39.0f);
                if(!magicMode && timeLeft <= 10.0)
                {
                    // The blue channel eases with a start of 0.4 and a change of 0.6 over
                    // pulsePeriod; the font goes back to white after this text, since the same
                    // font draws other text.
                    double blue = Easing.easeOutInQuad(pulseTimer,0.4f,0.6f,pulsePeriod);
                    timerFont.setColor(0.0f,0.0f,(float)blue);
                }
                int seconds = (int)Math.round(timeLeft);
                // Formats m:ss with the seconds padded to two digits: 75 s reads 1:15 and 65 s
                // reads 1:05.
                String timeText = new StringBuilder(String.valueOf(seconds / 60)).append(seconds % 60 < 10 ? ":0" : ":").append(seconds % 60).toString();
                BitmapFont.TextBounds timeBounds = timerFont.getBounds(timeText);
                timerFont.draw(batch,timeText,312.0f - timeBounds.width / 2.0f,55.0f);
                if(!magicMode && timeLeft <= 10.0)
                {
                    timerFont.setColor(1.0f,1.0f,1.0f);
                }
            }
            else
            {
                batch.draw(moveImage,288.0f,39.0f);
                if(!magicMode && movesLeft <= 5)
                {
                    double blue = Easing.easeOutInQuad(pulseTimer,0.4f,0.6f,pulsePeriod);
                    timerFont.setColor(0.0f,0.0f,(float)blue);
                }
                BitmapFont.TextBounds moveBounds = timerFont.getBounds("" + movesLeft);
                timerFont.draw(batch,"" + movesLeft,320.0f - moveBounds.width / 2.0f,55.0f);
                if(!magicMode && movesLeft <= 5)
                {
                    timerFont.setColor(1.0f,1.0f,1.0f);
                }
            }

            BitmapFont.TextBounds coinBounds = goalFont.getBounds("" + coins);
            // Coins are right-aligned at x 224 by subtracting the text width.
            goalFont.draw(batch,"" + coins,224.0f - coinBounds.width,32.0f);

            if(level.goal == LevelData.GoalType.Score)
            {
                batch.draw(starBgImage,440.0f,31.0f);
                // The ring fills 153 px when displayScore reaches star1Score and jumps to 165 once
                // it has; 500 of 2000 gives 38.25, drawn as 38 px.
                double fill = displayScore < level.star1Score ? displayScore * 153.0f / level.star1Score : 165.0;
                starBgActiveImage.setRegionWidth(MathUtils.round((float)fill));
                batch.draw(starBgActiveImage,440.0f,31.0f);
                batch.draw(starWinImage,410.0f,30.0f,48.0f,47.0f);
            }
            else if(level.goal == LevelData.GoalType.Block)
            {
                batch.draw(textureCache.get("Type5_block"),430.0f,33.0f,42.0f,42.0f);
                batch.draw(textureCache.get("chain1"),430.0f,33.0f,42.0f,42.0f);
                goalFont.draw(batch,level.cagesOpened + "/" + level.cageGoal,483.0f,32.0f);
            }
            else if(level.goal == LevelData.GoalType.Brew)
            {
                batch.draw(textureCache.get("Type3"),430.0f,33.0f,42.0f,42.0f);
                batch.draw(textureCache.get("brew_full"),430.0f,33.0f,42.0f,42.0f);
                goalFont.draw(batch,level.brewsFinished + "/" + level.brewGoal,483.0f,32.0f);
            }
            else if(level.goal == LevelData.GoalType.Kill)
            {
                batch.draw(textureCache.get("monster1"),430.0f,33.0f,42.0f,42.0f);
                batch.draw(textureCache.get("blood2"),430.0f,52.0f,18.0f,22.0f);
                goalFont.draw(batch,level.monstersKilled + "/" + level.monsterGoal,483.0f,32.0f);
            }
            else if(level.goal == LevelData.GoalType.CellType)
            {
                batch.draw(textureCache.get("celltype1"),430.0f,33.0f,42.0f,42.0f);
                goalFont.draw(batch,level.grayCellsCleared + "/" + level.grayCellGoal,483.0f,32.0f);
            }
            else if(level.goal == LevelData.GoalType.Fall)
            {
                // With both a boat goal and a key goal, two counters sit side by side; with only
                // one, that counter takes the single slot at x 430.
                if(level.boatGoal > 0 && level.keyGoal > 0)
                {
                    batch.draw(textureCache.get("fall2"),410.0f,33.0f,42.0f,42.0f);
                    goalFont.draw(batch,level.boatsCollected + "/" + level.boatGoal,460.0f,32.0f);
                    batch.draw(textureCache.get("fall1"),525.0f,33.0f,42.0f,42.0f);
                    goalFont.draw(batch,level.keysCollected + "/" + level.keyGoal,575.0f,32.0f);
                }
                else if(level.boatGoal > 0)
                {
                    batch.draw(textureCache.get("fall2"),430.0f,33.0f,42.0f,42.0f);
                    goalFont.draw(batch,level.boatsCollected + "/" + level.boatGoal,483.0f,32.0f);
                }
                else if(level.keyGoal > 0)
                {
                    batch.draw(textureCache.get("fall1"),430.0f,33.0f,42.0f,42.0f);
                    goalFont.draw(batch,level.keysCollected + "/" + level.keyGoal,483.0f,32.0f);
                }
            }

            pauseButton.draw();

            if(state != GameState.GameOver && state != GameState.Intro)
            {
                // The frame hugs the 608 px board, since 8 × 76 = 608, so the right and bottom
                // pieces start at +607.
                batch.draw(textureCache.get("border_left"),boardOrigin.x - 13.0f,boardOrigin.y - 12.0f);
                batch.draw(textureCache.get("border_right"),boardOrigin.x + 607.0f,boardOrigin.y - 12.0f);
                batch.draw(textureCache.get("border_top"),boardOrigin.x - 1.0f,boardOrigin.y - 12.0f);
                batch.draw(textureCache.get("border_bottom"),boardOrigin.x - 1.0f,boardOrigin.y + 607.0f);

                // Ground pass: grass1 where column and row have the same parity and grass2
                // elsewhere, making a checkerboard; holes use grass3. Covers and the highlight
                // tint are drawn on top, before any tile.
                for(int col = 0;col < board.columns;col++)
                {
                    for(int row = 0;row < board.rows;row++)
                    {
                        float cellX = boardOrigin.x + col * cellWidth;
                        float cellY = boardOrigin.y + row * cellHeight;
                        if(board.tileAt(col,row).isType(Tile.TileType.Hole))
                        {
                            batch.draw(textureCache.get("grass3"),cellX,cellY,cellWidth,cellHeight);
                        }
                        else
                        {
                            if(col % 2 == 0 && row % 2 == 0 || col % 2 == 1 && row % 2 == 1)
                            {
                                batch.draw(textureCache.get("grass1"),cellX,cellY);
                            }
                            else
                            {
                                batch.draw(textureCache.get("grass2"),cellX,cellY);
                            }
                            if(board.tileAt(col,row).cover == Tile.Cover.icon_ice)
                            {
                                batch.draw(textureCache.get("celltype" + board.tileAt(col,row).coverLevel),cellX,cellY,cellWidth,cellHeight);
                            }
                            if(state == GameState.SelectedCell && highlightCells.containsPoint(new GridPoint(col,row)))
                            {
                                batch.draw(iconAtlas.findRegion("color2"),cellX,cellY,cellWidth,cellHeight);
                            }
                        }
                    }
                }

                // Links are drawn between the ground and the tiles. Segment i uses frame
                // connectIndex + i - 1, falling back to frame 0 past the last frame rather than
                // wrapping, so later segments may share frame 0.
                if(state == GameState.SelectedCell && selectedPath.size() > 1)
                {
                    int size = selectedPath.size();
                    for(int i = 1;i < size;i++)
                    {
                        GridPoint from = selectedPath.get(i - 1);
                        GridPoint to = selectedPath.get(i);
                        int frame = connectIndex + i - 1;
                        if(frame >= connectSprites.size)
                        {
                            frame = 0;
                        }
                        // The sprites are shared, so origin and size are set every time; a
                        // diagonal leaves a 120 px height that the next straight link has to undo.
                        connectSprites.get(frame).setOrigin(19.0f,0.0f);
                        connectSprites.get(frame).setSize(38.0f,93.0f);
                        // Rotation follows the step direction: down 0, up -180, right -90, left
                        // 90, and ±45 or ±135 for diagonals, which use the longer sprite.
                        if(from.x == to.x)
                        {
                            if(from.y < to.y)
                                connectSprites.get(frame).setRotation(0.0f);
                            else
                                connectSprites.get(frame).setRotation(-180.0f);
                        }
                        else if(from.y == to.y)
                        {
                            if(from.x < to.x)
                                connectSprites.get(frame).setRotation(-90.0f);
                            else
                                connectSprites.get(frame).setRotation(90.0f);
                        }
                        else
                        {
                            if(from.x < to.x)
                            {
                                if(from.y < to.y)
                                    connectSprites.get(frame).setRotation(-45.0f);
                                else
                                    connectSprites.get(frame).setRotation(-135.0f);
                            }
                            else if(from.y < to.y)
                            {
                                connectSprites.get(frame).setRotation(45.0f);
                            }
                            else
                            {
                                connectSprites.get(frame).setRotation(135.0f);
                            }
                            connectSprites.get(frame).setSize(38.0f,120.0f);
                        }
                        Sprite sprite = connectSprites.get(frame);
                        // x sits 0.25 × 76 = 19 px into the cell and the origin is 19 px in, so
                        // the link pivots on the cell's horizontal centre; y is 0.4 × 76, about 30
                        // px down.
                        float spriteX = boardOrigin.x + (from.x + 0.25f) * cellWidth;
                        float originY = boardOrigin.y;
                        sprite.setPosition(spriteX,(from.y + 0.4f) * cellHeight + originY);
                        connectSprites.get(frame).draw(batch);
                    }
                }

                // Tile pass: the base region comes from the tile's lock, in this order: a locker
                // by its lock level, then ice, then a timer block, then the plain type.
                for(int col = 0;col < board.columns;col++)
                {
                    for(int row = 0;row < board.rows;row++)
                    {
                        Tile tile = board.getTiles()[col][row];
                        TextureRegion region;
                        if(tile.isType(Tile.TileType.locker))
                        {
                            region = textureCache.get(tile.typeName() + tile.lockState);
                        }
                        else if(tile.iceLevel > 0)
                        {
                            region = textureCache.get(tile.typeName() + "_ice");
                        }
                        else if(tile.lockState > 0 && board.hasTimer(col,row))
                        {
                            region = textureCache.get(tile.typeName() + "_block");
                        }
                        else
                        {
                            region = textureCache.get(tile.typeName());
                        }
                        float cellX = boardOrigin.x + col * cellWidth;
                        float cellY = boardOrigin.y + row * cellHeight;
                        if(!tile.isType(Tile.TileType.Hole))
                        {
                            int growH = 0;
                            if(region != null)
                            {
                                int growW;
                                // Position and size depend on the state. FinishGame drops tiles by
                                // fallDistance rows, and FallingCell eases moving tiles from their
                                // old row and column. Other states add the hint pulse, path lift,
                                // squash, gather, spread or hop.
                                if(state == GameState.FinishGame)
                                {
                                    cellY = Easing.easeInQuad(stateTimer,boardOrigin.y + tile.row * cellHeight,tile.fallDistance * cellHeight,initialDuration);
                                    growW = 0;
                                }
                                else if(state == GameState.FallingCell && tile.moving)
                                {
                                    cellY = Easing.easeOutQuad(stateTimer,boardOrigin.y + tile.row * cellHeight,tile.fallDistance * cellHeight,fallDuration);
                                    cellX = Easing.easeOutQuad(stateTimer,boardOrigin.x + tile.column * cellWidth,tile.columnOffset * cellWidth,fallDuration);
                                    growW = 0;
                                }
                                else if(state != GameState.DisappearingGems)
                                {
                                    if(state == GameState.Wait)
                                    {
                                        // Hinted cells grow outward by up to 6 px on each side
                                        // while keeping their centre.
                                        if(hintIdle >= hintDelay && hintCells != null && hintCells.containsPoint(new GridPoint(col,row)))
                                        {
                                            double shift = Math.round(Easing.easeOutInQuad(idleCycle,0.0f,6.0f,cyclePeriod));
                                            cellX = (float)(cellX - shift);
                                            cellY = (float)(cellY - shift);
                                            growH = (int)(shift * 2.0);
                                            growW = growH;
                                        }
                                        else
                                        {
                                            growW = 0;
                                        }
                                    }
                                    else if(state == GameState.SelectedCell)
                                    {
                                        if(selectedPath.containsPoint(new GridPoint(col,row)))
                                        {
                                            // Path cells show their open art, drawn 5 px higher
                                            // and 4 by 5 px larger.
                                            region = textureCache.get(tile.typeName() + "_open");
                                            cellY -= 5.0f;
                                            cellX -= 2.0f;
                                            growW = 4;
                                            growH = 5;
                                        }
                                        else
                                        {
                                            growW = 0;
                                        }
                                        // While stepDelay is below 0.2 the tile squashes: up to 12
                                        // px wider, staying centred, and 12 px shorter with its
                                        // bottom edge kept. extendPath resets stepDelay when a
                                        // cell joins or leaves the path.
                                        if(tile.stepDelay < 0.2f)
                                        {
                                            double shift = Math.round(Easing.easeInQuad(tile.stepDelay,0.0f,6.0f,0.2f));
                                            cellY = (float)(cellY + 2.0 * shift);
                                            growW += (int)shift * 2;
                                            growH += -(int)(shift * 2.0);
                                            cellX = (float)(cellX - shift);
                                        }
                                    }
                                    else if(state == GameState.RefreshBoard)
                                    {
                                        if(Board.isMatchable(tile.getType()) && tile.lockState == 0)
                                        {
                                            // Gathering moves each free fruit toward the board's
                                            // middle, 3.5 cells from each edge, so column 0
                                            // travels 3.5 × 76 = 266 px to the right.
                                            cellX = Easing.easeOutQuad(stateTimer,boardOrigin.x + col * cellWidth,(float)((3.5 - col) * cellWidth),refreshDuration);
                                            cellY = Easing.easeOutQuad(stateTimer,boardOrigin.y + row * cellHeight,(float)(3.5 - row) * cellHeight,refreshDuration);
                                            growW = 0;
                                        }
                                        else
                                        {
                                            growW = 0;
                                        }
                                    }
                                    else if(state == GameState.RefreshBoardOut)
                                    {
                                        if(Board.isMatchable(tile.getType()) && tile.lockState == 0)
                                        {
                                            // Spreading starts every free fruit at 266 px in, the
                                            // board's middle, and ends it on its own cell.
                                            cellX = Easing.easeOutQuad(stateTimer,(float)(boardOrigin.x + 266.0),(float)((col - 3.5) * cellWidth),refreshDuration);
                                            cellY = Easing.easeOutQuad(stateTimer,(float)(boardOrigin.y + 266.0),(float)(row - 3.5) * cellHeight,refreshDuration);
                                            growW = 0;
                                        }
                                        else
                                        {
                                            growW = 0;
                                        }
                                    }
                                    else if(state == GameState.SplashTime)
                                    {
                                        // Column c starts hopping at c × 0.0875 s and hops for 0.8
                                        // s; column 7 starts at 0.6125 s and ends by 1.4125 s,
                                        // within splashDuration.
                                        if(tile.lockState == 0 && Board.isMatchable(tile.getType()) && stateTimer >= col * 0.0875f
                                                && stateTimer - col * 0.0875f < 0.8f)
                                        {
                                            cellY -= Easing.pingPong(stateTimer - col * 0.0875f,0.8) - 5.0f;
                                            region = textureCache.get(tile.typeName() + "_open");
                                            cellX -= 2.0f;
                                            growW = 4;
                                            growH = 5;
                                        }
                                        else
                                        {
                                            growW = 0;
                                        }
                                    }
                                    else if(tile.selected)
                                    {
                                        cellY -= Easing.pingPong(tile.stepDelay,0.6f) - 5.0f;
                                        region = textureCache.get(tile.typeName() + "_open");
                                        cellX -= 2.0f;
                                        growW = 4;
                                        growH = 5;
                                    }
                                    else
                                    {
                                        growW = 0;
                                    }
                                }
                                else
                                {
                                    growW = 0;
                                }

                                // Shaking replaces the monster bob for that frame.
                                if(tile.shaking)
                                {
                                    double shake = Math.round(Easing.easeOutInQuad(tile.shakeTimer,0.0f,-4.0f,shakeDuration));
                                    cellY = (float)(cellY - shake);
                                    cellX = (float)(cellX - shake);
                                }
                                else if(board.isMonster(col,row))
                                {
                                    cellY = cellY - wobbleOffsets[frameIndex];
                                    growW = 0;
                                }

                                // While dragging, the boom marker follows the last path cell, and
                                // each special marker is drawn on its own cell.
                                if(state == GameState.SelectedCell)
                                {
                                    if(highlightCells.size() > 0 && selectedPath.get(selectedPath.size() - 1).sameAs(new GridPoint(col,row)))
                                    {
                                        boomEffect.setPosition((int)cellX - 23,(int)cellY - 23);
                                        boomEffect.update();
                                    }
                                    for(int i = 0;i < specialEffects.size();i++)
                                    {
                                        if(specialEffects.get(i).targetCell.sameAs(new GridPoint(col,row)))
                                        {
                                            specialEffects.get(i).update();
                                        }
                                    }
                                }

                                // Cells not on the live path show super fruit art, typeName plus
                                // 2, for tiles not marked landed and for any cell in chainLinks
                                // during a drag. An item animation is placed by level with the
                                // same offsets addCellEffect uses.
                                if(state != GameState.SelectedCell || !selectedPath.containsPoint(new GridPoint(col,row)))
                                {
                                    if(tile.level > 1 && !tile.landed)
                                    {
                                        region = textureCache.get(tile.typeName() + "2");
                                    }
                                    if(state == GameState.SelectedCell && findChainLink(new GridPoint(col,row),chainLinks) != null)
                                    {
                                        region = textureCache.get(tile.typeName() + "2");
                                    }
                                    if(tile.item != null)
                                    {
                                        if(tile.level == 2)
                                        {
                                            tile.item.setPosition((int)cellX - 32,(int)cellY + 6);
                                        }
                                        else if(tile.level == 3)
                                        {
                                            tile.item.setPosition((int)cellX + 6,(int)cellY - 32);
                                        }
                                        else if(tile.level == 4)
                                        {
                                            tile.item.setPosition((int)cellX - 26,(int)cellY - 20);
                                        }
                                        tile.item.update();
                                    }
                                }

                                // Falling items are drawn 5 px taller, extending upward.
                                if(tile.isFalling())
                                {
                                    cellY -= 5.0f;
                                    growH += 5;
                                }

                                if(region != null)
                                {
                                    batch.draw(region,cellX,cellY,growW + cellWidth,growH + cellHeight);
                                }

                                // While dragging, a brew tile shows the projected timeLeft that
                                // extendPath set, with a full or an empty overlay; at other times
                                // it shows its current brewCounter.
                                if(tile.brewCounter > 0)
                                {
                                    if(state == GameState.SelectedCell)
                                    {
                                        if(tile.timeLeft > 0)
                                        {
                                            batch.draw(textureCache.get("brew_full"),cellX,cellY,growW + cellWidth,growH + cellHeight);
                                        }
                                        else
                                        {
                                            batch.draw(textureCache.get("brew_empty"),cellX,cellY,growW + cellWidth,growH + cellHeight);
                                        }
                                        BitmapFont.TextBounds brewBounds = brewFont.getBounds("" + tile.timeLeft);
                                        brewFont.draw(batch,"" + tile.timeLeft,cellWidth + cellX - brewBounds.width,31.0f + cellY);
                                    }
                                    else
                                    {
                                        batch.draw(textureCache.get("brew_full"),cellX,cellY,growW + cellWidth,growH + cellHeight);
                                        BitmapFont.TextBounds brewBounds = brewFont.getBounds("" + tile.brewCounter);
                                        brewFont.draw(batch,"" + tile.brewCounter,cellWidth + cellX - brewBounds.width,31.0f + cellY);
                                    }
                                }

                                // Chains and ice are drawn over a locked tile as separate
                                // overlays.
                                if(tile.lockState > 0)
                                {
                                    if(board.hasTimer(col,row))
                                    {
                                        batch.draw(textureCache.get("chain" + tile.lockKind),cellX,cellY,growW + cellWidth,growH + cellHeight);
                                    }
                                    if(tile.iceLevel > 0)
                                    {
                                        batch.draw(textureCache.get("icon_ice" + tile.iceLevel),cellX,cellY,growW + cellWidth,growH + cellHeight);
                                    }
                                }

                                if(board.isMonster(col,row) && tile.monsterHp > 0)
                                {
                                    // The hit points select blood1 to blood3, so monsterHp has to
                                    // stay within 1 to 3 for the lookup to find a region.
                                    batch.draw(textureCache.get("blood" + tile.monsterHp),1.0f + cellX,35.0f + cellY);
                                }

                                if(tile.creature != null)
                                {
                                    // creature is the badge addCellEffect sets for super fruits on
                                    // landed tiles.
                                    tile.creature.setOrigin((int)cellX + 55,(int)cellY + 55);
                                    tile.creature.update();
                                }
                            }
                        }
                    }
                }
            }

            // The score is right-aligned at x 607 and the level number at x 240.
            batch.draw(footerImage,0.0f,771.0f);
            BitmapFont.TextBounds scoreBounds = scoreFont.getBounds("" + displayScore);
            scoreFont.draw(batch,"" + displayScore,607.0f - scoreBounds.width,815.0f);
            BitmapFont.TextBounds levelBounds = scoreFont.getBounds("" + level.levelNumber);
            scoreFont.draw(batch,"" + level.levelNumber,240.0f - levelBounds.width,815.0f);

            drawScoreBar(batch);

            // tutorial overlay: blur the board and redraw only the cells of the current step
            if(level.hasTutorial && (state == GameState.Wait || state == GameState.SelectedCell))
            {
                // The blur covers the whole 640 × 960 screen; the step's cells and the highlights
                // are then drawn again on top, using a simpler form of the same passes.
                batch.draw(blurImage,0.0f,0.0f,640.0f,960.0f);

                for(int col = 0;col < board.columns;col++)
                {
                    for(int row = 0;row < board.rows;row++)
                    {
                        // loadLevel sets hintCells for every tutorial level, and the step changes
                        // replace it with a new group, so it is read here directly.
                        if(highlightCells.containsPoint(new GridPoint(col,row)) || hintCells.containsPoint(new GridPoint(col,row)))
                        {
                            float cellX = boardOrigin.x + col * cellWidth;
                            float cellY = boardOrigin.y + row * cellHeight;
                            if(board.tileAt(col,row).isType(Tile.TileType.Hole))
                            {
                                batch.draw(textureCache.get("grass3"),cellX,cellY,cellWidth,cellHeight);
                            }
                            else
                            {
                                if(col % 2 == 0 && row % 2 == 0 || col % 2 == 1 && row % 2 == 1)
                                {
                                    batch.draw(textureCache.get("grass1"),cellX,cellY);
                                }
                                else
                                {
                                    batch.draw(textureCache.get("grass2"),cellX,cellY);
                                }
                                if(board.tileAt(col,row).cover == Tile.Cover.icon_ice)
                                {
                                    batch.draw(textureCache.get("celltype" + board.tileAt(col,row).coverLevel),cellX,cellY,cellWidth,cellHeight);
                                }
                                if(state == GameState.SelectedCell && highlightCells.containsPoint(new GridPoint(col,row)))
                                {
                                    batch.draw(iconAtlas.findRegion("color2"),cellX,cellY,cellWidth,cellHeight);
                                }
                            }
                        }
                    }
                }

                if(state == GameState.SelectedCell && selectedPath.size() > 1)
                {
                    int size = selectedPath.size();
                    for(int i = 1;i < size;i++)
                    {
                        GridPoint from = selectedPath.get(i - 1);
                        GridPoint to = selectedPath.get(i);
                        int frame = connectIndex + i - 1;
                        if(frame >= connectSprites.size)
                        {
                            frame = 0;
                        }
                        connectSprites.get(frame).setOrigin(19.0f,0.0f);
                        connectSprites.get(frame).setSize(38.0f,93.0f);
                        if(from.x == to.x)
                        {
                            if(from.y < to.y)
                                connectSprites.get(frame).setRotation(0.0f);
                            else
                                connectSprites.get(frame).setRotation(-180.0f);
                        }
                        else if(from.y == to.y)
                        {
                            if(from.x < to.x)
                                connectSprites.get(frame).setRotation(-90.0f);
                            else
                                connectSprites.get(frame).setRotation(90.0f);
                        }
                        else
                        {
                            if(from.x < to.x)
                            {
                                if(from.y < to.y)
                                    connectSprites.get(frame).setRotation(-45.0f);
                                else
                                    connectSprites.get(frame).setRotation(-135.0f);
                            }
                            else if(from.y < to.y)
                            {
                                connectSprites.get(frame).setRotation(45.0f);
                            }
                            else
                            {
                                connectSprites.get(frame).setRotation(135.0f);
                            }
                            connectSprites.get(frame).setSize(38.0f,120.0f);
                        }
                        Sprite sprite = connectSprites.get(frame);
                        float spriteX = boardOrigin.x + (from.x + 0.25f) * cellWidth;
                        float originY = boardOrigin.y;
                        sprite.setPosition(spriteX,(from.y + 0.4f) * cellHeight + originY);
                        connectSprites.get(frame).draw(batch);
                    }
                }

                for(int col = 0;col < board.columns;col++)
                {
                    for(int row = 0;row < board.rows;row++)
                    {
                        if(hintCells.containsPoint(new GridPoint(col,row)) || highlightCells.containsPoint(new GridPoint(col,row)))
                        {
                            Tile tile = board.getTiles()[col][row];
                            TextureRegion region;
                            if(tile.isType(Tile.TileType.locker))
                            {
                                region = textureCache.get(tile.typeName() + tile.lockState);
                            }
                            else if(tile.iceLevel > 0)
                            {
                                region = textureCache.get(tile.typeName() + "_ice");
                            }
                            else if(tile.lockState > 0 && board.hasTimer(col,row))
                            {
                                region = textureCache.get(tile.typeName() + "_block");
                            }
                            else
                            {
                                region = textureCache.get(tile.typeName());
                            }
                            float cellX = col * cellWidth + boardOrigin.x;
                            float cellY = boardOrigin.y + row * cellHeight;
                            if(!tile.isType(Tile.TileType.Hole))
                            {
                                // This copy lifts path cells by 2 px and grows them 4 px each way;
                                // the hint pulse and fall motion do not apply here.
                                int growH;
                                int growW;
                                if(state == GameState.SelectedCell)
                                {
                                    if(selectedPath.containsPoint(new GridPoint(col,row)))
                                    {
                                        region = textureCache.get(tile.typeName() + "_open");
                                        cellY -= 2.0f;
                                        cellX -= 2.0f;
                                        growH = 4;
                                        growW = 4;
                                    }
                                    else
                                    {
                                        growH = 0;
                                        growW = 0;
                                    }
                                    if(tile.stepDelay < 0.2f)
                                    {
                                        double shift = Math.round(Easing.easeInQuad(tile.stepDelay,0.0f,6.0f,0.2f));
                                        cellX = (float)(cellX - shift);
                                        cellY = (float)(cellY + 2.0 * shift);
                                        growW += (int)shift * 2;
                                        growH += -(int)(shift * 2.0);
                                    }
                                }
                                else
                                {
                                    growH = 0;
                                    growW = 0;
                                }

                                if(state == GameState.SelectedCell)
                                {
                                    if(highlightCells.size() > 0 && selectedPath.get(selectedPath.size() - 1).sameAs(new GridPoint(col,row)))
                                    {
                                        boomEffect.setPosition((int)cellX - 23,(int)cellY - 23);
                                        boomEffect.update();
                                    }
                                    for(int i = 0;i < specialEffects.size();i++)
                                    {
                                        if(specialEffects.get(i).targetCell.sameAs(new GridPoint(col,row)))
                                        {
                                            specialEffects.get(i).update();
                                        }
                                    }
                                }

                                if(state != GameState.SelectedCell || !selectedPath.containsPoint(new GridPoint(col,row)))
                                {
                                    if(tile.level > 1 && !tile.landed)
                                    {
                                        region = textureCache.get(tile.typeName() + "2");
                                    }
                                    if(state == GameState.SelectedCell && findChainLink(new GridPoint(col,row),chainLinks) != null)
                                    {
                                        region = textureCache.get(tile.typeName() + "2");
                                    }
                                    if(tile.item != null)
                                    {
                                        if(tile.level == 2)
                                        {
                                            tile.item.setPosition((int)cellX - 32,(int)cellY + 6);
                                        }
                                        else if(tile.level == 3)
                                        {
                                            tile.item.setPosition((int)cellX + 6,(int)cellY - 32);
                                        }
                                        else if(tile.level == 4)
                                        {
                                            tile.item.setPosition((int)cellX - 26,(int)cellY - 20);
                                        }
                                        tile.item.update();
                                    }
                                }

                                if(tile.isFalling())
                                {
                                    cellY -= 5.0f;
                                    growH += 5;
                                }

                                batch.draw(region,cellX,cellY,growW + cellWidth,growH + cellHeight);

                                if(tile.brewCounter > 0)
                                {
                                    if(state == GameState.SelectedCell)
                                    {
                                        if(tile.timeLeft > 0)
                                        {
                                            batch.draw(textureCache.get("brew_full"),cellX,cellY,growW + cellWidth,growH + cellHeight);
                                        }
                                        else
                                        {
                                            batch.draw(textureCache.get("brew_empty"),cellX,cellY,growW + cellWidth,growH + cellHeight);
                                        }
                                        BitmapFont.TextBounds brewBounds = brewFont.getBounds("" + tile.timeLeft);
                                        brewFont.draw(batch,"" + tile.timeLeft,cellWidth + cellX - brewBounds.width,31.0f + cellY);
                                    }
                                    else
                                    {
                                        batch.draw(textureCache.get("brew_full"),cellX,cellY,growW + cellWidth,growH + cellHeight);
                                        BitmapFont.TextBounds brewBounds = brewFont.getBounds("" + tile.brewCounter);
                                        brewFont.draw(batch,"" + tile.brewCounter,cellWidth + cellX - brewBounds.width,31.0f + cellY);
                                    }
                                }

                                if(tile.lockState > 0)
                                {
                                    if(board.hasTimer(col,row))
                                    {
                                        batch.draw(textureCache.get("chain" + tile.lockKind),cellX,cellY,growW + cellWidth,growH + cellHeight);
                                    }
                                    if(tile.iceLevel > 0)
                                    {
                                        batch.draw(textureCache.get("icon_ice" + tile.iceLevel),cellX,cellY,growW + cellWidth,growH + cellHeight);
                                    }
                                }

                                if(board.isMonster(col,row) && tile.monsterHp > 0)
                                {
                                    batch.draw(textureCache.get("blood" + tile.monsterHp),1.0f + cellX,35.0f + cellY);
                                }

                                if(tile.creature != null)
                                {
                                    tile.creature.setOrigin((int)cellX + 55,(int)cellY + 55);
                                    tile.creature.update();
                                }
                            }
                        }
                    }
                }

                // The instruction panel is 624 × 228 at the step's position, with the icon 54 px
                // in and 76 px down.
                GridPoint hintPos = level.hintPositions.get(level.tutorialStep);
                batch.draw(instructionBackground,hintPos.x,hintPos.y,624.0f,228.0f);
                // On levels 2 and 8, step 1 adds a thunder animation that is created once and kept
                // in the level data until the next loadLevel.
                if((level.levelNumber == 2 || level.levelNumber == 8) && level.tutorialStep == 1)
                {
                    if(level.hintEffect == null)
                    {
                        level.hintEffect = new FrameAnimation(game,allAtlas,"thunderH",hintPos.x + 54 - 32,hintPos.y + 76 + 6,0.3f);
                    }
                    level.hintEffect.update();
                }
                batch.draw(textureCache.get(level.hintIcons.get(level.tutorialStep)),hintPos.x + 54,hintPos.y + 76);
                if(level.goal == LevelData.GoalType.Block && level.tutorialStep == 0)
                {
                    batch.draw(textureCache.get("chain1"),hintPos.x + 54,hintPos.y + 74);
                }
                else if(level.goal == LevelData.GoalType.Kill)
                {
                    batch.draw(textureCache.get("blood2"),hintPos.x + 54 + 1,hintPos.y + 74 + 31);
                }
                else if(level.goal == LevelData.GoalType.Brew)
                {
                    batch.draw(textureCache.get("brew_full"),hintPos.x + 54,hintPos.y + 76);
                }
                ArrayList<String> lines = level.hintTexts.get(level.tutorialStep);
                // Text is centred vertically by line count: three lines start at 64, two at 80 and
                // one at 97, with 35 px between lines, so two lines sit at 80 and 115.
                int top = lines.size() == 3 ? 64 : lines.size() == 2 ? 80 : 97;
                // hintAlpha is applied as the font's scale, then set back to 1, since the font is
                // shared.
                if(level.hintAlpha < 1.0f)
                {
                    instructionFont.setScale(level.hintAlpha);
                }
                for(int i = 0;i < lines.size();i++)
                {
                    instructionFont.draw(batch,lines.get(i),hintPos.x + 206,hintPos.y + top + i * 35);
                }
                if(level.hintAlpha < 1.0f)
                {
                    instructionFont.setScale(1.0f);
                }
                // Steps with hasHint move on with a tap instead of a path.
                if(level.hasHint)
                {
                    BitmapFont.TextBounds tapBounds = tapFont.getBounds("Tap to continue");
                    tapFont.draw(batch,"Tap to continue",(640.0f - tapBounds.width) / 2.0f,710.0f);
                }
            }

            int particleCount = particles.size();
            // The batch colour is reset to opaque white before the particles are drawn.
            batch.setColor(new Color(1.0f,1.0f,1.0f,1.0f));
            for(int i = 0;i < particleCount;i++)
            {
                particles.get(i).draw(batch);
            }

            // Popups are updated here in the draw pass; update prunes the finished ones.
            int textCount = floatingTexts.size();
            for(int i = 0;i < textCount;i++)
            {
                floatingTexts.get(i).update();
            }

            // Finished effects are dropped as they are found, with the index stepped back; the
            // rest are updated.
            int effectCount = effects.size();
            for(int i = 0;i < effectCount;i++)
            {
                if(effects.get(i).isFinished())
                {
                    effects.remove(i);
                    i--;
                    effectCount--;
                }
                else
                {
                    effects.get(i).update();
                }
            }

            // The flying points are updated only while one of their two legs is active.
            if(gemsFlying || gemsLanded)
            {
                for(int i = 0;i < pointEffects.size();i++)
                {
                    pointEffects.get(i).update();
                }
            }

            if(witchActive)
            {
                point2Effect.update();
            }

            // drawUi comes last so the overlay screens cover the board.
            drawUi();
        }
    }

    /**
     * Adds a cell to the path or backtracks to it, then recomputes the path's specials, highlights
     * and brew projections. A cell must be on the board and, in a tutorial, among hintCells. The
     * first cell must be free; each later one must touch the last cell on a side or corner and
     * match its type. Reaching a cell already on the path cuts the path back to it.
     */
    private void extendPath(GridPoint cell)
    {
        if(cell.x >= 0 && cell.x < board.columns && cell.y >= 0 && cell.y < board.rows && (!level.hasTutorial || hintCells.containsPoint(cell)))
        {
            GridPoint last = null;
            if(selectedPath.size() > 0)
            {
                last = selectedPath.get(selectedPath.size() - 1);
            }
            else
            {
                if(!board.isFreeAt(cell.x,cell.y))
                {
                    return;
                }
            }

            // Staying on the current last cell changes nothing.
            if(last == null || !last.sameAs(cell))
            {
                if(last != null)
                {
                    int dr = Math.abs(last.x - cell.x);
                    int dc = Math.abs(last.y - cell.y);
                    // Offsets of 0 or 1 on both axes admit the eight surrounding cells; the cell
                    // itself was ruled out just above.
                    boolean isNeighbor = ((dr == 0 || dr == 1) && (dc == 0 || dc == 1)) && board.tileAt(last.x,last.y).sameTypeAs(board.tileAt(cell.x,cell.y));
                    if(!isNeighbor)
                    {
                        return;
                    }
                }

                if(board.isFreeAt(cell.x,cell.y))
                {
                    if(selectedPath.containsPoint(cell))
                    {
                        // Backtracking: with path A, B, C, D, dragging back onto B removes D and
                        // then C and resets their squash timers.
                        int idx = selectedPath.indexOfPoint(cell);
                        for(int i = selectedPath.size() - 1;i > idx;i--)
                        {
                            board.tileAt(selectedPath.get(i).x,selectedPath.get(i).y).stepDelay = 0.0;
                            selectedPath.remove(i);
                        }
                        playEffect(SoundEvent.Select);
                    }
                    else
                    {
                        board.tileAt(cell.x,cell.y).stepDelay = 0.0;
                        selectedPath.add(cell);
                        playEffect(SoundEvent.Select);
                    }

                    // one special marker for every sixth gem of the path
                    int j = 1;
                    // A 13-cell path needs markers at indices 6 and 12; the loop ends with j at 3,
                    // so the trim below removes markers from position 2 on.
                    while(selectedPath.size() > j * 6)
                    {
                        GridPoint markerCell = selectedPath.get(j * 6);
                        if(specialEffects.size() >= j)
                        {
                            FrameAnimation special = specialEffects.get(j - 1);
                            if(!special.targetCell.sameAs(markerCell))
                            {
                                special.targetCell = markerCell;
                                special.setPosition((int)boardOrigin.x + markerCell.x * cellWidth - 24,(int)boardOrigin.y + markerCell.y * cellHeight - 22);
                            }
                        }
                        else
                        {
                            FrameAnimation newSpecial = new FrameAnimation(game,allAtlas,"special",(int)boardOrigin.x + markerCell.x * cellWidth - 24,(int)boardOrigin.y + markerCell.y * cellHeight - 22,0.3f);
                            newSpecial.targetCell = markerCell;
                            specialEffects.add(newSpecial);
                        }

                        j++;
                    }

                    for(int k = specialEffects.size() - 1;k >= j - 1;k--)
                    {
                        specialEffects.remove(k);
                    }

                    highlightCells.clear();
                    chainLinks.clear();
                    hasBoom = false;
                    hasThunderV = false;
                    hasThunderH = false;
                    // Brew counters are saved before the timeLeft values are recomputed from
                    // scratch below.
                    board.saveBrewCounters();

                    // Level 2 sets the row sweep and level 3 the column sweep; a second fruit of
                    // the same kind adds the other direction, so two level-2 fruits give both.
                    // Level 4 sets the boom.
                    for(GridPoint cp : selectedPath)
                    {
                        if(board.tileAt(cp.x,cp.y).level == 2)
                        {
                            if(hasThunderH)
                            {
                                hasThunderV = true;
                            }
                            hasThunderH = true;
                        }
                        else if(board.tileAt(cp.x,cp.y).level == 3)
                        {
                            if(hasThunderV)
                            {
                                hasThunderH = true;
                            }
                            hasThunderV = true;
                        }
                        else if(board.tileAt(cp.x,cp.y).level == 4)
                        {
                            hasBoom = true;
                        }

                        if(board.tileAt(cp.x,cp.y).brewCounter > 0)
                        {
                            // A brew tile on the path projects brewCounter minus the path length,
                            // floored at 0: a counter of 5 and a 3-cell path leave 2.
                            int remain = board.tileAt(cp.x,cp.y).brewCounter - selectedPath.size();
                            if(remain >= 0)
                            {
                                board.tileAt(cp.x,cp.y).timeLeft = remain;
                            }
                            else
                            {
                                board.tileAt(cp.x,cp.y).timeLeft = 0;
                            }
                        }
                    }

                    // Seeds chainLinks with each kind at the last path cell, then expands the
                    // list, reading it by index while it grows so every added entry is processed.
                    // Row sweeps cover the row, column sweeps the column, and booms the eight
                    // surrounding cells. A super fruit that is hit off the path joins the list: as
                    // a column sweep from a row, a row sweep from a column, or its own kind from a
                    // boom.
                    if(hasThunderH || hasThunderV || hasBoom)
                    {
                        if(hasThunderH)
                        {
                            chainLinks.add(new CellCount(selectedPath.get(selectedPath.size() - 1),2));
                        }
                        if(hasThunderV)
                        {
                            chainLinks.add(new CellCount(selectedPath.get(selectedPath.size() - 1),3));
                        }
                        if(hasBoom)
                        {
                            chainLinks.add(new CellCount(selectedPath.get(selectedPath.size() - 1),4));
                        }

                        for(int k = 0;k < chainLinks.size();k++)
                        {
                            CellCount chain = chainLinks.get(k);
                            int c1;
                            if(chain.count == 2)
                            {
                                for(c1 = 0;c1 < board.columns;c1++)
                                {
                                    // highlightCells doubles as the visited set, so a cell is
                                    // handled only once even when several sweeps cross it.
                                    if(!highlightCells.containsPoint(new GridPoint(c1,chain.cell.y)))
                                    {
                                        highlightCells.add(new GridPoint(c1,chain.cell.y));
                                        if(board.tileAt(c1,chain.cell.y).level > 1 && !containsCell(new GridPoint(c1,chain.cell.y),chainLinks) && !selectedPath.containsPoint(new GridPoint(c1,chain.cell.y)))
                                        {
                                            chainLinks.add(new CellCount(new GridPoint(c1,chain.cell.y),3));
                                        }
                                        if(board.tileAt(c1,chain.cell.y).brewCounter > 0)
                                        {
                                            // Each brew tile that a sweep reaches loses 5 more
                                            // from its projection, floored at 0.
                                            int remain = board.tileAt(c1,chain.cell.y).timeLeft - 5;
                                            if(remain >= 0)
                                            {
                                                board.tileAt(c1,chain.cell.y).timeLeft = remain;
                                            }
                                            else
                                            {
                                                board.tileAt(c1,chain.cell.y).timeLeft = 0;
                                            }
                                        }
                                    }
                                }
                            }
                            else if(chain.count == 3)
                            {
                                for(c1 = 0;c1 < board.rows;c1++)
                                {
                                    if(!highlightCells.containsPoint(new GridPoint(chain.cell.x,c1)))
                                    {
                                        highlightCells.add(new GridPoint(chain.cell.x,c1));
                                        if(board.tileAt(chain.cell.x,c1).level > 1 && !containsCell(new GridPoint(chain.cell.x,c1),chainLinks) && !selectedPath.containsPoint(new GridPoint(chain.cell.x,c1)))
                                        {
                                            chainLinks.add(new CellCount(new GridPoint(chain.cell.x,c1),2));
                                        }
                                        if(board.tileAt(chain.cell.x,c1).brewCounter > 0)
                                        {
                                            int remain = board.tileAt(chain.cell.x,c1).timeLeft - 5;
                                            if(remain >= 0)
                                            {
                                                board.tileAt(chain.cell.x,c1).timeLeft = remain;
                                            }
                                            else
                                            {
                                                board.tileAt(chain.cell.x,c1).timeLeft = 0;
                                            }
                                        }
                                    }
                                }
                            }
                            else if(chain.count == 4)
                            {
                                c1 = chain.cell.x - 1;
                                while(c1 <= chain.cell.x + 1)
                                {
                                    for(int r = chain.cell.y - 1;r <= chain.cell.y + 1;r++)
                                    {
                                        // The boom skips its own centre cell.
                                        if(c1 != chain.cell.x || r != chain.cell.y)
                                        {
                                            if(c1 >= 0 && r >= 0 && c1 < board.columns && r < board.rows && !highlightCells.containsPoint(new GridPoint(c1,r)))
                                            {
                                                highlightCells.add(new GridPoint(c1,r));
                                                if(board.tileAt(c1,r).level > 1 && !containsCell(new GridPoint(c1,r),chainLinks) && !selectedPath.containsPoint(new GridPoint(c1,r)))
                                                {
                                                    chainLinks.add(new CellCount(new GridPoint(c1,r),board.tileAt(c1,r).level));
                                                }
                                                if(board.tileAt(c1,r).brewCounter > 0)
                                                {
                                                    int remain = board.tileAt(c1,r).timeLeft - 5;
                                                    if(remain >= 0)
                                                    {
                                                        board.tileAt(c1,r).timeLeft = remain;
                                                    }
                                                    else
                                                    {
                                                        board.tileAt(c1,r).timeLeft = 0;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    c1++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Key code 4 pauses from Wait, resumes from pause, and leaves the intro for StateLevel; other
     * keys and states are ignored. It returns false, leaving the event unconsumed.
     */
    @Override
    public final boolean keyDown(int keyCode)
    {
        if(keyCode == 4)
        {
            if(state == GameState.Wait)
            {
                openPause();
            }
            else if(state == GameState.PauseGame)
            {
                resume();
            }
            else if(state == GameState.Intro)
            {
                game.changeState("StateLevel");
            }
        }

        return false;
    }

    /**
     * Only the first pointer counts. A press goes to whichever overlay matches the state.
     * Otherwise it moves a tap-through tutorial step on, opens pause, or starts a path when the
     * state is Wait and the pressed cell is free.
     */
    @Override
    public final boolean touchDown(int x,int y,int pointer)
    {
        if(pointer == 0)
        {
            touchPoint.x = x;
            touchPoint.y = y;
            game.unprojectTouch(touchPoint);

            if(state == GameState.FinishGame && finishScreen != null)
            {
                finishScreen.touchDown((int)touchPoint.x,(int)touchPoint.y);
            }
            else if(state == GameState.GameOver && gameOverScreen != null)
            {
                gameOverScreen.onTouch((int)touchPoint.x,(int)touchPoint.y);
            }
            else if(state == GameState.PauseGame && pauseScreen != null)
            {
                pauseScreen.onTouch((int)touchPoint.x,(int)touchPoint.y);
            }
            else if(state == GameState.Intro && storyScreen != null)
            {
                storyScreen.onTouch((int)touchPoint.x,(int)touchPoint.y);
            }
            else if(level.hasTutorial && level.hasHint)
            {
                // A tap moves to the next step and ends the tutorial after the last one.
                level.tutorialStep++;

                if(level.tutorialStep >= level.matchGroups.size())
                {
                    level.hasTutorial = false;
                }
                else
                {
                    hintCells.clear();
                    MatchGroup stepCells = level.matchGroups.get(level.tutorialStep);
                    hintCells = new MatchGroup();

                    if(stepCells.size() > 0)
                    {
                        hintCells.addAll(stepCells.subList(0,stepCells.size()));
                    }
                }
            }
            else if(pauseButton.hitTest((int)touchPoint.x,(int)touchPoint.y) && !level.hasTutorial)
            {
                openPause();
                playEffect(SoundEvent.Select);
            }
            else
            {
                int tx = (int)touchPoint.x;
                int ty = (int)touchPoint.y;

                // The strict comparisons exclude the board's exact edges: with x 16 and 8 columns,
                // tx from 17 to 623 counts.
                boolean onBoard = tx > boardOrigin.x && tx < boardOrigin.x + board.columns * cellWidth && ty > boardOrigin.y && ty < boardOrigin.y + board.rows * cellHeight;

                if(onBoard)
                {
                    if(state == GameState.Wait)
                    {
                        GridPoint cell = screenToCell((int)touchPoint.x,(int)touchPoint.y);

                        if(board.isFreeAt(cell.x,cell.y))
                        {
                            extendPath(cell);
                            state = GameState.SelectedCell;
                        }
                    }

                    // Any press on the board restarts the idle hint timer, in any state.
                    hintIdle = 0.0;
                }
            }
        }

        return false;
    }

    /**
     * Handles every pointer. In SelectedCell the cell under the finger is offered to extendPath,
     * and the intro and finish screens receive the x position for swiping.
     */
    @Override
    public final boolean touchDragged(int x,int y)
    {
        touchPoint.x = x;
        touchPoint.y = y;
        game.unprojectTouch(touchPoint);

        if(state == GameState.SelectedCell)
        {
            GridPoint cell = screenToCell((int)touchPoint.x,(int)touchPoint.y);
            extendPath(cell);
        }

        if(state == GameState.Intro)
        {
            storyScreen.onDrag((int)touchPoint.x);
        }
        else if(state == GameState.FinishGame)
        {
            finishScreen.touchDragged((int)touchPoint.x);
        }

        return false;
    }

    /**
     * Releasing the first pointer commits or drops the path. In a scripted tutorial the path needs
     * the step's full length; otherwise it needs 3 or more cells. A commit spends a move, ticks
     * brewing, and enters DisappearingGems with stateTimer at disappearDuration, so clearing
     * starts on the next update.
     */
    @Override
    public final boolean touchUp(int x,int y,int pointer)
    {
        if(pointer == 0)
        {
            touchPoint.x = x;
            touchPoint.y = y;
            game.unprojectTouch(touchPoint);

            if(state == GameState.SelectedCell)
            {
                GridPoint cell = screenToCell((int)touchPoint.x,(int)touchPoint.y);
                extendPath(cell);

                if(level.hasTutorial && !level.hasHint)
                {
                    if(selectedPath.size() == hintCells.size())
                    {
                        movesLeft--;
                        stateTimer = disappearDuration;
                        board.tickBrew();
                        state = GameState.DisappearingGems;
                    }
                    else
                    {
                        selectedPath.clear();
                        highlightCells.clear();
                        state = GameState.Wait;
                    }
                }
                else
                {
                    if(selectedPath.size() > 2)
                    {
                        movesLeft--;
                        stateTimer = disappearDuration;
                        board.tickBrew();
                        state = GameState.DisappearingGems;
                    }
                    else
                    {
                        selectedPath.clear();
                        state = GameState.Wait;
                    }
                }

                // The markers go in every outcome; the points launched in DisappearingGems are
                // taken from the path itself.
                specialEffects.clear();
            }
            else if(state == GameState.Intro)
            {
                storyScreen.onRelease();
            }
            else if(state == GameState.FinishGame)
            {
                finishScreen.touchUp();
            }
        }

        return false;
    }

    /**
     * Turns a world point into cell indices by dividing by 76. Java integer division truncates
     * toward zero, so a point up to 75 px left of or above the board still gives index 0; callers
     * check the result's range. With x 16, a touch at x 170 gives (170 - 16) / 76 = 2.
     */
    private static GridPoint screenToCell(int x,int y)
    {
        return new GridPoint((x - (int)boardOrigin.x) / 76,(y - (int)boardOrigin.y) / 76);
    }

    /**
     * Matches by coordinates rather than by object identity, since the callers build new GridPoint
     * objects for each lookup.
     */
    private static boolean containsCell(GridPoint cell,List<CellCount> links)
    {
        boolean result = false;

        for(CellCount cc : links)
        {
            if(cc.cell.x == cell.x && cc.cell.y == cell.y)
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Gives the first entry whose cell matches, or null. The last path cell can carry up to three
     * entries, one per kind, and only the first of them is found.
     */
    private static CellCount findChainLink(GridPoint cell,List<CellCount> links)
    {
        Iterator<CellCount> itr = links.iterator();
        CellCount result = null;

        while(itr.hasNext())
        {
            CellCount cc = itr.next();

            if(cc.cell.x == cell.x && cc.cell.y == cell.y)
            {
                result = cc;
                break;
            }
        }

        return result;
    }

    /**
     * Plays the sound for an event when effectsOn is set. LowerTime loops and raises
     * lowerTimeWarned, WitchEffect reuses the match sound, and None plays nothing.
     */
    private void playEffect(SoundEvent event)
    {
        if(effectsOn)
        {
            switch(event)
            {
                case Select:
                    selectSound.play();
                    break;
                case Fall:
                    fallSound.play();
                    break;
                case Match:
                    matchSound.play();
                    break;
                case Disappear:
                    disappearSound.play();
                    break;
                case Explostion:
                    explosionSound.play();
                    break;
                case Thunder:
                    thunderSound.play();
                    break;
                case LowerTime:
                    lowerTimeSound.loop();
                    lowerTimeWarned = true;
                    break;
                case Special:
                    specialSound.play();
                    break;
                case Complete:
                    completeSound.play();
                    break;
                case Break:
                    breakSound.play();
                    break;
                case Coin:
                    coinSound.play();
                    break;
                case Screaming:
                    screamingSound.play();
                    break;
                case LetGo:
                    letGoSound.play();
                    break;
                case Die:
                    screamingDieSound.play();
                    break;
                case WitchEffect:
                    matchSound.play();
                    break;
                case Yeah:
                    yeahSound.play();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turning on starts the looping track only when musicOn is set and the track is not already
     * playing; turning off stops it regardless of musicOn.
     */
    private void setMusic(boolean on)
    {
        if(musicOn && on)
        {
            if(!backgroundMusic.isPlaying())
            {
                backgroundMusic.setLooping(true);
                backgroundMusic.play();
            }
        }
        else if(!on)
        {
            if(backgroundMusic.isPlaying())
            {
                backgroundMusic.stop();
            }
        }
    }

    /**
     * Rereads the sound and coin settings, restarts the music if it is allowed, and returns to the
     * state that openPause saved.
     */
    public final void resume()
    {
        active = true;
        musicOn = settings.getBoolean("Music",true);
        effectsOn = settings.getBoolean("Effect",true);
        coins = settings.getInteger("Coin",0);
        setMusic(true);
        state = stateBeforePause;
        pauseScreen = null;
    }

    /**
     * Saves the current state, silences the music and the time warning, and shows the pause
     * screen.
     */
    private void openPause()
    {
        pauseScreen = new PauseScreen(game,this,level.levelNumber);
        active = true;
        setMusic(false);
        lowerTimeSound.stop();
        stateBeforePause = state;
        state = GameState.PauseGame;
    }

    /**
     * Stops all sound and hands the score and level to a new result dialog; the game then waits in
     * GameOver.
     */
    private void openGameOver()
    {
        lowerTimeSound.stop();
        setMusic(false);
        gameOverScreen=new ResultDialog(game,score,level,this);
        active = false;
        state = GameState.GameOver;
    }

    /**
     * All drawing happens in lateUpdate and drawUi, so this is empty.
     */
    @Override
    public final void draw()
    {
    }

    /**
     * Draws the overlay for the current state; in FinishGame it also draws the background
     * particles and returns.
     */
    @Override
    public final void drawUi()
    {
        SpriteBatch batch = game.getBatch();

        if(state == GameState.FinishGame && finishScreen != null)
        {
            finishScreen.render();

            int n = bgParticles.size();

            for(int i = 0;i < n;i++)
            {
                bgParticles.get(i).draw(batch);
            }
            return;
        }

        if(state == GameState.GameOver && gameOverScreen != null)
            gameOverScreen.update();
        else if(state == GameState.PauseGame && pauseScreen != null)
            pauseScreen.update();
        else if(state == GameState.Intro && storyScreen != null)
            storyScreen.render(batch);
    }

    /**
     * Starts play after the intro: the board slides in during InitialGame, the chosen bonus counts
     * are placed on the board, and coins are reread.
     */
    public final void startGame(int boomCount,int thunderHCount,int thunderVCount)
    {
        active = true;
        stateTimer = 0.0;
        state = GameState.InitialGame;
        storyScreen = null;

        board.placeBonuses(boomCount,thunderHCount,thunderVCount);

        coins = settings.getInteger("Coin",0);
    }

    /**
     * Resets the screen and reads the level given by the CurrentLevel preference. Its XML comes
     * from game.getLevelXml, falling back to the bundled levels/LevelN.xml when that is empty or
     * fails to parse. The level's fields fill the shared LevelData, scripted tutorials are added
     * for some early levels, and the board is built from it. It ends in Intro with the board
     * off-screen.
     */
    public final void loadLevel()
    {
        floatingTexts.clear();

        active = false;
        effects.clear();

        selectedPath.clear();
        highlightCells.clear();

        comboCount = 0;
        comboScore = 0;

        settings = Gdx.app.getPreferences("Settings");

        gemsFlying = false;
        gemsLanded = false;
        witchActive = false;
        magicTimeShown = false;

        pulseTimer = 0.0;
        witchCount = 0;

        // CurrentLevel defaults to level 1.
        int levelNumber = settings.getInteger("CurrentLevel",1);
        coins = settings.getInteger("Coin",0);
        comboScore = 0;

        autoMoveDelay = 0.2f;
        timedMode = false;

        LevelData data = level;
        try
        {
            XmlReader reader = new XmlReader();
            String levelXml = game.getLevelXml(levelNumber);
            XmlReader.Element root;
            if(levelXml.equals(""))
            {
                root = reader.parse(Gdx.files.internal("levels/Level" + levelNumber + ".xml"));
            }
            else
            {
                try
                {
                    root = reader.parse(levelXml);
                }
                catch(Exception e)
                {
                    root = reader.parse(Gdx.files.internal("levels/Level" + levelNumber + ".xml"));
                }
            }
            data.levelNumber = Integer.parseInt(root.getChildByName("Level").getText());
            data.goal = LevelData.GoalType.valueOf(root.getChildByName("Mode").getText());
            data.fruitTypeCount = Integer.parseInt(root.getChildByName("Type").getText());
            data.moveLimit = Integer.parseInt(root.getChildByName("Move").getText());
            data.timeLimit = Integer.parseInt(root.getChildByName("Time").getText());
            // One field keeps the goal and the other the number still to spawn; the Fall and Kill
            // mission checks require the to-spawn counts to reach 0.
            data.boatGoal = data.boatsToSpawn = Integer.parseInt(root.getChildByName("Boat").getText());
            data.keyGoal = data.keysToSpawn = Integer.parseInt(root.getChildByName("Key").getText());
            data.monster2Count = data.monster2ToSpawn = Integer.parseInt(root.getChildByName("Monster2").getText());
            data.monsterInterval = Integer.parseInt(root.getChildByName("MonsterTime").getText());
            data.maxWitchCasts = Integer.parseInt(root.getChildByName("MaxItem").getText());
            data.star1Score = Integer.parseInt(root.getChildByName("Star1").getText());
            data.star2Score = Integer.parseInt(root.getChildByName("Star2").getText());
            data.star3Score = Integer.parseInt(root.getChildByName("Star3").getText());
            data.bonusTime = Integer.parseInt(root.getChildByName("BTime").getText());
            data.bonusBoom = Integer.parseInt(root.getChildByName("BBoom").getText());
            data.bonusThunderV = Integer.parseInt(root.getChildByName("BThunderV").getText());
            data.bonusThunderH = Integer.parseInt(root.getChildByName("BThunderH").getText());
            // Each element Row0 to Row7 is a comma-separated list of the cell names for that row.
            for(int i = 0;i < 8;i++)
            {
                XmlReader.Element rowElement = root.getChildByName("Row" + i);
                data.cellNames[i] = rowElement.getText().split(",");
            }
            // The level object is reused, so its progress counters and tutorial fields are reset
            // here before any tutorial is set up.
            data.keysCollected = 0;
            data.boatsCollected = 0;
            data.grayCellsCleared = 0;
            data.grayCellGoal = 0;
            data.grayCellsCleared = 0;
            data.cageGoal = 0;
            data.monstersKilled = 0;
            data.monsterGoal = 0;
            data.brewsFinished = 0;
            data.brewGoal = 0;
            data.tutorialStep = 0;
            data.hasTutorial = false;
            data.hintAlpha = 1.0f;
            data.hasHint = false;
            data.hintEffect = null;

            // scripted tutorial steps for the introductory levels
            if(data.levelNumber == 1)
            {
                data.hasTutorial = true;
                // Each tutorial step is a MatchGroup of the exact cells to link, with matching
                // entries in hintTexts, hintPositions and hintIcons at the same step index.
                data.matchGroups = new MatchGroupList();
                MatchGroup step1 = new MatchGroup();
                step1.add(new GridPoint(1,2));
                step1.add(new GridPoint(1,3));
                step1.add(new GridPoint(1,4));
                data.matchGroups.add(step1);
                MatchGroup step2 = new MatchGroup();
                step2.add(new GridPoint(3,1));
                step2.add(new GridPoint(4,1));
                step2.add(new GridPoint(5,2));
                step2.add(new GridPoint(5,3));
                step2.add(new GridPoint(4,4));
                data.matchGroups.add(step2);
                data.hintTexts = new ArrayList<ArrayList<String>>();
                ArrayList<String> text1 = new ArrayList<String>();
                text1.add("Drag on a line fruits");
                text1.add("to rescue them!");
                data.hintTexts.add(text1);
                ArrayList<String> text2 = new ArrayList<String>();
                text2.add("a longer line scores higher!");
                data.hintTexts.add(text2);
                data.hintPositions = new ArrayList<GridPoint>();
                data.hintPositions.add(new GridPoint(10,540));
                data.hintPositions.add(new GridPoint(10,550));
                data.hintIcons = new ArrayList<String>();
                data.hintIcons.add("Type4_open");
                data.hintIcons.add("Type2_open");
            }
            else if(data.levelNumber == 2)
            {
                data.hasTutorial = true;
                data.matchGroups = new MatchGroupList();
                MatchGroup step1 = new MatchGroup();
                step1.add(new GridPoint(1,0));
                step1.add(new GridPoint(2,0));
                step1.add(new GridPoint(3,0));
                step1.add(new GridPoint(4,1));
                step1.add(new GridPoint(3,2));
                step1.add(new GridPoint(2,2));
                step1.add(new GridPoint(1,2));
                data.matchGroups.add(step1);
                MatchGroup step2 = new MatchGroup();
                step2.add(new GridPoint(6,0));
                step2.add(new GridPoint(5,1));
                step2.add(new GridPoint(5,2));
                step2.add(new GridPoint(6,3));
                data.matchGroups.add(step2);
                MatchGroup step3 = new MatchGroup();
                step3.add(new GridPoint(0,4));
                step3.add(new GridPoint(0,5));
                step3.add(new GridPoint(0,6));
                step3.add(new GridPoint(1,7));
                step3.add(new GridPoint(2,7));
                step3.add(new GridPoint(3,7));
                step3.add(new GridPoint(4,7));
                step3.add(new GridPoint(5,7));
                step3.add(new GridPoint(6,7));
                step3.add(new GridPoint(7,6));
                step3.add(new GridPoint(6,5));
                step3.add(new GridPoint(5,5));
                step3.add(new GridPoint(4,5));
                data.matchGroups.add(step3);
                data.hintTexts = new ArrayList<ArrayList<String>>();
                ArrayList<String> text1 = new ArrayList<String>();
                text1.add("Link 7 fruits to make Super Fruit");
                data.hintTexts.add(text1);
                ArrayList<String> text2 = new ArrayList<String>();
                text2.add("This is Super Fruit!");
                text2.add("His power clears");
                text2.add("the last row you touch");
                data.hintTexts.add(text2);
                ArrayList<String> text3 = new ArrayList<String>();
                text3.add("The longer line,");
                text3.add(" the more Super Fruit is created!");
                data.hintTexts.add(text3);
                data.hintPositions = new ArrayList<GridPoint>();
                data.hintPositions.add(new GridPoint(10,440));
                data.hintPositions.add(new GridPoint(10,500));
                data.hintPositions.add(new GridPoint(10,100));
                data.hintIcons = new ArrayList<String>();
                data.hintIcons.add("Type3_open");
                data.hintIcons.add("Type2_open");
                data.hintIcons.add("Type5_open");
            }
            else if(data.levelNumber == 5)
            {
                data.hintAlpha = 0.9f;
                data.hasTutorial = true;
                data.matchGroups = new MatchGroupList();
                MatchGroup step1 = new MatchGroup();
                step1.add(new GridPoint(2,3));
                step1.add(new GridPoint(2,4));
                step1.add(new GridPoint(2,5));
                step1.add(new GridPoint(1,6));
                data.matchGroups.add(step1);
                data.hintTexts = new ArrayList<ArrayList<String>>();
                ArrayList<String> text1 = new ArrayList<String>();
                text1.add("Link the fruits on this land to clear it.");
                data.hintTexts.add(text1);
                data.hintPositions = new ArrayList<GridPoint>();
                data.hintPositions.add(new GridPoint(10,50));
                data.hintIcons = new ArrayList<String>();
                data.hintIcons.add("celltype1");
            }
            else if(data.levelNumber == 7)
            {
                data.hintAlpha = 0.7f;
                data.hasTutorial = true;
                // hasHint makes this level's step move on with a tap instead of a path.
                data.hasHint = true;
                data.matchGroups = new MatchGroupList();
                MatchGroup step1 = new MatchGroup();
                step1.add(new GridPoint(3,3));
                step1.add(new GridPoint(4,3));
                step1.add(new GridPoint(3,4));
                step1.add(new GridPoint(4,4));
                step1.add(new GridPoint(3,5));
                step1.add(new GridPoint(4,5));
                data.matchGroups.add(step1);
                data.hintTexts = new ArrayList<ArrayList<String>>();
                ArrayList<String> text1 = new ArrayList<String>();
                text1.add("The poisonous mushroom");
                text1.add("to prevent you rescue your Fruits.");
                text1.add("Let's destroy them now!");
                data.hintTexts.add(text1);
                data.hintPositions = new ArrayList<GridPoint>();
                data.hintPositions.add(new GridPoint(10,50));
                data.hintIcons = new ArrayList<String>();
                data.hintIcons.add("locker1");
            }
            else if(data.levelNumber == 8)
            {
                data.hintAlpha = 0.75f;
                data.hasTutorial = true;
                data.matchGroups = new MatchGroupList();
                MatchGroup step1 = new MatchGroup();
                step1.add(new GridPoint(5,3));
                step1.add(new GridPoint(5,4));
                step1.add(new GridPoint(5,5));
                step1.add(new GridPoint(5,6));
                step1.add(new GridPoint(6,7));
                step1.add(new GridPoint(7,6));
                step1.add(new GridPoint(7,5));
                data.matchGroups.add(step1);
                MatchGroup step2 = new MatchGroup();
                step2.add(new GridPoint(0,4));
                step2.add(new GridPoint(1,4));
                step2.add(new GridPoint(2,4));
                data.matchGroups.add(step2);
                data.hintTexts = new ArrayList<ArrayList<String>>();
                ArrayList<String> text1 = new ArrayList<String>();
                text1.add("Your Fruits are locked in the cages.");
                text1.add("Create Super Fruits to release your fruits");
                data.hintTexts.add(text1);
                ArrayList<String> text2 = new ArrayList<String>();
                text2.add("Use power of Super Fruits to destroy cages.");
                data.hintTexts.add(text2);
                data.hintPositions = new ArrayList<GridPoint>();
                data.hintPositions.add(new GridPoint(10,100));
                data.hintPositions.add(new GridPoint(10,100));
                data.hintIcons = new ArrayList<String>();
                data.hintIcons.add("Type1_block");
                data.hintIcons.add("Type42");
            }
            else if(data.levelNumber == 11)
            {
                data.hintAlpha = 0.9f;
                data.hasTutorial = true;
                data.matchGroups = new MatchGroupList();
                MatchGroup step1 = new MatchGroup();
                step1.add(new GridPoint(1,1));
                step1.add(new GridPoint(2,1));
                step1.add(new GridPoint(3,2));
                step1.add(new GridPoint(3,3));
                data.matchGroups.add(step1);
                data.hintTexts = new ArrayList<ArrayList<String>>();
                ArrayList<String> text1 = new ArrayList<String>();
                text1.add("Link the Fruits through");
                text1.add("the captured Fruit to release them.");
                data.hintTexts.add(text1);
                data.hintPositions = new ArrayList<GridPoint>();
                data.hintPositions.add(new GridPoint(10,450));
                data.hintIcons = new ArrayList<String>();
                data.hintIcons.add("Type4");
            }
            else if(data.levelNumber == 13)
            {
                // Level 13 spawns one key fewer than its key goal.
                data.keysToSpawn--;
                data.hintAlpha = 0.75f;
                data.hasTutorial = true;
                data.hasHint = true;
                data.matchGroups = new MatchGroupList();
                MatchGroup step1 = new MatchGroup();
                step1.add(new GridPoint(3,0));
                data.matchGroups.add(step1);
                data.hintTexts = new ArrayList<ArrayList<String>>();
                ArrayList<String> text1 = new ArrayList<String>();
                text1.add("Collect special Fruits");
                text1.add("to make you more powerfull.");
                text1.add("Make them fall to the bottom to collect.");
                data.hintTexts.add(text1);
                data.hintPositions = new ArrayList<GridPoint>();
                data.hintPositions.add(new GridPoint(10,250));
                data.hintIcons = new ArrayList<String>();
                data.hintIcons.add("fall1");
            }
            else if(data.levelNumber == 15)
            {
                data.hintAlpha = 0.75f;
                data.hasTutorial = true;
                data.hasHint = true;
                data.matchGroups = new MatchGroupList();
                MatchGroup step1 = new MatchGroup();
                step1.add(new GridPoint(2,3));
                data.matchGroups.add(step1);
                data.hintTexts = new ArrayList<ArrayList<String>>();
                ArrayList<String> text1 = new ArrayList<String>();
                text1.add("The Worms have powerfull magic.");
                text1.add("Create Super Fruits and use their power");
                text1.add("to kill the Worms.");
                data.hintTexts.add(text1);
                data.hintPositions = new ArrayList<GridPoint>();
                data.hintPositions.add(new GridPoint(10,50));
                data.hintIcons = new ArrayList<String>();
                data.hintIcons.add("monster1");
            }
        }
        catch(IOException e)
        {
            // A failed read prints the stack trace and carries on with whatever fields were
            // already set.
            e.printStackTrace();
        }

        // Star timers at -1 mark the stars as not yet earned.
        star3Timer = -1.0;
        star2Timer = -1.0;
        star1Timer = -1.0;
        pulse = 0.0;
        score = 0;
        displayScore = 0;
        stateTimer = 0.0;
        frameTimer = 0.0;

        // The board is built only after every level field has been set.
        board.loadLevel(level);

        game.releaseHost();

        if(level.timeLimit > 0)
        {
            timedMode = true;
        }

        timeLeft = level.timeLimit;
        movesLeft = level.moveLimit;

        // The board is parked one screen-width to the left; InitialGame brings it to x 16.
        boardOrigin.x = -640.0f;

        active = false;
        storyScreen = new StoryScreenView(game,this,level);
        state = GameState.Intro;

        musicOn = settings.getBoolean("Music",true);
        setMusic(true);

        // Any warning loop left from the previous level is stopped.
        lowerTimeWarned = false;
        lowerTimeSound.stop();
        effectsOn = settings.getBoolean("Effect",true);
        magicMode = false;

        // A tutorial starts with step 0's cells as both the hint and the path filter.
        if(level.hasTutorial)
        {
            MatchGroup stepCells = level.matchGroups.get(level.tutorialStep);
            hintCells = new MatchGroup();

            if(stepCells.size() > 0)
            {
                hintCells.addAll(stepCells.subList(0,stepCells.size()));
            }
        }

        pauseScreen = null;
        gameOverScreen = null;
        finishScreen = null;
    }

    /**
     * Ends the first leg. Each point's current pixel becomes its start, and
     * board.randomFreePosition() gives it a landing cell, kept distinct from the cells of the
     * points before it. Scripted tutorial steps on levels 2 and 8 land on a fixed cell. A point
     * with no free cell gets the placeholder (4,-4), whose negative row makes the landing skip it.
     */
    private void landGems()
    {
        if(gemsFlying)
        {
            gemsFlying = false;
            gemsLanded = true;

            for(int i = 0;i < pointEffects.size();i++)
            {
                FrameAnimation pt = pointEffects.get(i);
                float p1x = Easing.easeOutQuad(flyTimer,pt.targetCell.x * cellWidth + 38,pt.originCell.x - (pt.targetCell.x * cellWidth + 38),travelDuration);
                float p1y = Easing.easeOutQuad(flyTimer,pt.targetCell.y * cellHeight + 38,pt.originCell.y - (pt.targetCell.y * cellHeight + 38),travelDuration);
                // After this swap, targetCell holds the board pixel where the flight ended and
                // originCell holds the board cell to land on; the landing ease reads them in that
                // sense.
                pt.targetCell = new GridPoint((int)p1x,(int)p1y);
                pt.originCell = board.randomFreePosition();

                if(level.hasTutorial && level.levelNumber == 2 && level.tutorialStep == 1)
                {
                    pt.originCell = new GridPoint(5,1);
                }
                else if(level.hasTutorial && level.levelNumber == 8 && level.tutorialStep == 1)
                {
                    pt.originCell = new GridPoint(2,4);
                }

                // Rolls again until the cell differs from every earlier point's cell, or until no
                // free cell is left.
                if(i > 0 && pt.originCell != null)
                {
                    boolean found;

                    do
                    {
                        found = false;

                        for(int k = 0;k < i && pt.originCell != null;k++)
                        {
                            if(pointEffects.get(k).originCell.sameAs(pt.originCell))
                            {
                                pt.originCell = board.randomFreePosition();

                                found = true;
                            }
                        }
                    }
                    while(found && pt.originCell != null);
                }

                if(pt.originCell == null)
                {
                    pt.originCell = new GridPoint(4,-4);
                }

                // flyTimer restarts at 0 for the landing leg.
                flyTimer = 0.0;
            }
        }
    }

    /**
     * Attaches the super fruit decoration. A tile marked landed gets a zooming button badge as its
     * creature; any other tile gets an item animation for its level: 2 row thunder, 3 column
     * thunder, 4 boom. The first argument multiplies cellWidth and the second cellHeight, so
     * callers pass the x index first.
     */
    public final void addCellEffect(int row,int col)
    {
        Tile tile = board.tileAt(row,col);

        if(tile.landed)
        {
            if(tile.level == 2)
            {
                tile.creature = new TextPopup(game,textureCache.get("btn_thunderh"),(int)(boardOrigin.x + row * cellWidth - 32.0f),(int)(boardOrigin.y + col * cellHeight + 9.0f),TextPopup.Motion.ZoomInOut,null);
            }
            else if(tile.level == 3)
            {
                tile.creature = new TextPopup(game,textureCache.get("btn_thunderv"),(int)(boardOrigin.x + row * cellWidth - 32.0f),(int)(boardOrigin.y + col * cellHeight + 9.0f),TextPopup.Motion.ZoomInOut,null);
            }
            else if(tile.level == 4)
            {
                tile.creature = new TextPopup(game,textureCache.get("btn_boom"),(int)(boardOrigin.x + row * cellWidth - 32.0f),(int)(boardOrigin.y + col * cellHeight + 9.0f),TextPopup.Motion.ZoomInOut,null);
            }
        }
        else
        {
            if(tile.level == 2)
            {
                tile.item = new FrameAnimation(game,allAtlas,"thunderH",(int)(boardOrigin.x + row * cellWidth - 32.0f),(int)(boardOrigin.y + col * cellHeight + 6.0f),0.3f);
            }
            else if(tile.level == 3)
            {
                tile.item = new FrameAnimation(game,allAtlas,"thunderV",(int)(boardOrigin.x + row * cellWidth + 6.0f),(int)(boardOrigin.y + col * cellHeight - 32.0f),0.3f);
            }
            else if(tile.level == 4)
            {
                tile.item = new FrameAnimation(game,allAtlas,"boom",(int)(boardOrigin.x + row * cellWidth - 26.0f),(int)(boardOrigin.y + col * cellHeight - 20.0f),0.3f);
            }
        }
    }

    /**
     * Starts a row sweep at the cell: a start flash whose pivot at (35,115) sits on the cell's
     * vertical centre, since its y is that centre minus 115, and a FruitSpreader given true for
     * horizontal, whose elapsed starts at -0.07.
     */
    private void spawnHorizontalThunder(GridPoint cell)
    {
        GridPoint pcell = new GridPoint(cell);
        FrameAnimation startFx = new FrameAnimation(game,spriteAtlas,"start_thunder",(int)boardOrigin.x + cell.x * cellWidth + 3,(int)(boardOrigin.y + (cell.y + 0.5) * cellHeight - 115.0),0.013f,1);
        startFx.setOrigin(new GridPoint(35,115));
        effects.add(startFx);
        FruitSpreader animation = new FruitSpreader(game,this,spriteAtlas,"thunder",pcell,board.columns,board.rows,true);
        animation.elapsed = -0.07f;
        effects.add(animation);

        playEffect(SoundEvent.Thunder);
    }

    /**
     * Starts a column sweep the way the row sweep starts, but the spreader is given false and the
     * flash gets no pivot.
     */
    private void spawnVerticalThunder(GridPoint cell)
    {
        GridPoint pcell = new GridPoint(cell);
        FrameAnimation startFx = new FrameAnimation(game,spriteAtlas,"start_thunder",(int)boardOrigin.x + cell.x * cellWidth + 3,(int)(boardOrigin.y + (cell.y + 0.5) * cellHeight - 115.0),0.013f,1);
        effects.add(startFx);

        FruitSpreader animation = new FruitSpreader(game,this,spriteAtlas,"thunder",pcell,board.columns,board.rows,false);
        animation.elapsed = -0.07f;
        effects.add(animation);

        playEffect(SoundEvent.Thunder);
    }

    /**
     * Starts a boom at the cell with a Shockwave, which anyPendingEffects tracks like the sweeps.
     */
    private void spawnBoom(GridPoint cell)
    {
        GridPoint pcell = new GridPoint(cell);
        Shockwave animation = new Shockwave(game,this,spriteAtlas,"boom",pcell,board.columns,board.rows);
        effects.add(animation);
        playEffect(SoundEvent.Explostion);
    }

    /**
     * Entering the screen returns it to Loading, so update polls the asset manager until
     * everything is ready.
     */
    @Override
    public final void onEnter()
    {
        state = GameState.Loading;
    }

    @Override
    public final void onLeave()
    {
        // Leaving the app pauses the game, so play does not continue in the background; a game
        // already paused keeps its pause and the state saved before it.
        if(state != GameState.PauseGame)
        {
            openPause();
        }
    }

    /**
     * When a timed game is in its last 10 s, restarts the warning loop that onPause stopped.
     */
    @Override
    public final void onResume()
    {
        if(timedMode && timeLeft > 0.0 && timeLeft < 10.0)
            playEffect(SoundEvent.LowerTime);
    }

    /**
     * The sound may not be loaded yet, hence the null check.
     */
    @Override
    public final void onPause()
    {
        if(lowerTimeSound != null)
            lowerTimeSound.stop();
    }

    /**
     * Each constant maps to one sound in playEffect; None, and any event without a mapping, plays
     * nothing.
     */
    public enum SoundEvent
    {
        None,
        Select,
        Fall,
        Match,
        Disappear,
        Explostion,
        Thunder,
        LowerTime,
        Special,
        Complete,
        Break,
        Coin,
        Screaming,
        LetGo,
        Die,
        WitchEffect,
        Yeah,
    }

    /**
     * Phases of the state machine in update. The Disappearing, AutoMovePoint and Refresh stages
     * run in their numbered order, and Pending only marks the moment FallingCell is deciding.
     */
    public enum GameState
    {
        Loading,
        Prepare,
        InitialGame,
        Wait,
        SelectedCell,
        DisappearingGems,
        DisappearingGems1,
        DisappearingGems2,
        DisappearingEffect,
        FallingCell,
        TimeFinished,
        FinishGame,
        PauseGame,
        RefreshBoard,
        RefreshBoardOut,
        GameOver,
        DisappearingFall,
        AutoMove,
        AutoMovePoint,
        AutoMovePoint1,
        AutoMovePoint2,
        Intro,
        Pending,
        SplashTime,
        MissionComplete,
        BeforeGameOver,
        BeforeFinish,
    }
}

/*
 * Splash and loading screen. The constructor loads the logo atlas synchronously, so the splash and
 * progress-bar regions exist before the first frame. onPrepare queues every other atlas, music
 * track, sound, texture and font for asynchronous loading. While in Loading, update pumps the
 * AssetManager each frame and advances a timer capped at two seconds; once the queue is empty it
 * enables input and switches to Active. In Active, the timer keeps running, and once it reaches
 * duration the game changes to "StateMenu". lateUpdate draws the splash and a bar whose width
 * follows elapsed time, not load progress. onDestroy unloads only the logo atlas.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class SplashScreen extends BaseState {

    /**
     * Seconds spent on this screen, capped at duration while loading.
     */
    private double progress;
    private double duration;
    private TextureRegion splashRegion;
    private TextureRegion loadingBgRegion;
    private TextureRegion loadingFgRegion;
    private com.badlogic.gdx.math.Vector2 position;
    private LoadState state;

    /**
     * Loading while queued assets stream in; Active once the AssetManager reports them all done.
     */
    private enum LoadState {
        Loading, Active,
    }
    public SplashScreen(FruitSplashGame game) {
        super(game);

        AssetManager assetMgr = this.game.getAssets();
        TextureAtlasLoader.TextureAtlasParameter param = new TextureAtlasLoader.TextureAtlasParameter();
        // Regions load flipped vertically; onPrepare applies the same setting to every atlas.
        param.flip = true;

        assetMgr.load("logo.pak", TextureAtlas.class, param);
        // Blocks until logo.pak is ready, because findRegion is called right after.
        assetMgr.finishLoading();

        TextureAtlas atlas = assetMgr.get("logo.pak", TextureAtlas.class);

        splashRegion = atlas.findRegion("splash");
        loadingBgRegion = atlas.findRegion("loading_bg");
        loadingFgRegion = atlas.findRegion("loading_fg");

        // Centres the splash across a 640-unit width; a 400-wide region lands at x = 120.
        position = new com.badlogic.gdx.math.Vector2((640 -
                splashRegion.getRegionWidth()) / 2, 200);

        progress = 0;
        // Minimum time in seconds before moving to the menu.
        duration = 2;
        state = LoadState.Loading;
    }

    @Override
    public void onPrepare() {
        AssetManager assetMgr = game.getAssets();

        TextureAtlasLoader.TextureAtlasParameter param = new TextureAtlasLoader.TextureAtlasParameter();
        param.flip = true;
        assetMgr.load("icon.pak", TextureAtlas.class, param);
        assetMgr.load("all.pak", TextureAtlas.class, param);
        assetMgr.load("break.pak", TextureAtlas.class, param);
        assetMgr.load("sprite.pak", TextureAtlas.class, param);
        assetMgr.load("firework.pak", TextureAtlas.class, param);

        assetMgr.load("sounds/background.ogg",Music.class);
        assetMgr.load("sounds/menu_background.ogg",Music.class);

        assetMgr.load("sounds/match.ogg",Sound.class);
        assetMgr.load("sounds/dis.ogg",Sound.class);
        assetMgr.load("sounds/win.ogg",Sound.class);
        assetMgr.load("sounds/game_over.ogg",Sound.class);
        assetMgr.load("sounds/select.ogg",Sound.class);
        assetMgr.load("sounds/lowerTime.ogg",Sound.class);
        assetMgr.load("sounds/click.ogg",Sound.class);
        assetMgr.load("sounds/thunder.ogg",Sound.class);
        assetMgr.load("sounds/explosion.ogg",Sound.class);
        assetMgr.load("sounds/fall.ogg",Sound.class);
        assetMgr.load("sounds/complete.ogg",Sound.class);
        assetMgr.load("sounds/special.ogg",Sound.class);
        assetMgr.load("sounds/coin.ogg",Sound.class);
        assetMgr.load("sounds/screaming.ogg",Sound.class);
        assetMgr.load("sounds/screaming_die.ogg",Sound.class);
        assetMgr.load("sounds/let_go.ogg",Sound.class);
        assetMgr.load("sounds/yeah.ogg",Sound.class);
        assetMgr.load("sounds/break.ogg",Sound.class);


        // Linear min and mag filters for the background images.
        TextureLoader.TextureParameter texParam = new TextureLoader.TextureParameter();
        texParam.minFilter = Texture.TextureFilter.Linear;
        texParam.magFilter = Texture.TextureFilter.Linear;
        assetMgr.load("background/instruction_bg.png", Texture.class, texParam);

        assetMgr.load("background/home_bg.jpg", Texture.class, texParam);
        assetMgr.load("background/level_bg1.jpg", Texture.class, texParam);
        assetMgr.load("background/level_bg2.jpg", Texture.class, texParam);
        assetMgr.load("background/level_bg3.jpg", Texture.class, texParam);
        assetMgr.load("background/level_bg4.jpg", Texture.class, texParam);
        assetMgr.load("background/play_bg.jpg", Texture.class, texParam);

        // Fonts are flipped like the atlases so text draws the same way up as the sprites.
        BitmapFontLoader.BitmapFontParameter bmfParam = new BitmapFontLoader.BitmapFontParameter();
        bmfParam.flip = true;
        bmfParam.minFilter = Texture.TextureFilter.Linear;
        bmfParam.magFilter = Texture.TextureFilter.Linear;

        assetMgr.load("fonts/score1.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/score2.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/score4.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/score5.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/score6.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/score7.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/score8.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/score9.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/dialog_level.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/face2.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/face3.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/fpos.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/Type.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/mission.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/intruction.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/level.fnt", BitmapFont.class, bmfParam);
        assetMgr.load("fonts/combo.fnt", BitmapFont.class, bmfParam);


    }

    @Override
    public void onDestroy() {
        splashRegion = null;
        loadingBgRegion = null;
        loadingFgRegion = null;

        // Only the logo atlas is released; everything queued in onPrepare stays in the manager for
        // later states.
        game.getAssets().unload("logo.pak");
    }

    @Override
    public void onAssetsLoaded() {
        // Input is routed here only after loading; every handler below returns false.
        Gdx.input.setInputProcessor(this);
    }

    @Override
    public void update(double dt) {

        if (state == LoadState.Loading) {
            progress += dt;

            // Keeps the bar from passing full width. If assets take 3 s, the bar sits full from 2
            // s until loading ends.
            if (progress >= duration) {
                progress = duration;

            }

            // AssetManager.update loads a slice and returns true only when the queue is empty.
            // Until then, the state stays Loading.
            if (!game.getAssets().update()) {
                return;
            }

            // Called directly here, once, as the state leaves Loading.
            onAssetsLoaded();

            state = LoadState.Active;

        } else if(state == LoadState.Active){
           // If assets finished before two seconds, the menu waits until progress reaches
           // duration. If progress is already there, the change happens on the first Active
           // update.
           progress+=dt;
            if(progress>=duration)
            {
                game.changeState("StateMenu");

            }

        }


    }

    @Override
    public void lateUpdate() {
        com.badlogic.gdx.graphics.g2d.SpriteBatch batch = game.getBatch();
        // Only sets white as the colour used by the next clear.
        Gdx.gl.glClearColor(1, 1, 1, 1);


        if (state == LoadState.Loading) {

            batch.draw(splashRegion, position.x, position.y);


            // Fraction from 0 to 1. For example, progress 0.5 gives 0.25, which draws 97 units of
            // the 390-wide bar.
            double percentage = progress / duration;

            batch.draw(loadingBgRegion, 125, 600, 390, 26);
            // Narrowing the region cuts the foreground image to the same fraction instead of
            // squeezing it. At 0.5, 195 pixels of region are drawn 195 wide.
            loadingFgRegion.setRegionWidth((int)(390*percentage));
            batch.draw(loadingFgRegion, 125, 600, (int)(390*percentage), 26);
        } else {
            batch.draw(splashRegion, position.x, position.y);
        }
    }

    @Override
    public void onEnter() {
        // Resets only the state; progress is not cleared, so re-entering keeps the time already
        // spent.
        state= LoadState.Loading;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer) {

        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer) {

        return false;
    }


    @Override
    public boolean keyDown(int keycode) {
        return false;
    }
}

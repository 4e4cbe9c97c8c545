/*
 * Checks where avatars appear on the level select map and how FacebookPhotoLoader swaps its
 * placeholder region for a cached photo. Each test starts from a fresh GameRun driven to the main
 * menu. The load helper waits for any thread the loader's constructor starts, so the assertions
 * see the worker's finished state. Photos are written as blank JPEGs of different widths, so the
 * width of the resulting texture shows which cache file was read.
 */
package com.galravo.fruitsplash;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Avatars on the level select map and profile pictures. */
public class SocialAvatarTest
{
    private final GameRun run;
    /**
     * Placeholder handed to every loader, backed by an anonymous Texture subclass built at 60x60;
     * assertSame checks compare against this exact object.
     */
    private final TextureRegion given = new TextureRegion(new com.badlogic.gdx.graphics.Texture(60, 60) {});

    public SocialAvatarTest() throws Exception
    {
        // Every test begins at the main menu, so taps and state changes start from the same
        // screen.
        run = new GameRun();
        run.until(MainMenuScreen.class);
    }

    @Test
    public void levelSelectPlacesThePlayerAtTheHighestUnlockedLevelAndFriendsWhereTheHostSays() throws Exception
    {
        // The three host lists are parallel: index 0 in each describes the same friend, so they
        // must be filled together.
        run.host.friendIds.add("f1");
        run.host.friendNames.add("Friend One");
        run.host.friendLevels.add(2);
        // Unlocking level 3 makes it the highest unlocked level, which is where the player's own
        // avatar is expected.
        run.settings().putBoolean("Active3", true);
        // The first tap hits the login button also used by the menu tests; the second leads on to
        // LevelSelectScreen, which the next line waits for.
        run.tap(221, 793).tap(270, 440);
        LevelSelectScreen screen = run.until(LevelSelectScreen.class);
        // One second of play lets the screen fill its avatar map before it is read.
        run.play(1);
        // avatarsByLevel is private, so it is read through reflection with access forced on.
        Field field = LevelSelectScreen.class.getDeclaredField("avatarsByLevel");
        field.setAccessible(true);
        Map<?, ?> avatars = (Map<?, ?>) field.get(screen);
        // Two keys are expected: level 3 for the player and level 2 for the friend, each mapping
        // to a list of loaders.
        assertEquals(2, avatars.size());
        assertEquals("player", ((FacebookPhotoLoader) ((List<?>) avatars.get(3)).get(0)).fbId);
        assertEquals("f1", ((FacebookPhotoLoader) ((List<?>) avatars.get(2)).get(0)).fbId);
    }

    /** Creates a loader and waits for its worker thread. */
    private FacebookPhotoLoader load(String id) throws Exception
    {
        // Snapshot of live threads taken before the constructor runs; any thread found afterwards
        // but not in this set is treated as the loader's worker and joined.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        FacebookPhotoLoader loader = new FacebookPhotoLoader(id, given);
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (!before.contains(thread))
            {
                // The 20-second cap keeps a stalled download from hanging the test; whatever state
                // the loader reached by then is what gets asserted.
                thread.join(20000);
            }
        }
        return loader;
    }

    private static void picture(File file, int size) throws Exception
    {
        // Creates the cache folders first, because ImageIO.write cannot create missing parent
        // directories.
        file.getParentFile().mkdirs();
        // A blank RGB image is enough, since only its width is checked later.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    @Test
    public void anEmptyIdOrAFailedDownloadKeepsTheGivenRegion() throws Exception
    {
        FacebookPhotoLoader empty = load("");
        // No photo is cached for this id, so its download fails and the loader keeps the
        // placeholder.
        FacebookPhotoLoader offline = load("12345");
        // A short play gives the render thread a chance to swap textures; neither loader has
        // anything to swap in.
        run.play(0.1);
        assertSame(given, empty.getTexture());
        assertSame(given, offline.getTexture());
    }

    @Test
    public void cachedPicturesLoadOnTheRenderThreadFromTheExternalCacheOrTheLocalFallback() throws Exception
    {
        // External cache path follows FruitSplashDeluxeCache/facebook/fb<id>.jpg; width 50 marks
        // this source.
        picture(new File(System.getProperty("gdx.external.dir"), "FruitSplashDeluxeCache/facebook/fb7.jpg"), 50);
        // Local-directory fallback named fb<id>.jpg; width 40 tells it apart from the external
        // copy.
        picture(new File(System.getProperty("gdx.local.dir"), "fb8.jpg"), 40);
        FacebookPhotoLoader external = load("7");
        FacebookPhotoLoader local = load("8");
        // The worker has finished, yet the placeholder is still returned, because the texture is
        // only created on the render thread during play.
        assertSame(given, external.getTexture());
        run.play(0.1);
        assertEquals(50, external.getTexture().width);
        assertTrue(external.getTexture().flipY);
        assertEquals(40, local.getTexture().width);
    }
}

/*
 * Shows a placeholder picture for a Facebook id, then swaps in the real picture once it is on
 * disk. The constructor starts a background thread that looks for a saved picture, first at an
 * external cache path and then at a local file. If neither exists, it downloads a 60x60 picture
 * from the Graph API into the same place. Building the Texture is always posted to the render
 * thread through Gdx.app.postRunnable, because GL objects must be created there. getTexture
 * returns whichever region is current, so callers see the placeholder until that runnable has run.
 */
package com.galravo.fruitsplash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FacebookPhotoLoader {
    /**
     * Used in both cache file names and in the request URL; an empty id skips all loading and
     * leaves the placeholder in place.
     */
    final String fbId;
    /**
     * Starts as the region passed in and is replaced only by the posted runnables, which run on
     * the render thread.
     */
    TextureRegion texture;

    public FacebookPhotoLoader(String fbId, TextureRegion texture) {
        this.fbId = fbId;
        this.texture = texture;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!fbId.equals("")) {
                    final int width = 60;
                    final int height = 60;
                    // use the cached picture if there is one, else download it
                    String facebookCachePath = "FruitSplashDeluxeCache/facebook/fb" + fbId + ".jpg";
                    // External cache first, then the local file name that the download writes to
                    // when external storage is unavailable.
                    FileHandle facebookCache = Gdx.files.external(facebookCachePath);
                    if (!facebookCache.exists()) {
                        facebookCache = Gdx.files.local("fb" + fbId + ".jpg");
                    }
                    if (facebookCache.exists()) {
                        final FileHandle readFile = facebookCache;
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Checked again because the file may have gone between the
                                    // background lookup and this runnable running.
                                    if (readFile.exists()) {
                                        Texture fbTexture = new Texture(readFile);
                                        fbTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                                        FacebookPhotoLoader.this.texture = new TextureRegion(fbTexture);
                                        // Flipped vertically to match the atlases and fonts this
                                        // game loads with flip set.
                                        FacebookPhotoLoader.this.texture.flip(false, true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {

                        try {

                            URL url = new URL("https://graph.facebook.com/" + fbId + "/picture?width=" + width + "&height=" + height);
                            HttpURLConnection urlConnection = (HttpURLConnection) url
                                    .openConnection();

                            urlConnection.setDoInput(true);
                            urlConnection.setDoOutput(false);
                            urlConnection.setUseCaches(true);
                            urlConnection.connect();

                            InputStream fbFacesStream = urlConnection.getInputStream();
                            String fpath = "fb" + fbId;
                            final FileHandle targetFile;
                            // Saved where the cache lookup above will find it on the next run.
                            if (Gdx.files.isExternalStorageAvailable()) {
                                targetFile = Gdx.files.external(facebookCachePath);
                            } else {
                                targetFile = Gdx.files.local(fpath + ".jpg");
                            }
                            // Passing false overwrites any existing file rather than appending to
                            // it.
                            OutputStream os = new BufferedOutputStream(targetFile.write(false));
                            InputStream is = new BufferedInputStream(fbFacesStream);
                            byte data[] = new byte[16 * 1024];
                            int count;
                            // Copies in 16 KB chunks until the stream ends; an error midway
                            // removes the partial file, so later runs do not read it as cached.
                            try {
                                // read returns -1 at end of stream, which ends the loop.
                                while ((count = is.read(data)) > 0) {
                                    os.write(data, 0, count);
                                }
                                os.flush();
                            } catch (Exception e) {
                                os.close();
                                targetFile.file().delete();
                                throw e;
                            } finally {
                                os.close();
                                is.close();
                                urlConnection.disconnect();
                            }
                            // Reached only after the whole body has been copied and flushed.
                            Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (targetFile.exists()) {
                                                        Texture fbTexture = new Texture(targetFile);
                                                        fbTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                                                        FacebookPhotoLoader.this.texture = new TextureRegion(fbTexture);
                                                        FacebookPhotoLoader.this.texture.flip(false, true);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                            );

                        } catch (Exception e) {
                            // Any network or file error is printed and the placeholder region
                            // stays.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the placeholder until the posted runnable has replaced it, so callers should fetch
     * it each frame rather than keep the first result.
     */
    public TextureRegion getTexture() {
        return this.texture;
    }
}

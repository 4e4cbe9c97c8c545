package com.galravo.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import com.experimentmodeljoke.obeyweigh.neighbor.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * An activity and the promo service stand-in at the address the app reads.
 */
public abstract class PromoTestBase {
	static final String SEP = InternalPrDialog.INSIDE_APP_SEPARATOR;

	Activity activity;
	PromoService service;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The service listens at the URL in the app's own string resource, so the code under test
		// reaches it unchanged.
		service = new PromoService(activity.getString(R.string.pr_service_url));
	}

	@After
	public void stopService() {
		// Each test gets a fresh service.
		service.stop();
	}

	/**
	 * Serves `pairs` promos for appId: image i is a PNG (10 + i) px wide, its link "id=app.<appId>.<i>".
	 * Images are left out when withImages is false. Returns the list.
	 */
	String serve(String appId, int pairs, boolean withImages) throws IOException {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < pairs; i++) {
			String name = appId + "_" + i + ".png";
			// imageUrl alone names an image that the service does not hold.
			String url = withImages ? service.putImage(name, png(10 + i)) : service.imageUrl(name);
			// Pairs are url SEP link joined by SEP; two pairs give url0 SEP link0 SEP url1 SEP
			// link1.
			list.append(i == 0 ? "" : SEP).append(url).append(SEP).append("id=app." + appId + "." + i);
		}
		service.putList(appId, list.toString());
		return list.toString();
	}

	static byte[] png(int width) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// 8 px high; only the width tells the images apart.
		ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", os);
		return os.toByteArray();
	}

	/** The file Helper.getBitmapFromUrl caches url in. */
	static File cacheFile(File cacheDir, String url) {
		// The name is url.hashCode() with the minus removed, so a hash of -123 gives the file 123.
		return new File(cacheDir, String.valueOf(url.hashCode()).replace("-", ""));
	}

	SharedPreferences prefs() {
		return activity.getSharedPreferences(InternalPrDialog.SHARE_PREF_PR_APPS, 0);
	}

	/**
	 * Waits for the AsyncTasks queued so far (they run in turn, so one queued now ends after
	 * them), then runs what they posted to the UI thread.
	 */
	static void drainAsyncTasks() throws Exception {
		FutureTask<Void> last = new FutureTask<Void>(() -> {}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		// A stuck task fails the test after 20 s instead of hanging it.
		last.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// null once the latest dialog has been dismissed.
		return dialog.isShowing() ? dialog : null;
	}

	/** Width of the bitmap an ImageView shows. */
	static int shownWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/** The address of the next activity the app started, or null. */
	String openedStore() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}
}

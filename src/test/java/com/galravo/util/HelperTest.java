/*
 * Checks Helper's store-link fallbacks, its bitmap download cache and its scaling of views from a
 * 600x1024 design. Store links try a market URI, then the https store page, and show a toast when
 * neither can be opened. getBitmapFromUrl reads the cache file for a URL before downloading and
 * writes downloaded bytes into it.
 */
package com.galravo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BiConsumer;

@RunWith(RobolectricTestRunner.class)
public class HelperTest extends PromoTestBase {

	@Test
	public void storeLinksTryMarketThenHttpsThenToast() {
		String https = "https://play.google.com/store/apps/details?id=a.b";
		// The same three-step check runs against both gotoApp and viewMoreApp.
		for (BiConsumer<Activity, String> open : Arrays.<BiConsumer<Activity, String>>asList(Helper::gotoApp, Helper::viewMoreApp)) {
			// With activity checking off, Robolectric starts any intent, so the market URI opens.
			shadowOf(activity.getApplication()).checkActivities(false);
			open.accept(activity, "id=a.b");
			assertEquals("market://details?id=a.b", openedStore());

			// With checking on, only resolvable intents start; nothing handles market or https
			// yet, so the toast is shown.
			shadowOf(activity.getApplication()).checkActivities(true);
			ShadowToast.reset();
			open.accept(activity, "id=a.b");
			assertNull(openedStore());
			assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new ActivityInfo();
			browser.activityInfo.packageName = "a.browser";
			browser.activityInfo.name = "a.browser.Main";
			// Registering a browser for the https URL lets the second fallback succeed.
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(https)), browser);
			open.accept(activity, "id=a.b");
			assertEquals(https, openedStore());
			// The browser entry is removed so the next loop run starts without it.
			shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(https)), "a.browser");
		}
	}

	@Test
	public void getBitmapFromUrlServesTheCacheAndCachesADownload() throws Exception {
		File cacheDir = activity.getCacheDir();
		byte[] image = png(12);
		String url = service.putImage("fresh.png", image);
		// The 12-px PNG is downloaded, decoded and cached with exactly the served bytes.
		assertEquals(12, Helper.getBitmapFromUrl(cacheDir, url).getWidth());
		assertArrayEquals(image, Files.readAllBytes(cacheFile(cacheDir, url).toPath()));

		String notServed = service.imageUrl("cached.png");
		// The cache file is written by hand for a URL the service never serves, so width 13 can
		// only come from the cache.
		Files.write(cacheFile(cacheDir, notServed).toPath(), png(13));
		assertEquals(13, Helper.getBitmapFromUrl(cacheDir, notServed).getWidth());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void resizeControlsScalesFromThe600x1024Design() {
		// Zeroing the stored display size makes Helper measure this configuration; it is zeroed
		// again at the end for later tests.
		Helper.displayWidth = Helper.displayHeight = 0;
		LinearLayout parent = new LinearLayout(activity);
		View view = new View(activity);
		parent.addView(view, new LinearLayout.LayoutParams(300, 512));
		Helper.resizeControls(Arrays.asList(view), activity);
		// 720x1280 px at density 2: 300 * 720 / 600 / 2 and 512 * 1280 / 1024 / 2
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		assertEquals(180, lp.width);
		assertEquals(320, lp.height);
		Helper.displayWidth = Helper.displayHeight = 0;
	}
}

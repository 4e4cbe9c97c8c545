/*
 * Robolectric checks of the promo helpers' failure paths: no network, a promo list that is too
 * short, and an image the server does not have. Fixtures such as serve, prefs, shownDialog,
 * openedStore, cacheFile and the local image service come from PromoTestBase. In each failure case
 * the code either stores and shows nothing, or falls back to a bundled promo whose store link is
 * opened on click.
 */
package com.galravo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.experimentmodeljoke.obeyweigh.neighbor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest extends PromoTestBase {

	@Test
	public void withoutANetworkNothingIsFetched() throws Exception {
		// Mounted external storage lets initConfirmDialog create its cache folder even when there
		// is no network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		serve("26", 4, true);
		serve("1000", 8, true);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The default shadow reports an active network, so this confirms the starting point.
		assertTrue(GameHelper.isHaveNetwork(activity));
		// A DISCONNECTED Wi-Fi info and then no info at all must both count as no network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(GameHelper.isHaveNetwork(activity));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(GameHelper.isHaveNetwork(activity));

		new InternalPrDialog(activity).initConfirmDialog();
		assertTrue(new File(Environment.getExternalStorageDirectory(), InternalPrDialog.CACHE_FOLDER).isDirectory());
		// No list was fetched, so the shared preferences stay empty.
		assertTrue(prefs().getAll().isEmpty());

		assertEquals("", WSConsumeHelper.callInternalPr(activity, "7"));
		service.stop();
		// With no active network, even a key the service does serve returns an empty string.
		assertEquals("", WSConsumeHelper.callInternalPr(activity, "26"));
	}

	@Test
	public void aShortPromoListHidesThePanelAndFallsBackToABundledPromo() throws Exception {
		// Only three entries are served, one short of the four promo buttons.
		String apps = serve("26", 3, true);
		serve("1000", 8, true);
		InternalPrDialog exit = new InternalPrDialog(activity);
		exit.initConfirmDialog();
		// the prefetch stops at the missing fourth pair, before the interstitial list is fetched
		assertEquals(apps, prefs().getString(InternalPrDialog.PR_DATA, ""));
		assertEquals("", prefs().getString(InternalPrDialog.PR_DATA_INTERSTITIAL, ""));
		exit.ShowDialogConfirmExit();
		// With fewer than four stored entries the more-apps panel is hidden.
		assertEquals(View.GONE, shownDialog().findViewById(R.id.pnlMoreApps).getVisibility());

		// A list holding one image URL and no link pair forces the interstitial to use a bundled
		// promo.
		prefs().edit().putString(InternalPrDialog.PR_DATA_INTERSTITIAL, service.imageUrl("only.png")).commit();
		new InterstitialPrDialog(activity).ShowDialogInterstitialExit();
		ImageView promo = (ImageView) shownDialog().findViewById(R.id.imgPrGame);
		String link = InterstitialDialogsTest.bundledLink(promo);
		promo.performClick();
		// The click opens the market with the bundled promo's link, not anything from the served
		// list.
		assertEquals("market://details?" + link, openedStore());
	}

	@Test
	public void aMissingImageIsNotCachedAndABundledPromoShows() throws Exception {
		File cacheDir = activity.getCacheDir();
		String url = service.imageUrl("missing.png");
		// A missing image returns null and writes no cache file, so a later call tries the
		// download again.
		assertNull(Helper.getBitmapFromUrl(cacheDir, url));
		assertFalse(cacheFile(cacheDir, url).exists());

		// Passing false serves the list without its images, so every download fails.
		prefs().edit().putString(InternalPrDialog.PR_DATA_INTERSTITIAL, serve("1000", 8, false)).commit();
		new InterstitialInsideDialog(activity).ShowDialogInterstitialExit();
		ImageView promo = (ImageView) shownDialog().findViewById(R.id.imgPrGame);
		// No drawable is set because the image could not be loaded, yet the bundled link still
		// opens on click.
		assertNull(promo.getDrawable());
		String link = InterstitialDialogsTest.bundledLink(promo);
		promo.performClick();
		assertEquals("market://details?" + link, openedStore());
	}
}

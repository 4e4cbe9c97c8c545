/*
 * Robolectric tests that the exit and inside interstitial dialogs show a promo image whose click
 * opens that promo's store page, falling back to a bundled promo when none is cached, and that
 * their buttons dismiss, rate or finish as labelled.
 */
package com.galravo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;

import com.experimentmodeljoke.obeyweigh.neighbor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialDialogsTest extends PromoTestBase {

	/** Shows the exit (InterstitialPrDialog) or the inside variant and returns its promo image. */
	ImageView show(boolean inside) {
		if (inside)
			new InterstitialInsideDialog(activity).ShowDialogInterstitialExit();
		else
			new InterstitialPrDialog(activity).ShowDialogInterstitialExit();
		return (ImageView) shownDialog().findViewById(R.id.imgPrGame);
	}

	/** The store query of the bundled promo a view shows as its background. */
	static String bundledLink(ImageView promo) {
		// A bundled promo is set as the view's background, so the resource the background was
		// created from tells which of the two it is.
		int res = shadowOf(promo.getBackground()).getCreatedFromResId();
		assertTrue(res == R.drawable.pr_cookie_blast || res == R.drawable.pr_cookie_star);
		return res == R.drawable.pr_cookie_blast ? "id=com.galravo.cookieblast" : "id=com.galravo.cookiestar";
	}

	@Test
	public void interstitialsShowACachedOrBundledPromoThatOpensItsStorePage() throws Exception {
		for (boolean inside : new boolean[] {false, true}) {
			ImageView promo = show(inside);
			String link = bundledLink(promo);
			promo.performClick();
			// openedStore takes the next started intent off Robolectric's queue, so each pass of
			// the loop checks only the intent from its own click.
			assertEquals("market://details?" + link, openedStore());
		}

		serve("26", 4, true);
		serve("1000", 8, true);
		new InternalPrDialog(activity).initConfirmDialog();
		// Lets whatever initConfirmDialog queued in the background finish, and its posts to the UI
		// thread run, before either dialog is shown.
		drainAsyncTasks();
		for (boolean inside : new boolean[] {false, true}) {
			ImageView promo = show(inside);
			promo.performClick();
			// Image i is 10 + i px wide and links to id=app.1000.i, so a 13 px image must open
			// id=app.1000.3; a promo from the list served for 26 would fail here.
			assertEquals("market://details?id=app.1000." + (shownWidth(promo) - 10), openedStore());
		}
	}

	@Test
	public void anImageNotCachedYetIsNotDownloadedOnTheUiThread() throws Exception {
		// The list goes straight into preferences and nothing is drained, so nothing has fetched
		// its images when the dialogs open; each must show no drawable and a bundled background
		// rather than download on the UI thread.
		prefs().edit().putString(InternalPrDialog.PR_DATA_INTERSTITIAL, serve("1000", 8, true)).commit();
		for (boolean inside : new boolean[] {false, true}) {
			ImageView promo = show(inside);
			assertNull(promo.getDrawable());
			String link = bundledLink(promo);
			promo.performClick();
			assertEquals("market://details?" + link, openedStore());
		}
	}

	@Test
	public void interstitialButtonsDoWhatTheySay() {
		show(true);
		shownDialog().findViewById(R.id.btnClose).performClick();
		assertNull(shownDialog());

		show(false);
		shownDialog().findViewById(R.id.btnNo).performClick();
		assertNull(shownDialog());
		assertNull(openedStore());
		show(false);
		shownDialog().findViewById(R.id.btnRateApp).performClick();
		assertNull(shownDialog());
		assertEquals("market://details?id=com.galravo.fruitsplash", openedStore());
		assertFalse(activity.isFinishing());
		show(false);
		// Kept before the click because shownDialog returns null once the dialog is dismissed, and
		// the test still needs to check it afterwards.
		Dialog dialog = shownDialog();
		dialog.findViewById(R.id.btnYes).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}
}

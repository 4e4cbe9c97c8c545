/*
 * Checks InternalPrDialog's prefetch of two promo lists and their images, and the exit dialog that
 * shows them. Served lists alternate image URL and store link, and the image of pair n is n+10 px
 * wide, so widths show which image landed where. drainAsyncTasks runs the queued downloads, so
 * assertions before it see the state before any image arrives.
 */
package com.galravo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.experimentmodeljoke.obeyweigh.neighbor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InternalPrDialogTest extends PromoTestBase {

	@Test
	public void initConfirmDialogCachesBothListsAndTheirImages() throws Exception {
		// Mounted external storage lets the cache folder be created under the external directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cacheDir = new File(Environment.getExternalStorageDirectory(), InternalPrDialog.CACHE_FOLDER);
		String apps = serve("26", 4, true);
		String interstitials = serve("1000", 8, true);

		new InternalPrDialog(activity).initConfirmDialog();
		// Image downloads run as async tasks and must be drained before the cache is checked.
		drainAsyncTasks();

		assertTrue(cacheDir.isDirectory());
		assertEquals(apps, prefs().getString(InternalPrDialog.PR_DATA, ""));
		assertEquals(interstitials, prefs().getString(InternalPrDialog.PR_DATA_INTERSTITIAL, ""));
		for (String list : new String[] {apps, interstitials}) {
			String[] entries = list.split(SEP);
			for (int i = 0; i < entries.length; i += 2)
				assertEquals(entries[i], 10 + i / 2, Helper.decodeFile(cacheFile(cacheDir, entries[i])).getWidth());
		}
	}

	@Test
	public void exitDialogShowsFourPromosAndItsButtonsWork() throws Exception {
		// Split entries alternate image and link, so apps[5] is the link of the third promo.
		String[] apps = serve("26", 4, true).split(SEP);
		InternalPrDialog exit = new InternalPrDialog(activity);
		exit.initConfirmDialog();
		exit.ShowDialogConfirmExit();
		drainAsyncTasks();
		Dialog dialog = shownDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.pnlMoreApps).getVisibility());
		int[] games = {R.id.btnGame1, R.id.btnGame2, R.id.btnGame3, R.id.btnGame4};
		for (int i = 0; i < games.length; i++)
			assertEquals(10 + i, shownWidth((ImageView) dialog.findViewById(games[i])));
		dialog.findViewById(R.id.btnGame3).performClick();
		assertEquals("market://details?" + apps[5], openedStore());
		// Choosing a promo also dismisses the dialog and finishes the activity.
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());

		prefs().edit().clear().commit();
		// Cleared preferences and a fresh activity leave no promo list, so the panel is hidden.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		exit = new InternalPrDialog(activity);
		exit.ShowDialogConfirmExit();
		assertEquals(View.GONE, shownDialog().findViewById(R.id.pnlMoreApps).getVisibility());
		shownDialog().findViewById(R.id.btnNo).performClick();
		assertNull(shownDialog());
		// No only closes the dialog; it opens no store page.
		assertNull(openedStore());
		exit.ShowDialogConfirmExit();
		shownDialog().findViewById(R.id.btnRateApp).performClick();
		assertEquals("market://details?id=" + activity.getPackageName(), openedStore());
		// Rate opens the app's own store page without finishing the activity.
		assertFalse(activity.isFinishing());
		exit.ShowDialogConfirmExit();
		shownDialog().findViewById(R.id.btnYes).performClick();
		assertNull(shownDialog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitDialogShowsWithoutWaitingForItsImages() throws Exception {
		serve("26", 4, true);
		InternalPrDialog exit = new InternalPrDialog(activity);
		exit.initConfirmDialog();
		exit.ShowDialogConfirmExit();
		ImageView game = (ImageView) shownDialog().findViewById(R.id.btnGame4);
		// The dialog is shown before its images are downloaded, so the fourth button starts empty
		// and gets its 13-px image only after draining.
		assertNull(game.getDrawable());
		drainAsyncTasks();
		assertEquals(13, shownWidth(game));
	}
}

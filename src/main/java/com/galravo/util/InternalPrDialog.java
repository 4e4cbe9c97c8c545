/*
 * Keeps two promo lists in SharedPreferences and shows an exit dialog built from one of them.
 * initConfirmDialog picks a cache folder, refetches each list through
 * WSConsumeHelper.callInternalPr when it is missing or at random, stores it, and starts background
 * PhotoLoader tasks that download the listed images. ShowDialogConfirmExit reads the first list
 * back, fills four thumbnails that open their paired store link, wires the exit, rate and cancel
 * buttons, and scales the layout through Helper. Each list splits on INSIDE_APP_SEPARATOR into
 * alternating image URL and store query entries.
 */
package com.galravo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.experimentmodeljoke.obeyweigh.neighbor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InternalPrDialog {
	/**
	 * The folder name, preference file and both keys are read by the interstitial dialog classes
	 * too, so a change here changes where they look.
	 */
	public static String CACHE_FOLDER = "FruitSplashDeluxeCache";
	public static String SHARE_PREF_PR_APPS = "PrApps_FruitSplashDeluxe";
	public static String PR_DATA = "PrAppsData_FruitSplashDeluxe";
	public static String PR_DATA_INTERSTITIAL = "PrInterstitial__FruitSplash";
	public static String INSIDE_APP_SEPARATOR = "@__@";
	
	/**
	 * Each id goes to callInternalPr and its reply is stored under its own key: APP_ID under
	 * PR_DATA, INTERSTITIAL_ID under PR_DATA_INTERSTITIAL.
	 */
	final private String APP_ID = "26";
	final private String INTERSTITIAL_ID = "1000";
	private Activity parentActivity;
	private File cacheDir;
	/**
	 * Serves as the thumbnail loop counter; it equals 4 once the loop ends, which is why click
	 * handlers read the view's tag instead.
	 */
	private int indexImg = 0;
	
	public InternalPrDialog(Activity parentActivity){
		this.parentActivity = parentActivity;
	}
	
	public void initConfirmDialog() {
		
		try {
			// Create imagecache folder
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				cacheDir = new File(Environment.getExternalStorageDirectory(), CACHE_FOLDER);
			} else {
				cacheDir = parentActivity.getCacheDir();
			}
			if (!cacheDir.exists())
				cacheDir.mkdirs();
	
			// The folder is created even when this check returns false; only fetching and
			// downloading are skipped.
			if (!GameHelper.isHaveNetwork(parentActivity))
				return;
	
			String prApps = "";
			String prInterstitial = "";
			int ran = 0;
			String data = "";
			SharedPreferences prefs = parentActivity.getSharedPreferences(SHARE_PREF_PR_APPS, Context.MODE_PRIVATE);
			prApps = prefs.getString(PR_DATA, "");
			ran = new Random().nextInt(5);
			// nextInt(5) is 0 one call in five on average, so a stored list is refetched that
			// often; an empty stored list is refetched on every call.
			if ("".equals(prApps) || ran == 0) {
				prApps = WSConsumeHelper.callInternalPr(parentActivity, APP_ID);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString(PR_DATA, prApps);
				prefsEditor.commit();
			}
			// Download new image
			if (!prApps.equals("")) {
				data = prApps;
				String[] arrMyApp = data.split(INSIDE_APP_SEPARATOR);
				// Preloads the images of the first four pairs, entries 0, 2, 4 and 6. A list under
				// 7 entries throws, and the outer catch ends the method, skipping the interstitial
				// list.
				for (int i = 0; i < 4; i++) {
					PhotoLoader pl = new PhotoLoader();
					pl.execute(cacheDir, arrMyApp[2 * i]);
				}
			}
			// interstitial ads
			prInterstitial = prefs.getString(PR_DATA_INTERSTITIAL, "");
			// One call in four on average refetches a stored interstitial list; eight images,
			// entries 0 to 14, are then preloaded for the interstitial dialogs.
			ran = new Random().nextInt(4);
			if ("".equals(prInterstitial) || ran == 0) {
				prInterstitial = WSConsumeHelper.callInternalPr(parentActivity, INTERSTITIAL_ID);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString(PR_DATA_INTERSTITIAL, prInterstitial);
				prefsEditor.commit();
			}
			// Download new image
			if (!prInterstitial.equals("")) {
				data = prInterstitial;
				String[] arrMyApp = data.split(INSIDE_APP_SEPARATOR);
				for (int i = 0; i < 4 * 2; i++) {
					PhotoLoader pl = new PhotoLoader();
					pl.execute(cacheDir, arrMyApp[2 * i]);
				}
			}
		} catch (Exception ex) {
		}
	}
	
	public void ShowDialogConfirmExit() {
		// custom dialog
		final Dialog dialog = new Dialog(parentActivity, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_confirm_exit);

		LinearLayout pnlMoreApps = (LinearLayout) dialog
				.findViewById(R.id.pnlMoreApps);
		List<ImageView> lstMoreApps = new ArrayList<ImageView>();
		Boolean isShowControl = false;
		try {
			String prApps = "";
			String data = "";
			SharedPreferences prefs = parentActivity.getSharedPreferences(SHARE_PREF_PR_APPS, Context.MODE_PRIVATE);
			prApps = prefs.getString(PR_DATA, "");
			if (!"".equals(prApps)) {
				data = prApps;
				final String[] arrMyApp = data.split(INSIDE_APP_SEPARATOR);
				// Tags run 1, 3, 5, 7, so the image from entry 2i links to entry 2i+1, the odd
				// entry right after it.
				Integer tag = 1;
				int[] ids = {R.id.btnGame1, R.id.btnGame2, R.id.btnGame3, R.id.btnGame4};
				for (indexImg = 0; indexImg < ids.length; indexImg++) {
					final ImageView tmpImg = (ImageView) dialog.findViewById(ids[indexImg]);
					// The loader sets the image once it is loaded or downloaded, so the UI thread
					// does not wait for it. cacheDir is set only by initConfirmDialog, so that
					// method has to run first.
					new PhotoLoader() {

						@Override
						protected void onPostExecute(Bitmap btm) {
							tmpImg.setImageBitmap(btm);
						}
					}.execute(cacheDir, arrMyApp[indexImg * 2]);
					tmpImg.setTag(tag);
					tag += 2;
					tmpImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the store link paired with this thumbnail, then closes the
							// dialog and the activity.
							Integer tagIndex = (Integer) tmpImg.getTag();
							Helper.gotoApp(parentActivity, arrMyApp[tagIndex]);
							dialog.dismiss();
							parentActivity.finish();
						}
					});
					lstMoreApps.add(tmpImg);
				}
				isShowControl = true;
				pnlMoreApps.setVisibility(View.VISIBLE);
			} else {
				pnlMoreApps.setVisibility(View.GONE);
			}
		} catch (Exception ex1) {
			// Any failure while filling thumbnails, such as a list too short for their indexes,
			// hides the panel; isShowControl stays false, which halves the container below.
			try {
				ex1.printStackTrace();
				pnlMoreApps.setVisibility(View.GONE);
			} catch (Exception ex2) {
			}
		}

		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				parentActivity.finish();
			}
		});

		Button btnRateApp = (Button) dialog.findViewById(R.id.btnRateApp);
		btnRateApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Helper.gotoApp(parentActivity);
			}
		});

		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		// Resize control for compatible
		Helper.initSizeParam(parentActivity);
		List<View> lst = new ArrayList<View>();
		lst.add(btnYes);
		lst.add(btnNo);
		lst.add(btnRateApp);
		for (ImageView image : lstMoreApps) {
			lst.add(image);
		}
		LinearLayout pnlContainersPr = (LinearLayout) dialog
				.findViewById(R.id.containerPr);
		// This math reads Helper's screen fields directly, so initSizeParam runs just above; it
		// uses a 640x960 design. Example: height 600 on a 1280-pixel screen at density 2.0 gives
		// 600*1280/960 = 800, then 400, or 200 without the panel.
		ViewGroup.LayoutParams lp = pnlContainersPr.getLayoutParams();
		int width = (int) (lp.width * Helper.displayWidth / 640 / Helper.displayScale);
		int height = (int) (lp.height * Helper.displayHeight / 960 / Helper.displayScale);
		if (!isShowControl)
			height = height / 2;
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
				width, height);
		pnlContainersPr.setLayoutParams(params);

		Helper.resizeControls(lst, parentActivity);
	}
	
	/**
	 * params[0] is the cache folder and params[1] the image URL. Preload tasks keep the empty base
	 * onPostExecute, so their bitmap is dropped and only the cached file remains.
	 */
	private class PhotoLoader extends AsyncTask<Object, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Object... params) {
			return Helper.getBitmapFromUrl((File) params[0], (String) params[1]);
		}
	}
}

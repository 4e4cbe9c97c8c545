/*
 * Shows an exit dialog with one promo image and exit, rate and cancel buttons. The image and its
 * store link are drawn from the interstitial list InternalPrDialog keeps in SharedPreferences,
 * picking one of eight URL and link pairs with fixed weights and reading its image from the shared
 * cache folder only. An empty list, an uncached image or an error while picking falls back to one
 * of two bundled drawables with a matching link. prLink carries the chosen link to the image's
 * click handler, and Helper scales the container and controls after the dialog is shown.
 */
package com.galravo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

public class InterstitialPrDialog {
	/**
	 * Set while the image is chosen and read only when the image is clicked, so the last
	 * assignment wins.
	 */
	private String prLink = "";
	private Activity parentActivity;
	
	public InterstitialPrDialog(Activity parentActivity){
		this.parentActivity = parentActivity;
	}
	
	public void ShowDialogInterstitialExit() {
		// custom dialog
		final Dialog dialog = new Dialog(parentActivity, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_interstitial_exit);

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
				// Exit closes the activity as well as the dialog; the cancel button only
				// dismisses.
				dialog.dismiss();
				parentActivity.finish();
			}
		});

		Button btnRateApp = (Button) dialog.findViewById(R.id.btnRateApp);
		btnRateApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Opens a fixed store query rather than the running app's own page, unlike
				// InternalPrDialog's rate button.
				Helper.viewMoreApp(parentActivity, "id=com.galravo.fruitsplash");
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
		
		final ImageView btnImage = (ImageView) dialog.findViewById(R.id.imgPrGame);
		
		SharedPreferences prefs = parentActivity.getSharedPreferences(InternalPrDialog.SHARE_PREF_PR_APPS, Context.MODE_PRIVATE);
		// Written by InternalPrDialog.initConfirmDialog; empty when none has been stored.
		String myAppList = prefs.getString(InternalPrDialog.PR_DATA_INTERSTITIAL, "");

		Random rand = new Random();
		if("".equals(myAppList)){
			if(rand.nextBoolean()){
				btnImage.setBackgroundResource(R.drawable.pr_cookie_blast);
				prLink = "id=com.galravo.cookieblast";
			}else{
				btnImage.setBackgroundResource(R.drawable.pr_cookie_star);
				prLink = "id=com.galravo.cookiestar";
			}
				
		} else {
			try {
				String[] arrMyApp = myAppList.split(InternalPrDialog.INSIDE_APP_SEPARATOR);
				Bitmap btnBtm = null;
				File cacheDir = getCacheDir();
				// Draws 0 to 14: pair 0 for draws 0 to 5, pair 1 for 6 to 8, and one draw each for
				// pairs 2 to 7 at 9 to 14, so pair 0 shows two times in five.
				int rand0_15 = rand.nextInt(15);
				if(rand0_15 >= 0 && rand0_15 <= 5){
					// Only a cached image is read, with no download on the UI thread; one not
					// cached yet gets the fallback below.
					btnBtm = Helper.getCachedBitmap(cacheDir, arrMyApp[0]);
					// The odd entry after each image URL is the store query for that image.
					prLink = arrMyApp[1];
				} else if(rand0_15 >= 6 && rand0_15 <= 8){
					btnBtm = Helper.getCachedBitmap(cacheDir, arrMyApp[2]);
					prLink = arrMyApp[3];
				} else if(rand0_15 == 9){
					btnBtm = Helper.getCachedBitmap(cacheDir, arrMyApp[4]);
					prLink = arrMyApp[5];
				} else if(rand0_15 == 10){
					btnBtm = Helper.getCachedBitmap(cacheDir, arrMyApp[6]);
					prLink = arrMyApp[7];
				} else if(rand0_15 == 11){
					btnBtm = Helper.getCachedBitmap(cacheDir, arrMyApp[8]);
					prLink = arrMyApp[9];
				} else if(rand0_15 == 12){
					btnBtm = Helper.getCachedBitmap(cacheDir, arrMyApp[10]);
					prLink = arrMyApp[11];
				} else if(rand0_15 == 13){
					btnBtm = Helper.getCachedBitmap(cacheDir, arrMyApp[12]);
					prLink = arrMyApp[13];
				} else {
					btnBtm = Helper.getCachedBitmap(cacheDir, arrMyApp[14]);
					prLink = arrMyApp[15];
				}
				// A null bitmap means the image is not cached yet or does not decode. The link is
				// replaced too, so it matches the bundled image shown.
				if(btnBtm == null){
					if(rand.nextBoolean()){
						btnImage.setBackgroundResource(R.drawable.pr_cookie_blast);
						prLink = "id=com.galravo.cookieblast";
					}else{
						btnImage.setBackgroundResource(R.drawable.pr_cookie_star);
						prLink = "id=com.galravo.cookiestar";
					}
				}else{
					btnImage.setImageBitmap(btnBtm);
				}
			} catch (Exception e) {
				// Reached when the list is shorter than the chosen pair needs: draw 14 reads
				// entries 14 and 15, so a list under 16 entries throws here.
				if(rand.nextBoolean()){
					btnImage.setBackgroundResource(R.drawable.pr_cookie_blast);
					prLink = "id=com.galravo.cookieblast";
				}else{
					btnImage.setBackgroundResource(R.drawable.pr_cookie_star);
					prLink = "id=com.galravo.cookiestar";
				}
			}
		}
		
		lst.add(btnImage);
		btnImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Helper.viewMoreApp(parentActivity, prLink);
			}
		});
		
		LinearLayout pnlContainersPr = (LinearLayout) dialog.findViewById(R.id.containerPr);
		ViewGroup.LayoutParams lp = pnlContainersPr.getLayoutParams();
		// Example: height 480 on a 1280-pixel screen at density 2.0 gives 480*1280/960 = 640, then
		// 320.
		int width = (int) (lp.width * Helper.displayWidth / 640 / Helper.displayScale);
		int height = (int) (lp.height * Helper.displayHeight / 960 / Helper.displayScale);

		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		pnlContainersPr.setLayoutParams(params);
		
		// Buttons and image are scaled on the 600x1024 design, not the container's 640x960.
		Helper.resizeControls(lst, parentActivity);
	}
	
	/**
	 * Matches InternalPrDialog.initConfirmDialog's folder choice, so cached files written there
	 * are found here.
	 */
	private File getCacheDir() {
		File cacheDir = null;
		try {
			// Create imagecache folder
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				cacheDir = new File(Environment.getExternalStorageDirectory(), InternalPrDialog.CACHE_FOLDER);
			} else {
				cacheDir = parentActivity.getCacheDir();
			}
			if (!cacheDir.exists())
				cacheDir.mkdirs();

		} catch (Exception ex) {
		}
		
		return cacheDir;
	}
}

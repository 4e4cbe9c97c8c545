/*
 * Shows a promo dialog with one image and a close button. The image and its store link come from
 * the interstitial list that InternalPrDialog stores in SharedPreferences: one of eight image URL
 * and link pairs is drawn with fixed weights and its image read from the shared cache folder. With
 * no list, no cached image or any error while picking, one of two bundled drawables and its
 * matching link are chosen at random. The dialog and image are then scaled through Helper.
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

public class InterstitialInsideDialog {
	/**
	 * The link for the shown image; the click handler reads it at click time, so it follows every
	 * reassignment made later in this method.
	 */
	private String prLink = "";
	private Activity parentActivity;
	
	public InterstitialInsideDialog(Activity parentActivity){
		this.parentActivity = parentActivity;
	}
	
	public void ShowDialogInterstitialExit() {
		// custom dialog
		final Dialog dialog = new Dialog(parentActivity, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_interstitial_inside);
		

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		
		dialog.show();

		// Resize control for compatible
		Helper.initSizeParam(parentActivity);
		List<View> lst = new ArrayList<View>();
		lst.add(btnClose);
		
		final ImageView btnImage = (ImageView) dialog.findViewById(R.id.imgPrGame);
		
		SharedPreferences prefs = parentActivity.getSharedPreferences(InternalPrDialog.SHARE_PREF_PR_APPS, Context.MODE_PRIVATE);
		String myAppList = prefs.getString(InternalPrDialog.PR_DATA_INTERSTITIAL, "");

		Random rand = new Random();
		if("".equals(myAppList)){
			if(rand.nextBoolean()){
				// A bundled image is set as the background, while a cached image is set as the
				// image content.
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
				// nextInt(15) gives 0 to 14: six values pick pair 0 (40%), three pick pair 1
				// (20%), and 9 through 14 pick pairs 2 to 7, one value each (about 6.7%). The last
				// pair needs 16 entries; a shorter list throws into the catch below.
				int rand0_15 = rand.nextInt(15);
				if(rand0_15 >= 0 && rand0_15 <= 5){
					// Only a cached image is read: this is the UI thread, and initConfirmDialog's
					// loaders download the images. One not cached yet gets the fallback.
					btnBtm = Helper.getCachedBitmap(cacheDir, arrMyApp[0]);
					// Odd entries hold the store query that follows the image URL before them.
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
				// A null bitmap drops the list link too, so a click opens the store page for the
				// bundled image shown.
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
				// Same random fallback as for an empty list.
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
		// Same 640x960 design as the confirm dialog: width 500 on a 720-pixel-wide screen at
		// density 2.0 gives 500*720/640 = 562, then 281.
		int width = (int) (lp.width * Helper.displayWidth / 640 / Helper.displayScale);
		int height = (int) (lp.height * Helper.displayHeight / 960 / Helper.displayScale);

		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		pnlContainersPr.setLayoutParams(params);

		Helper.resizeControls(lst, parentActivity);
	}
	
	/**
	 * Uses external storage when it is mounted and the app cache otherwise. Returns null if this
	 * lookup throws; in that case no cached image is found and the fallback promo is used.
	 */
	private File getCacheDir() {
		// Picks the folder the same way as InternalPrDialog.initConfirmDialog, so lookups hit the
		// files its loaders wrote.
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

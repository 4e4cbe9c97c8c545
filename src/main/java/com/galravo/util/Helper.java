package com.galravo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class Helper {
	public static final String EMPTY_STRING = "";
	public static final String ERROR = "Error";
	public static String rslt = "";

	/**
	 * Scales each view from a 600x1024 design to the screen and divides by density: width 300 on a
	 * 720-pixel-wide screen at density 2.0 gives 300*720/600 = 360, then 180. The /600 is integer
	 * division. A new LinearLayout.LayoutParams replaces the old one, so only width and height
	 * carry over.
	 */
	public static void resizeControls(List<View> ctrls, Activity act) {
		initSizeParam(act);
		
		for (View ctrl : ctrls) {
			ViewGroup.LayoutParams params = ctrl.getLayoutParams();
			int newWidth = (int) (params.width * displayWidth / 600 / displayScale);
			int newHeight = (int) (params.height * displayHeight / 1024 / displayScale);

			ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(newWidth, newHeight);
			ctrl.setLayoutParams(lp);
		}
	}

	/**
	 * Screen measurements shared with the dialog classes; zero means initSizeParam has not
	 * measured yet.
	 */
	public static int displayHeight = 0;
	public static int displayWidth = 0;
	public static float displayScale = 0f;

	/**
	 * Measures only while some field is zero, so later calls keep the first values even after a
	 * rotation.
	 */
	@SuppressLint("NewApi")
	public static void initSizeParam(Activity act) {
		if (displayHeight == 0 || displayWidth == 0 || displayScale == 0) {
			displayScale = act.getResources().getDisplayMetrics().density;

			WindowManager w = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
				displayHeight = w.getDefaultDisplay().getHeight();
				displayWidth = w.getDefaultDisplay().getWidth();
			} else {
				Point size = new Point();
				w.getDefaultDisplay().getSize(size);

				// Newer APIs keep the longer side as height and the shorter as width whatever the
				// orientation: a 1280x720 landscape screen gives height 1280, width 720.
				displayHeight = size.x > size.y ? size.x : size.y;
				displayWidth = size.x < size.y ? size.x : size.y;
			}

		}
	}

	public static void gotoApp(Activity act) {
		gotoApp(act, "id=" + act.getPackageName());
	}

	public static void moerApp() {
	}

	public static void gotoApp(Activity act, String appId) {
		try {
			// try market:// scheme
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?" + appId));
			if (MyStartActivity(marketIntent, act))
				return;

			// try https:// scheme
			Intent httpsIntent = new Intent(Intent.ACTION_VIEW);
			httpsIntent.setData(Uri.parse("https://play.google.com/store/apps/details?" + appId));
			if (MyStartActivity(httpsIntent, act))
				return;

			// market app probably not installed… show error message
			Toast.makeText(act, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
		}
		return;
	}

	/**
	 * Only ActivityNotFoundException becomes false; other exceptions reach the caller.
	 */
	private static boolean MyStartActivity(Intent aIntent, Activity act) {
		try {
			act.startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public static Bitmap getBitmapFromUrl(File cacheDir, String url) {
		Bitmap bitmap = null;
		// The cache name is the URL's hashCode in decimal minus any leading sign, so hash -12345
		// becomes file 12345, the same file as hash 12345.
		String filename = String.valueOf(url.hashCode());
		if (filename != null && filename.contains("-"))
			filename = filename.substring(1);
		File f = new File(cacheDir, filename);
		bitmap = decodeFile(f);
		if (bitmap != null)
			return bitmap;

		try {
			bitmap = null;
			// On a miss the stream goes straight into the cache file, which is then decoded.
			InputStream is = new URL(url).openStream();
			OutputStream os = null;
			try {
				os = new FileOutputStream(f);
				CopyStream(is, os);
			} finally {
				is.close();
				if (os != null)
					os.close();
			}
			bitmap = decodeFile(f);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failed download leaves no partial file in the cache.
			f.delete();
			return null;
		}
		return bitmap;
	}

	/**
	 * The image getBitmapFromUrl has cached for url, or null when it is not cached yet. It makes
	 * no network access, so the UI thread can call it.
	 */
	public static Bitmap getCachedBitmap(File cacheDir, String url) {
		String filename = String.valueOf(url.hashCode());
		if (filename.contains("-"))
			filename = filename.substring(1);
		return decodeFile(new File(cacheDir, filename));
	}

	/**
	 * Copies in 1024-byte chunks until end of stream. A read or write error is thrown on
	 * unchecked, so a partial copy is not taken for a whole one.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns null when the file is missing, since FileNotFoundException is an IOException caught
	 * here, or when it does not decode; the image is decoded at full size.
	 */
	public static Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			o.inScaled = false;
			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int width_tmp = o.outWidth, height_tmp = o.outHeight;

			// Decode the full image
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inScaled = false;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
		return b;
	}

	/**
	 * Same fallback order as gotoApp, but exceptions other than ActivityNotFoundException
	 * propagate to the caller.
	 */
	public static void viewMoreApp(Activity act, String appId) {
		// try market:// scheme
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?" + appId));
		if (MyStartActivity(marketIntent, act))
			return;

		// try https:// scheme
		Intent httpsIntent = new Intent(Intent.ACTION_VIEW);
		httpsIntent.setData(Uri.parse("https://play.google.com/store/apps/details?" + appId));
		if (MyStartActivity(httpsIntent, act))
			return;

		// market app probably not installed… show error message
		Toast.makeText(act, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
	}
}

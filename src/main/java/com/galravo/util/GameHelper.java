package com.galravo.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GameHelper {

	/**
	 * True when the connectivity service reports an active network that is connected.
	 */
	public static boolean isHaveNetwork(Activity act) {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that exists but is not connected, counts as offline.
		return info != null && info.isConnected();
	}
}

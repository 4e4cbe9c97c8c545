package com.galravo.util;

import android.app.Activity;

import com.experimentmodeljoke.obeyweigh.neighbor.R;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the promo web service, whose address is the string resource pr_service_url.
 */
public class WSConsumeHelper {
	/**
	 * Applies separately to connecting and to each read, so a whole call can take longer than
	 * this.
	 */
	private static final int TIMEOUT_MS = 10000;

	/**
	 * Fetches the promo list of an app id on the calling thread: image URLs and store queries
	 * joined by InternalPrDialog.INSIDE_APP_SEPARATOR. Returns "" when the service cannot be
	 * reached or does not answer 200.
	 */
	public static String callInternalPr(Activity act, String appId) {
		HttpURLConnection conn = null;
		try {
			// The app id is URL-encoded so any characters survive in the query.
			URL url = new URL(act.getString(R.string.pr_service_url) + "/pr?appId=" + URLEncoder.encode(appId, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return Helper.EMPTY_STRING;
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Helper.CopyStream(conn.getInputStream(), os);
			return os.toString("UTF-8");
		} catch (Exception ex) {
			return Helper.EMPTY_STRING;
		} finally {
			// Runs on every path, including the non-200 return and exceptions.
			if (conn != null)
				conn.disconnect();
		}
	}
}

/*
 * Loads a player's avatar for the SmartImage library. getBitmap opens an HTTP connection to the
 * URL with fixed timeouts and decodes the body only on a 200 response. Every path that opened a
 * connection disconnects it in the finally block.
 */
package com.belnelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.loopj.android.image.SmartImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A player's avatar fetched from its URL. No URL, a failed request or an unreadable image give null. */
public class ProfileImage implements SmartImage {
	/**
	 * Timeouts in milliseconds. Running past either one throws a SocketTimeoutException, which is
	 * an IOException, so the catch below turns it into null.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;
	private String url;

	public ProfileImage(String url) {
		this.url = url;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			// Any status other than 200 gives null, including redirects and error pages.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null when the bytes are not an image it can decode.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w("Belnelor", "[ProfileImage] Could not load " + url + ": " + e.getMessage());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

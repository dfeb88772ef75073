package com.belnelor;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;

/** Host helpers of the SDK tests: waiting for the backend's answers, and fetching a page as the WebView would. */
final class SdkHost {
	private static final List<Runnable> DONE = new ArrayList<Runnable>();

	private SdkHost() {
	}

	/**
	 * android-async-http 1.4.4 reaches a response handler only through a weak reference once the request has run
	 * (its issue #453), so a collected handler drops the answer; the host keeps the finished requests reachable.
	 */
	static void keepHandlers(AsyncHttpClient client) {
		client.setThreadPool(new ThreadPoolExecutor(0, 8, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			@Override
			protected <T> RunnableFuture<T> newTaskFor(Runnable request, T value) {
				synchronized (DONE) {
					DONE.add(request);
				}
				return super.newTaskFor(request, value);
			}
		});
	}

	/** Runs the main looper until cond holds (at most 10 s). */
	static void await(BooleanSupplier cond) {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		if (!cond.getAsBoolean()) throw new AssertionError("timed out");
	}

	/** GETs a URL the app loaded into a WebView (the page's own part, done by the host). */
	static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("com.belnelor", 0);
	}
}

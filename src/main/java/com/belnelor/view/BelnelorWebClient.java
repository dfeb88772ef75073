package com.belnelor.view;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the page's loading progress in the hosting activity's progress bar. */
public class BelnelorWebClient extends WebChromeClient {

	public BelnelorWebClient() {
		super();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (view.getContext() instanceof Activity) {
			// The window's progress runs from 0 to 10000.
			((Activity) view.getContext()).setProgress(newProgress * 100);
		}
	}
}

/*
 * Shows the terms text by reading a locale-specific HTML asset fully into memory and loading it
 * into a WebView. If the asset cannot be read, the error is logged and the WebView is given null
 * content.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.util.UiUtils;

import java.io.IOException;
import java.io.InputStream;

public class TermsActivity extends HomeUpActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);

		WebView wvTerms = (WebView) findViewById(R.id.termsWebView);

		String html = null;
		String fileName = UiUtils.buildLocalizedFileName("terms/terms_", getString(R.string.locale));

		InputStream inputStream = null;
		try {
			// ACCESS_BUFFER hints that the whole asset will be read at once.
			inputStream = getAssets().open(fileName, AssetManager.ACCESS_BUFFER);
			html = IoUtils.readString(inputStream, "UTF-8");
		} catch (IOException e) {
			Log.e("TermsActivity", "Error loading terms file", e);
		} finally {
			// Runs after both success and failure. If opening the asset failed, the stream is
			// still null here.
			IoUtils.closeQuietly(inputStream);
		}
		// With a null base URL, relative links in the HTML are not resolved against any location.
		wvTerms.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}


}

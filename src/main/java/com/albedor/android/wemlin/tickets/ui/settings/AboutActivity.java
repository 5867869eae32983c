/*
 * Builds the about screen. It shows the app version, and taps on the logo or the powered-by area
 * open the client's site or the vendor's site in a browser. It renders a locale-specific HTML
 * asset into a TextView and rewires that text's links to callbacks. The first link gets the
 * callback that composes a support email with device and app details. Any later links keep their
 * plain URL behaviour, because only one callback is defined. If the asset cannot be read, the text
 * stays empty and the error is logged. The app-info view is always hidden at the end.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.service.device.ServicePlaceholder;
import com.albedor.android.wemlin.tickets.ui.util.UiUtils;
import com.albedor.android.wemlin.tickets.ui.util.UrlCallback;
import com.albedor.android.wemlin.tickets.ui.util.UrlClickSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends HomeUpActivity {

	private TextView webViewHolder;
	private ServicePlaceholder servicePlaceholder;
	private TextView environmentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		servicePlaceholder = TicketsApplication.getInstance2().getServicePlaceholder();

		final TextView tvVersion = (TextView) findViewById(R.id.textVersion);
		String version = TicketsApplication.getInstance().getVersionName();
		tvVersion.setText(version);

		// Read once during creation and captured by the listener below, so later changes to the
		// cache are not seen by this screen.
		final String clientUrl = TicketsApplication.getInstance().getCache().getString("clientUrl");
		findViewById(R.id.aboutLogo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(clientUrl));
				startActivity(intent);
			}
		});

		findViewById(R.id.poweredByHolder).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse("http://www.vendor.example"));
				startActivity(intent);
			}
		});

		environmentView = (TextView) findViewById(R.id.aboutEnvironment);

		webViewHolder = (TextView) findViewById(R.id.aboutWebViewHolder);

		// The movement method is needed for link spans in a TextView to react to taps; it is set
		// again after the text is assigned.
		webViewHolder.setMovementMethod(LinkMovementMethod.getInstance());
		try {
			String fileName = UiUtils.buildLocalizedFileName("about/about_", getString(R.string.locale));
			InputStream inputStream = getResources().getAssets().open(fileName);
			String html = IoUtils.readString(inputStream, "UTF-8");
			// Callbacks are matched to links by position, in the order getSpans returns the links.
			UrlCallback[] callbacks = {
				new UrlCallback() {

					@Override
					public void onUrl(String url) {
						// The link's own URL becomes the data of the SENDTO intent.
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.support_email_subject, getString(R.string.app_name)));
						TicketsApplication app = TicketsApplication.getInstance2();
						// This order must match the placeholders in support_email_body:
						// manufacturer, model, app version, locale, "Android", then the OS
						// release.
						List<String> args = new ArrayList<>();
						args.add(Build.MANUFACTURER);
						args.add(Build.MODEL);
						args.add(TicketsApplication.getAppVersion());
						args.add(app.getString(R.string.locale));
						args.add("Android");
						args.add(Build.VERSION.RELEASE);
						emailIntent.putExtra(Intent.EXTRA_TEXT, getString(
							R.string.support_email_body, args.toArray(new Object[args.size()])));
						startActivity(Intent.createChooser(emailIntent, "Send email..."));
					}}};

			// Replace each link with a span that hands its URL to the callback at the same position
			CharSequence sequence = Html.fromHtml(html);
			SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
			URLSpan[] spans = builder.getSpans(0, sequence.length(), URLSpan.class);
			int callbackIndex = 0;
			for (URLSpan span : spans) {
				// Example: with this one callback and three links, the first link is replaced, and
				// the loop stops at the second, so the second and third remain ordinary URLSpans.
				UrlCallback callback = callbackIndex < callbacks.length ? callbacks[callbackIndex] : null;
				if (callback == null) {
					break;
				}
				int spanStart = builder.getSpanStart(span);
				int spanEnd = builder.getSpanEnd(span);
				int spanFlags = builder.getSpanFlags(span);
				// The new span reuses the old start, end and flags so it covers the same text. The
				// old span is then removed so that a tap fires only the callback.
				builder.setSpan(new UrlClickSpan(callback, span), spanStart, spanEnd, spanFlags);
				builder.removeSpan(span);
				callbackIndex++;
			}
			webViewHolder.setText(builder);
			webViewHolder.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (IOException e) {
			Log.e("AboutActivity", "Error loading about html", e);
		}
		View about = findViewById(R.id.aboutAppInfo);
		// Hidden whether or not the HTML loaded.
		about.setVisibility(View.GONE);
	}
}

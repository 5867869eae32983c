/*
 * Starts the About and Terms screens through AppRunner and checks what they show and the intents
 * their taps start. About shows the version, opens view intents from its logo and powered-by
 * block, and turns the first link in its HTML text into a chooser around a support mail. Terms
 * loads the HTML for the app's locale into a WebView and finishes when its up arrow is clicked.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;

import ch.libero.mobile.android.ticketing.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** About: version, links and the support e-mail; Terms: the terms of the app's language, the up arrow back. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndTermsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aboutShowsTheVersionAndOpensItsLinksAndTheSupportMail() {
        AppRunner.useStandIn();
        Activity about = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        assertEquals("2.0.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());

        about.findViewById(R.id.aboutLogo).performClick();
        Intent client = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, client.getAction());
        // The logo's link must equal clientUrl as read from the app cache.
        assertEquals(TicketsApplication.getInstance2().getCache().getString("clientUrl"), client.getDataString());
        about.findViewById(R.id.poweredByHolder).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

        TextView text = (TextView) about.findViewById(R.id.aboutWebViewHolder);
        Spanned html = (Spanned) text.getText();
        // The support link is the first ClickableSpan in the HTML text; calling onClick on it does
        // what a tap on that text would.
        html.getSpans(0, html.length(), ClickableSpan.class)[0].onClick(text);
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail as EXTRA_INTENT; its subject is the support subject filled in
        // with the app name, and its body contains the version.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@tickets.example", mail.getDataString());
        assertEquals(about.getString(R.string.support_email_subject, about.getString(R.string.app_name)),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("2.0.0"));
    }

    @Test
    public void termsShowTheHtmlOfTheAppsLanguage() {
        Activity terms = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), TermsActivity.class));
        WebView view = (WebView) terms.findViewById(R.id.termsWebView);
        // The locale resource is "de", so the loaded HTML must hold the German terms heading.
        assertEquals("de", terms.getString(R.string.locale));
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Allgemeine Geschäftsbedingungen"));

        // the action bar's up arrow shows and goes back
        ArrayList<View> up = new ArrayList<View>();
        // The up arrow is found by appcompat's up description; a non-zero size shows it is laid
        // out, and clicking it finishes the screen.
        terms.getWindow().getDecorView().findViewsWithText(up,
                terms.getString(android.support.v7.appcompat.R.string.abc_action_bar_up_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(up.get(0).getWidth() > 0 && up.get(0).getHeight() > 0);
        up.get(0).performClick();
        assertTrue(terms.isFinishing());
    }
}

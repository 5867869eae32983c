package com.albedor.android.wemlin.tickets.ui.service.common;

import android.text.Html;
import android.text.TextUtils;

import com.albedor.android.wemlin.tickets.ui.util.HtmlUtils;

/**
 * The Class DescriptionBuilder is helper to append different style objects to
 * an {@link CharSequence}.
 */
public final class DescriptionBuilder {

    /**
     * Instantiates a new description builder.
     *
     * @param start
     *            The text to start with.
     */
    private DescriptionBuilder(CharSequence start) {
        // The start text is kept as given. Each append call replaces text with a new concatenation
        // instead of changing the old value.
        text = start;
    }

    /** The text to append so far. */
    public CharSequence text;

    /**
     * Appends a space to the text.
     *
     * @return This DescriptionBuilder
     */
    public DescriptionBuilder appendSpace() {
        // TextUtils.concat keeps spans from Spanned parts, so earlier bold or small styling is
        // preserved.
        text = TextUtils.concat(text, " ");
        return this;
    }

    /**
     * Appends html to make the given text bold.
     *
     * @param boldText
     *            The text to make bold.
     *
     * @return This DescriptionBuilder
     */
    public DescriptionBuilder appendFormatted(CharSequence boldText) {
        text = TextUtils.concat(text, HtmlUtils.toBoldHtml(boldText));
        return this;
    }

    /**
     * Appends a simple text.
     *
     * @param append
     *            The text to append.
     *
     * @return This DescriptionBuilder
     */
    public DescriptionBuilder append(CharSequence append) {
        text = TextUtils.concat(text, append);
        return this;
    }

    /**
     * Appends html to display the text with a small font size.
     *
     * @param smallText
     *            The text to make small.
     *
     * @return This DescriptionBuilder
     */
    public DescriptionBuilder appendSmall(CharSequence smallText) {
        // smallText is inserted into HTML as a string. Any markup it contains is parsed and its
        // spans are lost.
        text = TextUtils.concat(text, Html.fromHtml("<small>" + smallText + "</small>"));
        return this;
    }

    /**
     * Appends a line break. Use to display newline for HTML.
     *
     * @return This DescriptionBuilder.
     */
    public DescriptionBuilder appendLineBreak() {
        // A literal "\n" would not give a line break inside the HTML-derived text, so a parsed br
        // tag is appended instead.
        text = TextUtils.concat(text, Html.fromHtml("<br/>"));
        return this;
    }

    /**
     * Start a new description with a simple text.
     *
     * @param text
     *            The start text without further style.
     *
     * @return The new DescriptionBuilder.
     */
    public static DescriptionBuilder of(CharSequence text) {
        return new DescriptionBuilder(text);
    }

    /**
     * Start a new description with a bold (html) text.
     *
     * @param text
     *            The text you want to display bold as start.
     *
     * @return The new DescriptionBuilder.
     */
    public static DescriptionBuilder ofFormatted(CharSequence text) {
        return new DescriptionBuilder(HtmlUtils.toBoldHtml(text));
    }

    /**
     * Starts a new description with an empty text.
     *
     * @return The new DescriptionBuilder.
     */
    public static DescriptionBuilder empty() {
        // Starts from an empty string, so the first append call gives the initial content.
        return new DescriptionBuilder("");
    }
}

package com.albedor.android.wemlin.tickets.ui.buy;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;

/**
 * A {@link FrameLayout} that can be used as replacement of a {@link android.widget.Button} to
 * add additional content. In this case it is a {@link TextView} and a
 * {@link ProgressBar}. Indeterminate ProgressBar can be shown or not.
 * 
 */
public class SpecialButton extends FrameLayout {
	
	private ProgressBar progressBar;
	private TextView textView;
	
	
	public SpecialButton(final Context context) {
		super(context);
		init(context);
	}
	
	
	public SpecialButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	public SpecialButton(final Context context, final AttributeSet attrs,
						 final int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(final Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent and added by hand, so layout parameters from the root of
		// special_button_layout are not applied.
		final View view = inflater.inflate(
				R.layout.special_button_layout, null);
		textView = (TextView) view.findViewById(R.id.specialButtonText);
		progressBar = (ProgressBar) view
				.findViewById(R.id.specialButtonProgressBar);
		addView(view);
	}
	
	
	/**
	 * @return the {@link TextView} in this {@link SpecialButton}.
	 */
	public TextView getTextView() {
		return textView;
	}
	
	
	/**
	 * Sets the text of the {@link TextView} in this {@link SpecialButton}.
	 * 
	 * @param text
	 *            text resource id
	 */
	public void setText(final int text) {
		textView.setText(text);
	}
	
	
	/**
	 * Sets the text of the {@link TextView} in this {@link SpecialButton}.
	 * 
	 * @param text
	 *            text as CharSequence
	 */
	public void setText(final CharSequence text) {
		textView.setText(text);
	}
	
	
	/**
	 * Sets the special button <em>progress state</em>. If the progress bar is
	 * visible the font will be changed from bold to normal default and vice
	 * versa.
	 * 
	 * @param val
	 *            <code>true</code> if progress bar should visible,
	 *            <code>false</code> otherwise
	 */
	public final void setProgressVisible(final boolean val) {
		// While busy the text turns normal weight; when idle it turns bold.
		progressBar.setVisibility(val ? View.VISIBLE : View.GONE);
		if (val) {
			textView.setTypeface(Typeface.DEFAULT);
		} else {
			textView.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}
}

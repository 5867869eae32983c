package com.albedor.android.wemlin.tickets.ui.settings.backup;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.ui.util.UiUtils;

/**
 * Enter a pin.
 */
public class PinView extends FrameLayout implements DeleteEditText.OnDeleteListener {
    /**
     * Vertical holder for the digit row and the error text, so the error sits below the digits
     * inside the frame.
     */
    private LinearLayout container;
    /**
     * Transparent input stacked over the digit boxes; it receives the keyboard input while the
     * boxes only display it.
     */
    DeleteEditText pinInput;
    private LinearLayout digitRow;
    TextView errorView;

    private Drawable backgroundInputed;
    private Drawable backgroundNormal;
    /** Background of the input if the PIN is inputed and valid. */
    private Drawable validBackground;
    /** Background of the input if the PIN is inputed and not valid. */
    private Drawable invalidBackground;

    /**
     * Kept so clear() can put the same length limit back after removing it.
     */
    InputFilter[] lengthFilters;

    /** True if the current PIN is valid. */
    private boolean valid = false;

    /** Number of digits to be inputed. */
    int pinLength = 4;

    PinValidityCheck validityCheck;
    OnPinEnteredListener pinListener;

    /**
     * Layout params for the row containing the digits.
     */
    LinearLayout.LayoutParams digitLayoutParams = new LinearLayout.LayoutParams(0, 0);

    /**
     * Ratio of width to height of the digit row.
     */
    private float aspectRatio = 5.5f;

    /**
     * Upper bound for the measured width in pixels, set in setupViews; -1 until then.
     */
    private int maxWidth = -1;

    /**
     * Stays -1 unless the textColor attribute is set; setupViews then falls back to the theme's
     * text colour when no backgrounds are given either.
     */
    private int textColor = -1;

    public PinView(final Context context) {
        super(context);
        setupViews(context);
    }

    public PinView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
        setupViews(context);
    }

    public PinView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle, 0);
        setupViews(context);
    }

    @TargetApi(21)
    public PinView(final Context context, final AttributeSet attrs,
            final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        setupViews(context);
    }

    private void setupViews(final Context context) {
        // Theme fallbacks are loaded only when the attributes left a normal or inputed background
        // unset; the valid and invalid backgrounds reuse the same two drawables.
        if (backgroundNormal == null || backgroundInputed == null) {
            final Resources resources = context.getResources();
            if (Build.VERSION.SDK_INT >= 21) {
                backgroundInputed = resources.getDrawable(R.drawable.pin_background_inputed,
                        context.getTheme());
                backgroundNormal = resources.getDrawable(R.drawable.pin_background_normal,
                        context.getTheme());
                validBackground = resources.getDrawable(R.drawable.pin_background_inputed,
                        context.getTheme());
                invalidBackground = resources.getDrawable(R.drawable.pin_background_normal,
                        context.getTheme());
            } else {
                backgroundInputed = resources.getDrawable(R.drawable.pin_background_inputed);
                backgroundNormal = resources.getDrawable(R.drawable.pin_background_normal);
                validBackground = resources.getDrawable(R.drawable.pin_background_inputed);
                invalidBackground = resources.getDrawable(R.drawable.pin_background_normal);
            }
            if (textColor == -1) {
                this.textColor = UiUtils.getColor2(context, android.R.color.primary_text_dark);
            }
        }

        // limit size (dpi needed to support tablets)
        final float logicalDensity = context.getResources().getDisplayMetrics().densityDpi;
        // Three inches of screen, e.g. 3 * 320 dpi = 960 px, so the row does not stretch across a
        // wide tablet.
        maxWidth = (int) (3.0f * logicalDensity);

        // wrap the digits and the overlay in a LinearLayout to be able to center its height
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // invisible input field
        pinInput = new DeleteEditText(context);
        // Limits the input to pinLength characters, so afterTextChanged sees at most a full PIN.
        lengthFilters = new InputFilter[1];
        lengthFilters[0] = new InputFilter.LengthFilter(pinLength);
        pinInput.setFilters(lengthFilters);
        final EditText input = pinInput;
        if (Build.VERSION.SDK_INT >= 11) {
            // Returning false from onCreateActionMode stops the copy/paste bar, so the hidden text
            // cannot be selected or pasted into.
            input.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(final ActionMode mode) {
                    // nothing to do
                }
            });
        }
        input.setLongClickable(false);
        if (Build.VERSION.SDK_INT >= 11) {
            input.setTextIsSelectable(false);
        }
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pinInput.setLayoutParams(params);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinInput.setOnDeleteListener(this);
        final int transparent = UiUtils.getColor2(context, android.R.color.transparent);
        pinInput.setBackgroundColor(transparent);
        // Text and background are transparent so only the digit boxes underneath show the entered
        // digits.
        pinInput.setTextColor(transparent);
        pinInput.setCursorVisible(false);

        // dynamically create/align numbered boxes to display in desired aspect
        digitRow = new LinearLayout(context);
        digitRow.setLayoutParams(digitLayoutParams);
        // layout parameters
        final LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        tvlp.weight = 1;
        final int margin = UiUtils.dipToPx(context, 8.0f);
        // One box per digit; setPin and setValid look them up by child index 0..pinLength-1.
        for (int i = 0; i < pinLength; i++) {

            // add spaces/margins between elements. can't specify only left/right
            // margin, so have to add 0 explicitly
            final TextView tv = new TextView(context);
            // The same params object is reused, but setLayoutParams stores a reference, so all
            // boxes end up sharing the margins from the last iteration.
            if (i != 0) tvlp.leftMargin = margin;
            else tvlp.leftMargin = 0;
            if (i == pinLength - 1) tvlp.rightMargin = margin;
            else tvlp.rightMargin = 0;

            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
            tv.setLayoutParams(tvlp);
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(this.textColor);

            // show a 0 in the preview to show how the element will look with input
            if (isInEditMode()) tv.setText("0");

            UiUtils.setBackgroundCompat(tv, backgroundNormal);
            digitRow.addView(tv);
        }

        // add listener for input
        pinInput.addTextChangedListener(new TextWatcher() {
            private boolean changing = false;

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                    final int count,
                    final int after) {
                // no-op
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(final Editable s) {
                final String pin = s.toString();
                // Skips the change caused by clear() so that a reset does not blank the boxes or
                // fire the listener; the old digits stay visible until the next input or delete.
                if (!clearing) {
                    setPin(pin);
                    pendingReset = false;
                    if (errorView != null && errorView.getVisibility() == VISIBLE) {
                        errorView.setVisibility(View.GONE);
                        errorView.setText("");
                    }
                    // Validation and the listener run only once the PIN has exactly pinLength
                    // digits.
                    if (s.length() == pinLength) {
                        if (validityCheck != null) {
                            setValid(validityCheck.isValid());
                        }
                        if (pinListener != null) {
                            pinListener.onPinEntered(pin);
                        }
                    }
                }
            }
        });

        // error view
        errorView = new TextView(context);
        final LinearLayout.LayoutParams errorLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        errorView.setTextColor(UiUtils.getColor2(context, android.R.color.holo_red_light));
        errorLp.setMargins(margin, margin, margin, margin);
        errorView.setLayoutParams(errorLp);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(GONE);

        container.addView(digitRow);
        container.addView(errorView);

        // pinInput is added last so it lies on top and takes the touches that open the keyboard.
        addView(container);
        addView(pinInput);
    }

    private void readAttributes(final Context context, final AttributeSet attrs,
            final int defAtt, final int defRes) {
        TypedArray extras = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.PinView, defAtt, defRes);
        try {
            // Read before setupViews runs so the filter and the number of boxes use this length.
            this.pinLength = extras.getInteger(R.styleable.PinView_numberOfDigits, 4);
            this.backgroundInputed = extras.getDrawable(
                    R.styleable.PinView_backgroundWithInput);
            this.backgroundNormal = extras.getDrawable(
                    R.styleable.PinView_backgroundNormal);
            this.validBackground = extras.getDrawable(
                    R.styleable.PinView_validBackground);
            this.invalidBackground = extras.getDrawable(
                    R.styleable.PinView_invalidBackground);
            if (extras.hasValue(R.styleable.PinView_textColor)) {
                this.textColor = extras.getColor(
                        R.styleable.PinView_textColor, -1);
            }
        } finally {
            // TypedArray must be recycled even if reading an attribute throws.
            extras.recycle();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // The width offered by the parent, capped at maxWidth.
        final int width = MeasureSpec.getSize(widthMeasureSpec) > maxWidth
                ? maxWidth : MeasureSpec.getSize(widthMeasureSpec);
        // Height follows the ratio, e.g. 550 px width gives 100 px height.
        final int height = (int) (width / aspectRatio);
        setMeasuredDimension(width, height);

        setMeasureAllChildren(true);

        // adapt child measurements to self dimensions
        //  * keep the childs at a fixed height/ratio
        // The row holds these params since setupViews, so changing them asks for no new layout.
        digitLayoutParams.width = width;
        digitLayoutParams.height = height;

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Fill the boxes from left to right, and empty out old values
     */
    void setPin(final String numbers) {
        // Assumes digitRow holds pinLength children; extra characters beyond pinLength are
        // ignored.
        for (int i = 0; i < pinLength; i++) {
            final TextView textView = (TextView) digitRow.getChildAt(i);
            if (i < numbers.length()) {
                textView.setText(String.valueOf(numbers.charAt(i)));
            } else {
                textView.setText("");
            }

            setPinDisplayBackground(textView);
        }
    }

    /**
     * Set background to a normal or with input background.
     *
     * @param textView the text view to set the background
     */
    private void setPinDisplayBackground(final TextView textView) {
        if (textView == null) return;
        // Background marks whether the box holds a digit, and this replaces any valid/invalid
        // background.
        if (textView.getText() != null && textView.getText().length() > 0) {
            UiUtils.setBackgroundCompat(textView, backgroundInputed);
        } else {
            UiUtils.setBackgroundCompat(textView, backgroundNormal);
        }
    }
    /** Resets the pin input, called from outside. */
    public final void clear() {
        clearing = true;
        pendingReset = true;
        // Always true here because clearing was set on the line above.
        if (clearing) {
            // remove the length filter while clearing the text
            pinInput.setFilters(new InputFilter[0]);
            pinInput.setText(null);
            pinInput.setFilters(lengthFilters);
            clearing = false;
        }
    }

    boolean clearing = false;
    boolean pendingReset = false;

    /**
     * Clears the displayed digits and the error on the first delete after a reset.
     */
    @Override
    public final void onDelete() {
        // Only the first delete after clear() wipes the boxes and the error; later deletes edit
        // the text normally.
        if (pendingReset) {
            setPin("");
            setError(null);
            this.pendingReset = false;
        }
    }

    /**
     * Sets the text to be displayed as error message.
     *
     * @param text the error text
     */
    public void setError(final String text) {
        if (errorView != null) {
            if (text != null && text.length() > 0) {
                errorView.setText(text);
                errorView.setVisibility(VISIBLE);
            } else {
                errorView.setVisibility(GONE);
            }
        }
    }

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    /**
     * Initialises the listener for entered PINs.
     *
     * @param pinListener the listener for entered PINs
     */
    public void setOnPinEnteredListener(final OnPinEnteredListener pinListener) {
        this.pinListener = pinListener;
    }

    /**
     * Validity of the PIN.
     *
     * @param valid true if the current PIN is valid
     */
    public void setValid(final boolean valid) {
        this.valid = valid;
        // Valid/invalid backgrounds are shown only for a complete PIN; the flag is stored either
        // way.
        if (pinInput != null && pinInput.getText() != null
                && pinInput.getText().length() == pinLength) {
            for (int i = 0; i < pinLength; i++) {
                final TextView textView = (TextView) digitRow.getChildAt(i);
                if (textView != null) {
                    UiUtils.setBackgroundCompat(textView,
                            valid ? this.validBackground : this.invalidBackground);
                }
            }
        }
    }

    /**
     * Called to check if a PIN is valid or not.
     */
    public interface PinValidityCheck {
        boolean isValid();
    }

    /**
     * Set your pin validity check.
     * 
     * @param assertion the validity check
     */
    public void setPinValidityCheck(final PinValidityCheck assertion) {
        this.validityCheck = assertion;
    }
}

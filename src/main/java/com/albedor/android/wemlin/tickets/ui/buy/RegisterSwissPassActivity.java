/*
 * Lets the user enter a SwissPass owner name and number, prefilled from the stored SwissPass. Each
 * keystroke in the number field shows the formatted number in a separate text view. The register
 * button validates the input and either finishes or shows a message that focuses the faulty field.
 * The pass is stored in onPause whenever the input is valid, so finishing the activity after a
 * successful click, or leaving it in any other way with valid input, saves it.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.swisspass.SwissPass;
import com.albedor.android.wemlin.tickets.swisspass.SwissPassManager;
import com.albedor.android.wemlin.tickets.ui.base.FocusClickListener;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

/**
 * Activity for registering Swiss Pass.
 *
 */
public class RegisterSwissPassActivity extends HomeUpActivity {

    /**
     * Package-private, unlike the other fields.
     */
    EditText numberEditText;
    private EditText nameEditText;
    private TextView numberTextView;
    private Button registerButton;
    private SwissPassManager swissPassStore;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_swiss_pass);
        nameEditText = (EditText) findViewById(R.id.registerSwissPassName);
        numberEditText = (EditText) findViewById(R.id.registerSwissPassNumber);
        numberTextView = (TextView) findViewById(R.id.registerSwissPassNumberTextView);
        registerButton = (Button) findViewById(R.id.registerSwissPassRegisterButton);
        swissPassStore = TicketsApplication.getInstance2().getSwissPassManager();
        // Only onTextChanged acts; the preview is recomputed from the whole current text on every
        // change.
        numberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {
                numberTextView.setText(SwissPassManager.formatCkmNumber(s
                        .toString()));
            }

            @Override
            public final void beforeTextChanged(final CharSequence s,
                                          final int start, final int count, final int after) {
            }

            @Override
            public final void afterTextChanged(final Editable s) {
            }
        });
        // With no stored pass both fields start empty and the button keeps its register label;
        // with one it reads as an update.
        final SwissPass swissPass = swissPassStore.getSwissPass();
        nameEditText
                .setText(swissPass != null ? swissPass.name
                        : "");
        numberEditText.setText(swissPass != null ? swissPass.number
                : "");
        
        if (null != swissPass) {
            registerButton.setText(R.string.update_swiss_pass_card);
        }

        TicketsApplication.getInstance2().getAnalyticsTracker().trackScreen("SwissPass");
    }

    /**
     * Nothing is saved here; finish leads to onPause, which validates again and stores the pass.
     */
    public void onRegisterButtonClick(final View view) {
        final int error = validate();

        // Zero means every check passed.
        if (error == 0) {
            finish();
        } else if (error == ValidationError.NAME_MISSING) {
            MessageUtils.showMessageWithListener(this, null,
                    getString(R.string.swiss_pass_owner_name_required),
                    new FocusClickListener(nameEditText));
        } else if (error == ValidationError.NUMBER_MISSING) {
            MessageUtils.showMessageWithListener(this, null,
                    getString(R.string.swiss_pass_ckm_number_required),
                    new FocusClickListener(numberEditText));
        } else if (error == ValidationError.NUMBER_INVALID) {
            // Besides focusing the number field, the listener gets a runnable that clears it.
            MessageUtils.showMessageWithListener(this, null,
                    getString(R.string.invalid_swiss_pass_ckm_number),
                    new FocusClickListener(numberEditText, new Runnable() {
                        @Override
                        public final void run() {
                            numberEditText.setText(null);
                        }
                    }));
        }
    }

    private String getNameText() {
        return nameEditText.getText().toString();
    }

    private String getNumberText() {
        return numberEditText.getText().toString();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Invalid or incomplete input is dropped silently when the screen is paused, and the
        // analytics event is sent only on a save.
        if (validate() == 0) {
            swissPassStore.setSwissPass(new SwissPass(getNameText(),
                    getNumberText()));
            TicketsApplication.getInstance2().getAnalyticsTracker().tracker
                    .send(new HitBuilders.EventBuilder().setCategory("SwissPass")
                            .setAction("register-swiss-pass-click").build());
        }
    }

    /**
     * Checks run in order and stop at the first failure, so with both fields empty the result is
     * NAME_MISSING and the number is not checked.
     */
    private int validate() {
        int error = 0;

        final String name = getNameText();
        final String number = getNumberText();

        // TextUtils.isEmpty is true for an empty string, so a name of only spaces passes this
        // check.
        if (TextUtils.isEmpty(name)) {
            error = ValidationError.NAME_MISSING;
        } else if (TextUtils.isEmpty(number)) {
            error = ValidationError.NUMBER_MISSING;
        } else if (!SwissPassManager.isValidCkmNumber(number)) {
            error = ValidationError.NUMBER_INVALID;
        }

        return error;
    }

    /**
     * Error codes returned by validate; they start at 1 because 0 means valid.
     */
    private static final class ValidationError {
        public static final int NAME_MISSING = 1;

        public static final int NUMBER_MISSING = 2;

        public static final int NUMBER_INVALID = 3;

        private static final int[] ALL_ERRORS = {
                NAME_MISSING, NUMBER_MISSING, NUMBER_INVALID,};

        /**
         * Protect default constructor.
         */
        protected ValidationError() {
        }
    }
}

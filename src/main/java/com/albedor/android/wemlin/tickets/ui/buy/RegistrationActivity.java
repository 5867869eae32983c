/*
 * Lets the user accept the registration terms and optionally give an email address with a
 * monthly-mail choice, prefilled from RegistrationSettings. The switch listeners keep the email
 * views and the register button in step with the switches. A register click that passes email
 * validation writes the choices back to the settings and finishes with RESULT_OK, while the terms
 * link opens TermsActivity.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.albedor.android.girders.core.util.KeyboardUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.service.payment.RegistrationSettings;
import com.albedor.android.wemlin.tickets.ui.settings.TermsActivity;
import com.albedor.android.wemlin.tickets.ui.util.UiUtils;

public class RegistrationActivity extends HomeUpActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private RegistrationSettings registrationPrefs;
	private Button registerButton;
	private CompoundButton emailSwitch;
	private CompoundButton emailMonthlySwitch;
	private CompoundButton acceptSwitch;
	private View emailMonthlyHolder;
	private EditText emailEditText;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		// Registration settings come from the application.
		registrationPrefs = TicketsApplication.getInstance2()
				.getRegistrationSettings();
		
		emailSwitch = (CompoundButton) findViewById(R.id.registerEmailSwitch);
		emailMonthlySwitch = (CompoundButton) findViewById(R.id.registerEmailMonthlySwitch);
		acceptSwitch = (CompoundButton) findViewById(R.id.registerAcceptSwitch);
		emailEditText = (EditText) findViewById(R.id.registerEmailEditText);
		registerButton = (Button) findViewById(R.id.registerButton);
		emailMonthlyHolder = findViewById(R.id.registerEmailMonthlyHolder);
		
		// Listeners are attached before the setChecked calls below, so those calls run
		// onCheckedChanged whenever they change a switch's state and sync the button and email
		// views.
		emailSwitch.setOnCheckedChangeListener(this);
		acceptSwitch.setOnCheckedChangeListener(this);
		
		final boolean hasAccepted = registrationPrefs
				.isRegistrationAccepted();
		acceptSwitch.setChecked(hasAccepted);
		emailMonthlySwitch.setChecked(registrationPrefs.isSendMonthly());
		
		final String email = registrationPrefs.getRegistrationEmail();
		
		// Visibility follows the stored email usage flag, whether or not an email address is
		// present.
		if (registrationPrefs.usesRegistrationEmailEnabled()) {
			UiUtils.setVisibilityChecked(emailEditText, View.VISIBLE);
			UiUtils.setVisibilityChecked(emailMonthlyHolder, View.VISIBLE);
		} else {
			UiUtils.setVisibilityChecked(emailEditText, View.GONE);
			UiUtils.setVisibilityChecked(emailMonthlyHolder, View.GONE);
		}
		// A stored email is always shown in the field, but its switch is turned on only when email
		// usage is enabled; with no stored email the switch is turned off.
		if (!TextUtils.isEmpty(email)) {
			emailEditText.setText(email);
			if (registrationPrefs.usesRegistrationEmailEnabled()) {
				emailSwitch.setChecked(true);
				UiUtils.setVisibilityChecked(emailEditText, View.VISIBLE);
			}
		} else {
			emailSwitch.setChecked(false);
		}
		
		
		emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Either a hardware Enter key event or the keyboard's done action triggers
				// validation.
				if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					if (UiUtils.validateEmail(emailEditText,emailSwitch)) {
						// hide keyboard only when email is valid
						KeyboardUtils.hideKeyboard(emailEditText);
						registerButton.requestFocus();
					}
					// Reported as handled even when validation fails, so the default editor action
					// does not run.
					handled = true;
				}
				return handled;
			}
		});
	}
	
	
	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
								 final boolean isChecked)
	{
		final int id = buttonView.getId();
		// The email field and the monthly holder are shown and hidden together with the email
		// switch.
		if (id == R.id.registerEmailSwitch) {
			UiUtils.setVisibilityChecked(emailEditText,
					isChecked ? View.VISIBLE : View.GONE);
			UiUtils.setVisibilityChecked(emailMonthlyHolder, !isChecked ? View.GONE
					: View.VISIBLE);
		} else if (id == R.id.registerAcceptSwitch) {
			// Registration can only be submitted while the terms switch is checked.
			registerButton.setEnabled(isChecked);
			
		}
	}
	
	
	@Override
	public void onClick(final View v) {
		final int viewId = v.getId();
		if (viewId == R.id.registerButton) {
			if (UiUtils.validateEmail(emailEditText,emailSwitch)) {
				// With the email switch off, the text in the field is not saved and monthly
				// sending is turned off.
				if (emailSwitch.isChecked()) {
					registrationPrefs
							.setRegistrationEmail(emailEditText.getText().toString());
					registrationPrefs.setUsesRegistrationEmail(true);
					registrationPrefs
							.setSendMonthly(emailMonthlySwitch.isChecked());
				} else {
					registrationPrefs
							.setUsesRegistrationEmail(false);
					registrationPrefs.setSendMonthly(false);
				}
				final boolean accepted = acceptSwitch.isChecked();
				// Acceptance is written both to the preferences and to the cached field on the
				// settings object.
				registrationPrefs.preferences.putBoolean("registrationAccept", accepted);
				registrationPrefs.registrationAccepted = accepted;
				
				final Intent intent = new Intent();
				// The result carries an empty intent; callers only learn that registration
				// completed.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		} else if (viewId == R.id.registrationTermsLink) {
			// start terms activity
			final Intent intent = new Intent(this, TermsActivity.class);
			startActivity(intent);
		}
	}

}

/*
 * Shows and manages the transfer code that lets another user take over a multi-card ticket. The
 * ticket arrives as a serializable intent extra. If it already has a transfer code, that code is
 * displayed at once; otherwise loadCode asks the server for one. Each server call (give,
 * regenerate, cancel) runs on BackgroundExecutor, saves any purchases it returns, and reports back
 * through a ResultDialogCallback whose dialog listener finishes the activity. showLoading and
 * showCode bracket each request: the first hides the code and disables both buttons, and the
 * second redraws the card summary and QR image from the shared fields ticket, code and hasCode.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultDialogCallback;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketDescriptions;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketViewService;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

import java.util.concurrent.Callable;

public class MultiCardGiveActivity extends HomeUpActivity {

	/**
	 * Replaced by the matching ticket from the server response after a give request, so later
	 * calls and redraws use the fresh copy.
	 */
	MultiCardTicket ticket;
	/**
	 * The transfer code currently shown; a null or empty value means there is no code, which hides
	 * the QR image.
	 */
	String code;
	private ImageView qrImage;
	private TextView codeText;
	private Button regenerateButton;
	private Button cancelButton;
	private ProgressBar progressBar;
	private TextView codeLabel;
	private ViewGroup cardInfoHolder;

	/**
	 * Passed to the card view binder so the summary reflects whether a code exists.
	 */
	boolean hasCode = false;
	boolean transferCanceled = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multicard_settings_give);

        // The chooser screen puts this extra under the key mfkModel. The code below dereferences
        // ticket, so the activity needs this extra to start.
        ticket = (MultiCardTicket) getIntent().getSerializableExtra("mfkModel");

        codeText = (TextView) findViewById(R.id.mfkGiveCodeText);
        qrImage = (ImageView) findViewById(R.id.mfkGiveSurfaceViewContainer);
        codeLabel = (TextView) findViewById(R.id.mfkGiveCodeLabel);

        cardInfoHolder = (ViewGroup) findViewById(R.id.mfkGiveCardInfoHolder);

        regenerateButton = (Button) findViewById(R.id.mfkGiveRegenerateCode);
        regenerateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                // Asks the server for a new code that replaces the current one.
                loadCode(true);
            }
        });

        cancelButton = (Button) findViewById(R.id.mfkGiveCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// Disables both buttons so that no second request can start while this one runs.
            	showLoading();
            	BackgroundExecutor.getInstance().submit(new Callable<PurchasesResponse>() {
                    public PurchasesResponse call() throws Exception {
            			PurchasesResponse response = TicketsApplication.getInstance2().getTicketsRequestService()
            					.transferCancel(ticket.code2);
                        // Saving the returned purchases keeps local storage in step, so the
                        // chooser list reflects the new state when it reloads.
                        if (response.purchases != null) {
                            TicketsApplication.getInstance2().getPurchaseStorage().
                                    savePurchases(response.purchases);
                        }
            			return response;
                    }
                }).addCallback(new ResultDialogCallback<PurchasesResponse>(MultiCardGiveActivity.this,
						new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }) {
                    @Override
                    public boolean handleWarning(PurchasesResponse response, boolean isWarning) {
                        // Local state is cleared before any dialog appears, so the screen already
                        // shows no code.
                        code = null;
                        hasCode = false;
                        transferCanceled = true;
                        showCode();

                        // The confirmation appears only when the response is not flagged as a
                        // warning, and its button closes the screen.
                        if (!isWarning) {
                        	TicketsApplication.getInstance2().getTicketDescriptions();

                        	final String ticketTitle = TicketDescriptions.getMultiCardTitle(ticket);
                            String message = MultiCardGiveActivity.this.getString(
									R.string.mfk_transfer_canceled,
									ticketTitle);

                            MessageUtils.showMessageWithListener(MultiCardGiveActivity.this, null, message, 
                            		new DialogInterface.OnClickListener() {
										@Override
                                        public void onClick(DialogInterface dialog, int which) {
											MultiCardGiveActivity.this.finish();
                                        }
									});
                        }
                        return false;
                    }

                    @Override
                    public void handleError(Throwable error) {
						MultiCardGiveActivity.this.showError(null, "The transfer could not be canceled.", error);
                        // Restores the buttons and the current code so the user can try again.
                        showCode();
                    }
                });
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.mfkGiveProgressBar);

        // Read before the branch so that an existing code is shown without a network call.
        code = ticket.transferCode;
        if (ticket.hasTransferCode()) {
        	hasCode = true;
        	showCode();
        } else {
        	loadCode(false);
        }
        // Builds the card summary right away; when loadCode runs, showCode rebuilds it only once
        // the request completes.
        cardInfoHolder.removeAllViews();
        cardInfoHolder.addView(MultiCardTicketAdapter.bindTicketView(null, LayoutInflater.from(this), ticket, hasCode));
    }

    @Override
    protected void onResume() {
        super.onResume();
        TicketsApplication.getInstance2().getAnalyticsTracker().trackScreen("Give");
    }

    /**
     * The regenerate flag goes through to transferGive. It is false on first open when the ticket
     * has no code, and true when it comes from the regenerate button.
     */
    private void loadCode(boolean regenerate) {

        showLoading();
        final String mfkCode = ticket.code2;

        BackgroundExecutor.getInstance().submit(new Callable<PurchasesResponse>() {
            public PurchasesResponse call() throws Exception {
    			PurchasesResponse response = TicketsApplication.getInstance2().getTicketsRequestService()
    					.transferGive(mfkCode, regenerate);
    			if (response.purchases != null) {
    			    TicketsApplication.getInstance2().getPurchaseStorage().
                            savePurchases(response.purchases);
    			}
    			return response;
            }
        }).addCallback(new ResultDialogCallback<PurchasesResponse>(MultiCardGiveActivity.this,
				new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }) {

            @Override
			public boolean handleWarning(PurchasesResponse result, boolean isUserAuthentication) {
                TicketsApplication.getInstance2().retrieved = false;

                // When the flag is false, the returned purchases are searched for the ticket with
                // the same code2, and that ticket's transfer code is adopted; otherwise the
                // previous code stays.
                if (!isUserAuthentication) {
                	if (result.purchases != null) {
						for (Purchase purchase : result.purchases) {
							for (PurchasedTicketBase ticket : purchase.tickets) {
								if (ticket instanceof MultiCardTicket) {
	                    			final MultiCardTicket mfkTicket = (MultiCardTicket) ticket;
	                    			if (mfkCode.equals(mfkTicket.code2)) {
	                    				MultiCardGiveActivity.this.ticket = mfkTicket;
	                    				code = mfkTicket.transferCode;
	                    				hasCode = true;
	                    				// The break leaves only the inner loop, so the remaining
	                    				// purchases are still scanned and a later match would
	                    				// replace this one.
	                    				break;
	                    			}
	                    		}
	                    	}
						}
                    }
                }
                showCode();
                return false;
            }

            @Override
			public void handleError(Throwable error) {
                // The failure is logged as well as shown, and then the previous code is restored
                // on screen.
                Log.e("MultiCardGiveActivity", "The code could not be regenerated.", error);
				MultiCardGiveActivity.this.showError(null, "The code could not be regenerated.",
						error);
                showCode();
            }
        });
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the layout size fixed while the spinner shows.
        codeText.setVisibility(View.INVISIBLE);
        codeLabel.setVisibility(View.INVISIBLE);
        qrImage.setVisibility(View.INVISIBLE);
        cancelButton.setEnabled(false);
        regenerateButton.setEnabled(false);
     }

    /**
     * Redraws the screen from the current ticket, code and hasCode fields and re-enables both
     * buttons after a request.
     */
    final void showCode() {
    	cardInfoHolder.removeAllViews();
        cardInfoHolder.addView(MultiCardTicketAdapter.bindTicketView(null, LayoutInflater.from(this), ticket, hasCode));

        progressBar.setVisibility(View.GONE);
        codeText.setVisibility(View.VISIBLE);
        cancelButton.setEnabled(true);
        regenerateButton.setEnabled(true);

        // TextUtils.isEmpty treats null and empty alike, so either one hides the QR image and
        // clears the text.
        if (!TextUtils.isEmpty(code)) {
            codeLabel.setVisibility(View.VISIBLE);
            codeText.setText(code);
            TicketsApplication.getInstance2().getTicketViewService();
            final BitMatrix bitMatrix =
                    TicketViewService.encodeBarcode(code, 350, 350, true, BarcodeFormat.QR_CODE);
            final Bitmap image =
                    TicketViewService.renderBitmap(bitMatrix);

            // If rendering returns null, the image view keeps its previous visibility while the
            // text code is still shown.
            if (image != null) {
            	qrImage.setVisibility(View.VISIBLE);
                qrImage.setImageBitmap(image);
            }
        } else {
            qrImage.setVisibility(View.INVISIBLE);
            codeText.setText("");
        }
    }
}

package ch.melrivel.integration;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the Google Pay payment. Google Wallet is a stand-in here that offers no payment sheet, so
 * the payment ends as cancelled in the wallet.
 */
public final class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is reported before finish(), so no layout is ever shown.
        MelrivelPaymentClient.notifyListenerCode(RESULT_CANCELED);
        finish();
    }
}

/*
 * Drives the payment settings screen against a PaymentMethodStorage seeded with one full and one
 * masked card, then checks the listed rows and their logos. It switches the default through a
 * row's switch and deletes a row through its confirmation dialog. The test and the screen share
 * the same storage object, so each assertion on storage.store reads what the screen just wrote.
 * The helpers find a row by the alias text it shows, read the logo's source resource id through
 * the Robolectric shadow, and fetch a row's default switch.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.cards.detailed.MaskedCard;
import com.albedor.android.wemlin.tickets.model2.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.ui.settings.payment.PaymentSettingsActivity;

import ch.libero.mobile.android.ticketing.AppRunner;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The stored payment methods: listed with their logos, one made the default, one deleted after its confirmation. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSettingsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void storedMethodsAreListedOneMadeDefaultAndOneDeleted() throws Exception {
        // The aliases and the default are written before the screen starts, so its first load
        // finds two methods with the visa alias as default.
        PaymentMethodStorage storage = TicketsApplication.getInstance2().getPaymentMethodStorage();
        storage.addAlias(new FullCard("VIS", "alias-visa", "4242xxxxxxxx4242", 2029, 4, "A. Holder"));
        storage.addAlias(new MaskedCard("PFC", "alias-postfinance", "xxxx1234"));
        storage.setDefaultAlias("alias-visa");

        Activity screen = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), PaymentSettingsActivity.class));
        // Gives the screen 200 ms of app work to fill its list before the rows are counted.
        AppRunner.run(200);
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.paymentSettingsMethodsHolder);
        assertEquals(2, rows.getChildCount());
        // Rows are found by the masked number they show rather than by index, so the checks do not
        // depend on the order of the list.
        View visa = row(rows, "4242xxxxxxxx4242");
        View postFinance = row(rows, "xxxx1234");
        assertEquals(R.drawable.logo_payment_visa, logo(visa));
        assertEquals(R.drawable.logo_payment_postfinance, logo(postFinance));
        assertTrue(defaultSwitch(visa).isChecked());
        assertFalse(defaultSwitch(postFinance).isChecked());

        // Clicking the unchecked switch moves the default: the stored defaultAliasData becomes the
        // other alias and the visa switch turns off.
        defaultSwitch(postFinance).performClick();
        AppRunner.run(200);
        assertEquals("alias-postfinance", storage.store.getAll().get("defaultAliasData"));
        // The row is looked up again rather than reused, so the check still holds if the screen
        // rebuilt its rows after the change.
        postFinance = row(rows, "xxxx1234");
        assertTrue(defaultSwitch(postFinance).isChecked());
        assertFalse(defaultSwitch(row(rows, "4242xxxxxxxx4242")).isChecked());

        // Deleting asks first; only the positive button of the latest dialog removes the alias,
        // which leaves one row and one stored key.
        row(rows, "4242xxxxxxxx4242").findViewById(R.id.paymentSettingsDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(300);
        assertEquals(1, rows.getChildCount());
        Map<?, ?> left = storage.parseAliases(storage.store.getAll());
        assertEquals("[alias-postfinance]", left.keySet().toString());
    }

    /**
     * Scans the children in order and returns the first row whose alias TextView shows exactly the
     * given text; with no match it fails the test with an AssertionError naming the text instead
     * of returning null.
     */
    private static View row(ViewGroup rows, String alias) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (alias.equals(((TextView) row.findViewById(R.id.paymentSettingsAlias)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + alias);
    }

    /**
     * Compares the resource id the drawable was created from, which Robolectric's shadow records,
     * so the assertion checks which logo resource was chosen rather than drawable identity.
     */
    private static int logo(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.paymentSettingsLogo)).getDrawable()).getCreatedFromResId();
    }

    private static CompoundButton defaultSwitch(View row) {
        return (CompoundButton) row.findViewById(R.id.paymentSettingsDefault);
    }
}

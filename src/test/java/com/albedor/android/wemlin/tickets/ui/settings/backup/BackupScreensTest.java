/*
 * Drives the backup and restore flow end to end: the phone screen, the one-time code screen with
 * its PinView, and the restore screen. keepingTheSentCode swaps System.out while an action runs
 * and pulls the printed code into the sentCode field, which later steps type in. enterPhone and
 * enterCode rely on it and on nextScreen, which polls until the app starts a screen or shows a
 * dialog message. A test must therefore run enterPhone, or call keepingTheSentCode directly,
 * before it types sentCode.
 */
package com.albedor.android.wemlin.tickets.ui.settings.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.assertShown;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.backend.BackendRestService;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest;

import ch.libero.mobile.android.ticketing.AppRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Backup and restore of multi-ride cards: phone number, the one-time code the backend sends (the
 * stand-in prints it on its console in place of the SMS), its verification, then the restore.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupScreensTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private String sentCode;

    /** Runs the action and keeps the one-time code the stand-in prints meanwhile. */
    private <T> T keepingTheSentCode(Callable<T> action) throws Exception {
        // The console is restored in finally, so a failing action does not leave System.out
        // captured for later tests.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on and UTF-8 is used both for writing and for reading back, so every
        // printed line is in the buffer when it is searched.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            T result = action.call();
            // Only the first match counts; with no match sentCode becomes null, and later steps
            // have no code to type.
            Matcher code = Pattern.compile("One-time code for [^:]*: (\\d+)").matcher(printed.toString("UTF-8"));
            sentCode = code.find() ? code.group(1) : null;
            return result;
        } finally {
            System.setOut(console);
        }
    }

    /** Enters the number on the phone screen and continues; returns the screen that opens (or stays). */
    private Activity enterPhone(boolean restore, String phone) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final Activity input = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(),
                BackupRestorePhoneInputActivity.class).putExtra("restore", restore));
        final EditText field = (EditText) input.findViewById(R.id.etPhoneInput);
        field.setText(phone);
        // The click and the wait both run inside the capture, because the code is printed while
        // the app works after the click.
        Intent next = keepingTheSentCode(() -> {
            ((ViewGroup) field.getParent()).getChildAt(4).performClick(); // continue
            return nextScreen(input);
        });
        // A null intent means the screen stayed, for example on a field error, and the same
        // activity is returned for its error checks.
        return next == null ? input : AppRunner.start(next);
    }

    /** Types the code into the pin field; returns the screen the verification opens, if any. */
    private static Intent enterCode(Activity codeScreen, String code) {
        ((PinView) codeScreen.findViewById(R.id.pinInput)).pinInput.setText(code);
        return nextScreen(codeScreen);
    }

    /** Lets the app work until the screen starts another one or shows a message (at most 5 s). */
    static Intent nextScreen(Activity screen) {
        // Stops on the first of three things: a started activity (only peeked, not consumed), a
        // shown message, or 100 rounds of 50 ms, which is the 5 s limit.
        for (int i = 0; i < 100 && shadowOf(screen).peekNextStartedActivity() == null && shownMessage() == null; i++) {
            AppRunner.run(50);
        }
        // Consumes the started intent; returns null after the timeout or when only a message
        // appeared.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing and has non-empty message text; otherwise the
        // result is null and the loop keeps waiting.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null || message.getText().length() == 0 ? null : message.getText().toString();
    }

    private static AlertDialog shownDialog(String message) {
        assertEquals(message, shownMessage());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backupWithAVerifiedCodeThenASecondBackupReportsTheFirst() throws Exception {
        AppRunner.useStandIn();
        Activity input = enterPhone(false, "");
        EditText field = (EditText) input.findViewById(R.id.etPhoneInput);
        // An empty number is refused with the empty-input error on the field, and the phone screen
        // stays.
        assertEquals(input.getString(R.string.phone_input_empty_error), field.getError().toString());
        input = enterPhone(false, "+41 79");
        field = (EditText) input.findViewById(R.id.etPhoneInput);
        assertEquals(input.getString(R.string.phone_number_invalid), field.getError().toString());

        // Spaces in the number are accepted; the done screen later shows the number without them.
        Activity codeScreen = enterPhone(false, "+41 79 123 45 67");
        assertEquals(BackupRestoreOtpActivity.class, codeScreen.getClass());
        PinView pin = (PinView) codeScreen.findViewById(R.id.pinInput);
        // the pin field and its digit boxes show; a wrong code shows its error text
        assertShown(pin.pinInput);
        ViewGroup digits = (ViewGroup) ((ViewGroup) pin.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < digits.getChildCount(); i++) {
            assertShown(digits.getChildAt(i));
        }
        // The wrong code is built to differ from the sent one: 0001 if the sent code is 0000, else
        // 0000. It opens nothing, shows "Invalid code" and leaves the pin enabled for another try.
        assertEquals(null, enterCode(codeScreen, sentCode.equals("0000") ? "0001" : "0000"));
        assertEquals("Invalid code", pin.errorView.getText().toString());
        assertShown(pin.errorView);
        assertTrue(pin.isEnabled());
        // The right code leads back to MainActivity with the settings flag set.
        Intent settings = enterCode(codeScreen, sentCode);
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("startSettingsFragment", false));

        Activity done = AppRunner.start(new Intent(codeScreen, BackupDoneActivity.class));
        assertEquals("+41791234567", ((TextView) done.findViewById(R.id.tvBackupPhoneNumber)).getText().toString());

        // A second backup for the same number gets through code verification but stops with the
        // already-exists message.
        codeScreen = enterPhone(false, "+41 79 123 45 67");
        assertEquals(null, enterCode(codeScreen, sentCode));
        shownDialog(codeScreen.getString(R.string.previous_backup_already_exits));
    }

    @Test
    public void restoreFindsNoBackupOrBringsTheCardsOfTheOtherPhone() throws Exception {
        AppRunner.useStandIn();
        // Restoring for a number that has no backup ends on a message, not a new screen.
        Activity codeScreen = enterPhone(true, "+41 79 123 45 67");
        assertEquals(null, enterCode(codeScreen, sentCode));
        shownDialog(codeScreen.getString(R.string.no_backup_to_restore_tickets_from));

        // the old phone bought a multi-ride card and backed it up under another number
        final BackendRestService oldPhone = StandIn.backendService("old-phone");
        MyTicketsTest.order(oldPhone, true);
        // The other device's backup goes straight through its BackendRestService;
        // keepingTheSentCode catches the code it prints so verifyOtp can use it.
        keepingTheSentCode(() -> oldPhone.generateOtp("+41797654321"));
        oldPhone.verifyOtp(sentCode);

        codeScreen = enterPhone(true, "+41 79 765 43 21");
        Activity restore = AppRunner.start(enterCode(codeScreen, sentCode));
        assertEquals(BackupRestoreActivity.class, restore.getClass());
        restore.findViewById(R.id.backupRestore3button).performClick();
        AppRunner.run(300);
        // The message reports one purchase; its OK button leads to a start carrying
        // startMfkActivityNoOrder.
        shownDialog("1 purchases restored").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        Intent cards = shadowOf(restore).getNextStartedActivity();
        assertTrue(cards.getBooleanExtra("startMfkActivityNoOrder", false));

        AppRunner.start(cards);
        AppRunner.run(1000);
        // After the card screen has run, the restored purchase is the first in this app's storage
        // and holds a multi-ride card.
        assertTrue(TicketsApplication.getInstance2().getPurchaseStorage().getPurchases().get(0).getFirstTicket()
                instanceof MultiCardTicket);
    }

    @Test
    public void aPinViewMadeInCodeHasVisibleDigitBoxesAfterOneMeasure() {
        // Built in code rather than from a layout, with an exact width of 300 and a free height,
        // to check that the digit row fills the width, gets a height and has text that is not
        // fully transparent.
        PinView pin = new PinView(RuntimeEnvironment.getApplication());
        pin.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup digits = (ViewGroup) ((ViewGroup) pin.getChildAt(0)).getChildAt(0);
        assertEquals(300, digits.getMeasuredWidth());
        assertTrue(digits.getMeasuredHeight() > 0);
        assertTrue(Color.alpha(((TextView) digits.getChildAt(0)).getCurrentTextColor()) > 0);
    }
}

/*
 * Runs a backup and restore against the local backend: a ticket is bought by a second-device
 * client, that client verifies a one-time code for the phone number, then the app's own client
 * requests and verifies a code for the same number and restores. A wrong code must fail before the
 * right one succeeds, and afterwards the ticket is listed only on the restoring device.
 */
package com.albedor.android.wemlin.tickets.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.error.ServiceFailureException;
import com.albedor.android.wemlin.tickets.model.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.model.order.TicketOrder;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.rest.response.RestoreResponse;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A backup made under a phone number on one device is restored with a one-time code on another. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private static final String PHONE = "+41791234567";

    @Rule
    public final StandIn standIn = new StandIn();

    /** Asks for a code and reads it where the stand-in prints it (its console stands for the SMS). */
    private static String requestCode(BackendRestService service) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on so printed lines reach the buffer at once; System.out is put back in
        // finally even if generateOtp throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            service.generateOtp(PHONE);
        } finally {
            System.setOut(console);
        }
        // Takes the first four digits that follow a colon and a space in the captured text.
        Matcher code = Pattern.compile(": (\\d{4})").matcher(printed.toString("UTF-8"));
        assertTrue(code.find());
        return code.group(1);
    }

    @Test
    public void backupThenRestoreOnAnotherDevice() throws Exception {
        BackendRestService oldPhone = StandIn.backendService("device-a");
        BackendRestService newPhone = TicketsApplication.getInstance2().getTicketsRequestService();
        ShortTripTicket ticket = new ShortTripTicket(TicketClass.SECOND, PriceType.FULL, false,
                new StationInfo("8507000", "Bern", "Bern", 46.94883, 7.43913, "100"));
        ticket.numberOfTickets = 1;
        // Buys one second-class full-price ticket, so that a backup exists to restore.
        oldPhone.orderTickets(new TicketOrder(ticket), true, null, null, false);

        RestoreResponse backup = oldPhone.verifyOtp(requestCode(oldPhone));
        // At the first verification no earlier backup exists for this number.
        assertFalse(backup.hasBackup);

        String code = requestCode(newPhone);
        try {
            // Picks a code that surely differs from the real one: 0001 if the real one is 0000,
            // otherwise 0000.
            newPhone.verifyOtp(code.equals("0000") ? "0001" : "0000");
            fail("a wrong code was verified");
        } catch (ServiceFailureException e) {
            // the server's message is shown at the pin
        }
        RestoreResponse restore = newPhone.verifyOtp(code);
        assertTrue(restore.hasBackup);
        assertTrue(restore.restorePossible);
        // The restore moves the purchase: afterwards the new phone lists one and the old phone
        // none.
        newPhone.restoreTickets(code);
        assertEquals(1, newPhone.listTickets(null).purchases.size());
        assertEquals(0, oldPhone.listTickets(null).purchases.size());
    }
}

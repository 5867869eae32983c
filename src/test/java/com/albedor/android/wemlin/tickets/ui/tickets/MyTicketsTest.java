package com.albedor.android.wemlin.tickets.ui.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.TicketOrder;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.view.CardFlipView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ch.libero.mobile.android.ticketing.AppRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** My tickets, opened from the main screen's drawer, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTicketsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** Orders a ticket (a multi-ride card when card is true) on the backend for this device; returns the order id. */
    public static String order(boolean card) throws Exception {
        return order(TicketsApplication.getInstance2().getTicketsRequestService(), card);
    }

    public static String order(com.albedor.android.wemlin.tickets.backend.BackendRestService service, boolean card) throws Exception {
        return order(service, card, 1);
    }

    /**
     * travellers sets numberOfTickets; special2 carries the card flag. The start station and its
     * two zones are fixed, so prices and texts are the same on every run.
     */
    public static String order(com.albedor.android.wemlin.tickets.backend.BackendRestService service, boolean card, int travellers) throws Exception {
        OrderZoneTicket ticket = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false,
                new StationInfo("8504300", "Biel/Bienne", "Biel/Bienne", 47.13223, 7.24245, "300"), new NumberOfZones(2));
        ticket.special2 = card;
        ticket.numberOfTickets = travellers;
        return service.orderTickets(new TicketOrder(ticket), true, null, null, false).orderId;
    }

    /** Lets the main looper run for the given app time while background threads work. */
    public static void run(long millis) {
        // Advances app time in 50 ms steps, with 5 ms of real sleep per step so background threads
        // get real time. A count that is not a multiple of 50 rounds up: run(120) advances 150 ms.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller; the loop goes on.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Depth first, in child order, it collects the non-empty texts of TextViews. A view that is
     * not VISIBLE is skipped with all its children. The texts are added to the given list, which
     * is returned.
     */
    public static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /** Runs the app until the condition holds (at most 60 s of real time, the backend's answers take real time); fails if it never does. */
    public static void until(java.util.function.BooleanSupplier condition) {
        // The condition is checked before each step, so one that already holds costs no time. Each
        // round advances 50 ms of app time.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            run(50);
        }
        // The check is repeated after the deadline, so a condition met in the last round still
        // passes.
        assertTrue("the app did not get there in time", condition.getAsBoolean());
        // An extra 100 ms lets work posted right after the condition settle before the assertions.
        run(100);
    }

    @Test
    public void myTicketsShowsTheBoughtTicketAndFlipsToItsCode() throws Exception {
        order(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationDrawerItemSelected(1);
        run(100);
        final TicketsFragment tickets = (TicketsFragment) activity.getSupportFragmentManager().findFragmentByTag("mbtFragment1");
        // Waits for the ticket fragments, not only for shownTickets being set.
        until(() -> tickets.shownTickets != null && !tickets.getChildFragmentManager().getFragments().isEmpty());
        List<String> shown = texts(activity.findViewById(R.id.ticketsHolder), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("CHF 4.60") && shown.contains("1–2 Zonen") && shown.contains("Biel/Bienne"));
        assertEquals(1, TicketsApplication.getInstance2().getPurchaseStorage().getPurchases().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ticketsTimerHolder).getVisibility());
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // More than a second, so the clock has ticked at least once.
        run(1100);
        // the window shows on a device; the clock then ticks, the background of the day is loaded
        assertTrue(((TextView) activity.findViewById(R.id.ticketsClock)).getText().toString().trim().matches("\\d\\d:\\d\\d(:\\d\\d)?"));
        assertEquals("city", tickets.backgroundResponse.name);

        // Closed so that it does not lie over the card when the screen is drawn and read.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss(); // the stand-in's welcome message
        CardFlipView card = (CardFlipView) ((TicketFragment) tickets.getChildFragmentManager().getFragments().get(0)).rootView;
        String decoded = flipAndReadCode(activity, card);
        // The code starts with the order id and ticket index 0.
        assertTrue(decoded, decoded.startsWith(TicketsApplication.getInstance2().getPurchaseStorage().getPurchases().get(0).orderId + "|0|"));
    }

    /** Taps the card, draws the screen (the code renders when drawn) and reads the code on its rear from the drawn screen. */
    public static String flipAndReadCode(android.app.Activity activity, CardFlipView card) throws Exception {
        card.getFrontView().performClick();
        // Lets the flip finish before flipped is checked.
        run(600);
        assertTrue(card.flipped);
        android.widget.ImageView code = (android.widget.ImageView) card.getRearView().findViewById(R.id.qrCodeImageView);
        // The first draw makes the code render; the screen is drawn again below, once the image is
        // set.
        AppRunner.draw(activity);
        until(() -> code.getDrawable() != null);
        android.graphics.Rect shown = assertShown(code);
        android.graphics.Bitmap screen = AppRunner.draw(activity);
        return decode(android.graphics.Bitmap.createBitmap(screen, shown.left, shown.top, shown.width(), shown.height()));
    }

    /** Asserts that the view shows whole on the screen (a user sees it and can tap it); returns where. */
    public static android.graphics.Rect assertShown(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(view.getGlobalVisibleRect(shown));
        // Compared as "WxH" text, so a failure shows both sizes.
        assertEquals(view.getWidth() + "x" + view.getHeight(), shown.width() + "x" + shown.height());
        // A zero-size view would pass the comparison above, so it is ruled out here.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        return shown;
    }

    /** The text of the QR code in the bitmap, read with zxing. */
    public static String decode(android.graphics.Bitmap bitmap) throws Exception {
        // ARGB pixels row by row, with the bitmap width as the stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE matches the crop to the image view, which leaves little but the code
        // itself.
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}

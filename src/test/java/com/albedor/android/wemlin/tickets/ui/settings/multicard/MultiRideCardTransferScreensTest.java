package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.backend.BackendRestService;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.TicketOrder;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;

import ch.libero.mobile.android.ticketing.AppRunner;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Giving a multi-ride card (choose it, get its transfer code, cancel) and taking one by its code. */
@RunWith(RobolectricTestRunner.class)
public class MultiRideCardTransferScreensTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static MultiCardTicket card(List<Purchase> purchases) {
        return (MultiCardTicket) purchases.get(0).getFirstTicket();
    }

    /** A paid multi-ride card of 2 zones from the first station, ordered through the given backend client. */
    public static void orderCard(BackendRestService phone) throws Exception {
        OrderZoneTicket order = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false,
                TicketsApplication.getInstance2().getStationListService().stations.get(0), new NumberOfZones(2));
        order.special2 = true;
        order.numberOfTickets = 1;
        phone.orderTickets(new TicketOrder(order), true, null, null, false);
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    @Test
    public void chooseACardGetItsTransferCodeAndCancelTheTransfer() throws Exception {
        AppRunner.useStandIn();
        TicketsApplication app = TicketsApplication.getInstance2();
        orderCard(app.getTicketsRequestService());
        app.getDeviceUpdateService().savePurchases(app.getTicketsRequestService().listTickets(null).purchases);

        Activity chooser = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MultiCardChooserActivity.class));
        AppRunner.run(200);
        ListView list = (ListView) chooser.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount()); // the header and the card
        shadowOf(list).performItemClick(1);
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        Intent give = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MultiCardGiveActivity.class.getName(), give.getComponent().getClassName());

        Activity giving = AppRunner.start(give);
        AppRunner.run(1000);
        String code = card(app.getDeviceUpdateService().getPurchases()).transferCode;
        assertEquals(8, code.length());
        assertEquals(code, ((TextView) giving.findViewById(R.id.mfkGiveCodeText)).getText().toString());
        assertEquals(View.VISIBLE, giving.findViewById(R.id.mfkGiveSurfaceViewContainer).getVisibility());

        giving.findViewById(R.id.mfkGiveCancel).performClick();
        AppRunner.run(1000);
        assertFalse(card(app.getDeviceUpdateService().getPurchases()).hasTransferCode());
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        assertTrue(giving.isFinishing());
    }

    @Test
    public void takeACardByItsTransferCode() throws Exception {
        AppRunner.useStandIn();
        TicketsApplication app = TicketsApplication.getInstance2();
        BackendRestService otherPhone = StandIn.backendService("other-phone");
        orderCard(otherPhone);
        String cardCode = card(otherPhone.listTickets(null).purchases).code2;
        String transferCode = card(otherPhone.transferGive(cardCode, false).purchases).transferCode;

        Activity take = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), MulticardTakeActivity.class));
        ((EditText) take.findViewById(R.id.mfkTakeCodeEditText)).setText(transferCode);
        take.findViewById(R.id.mfkTransferButton).performClick();
        AppRunner.run(1000);
        assertEquals(cardCode, card(app.getDeviceUpdateService().getPurchases()).code2);
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        Intent cards = shadowOf(take).getNextStartedActivity();
        while (cards != null && cards.getComponent() == null) { // the camera permission request
            cards = shadowOf(take).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), cards.getComponent().getClassName());
        assertTrue(cards.getBooleanExtra("startMfkActivityNoOrder", false));
    }
}

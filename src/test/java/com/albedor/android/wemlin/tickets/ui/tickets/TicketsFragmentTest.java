package com.albedor.android.wemlin.tickets.ui.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.widget.ImageView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.view.CardFlipView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ch.libero.mobile.android.ticketing.AppRunner;

/**
 * My tickets (issue 9).
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void setUp() {
        AppRunner.useStandIn();
        TicketsApplication app = TicketsApplication.getInstance2();
        app.storage.putString("hasSeenOnBoardingVersion", app.getVersionName());
    }

    /**
     * The shown ticket card of the tickets section (opened with the drawer item).
     */
    private static CardFlipView shownCard(MainActivity main) {
        TicketsFragment tickets = (TicketsFragment) main.fragmentManager.findFragmentById(R.id.container);
        ViewPager pager = (ViewPager) tickets.getView().findViewById(R.id.ticketsHolder);
        assertEquals(1, pager.getAdapter().getCount());
        TicketFragment page = (TicketFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return (CardFlipView) page.rootView;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void myTicketsShowsTheBoughtTicketWithItsTextsAndItsCodeOnTheRear() throws Exception {
        AppRunner.order(false);
        MainActivity main = (MainActivity) AppRunner.launch(MainActivity.class.getName());
        main.onNavigationDrawerItemSelected(1);
        AppRunner.run(2000);

        List<Purchase> stored = TicketsApplication.getInstance2().getDeviceUpdateService().getPurchases();
        assertEquals(1, stored.size());
        List<String> texts = AppRunner.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Bern", "1–2 Zonen", "2. Kl. Erwachsene", "CHF 4.60")));

        CardFlipView card = shownCard(main);
        card.getFrontView().performClick();
        AppRunner.run(600);
        assertTrue(card.flipped);
        // the first drawing of the rear starts rendering its code
        AppRunner.draw(main);
        AppRunner.run(500);
        ImageView code = (ImageView) card.getRearView().findViewById(R.id.qrCodeImageView);
        assertEquals(new String(Base64.decode(stored.get(0).getFirstTicket().code.payload, 0), "ISO-8859-1"),
                decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }
}

/*
 * Tests giving a multi-ride card away and taking one through a transfer code. openFromDrawer sets
 * up the main screen, selects a drawer item and then builds the screen that selection started, as
 * found by started. started drains every recorded start from the application shadow and keeps the
 * last matching one. stored and storedCard read card state back from the purchase storage. The
 * take test also feeds the camera preview a frame built by frame, so the scanned path and the
 * typed path are checked against the same transfer code.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.decode;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.order;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.run;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.texts;
import static com.albedor.android.wemlin.tickets.ui.tickets.MyTicketsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.StandIn;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.backend.BackendRestService;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketViewService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Giving a multi-ride card away (drawer item 3) and taking one from another device (drawer item 4). */
@RunWith(RobolectricTestRunner.class)
public class GiveTakeCardTest {

    @Rule
    public final StandIn standIn = new StandIn();

    private static <T extends Activity> T openFromDrawer(int item, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("showMessages", false)).setup().get();
        main.onNavigationDrawerItemSelected(item);
        // Robolectric only records the start, so the test builds the activity itself from the
        // intent that started returns.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The last start of the screen among the activities the app started. */
    private static Intent started(Class<?> screen) {
        Intent found = null;
        // Draining empties the recorded starts, so a later call finds only the starts made after
        // this one.
        for (Intent intent; (intent = shadowOf(TicketsApplication.getInstance2()).getNextStartedActivity()) != null; ) {
            // Keeps the last match, so a later start of the same screen replaces an earlier one;
            // intents without a component are skipped.
            found = intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName()) ? intent : found;
        }
        return found;
    }

    private static int stored() {
        try {
            // The checked exception is wrapped so the call fits inside the condition lambdas
            // passed to until.
            return TicketsApplication.getInstance2().getPurchaseStorage().getPurchases().size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static MultiCardTicket storedCard(int index) throws Exception {
        return (MultiCardTicket) TicketsApplication.getInstance2().getPurchaseStorage().getPurchases().get(index).getFirstTicket();
    }

    @Test
    public void giveShowsTheCodeAndCancelTakesItBack() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance2();
        order(true);
        order(true);
        app.retrieveTickets();
        // Waits until both ordered cards are stored after retrieveTickets.
        until(() -> stored() == 2);
        // the second card is in use: a ride of it is valid now
        app.getPurchaseStorage().savePurchases(app.getTicketsRequestService().activateTicket(storedCard(1).code2, "8504300", null).purchases);

        Activity chooser = openFromDrawer(3, MultiCardChooserActivity.class);
        ListView list = (ListView) chooser.findViewById(R.id.listView);
        until(() -> list.getAdapter() != null);
        // The adapter count includes header views, so they are subtracted, leaving the two cards.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        MultiCardTicket inUse = storedCard(1);
        // The list position is the card's index in the wrapped adapter plus the one header row.
        int inUsePosition = ((MultiCardTicketAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getPosition(inUse) + 1;
        list.performItemClick(null, inUsePosition, 0);
        // An in-use card cannot be given: clicking it shows a dialog containing
        // mfk_cannot_transfer.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>()).contains(chooser.getString(R.string.mfk_cannot_transfer)));

        // With the cards at positions 1 and 2, 3 - inUsePosition picks the other card; for
        // example, in use at 2 gives 1.
        list.performItemClick(null, 3 - inUsePosition, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        Activity give = Robolectric.buildActivity(MultiCardGiveActivity.class, started(MultiCardGiveActivity.class)).setup().get();
        TextView code = (TextView) give.findViewById(R.id.mfkGiveCodeText);
        until(() -> code.getText().length() > 0);
        // The shown code equals the transfer code stored on card 0, and the QR image decodes to
        // the same text.
        assertEquals(code.getText().toString(), storedCard(0).transferCode);
        Bitmap qr = ((BitmapDrawable) ((ImageView) give.findViewById(R.id.mfkGiveSurfaceViewContainer)).getDrawable()).getBitmap();
        assertEquals(code.getText().toString(), decode(qr));

        // Cancel clears the code on screen and removes the transfer code from the stored card.
        give.findViewById(R.id.mfkGiveCancel).performClick();
        until(() -> code.getText().length() == 0);
        assertFalse(storedCard(0).hasTransferCode());
    }

    @Test
    public void takeRefusesAWrongCheckDigitThenTakesTheScannedCode() throws Exception {
        BackendRestService other = StandIn.backendService("other-device");
        // The other device orders and lists its card, then gives it away, which yields the
        // transfer code to take.
        String card = ((MultiCardTicket) other.listTickets(order(other, true)).purchases.get(0).getFirstTicket()).code2;
        String transferCode = ((MultiCardTicket) other.transferGive(card, false).purchases.get(0).getFirstTicket()).transferCode;
        shadowOf(TicketsApplication.getInstance2()).grantPermissions(Manifest.permission.CAMERA);

        MulticardTakeActivity take = openFromDrawer(4, MulticardTakeActivity.class);
        // Only the eighth character changes, to its digit plus one modulo 10, so 7 becomes 8 and 9
        // becomes 0. The code keeps its length but fails its check digit.
        String wrong = transferCode.substring(0, 7) + (char) ('0' + (transferCode.charAt(7) - '0' + 1) % 10);
        // the camera sees a code with a wrong check digit: refused
        CameraPreview preview = (CameraPreview) ((android.view.ViewGroup) take.findViewById(R.id.mfkTakeSurfaceViewContainer)).getChildAt(0);
        // surfaceChanged is sent to each registered callback at 720 by 1280, as the system would
        // send it, and the frame size is read back from the camera parameters afterwards.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(preview.getHolder(), 0, 720, 1280);
        }
        Camera.Size size = preview.camera.getParameters().getPreviewSize();
        shadowOf(preview.camera).invokePreviewCallback(frame(wrong, size.width, size.height));
        // The scanner ignores the code with the wrong check digit, so the field stays empty.
        assertEquals("", take.codeInput.getText().toString());
        // typed in, the backend refuses it
        take.codeInput.setText(wrong);
        take.findViewById(R.id.mfkTransferButton).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>()).contains("Unknown transfer code"));
        // The refused code adds no purchase.
        assertTrue(TicketsApplication.getInstance2().getPurchaseStorage().getPurchases().isEmpty());

        // the camera sees the transfer code
        shadowOf(preview.camera).invokePreviewCallback(frame(transferCode, size.width, size.height));
        // A valid scanned code is put into the field unchanged.
        assertEquals(transferCode, take.codeInput.getText().toString());
        take.findViewById(R.id.mfkTransferButton).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>())
                .contains(take.getString(R.string.mfk_transfer_success_info)));
        Purchase taken = TicketsApplication.getInstance2().getPurchaseStorage().getPurchases().get(0);
        assertEquals(card, ((MultiCardTicket) taken.getFirstTicket()).code2);
        // After the take, the card is in this app's storage and the other device lists none.
        assertEquals(0, other.listTickets(null).purchases.size());
    }

    /** A grey preview frame (NV21: luminance plane first) showing the QR code of the text. */
    private static byte[] frame(String text, int width, int height) {
        // The QR matrix is a square whose side is the shorter side of the frame.
        BitMatrix matrix = TicketViewService.encodeBarcode(text, Math.min(width, height), Math.min(width, height), false, BarcodeFormat.QR_CODE);
        // NV21 needs width times height bytes of luminance plus half that again for chroma, so 720
        // by 1280 gives 1,382,400 bytes; the chroma part stays zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become luminance 0; everything else becomes 255, including the area
                // to the right of and below the square.
                frame[y * width + x] = x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}

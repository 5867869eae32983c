/*
 * Receives a multi-ride card by transfer code, which the user either scans as a QR code with the
 * camera or types in, and sends it to the tickets service. While the activity is resumed and
 * camera permission is held, a CameraPreview passes each preview frame to decodeFrame. decodeFrame
 * decodes the QR code with ZXing, checks its trailing check digit and, if valid, copies the code
 * into the text field. scannedCode is the shared state that pauses scanning once a code is
 * accepted or too many attempts fail. The transfer button runs the request on BackgroundExecutor,
 * stores the returned purchases and shows the first received multi-card before returning to
 * MainActivity. The camera is released in onPause and reopened in onResume.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultDialogCallback;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.service.device.PermissionHelper;
import com.albedor.android.wemlin.tickets.ui.service.sound.SoundPlayer;
import com.albedor.android.wemlin.tickets.ui.util.CheckDigits;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scan or enter TransferId
 */
public class MulticardTakeActivity extends HomeUpActivity implements PermissionHelper.PermissionCallback {

    /**
     * Opened in startCamera and set back to null in stopCamera; decodeFrame reads its focus mode
     * when deciding whether to request autofocus.
     */
    private Camera camera;
    private CameraPreview cameraPreview;
    /**
     * Set when decodeFrame asks for a refocus and cleared by the autofocus callback, so a second
     * refocus is not requested while one is pending.
     */
    boolean autoFocusPending = false;

    /**
     * Gates decodeFrame: null means keep scanning. A validated code, or the empty string set after
     * too many failures, stops decoding until the rescan view resets it to null.
     */
    private String scannedCode = null;
    private View repeatScanView;

    private SoundPlayer scanFeedback;

    private View successScanView;
    private View scanAreaView;
    private View errorScanView;

    /**
     * Counts decoded QR codes whose check digit did not match; the 21st resets it to zero and
     * stops scanning with the error view shown.
     */
    private int failedAttempts = 0;
    /**
     * Counts frames in which no QR code was found; once it exceeds 30 a refocus is requested and
     * it starts again at zero.
     */
    private int focusAttempts = 0;
    /**
     * Read by the preview callback before it decodes a frame; decodeFrame sets it back to false at
     * the end of each decode attempt.
     */
    private boolean decodingInProgress = false;

    /**
     * Shared by manual entry and scanning: a valid scan writes the code here, and the transfer
     * button reads the code only from here.
     */
    EditText codeInput;
    private Button transferButton;
    private Button cancelButton;
    private AlertDialog permissionDialog;
    private ViewGroup previewContainer;
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper();
        setContentView(R.layout.activity_multicard_settings_take);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        scanFeedback = TicketsApplication.getInstance2().getSoundPlayer();
        codeInput = (EditText) findViewById(R.id.mfkTakeCodeEditText);
        transferButton = (Button) findViewById(R.id.mfkTransferButton);
        cancelButton = (Button) findViewById(R.id.mfkCancelTransferButton);
        // Releases the camera before leaving, so no further frames reach decodeFrame.
        cancelButton.setOnClickListener(v -> { stopCamera(); finish();});
        transferButton.setOnClickListener(v -> {
            String s = codeInput.getText().toString();
            // An empty field, whether never filled or cleared by a rescan, is rejected with a
            // message and no request is sent.
            if (TextUtils.isEmpty(s)) {
                MessageUtils.showMessage(MulticardTakeActivity.this, null, getString(R.string.please_enter_transfer_code));
                return;
            }

            // This progress dialog is dismissed only by the success dialog's OK button or by
            // handleError.
            AlertDialog progressDialog = MessageUtils.showProgressDialog(MulticardTakeActivity.this,
                    TicketsApplication.getInstance().getString(R.string.retrieving_ticket));

            // The network call and the storage write both run in the worker, so the purchases are
            // saved before the callback sees the response.
            BackgroundExecutor.getInstance()
                    .submit(() -> {
                        TicketsApplication application =
                                TicketsApplication.getInstance2();
                        PurchasesResponse purchasesResponse = application.getTicketsRequestService().transferTake(s);
                        List<Purchase> purchases = purchasesResponse.purchases;
                        TicketsApplication.getInstance2().getPurchaseStorage().savePurchases(purchases);
                        return purchasesResponse;
                    })
                    .addCallback(
                            new ResultDialogCallback(MulticardTakeActivity.this, (dialog, which) -> finish()) {
                                @Override
                                public boolean handleWarning(BaseResponse response, boolean hasWarnings) {
                                    // Warnings are routed to the success display, and the false
                                    // returned by showTransferSuccess is passed back to
                                    // ResultDialogCallback.
                                    return showTransferSuccess((PurchasesResponse) response, hasWarnings);
                                }
                                private boolean showTransferSuccess(PurchasesResponse result, boolean hasWarnings) {
                                    // The application's retrieved flag is cleared whether or not
                                    // the response carries warnings.
                                    TicketsApplication.getInstance2().retrieved = false;
                                    if (!hasWarnings) {
                                        List<Purchase> purchases = result.purchases;
                                        TicketsApplication.getInstance2().getMultiCardTicketStore();
                                        List<MultiCardTicket> ticketsWithTransferId = new ArrayList<>();
                                        // Only purchases whose first ticket is a MultiCardTicket
                                        // are kept. For example, a response with one other ticket
                                        // and two multi-cards yields a list of two, sorted by
                                        // MultiCardTicket's natural order.
                                        if (purchases != null && purchases.size() > 0) {
                                            for (Purchase purchase : purchases) {
                                                PurchasedTicketBase firstTicket = purchase.getFirstTicket();
                                                if (firstTicket instanceof MultiCardTicket) {
                                                    ticketsWithTransferId.add((MultiCardTicket) firstTicket);
                                                }
                                            }
                                            Collections.sort(ticketsWithTransferId);
                                        }
                                        // The first card after sorting is the one shown in the
                                        // dialog.
                                        MultiCardTicket t = ticketsWithTransferId.get(0);
                                        // No recycled view is passed, so a new card view is built
                                        // to serve as the dialog content.
                                        View view = MultiCardTicketAdapter.bindTicketViewWithTransparency(
                                                null,
                                                LayoutInflater.from(MulticardTakeActivity.this),
                                                t, false, true);
                                        String message = getString(R.string.mfk_transfer_success_info);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MulticardTakeActivity.this);
                                        // The message is set only when the string resource is
                                        // non-empty; otherwise the dialog shows just the card
                                        // view.
                                        if (!TextUtils.isEmpty(message)) {
                                            builder.setMessage(message);
                                        }
                                        // The dialog cannot be cancelled, so OK is the only way
                                        // out and always runs the navigation below.
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(android.R.string.ok,
                                                (dialog, which) -> {
                                                    finish();
                                                    // Brings MainActivity to the top, clearing any
                                                    // activities above it, and passes
                                                    // startMfkActivityNoOrder set to true.
                                                    Intent intent = new Intent(MulticardTakeActivity.this, MainActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.putExtra("startMfkActivityNoOrder", true);
                                                    startActivity(intent);
                                                    progressDialog.dismiss();
                                                });
                                        builder.setView(view);
                                        AlertDialog successDialog = builder.create();
                                        // If the activity's window is already gone when the result
                                        // arrives, show() throws BadTokenException, which is
                                        // logged here instead of crashing.
                                        try {
                                            successDialog.show();
                                        } catch (WindowManager.BadTokenException e) {
                                            Log.e("MessageUtils", "Error showing message, screen already gone", e);
                                        }
                                    }
                                    // Returns false on both the warning and the no-warning path.
                                    return false;
                                }
                                @Override
                                public void handleError(Throwable throwable) {
                                    // An error is logged, shown to the user through showError, and
                                    // ends the progress dialog.
                                    Log.e("TakeActivity", "Error transferring multi ride card", throwable);
                                    showError(null, "Error transferring multi ride card", throwable);
                                    progressDialog.dismiss();
                                }
                            });
        });
        previewContainer = (ViewGroup) findViewById(R.id.mfkTakeSurfaceViewContainer);
        repeatScanView = findViewById(R.id.mfkSettingsTakeRepeatScan);
        successScanView = findViewById(R.id.mfkSettingsTakeSuccessScan);
        scanAreaView = findViewById(R.id.mfkSettingsTakeScanArea);
        errorScanView = findViewById(R.id.mfkSettingsTakeErrorScan);

        // Rescan: clearing scannedCode lets decodeFrame work again, and the field and result views
        // return to their initial scanning state.
        repeatScanView.setOnClickListener(view -> {
            scannedCode = null;
            codeInput.setText("");
            successScanView.setVisibility(View.GONE);
            repeatScanView.setVisibility(View.GONE);
            scanAreaView.setVisibility(View.VISIBLE);
            errorScanView.setVisibility(View.GONE);
        });

        // all caps for transfer code text field
        codeInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the camera can throw a RuntimeException, for example when another app holds it.
        // The exception is logged, so the screen still opens for manual entry.
        try {
            if (PermissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
                startCamera();
            } else {
                // Without permission, the answer arrives in onRequestPermissionsResult, and the
                // camera is started from onPermissionGranted.
                permissionHelper.requestPermissions(
                        this,
                        this,
                        new String[] {Manifest.permission.CAMERA});
            }
        } catch (RuntimeException e) {
            Log.e("TakeActivity", "Error starting camera", e);
        }
        TicketsApplication.getInstance2().getAnalyticsTracker().trackScreen("Receive");
    }

    private void startCamera() {
        // Clears any preview left from an earlier resume, so only one CameraPreview is attached at
        // a time.
        previewContainer.removeAllViews();
        // Camera.open() with no argument opens the first back-facing camera.
        camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        // The preview size is chosen to fit the screen width, and the container is resized to
        // exactly that size and centred.
        Camera.Size previewSize = CameraPreview.getOptimalSizeByWidth(
                TicketsApplication.getInstance().getResources().getDisplayMetrics().widthPixels,
                params);
        FrameLayout.LayoutParams cameraViewLayoutParams =
                new FrameLayout.LayoutParams(previewSize.width, previewSize.height);
        cameraViewLayoutParams.gravity = Gravity.CENTER;
        previewContainer.setLayoutParams(cameraViewLayoutParams);

        // Each preview frame is handed to decodeFrame, with its size read from the camera's
        // current preview size.
        cameraPreview = new CameraPreview(
                this, camera, (data, camera1) -> {
            if (!decodingInProgress) {
                Camera.Size size = camera1.getParameters().getPreviewSize();
                // Arguments go by position, so the preview height fills decodeFrame's height and
                // the preview width fills its width.
                decodeFrame(data, size.height, size.width);
            }
        });

        previewContainer.addView(cameraPreview);
    }

    /**
     * Tries to read a transfer code from a QR code in the preview frame and checks its check digit.
     */
    private void decodeFrame(byte[] data, int height, int width) {
        // Frames are ignored while a code is held, or after too many failures have stopped
        // scanning.
        if (scannedCode == null) {
            // Takes luminance from the whole frame, from (0,0) across width by height, without
            // mirroring.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            try {
                QRCodeReader qrReader = new QRCodeReader();
                Result result = qrReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
                scannedCode = result.getText();
                String code = scannedCode;
                boolean valid;
                // The last character is the check digit. For a code such as "ABC7", "ABC" is
                // passed to CheckDigits.computeCheckDigit, and the code is valid only if "ABC"
                // plus that digit equals "ABC7". Codes shorter than two characters are invalid.
                if (!TextUtils.isEmpty(code) && code.length() >= 2) {
                    String withoutCheckDigit = code.substring(0, code.length() - 1);
                    valid = new StringBuilder(withoutCheckDigit).append(CheckDigits.computeCheckDigit(withoutCheckDigit)).toString()
                            .equals(code);
                } else {
                    valid = false;
                }
                // A valid code fills the field, replaces the scan area with the success view,
                // plays the success sound and offers a rescan. scannedCode stays set, so later
                // frames are skipped.
                if (valid) {
                    codeInput.setText(scannedCode);
                    scanAreaView.setVisibility(View.INVISIBLE);
                    successScanView.setVisibility(View.VISIBLE);
                    scanFeedback.playSound(SoundPlayer.Sound.SCAN_SUCCESS);
                    repeatScanView.setVisibility(View.VISIBLE);
                } else {
                    failedAttempts++;
                    // The invalid code is dropped so that the next frame is decoded again.
                    scannedCode = null;
                    new StringBuilder("Attempts ").append(failedAttempts);
                    // Fires on the 21st invalid code. Setting scannedCode to "" rather than null
                    // stops decoding until the rescan view is tapped.
                    if (20 < failedAttempts) {
                        failedAttempts = 0;
                        scannedCode = "";
                        scanAreaView.setVisibility(View.GONE);
                        codeInput.setText("");
                        repeatScanView.setVisibility(View.VISIBLE);
                        errorScanView.setVisibility(View.VISIBLE);
                    }
                }
                decodingInProgress = false;
                return;
            } catch (NotFoundException notFound) {
                // refocus after a number of frames without a code
                if (30 < focusAttempts && !autoFocusPending) {
                    autoFocusPending = true;
                    focusAttempts = 0;
                    String focusMode = camera.getParameters().getFocusMode();
                    // autoFocus is called only in auto or macro focus mode; other modes are left
                    // as they are.
                    if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
                            || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
                        try {
                            // The callback clears the pending flag so that a later refocus can be
                            // requested.
                            camera.autoFocus((success, focusedCamera) -> autoFocusPending = false);
                        } catch (RuntimeException e) {
                            Log.e("TakeActivity", "Error while auto focusing.", e);
                        }
                    }
                } else {
                    focusAttempts++;
                }
                decodingInProgress = false;
                return;
            } catch (FormatException e) {
            } catch (ChecksumException e) {
            }
            decodingInProgress = false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        try {
            // The camera is released on every pause and opened again in onResume; errors here are
            // logged, not rethrown.
            stopCamera();
        } catch (RuntimeException e) {
            Log.e("TakeActivity", "Error stopping camera", e);
        }
    }

    private void stopCamera() {
        // Order matters: autofocus is cancelled and the preview stopped, and the frame callback is
        // removed before release, so decodeFrame is not called for a released camera.
        cameraPreview.previewing = false;
        cameraPreview.camera.cancelAutoFocus();
        cameraPreview.camera.stopPreview();
        cameraPreview.camera.setPreviewCallback(null);
        cameraPreview.camera.release();
        camera = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper turns the result into a call to onPermissionGranted, onShowRationale or
        // onPermissionDenied on this activity.
        PermissionHelper.handlePermissionResult(requestCode, grantResults, this);
    }

    @Override
    public void onPermissionGranted() {
        try {
            // Any exception is dropped; the code can still be typed in by hand.
            startCamera();
        } catch (Exception e) {
            // camera could not be started; ignored
        }
    }

    @Override
    public void onShowRationale() {
        // Rationale and denial both show the same dialog, which points to the app settings.
        showCameraPermissionDialog();
    }

    @Override
    public void onPermissionDenied() {
        showCameraPermissionDialog();
    }

    private void showCameraPermissionDialog() {
        // The dialog is built once and reused, so repeated denials do not stack up new dialogs.
        if (permissionDialog == null) {
            permissionDialog = MessageUtils.createDialog(this, getString(R.string.camera_permission_explanation_title),
                    getString(R.string.camera_permission_explanation_description), R.string.settings, R.string.cancel, (dialog, which) -> {
                        // Opens this app's system details page, where the camera permission can be
                        // granted by hand; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                        final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }, (dialog, which) -> {
                        dialog.dismiss();
                    });
        }
        permissionDialog.show();
    }

}

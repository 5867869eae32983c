/*
 * Loads a list of purchases and hands it to subclasses through onPurchasesUpdated. The source is
 * one of three: a purchase passed in the arguments, local storage plus an app-wide ticket
 * retrieval broadcast, or repeated server polling for an order id. onResume chooses the source.
 * Polling runs each request on BackgroundExecutor, and every empty or failed attempt posts a
 * delayed Handler message whose what field holds the remaining attempt count, so the countdown
 * continues from there. The flags pollingGaveUp, retrievalFailed and hasOrderId are shared by the
 * polling code, the progress dialog, the action-bar spinner item and the try-again menu item.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.model2.TicketList;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * onViewCreated dereferences what it finds, so the subclass view must contain the no_tickets view
 * and either fullSizeProgress or fullSizeBlank.
 */
public abstract class PurchasePullingFragment extends ExtendedRedirectFragment {
    private View progressView;
    private NoTicketsView noTicketsView;
    private AlertDialog progressDialog;
    public Purchase purchase;
    private MenuItem progressMenuItem;
    private MenuItem tryAgainMenuItem;
    /**
     * Set once polling ends, whether it found purchases or used up its attempts. While it is set,
     * pollServerForPurchases only reloads storage and showProgressDialog only dismisses. Only the
     * try-again item clears it.
     */
    private boolean pollingGaveUp = false;
    /**
     * Null means there is no specific order. onResume then either loads storage or makes a single
     * server request with a null order id.
     */
    String orderId;

    /**
     * Set when polling for an order used up its attempts. While it is set, storage loads neither
     * update the progress item nor start the app-wide retrieveTickets call.
     */
    private boolean retrievalFailed = false;
    /**
     * Decides whether polling raises the blocking dialog and whether running out of attempts shows
     * the failure message, the try-again item and the failed title.
     */
    private boolean hasOrderId = false;

    /**
     * Stores the order id and purchase as arguments on the given subclass instance and returns
     * that same instance, so onCreate can read them back, also after the fragment is recreated.
     */
    public static <T extends PurchasePullingFragment> T newInstance(String orderId,
                                                                    Purchase purchase,
                                                                    T fragment) {
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        args.putSerializable("purchase", purchase);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.orderId = bundle.getString("orderId");
            this.purchase = (Purchase) bundle.getSerializable("purchase");
        }
        // This only reflects the arguments; onResume and the try-again item overwrite it before
        // polling.
        hasOrderId = orderId != null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An order id takes precedence over a passed purchase. Sixty attempts one second apart
        // give about a minute of polling.
        if (orderId != null) {
            hasOrderId = true;
            pollServerForPurchases(60); // we count attempts backwards
        } else if (purchase == null) {
            // The default, where polling is allowed, reads storage and listens for the result of
            // the app-wide retrieval that the storage callback starts.
            if (isPollingAllowed()) {
                // register to receive the retrieved tickets
                LocalBroadcastManager.getInstance(TicketsApplication.getInstance2().getApplicationContext()).registerReceiver(ticketsReceiver, new IntentFilter("com.albedor.android.wemlin.tickets.TICKETS_RETRIEVED"));
                // read purchases from the local storage
                onLocationSettingsDisabled();
            } else {
                // With counter 1, an empty or failed reply schedules counter 0, which takes the
                // give-up branch. Because hasOrderId is false, that branch loads storage without
                // the error message or the try-again item.
                hasOrderId = false;
                pollServerForPurchases(1); // only one attempt, without waiting
            }
        } else {
            // A purchase passed in the arguments is shown directly as a one-element list, without
            // any storage or network access.
            onPurchasesUpdated(
                    Lists.asList(purchase, new Purchase[0])
            );
        }
    }

    @Override
    public void onPause() {
        // The receiver is unregistered on every pause, including after an onResume path that never
        // registered it.
        if (ticketsReceiver != null) {
            LocalBroadcastManager.getInstance(TicketsApplication.getInstance2().getApplicationContext()).
                    unregisterReceiver(ticketsReceiver);
        }
        super.onPause();
    }

    /**
     * Delayed messages from the polling callbacks arrive here. msg.what is the remaining attempt
     * count, so the next poll runs on this Handler's looper thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            pollServerForPurchases(msg.what);
            return true;
        }
    });

    // Loads the locally stored purchases.
    private void onLocationSettingsDisabled() {
        //read the purchases from storage
        BackgroundExecutor.getInstance().submit(
                new Callable<List<Purchase>>() {
                    @Override
                    public List<Purchase> call() throws Exception {
                        // Runs on BackgroundExecutor; ActivityFutureCallback, bound to the
                        // activity current at submit time, delivers the result or the error.
                        List<Purchase> listTicketLists = TicketsApplication.getInstance2().
                                getPurchaseStorage().
                                getPurchases();

                        return listTicketLists;
                    }
                }
        ).addCallback(
                new ActivityFutureCallback<List<Purchase>>(getActivity()) {
                    @Override
                    public void handleResult(final List<Purchase> purchaseLists) {
                        // Read once, so the empty-storage decision and the progress item use the
                        // same answer.
                        boolean pollingAllowed = isPollingAllowed();
                        if (purchaseLists != null && purchaseLists.size() > 0) {
                            TicketList last = purchaseLists.get(0);
                            StringBuilder stringBuilder =
                                    new StringBuilder().append(purchaseLists.size()).
                                            append(" purchases read from storage. Last purchase has ").
                                            append(last.tickets.size()).append(" tickets.");

                            onPurchasesUpdated(purchaseLists);
                        } else if (!pollingAllowed) {
                            // Empty storage shows the empty state only when no server retrieval
                            // follows; otherwise the progress stays until the broadcast arrives.
                            showNoTicketsView(true);
                        }
                        // After an order poll has failed, this load only fills the screen from
                        // storage and starts no new retrieval.
                        if (!retrievalFailed) {
                            updateProgressMenuItem(pollingAllowed);
                            TicketsApplication.getInstance2().retrieveTickets();
                        }
                    }


                    @Override
                    public void handleError(Throwable e) {
                        // A storage error is handled like an empty result.
                        if (!isPollingAllowed()) {
                            showNoTicketsView(true);
                        }
                        if (!retrievalFailed) {
                            updateProgressMenuItem(isPollingAllowed());
                            TicketsApplication.getInstance2().retrieveTickets();
                        }
                    }

                }
        );

    }

    /**
     * Polls the server for the purchases of the order, retrying every second until the counter
     * runs out.
     */
    private void pollServerForPurchases(final int counter) {
        // Delayed Handler messages can fire after the activity has gone, so each attempt checks
        // this first.
        if (getActivity() == null || getActivity().isFinishing()) {
            // activity was already shut down
            return;
        }

        if (!pollingGaveUp) {
            setProgressVisible(true);
            // hasOrderId limits the blocking dialog to order polling; showProgressDialog also
            // requires a non-null orderId.
            showProgressDialog(hasOrderId);

            if (counter > 0) {
                BackgroundExecutor.getInstance().submit(
                        new Callable<List<Purchase>>() {
                            @Override
                            public List<Purchase> call() throws Exception {
                                StringBuilder stringBuilder = new StringBuilder().append(counter).append(" pooling tickets from server");
                                List<Purchase> purchaseList = TicketsApplication.getInstance2().
                                        getTicketsRequestService().
                                        listTickets(orderId).
                                        purchases;
                                // Found purchases are saved on the background thread before the
                                // callback runs, so a later storage load returns them.
                                if (purchaseList != null && purchaseList.size() > 0) { // if ticket was found, we store it
                                    TicketsApplication.getInstance2().
                                            getPurchaseStorage().
                                            savePurchases(purchaseList);
                                }
                                return purchaseList;
                            }
                        }
                ).addCallback(
                        new ActivityFutureCallback<List<Purchase>>(getActivity()) {
                            @Override
                            public void handleResult(final List<Purchase> listTicketLists) {
                                if (listTicketLists != null && listTicketLists.size() > 0) {
                                    TicketsApplication.getInstance2().retrieved = false;

                                    StringBuilder stringBuilder = new StringBuilder().append("Got ").
                                            append(listTicketLists.size()).append(" purchases from server.");
                                    onPurchasesUpdated(listTicketLists);
                                    updateProgressMenuItem(false);
                                    // Marking polling as given up on success stops further
                                    // attempts and keeps the dialog from coming back.
                                    pollingGaveUp = true;
                                    retrievalFailed = false;
                                    if (tryAgainMenuItem != null) {
                                        tryAgainMenuItem.setVisible(false);
                                    }
                                    activity.setTitle(R.string.ticket_purchased_successfully);
                                } else {
                                    // no tickets were found, try again in a second
                                    if (!handler.sendEmptyMessageDelayed(counter - 1, 1000)) {
                                        // sendEmptyMessageDelayed returns false when the message
                                        // cannot be queued; the next attempt then runs at once.
                                        // Example: 60 schedules 59, then 58 and so on down to 0,
                                        // which takes the give-up branch.
                                        pollServerForPurchases(counter - 1);
                                    }
                                }
                            }

                            @Override
                            public void handleError(Throwable throwable) {
                                // something went wrong, still try again in second
                                if (!handler.sendEmptyMessageDelayed(counter - 1, 1000)) {
                                    // A request error uses up an attempt exactly like an empty
                                    // reply.
                                    pollServerForPurchases(counter - 1);
                                }
                            }

                        });
            } else {
                // Reached when counter is 0, that is, every attempt came back empty or failed.
                Log.e("PullingFragment", "Failed to get tickets from server.");
                pollingGaveUp = true;
                updateProgressMenuItem(false);
                showProgressDialog(false);
                // if the server didn't return tickets, we try at least to load them from local storage
                onLocationSettingsDisabled();
                // Only order polling reports the failure to the user and offers try again.
                if (hasOrderId) {
                    retrievalFailed = true;
                    if (tryAgainMenuItem != null) {
                        tryAgainMenuItem.setVisible(true);
                    }
                    MessageUtils.showMessage(getActivity(), null, getString(R.string.error_getting_tickets_after_purchase));
                    getActivity().setTitle(R.string.ticket_purchase_failed);
                }

            }
        } else {
            // Once polling has given up, later calls such as a stray delayed message only refresh
            // from storage.
            onLocationSettingsDisabled();
        }
    }

    /**
     * Shows the dialog only while an order is being polled and polling has not given up; otherwise
     * it dismisses an existing dialog. The dialog is built once and shown again on later calls.
     * Cancelling it leaves the screen through onBackPressed.
     */
    public final void showProgressDialog(boolean isVisible) {
        if (isVisible && orderId != null && !pollingGaveUp) {
            if (progressDialog == null) {
                final String message = getString(R.string.retrieving_ticket) + "\n" +
                        getString(R.string.please_wait);
                progressDialog = MessageUtils.showProgressDialog(getActivity(), message);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // on cancel just exit
                        getActivity().onBackPressed();
                    }
                });
            } else {
                progressDialog.show();
            }
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both items start hidden. Until this method runs, the menu-item fields are null, and the
        // code that uses them checks for that.
        inflater.inflate(R.menu.progress_in_action_bar, menu);
        progressMenuItem = menu.findItem(R.id.progress_pending);
        // The progress item shows a spinner layout as its action view instead of an icon.
        MenuItemCompat.setActionView(progressMenuItem, getActivity().getLayoutInflater().inflate(R.layout.partial_action_bar_progress, null));
        progressMenuItem.setVisible(false);

        tryAgainMenuItem = menu.findItem(R.id.try_again);
        tryAgainMenuItem.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // we only accept 'try again' button if there is an order id
        if (item.getItemId() == R.id.try_again && tryAgainMenuItem != null && orderId != null) {
            // The try-again item is still visible at this point, so updateProgressMenuItem turns
            // true into hidden, and the dialog shows the progress instead.
            updateProgressMenuItem(true);
            // Must be cleared before polling restarts; otherwise pollServerForPurchases would only
            // reload storage.
            pollingGaveUp = false;
            hasOrderId = true;
            tryAgainMenuItem.setVisible(false);
            showProgressDialog(true);
            pollServerForPurchases(60);
            return true;
        }
        // Returning false leaves every other item to other handlers.
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View fragmentView = getView(); // init progress view
        if (orderId == null) {
            // with an order id, the blank view is used instead of the full size progress
            progressView = fragmentView.findViewById(R.id.fullSizeProgress);
        } else {
            progressView = fragmentView.findViewById(R.id.fullSizeBlank);
        }
        // The chosen view starts visible. While it stays visible, updateProgressMenuItem keeps the
        // action-bar spinner hidden, so the user never sees two indicators.
        progressView.setVisibility(View.VISIBLE);
        noTicketsView = (NoTicketsView) fragmentView.findViewById(R.id.no_tickets);
        setNoTicketsText(R.string.no_tickets_available);
    }

    /**
     * The requested visibility is forced to hidden when there is no progress view, when the
     * full-size view is showing, or when try again is offered. For example, true while
     * progressView is VISIBLE still hides the item.
     */
    protected final void updateProgressMenuItem(boolean visible) {
        if (progressMenuItem != null) {
            // if there is a 'try again' menu item there is no progress (similar if the progressView is not visible)
            if (progressView == null || progressView.getVisibility() == View.VISIBLE || tryAgainMenuItem.isVisible()) {
                visible = false;
            }

            progressMenuItem.setVisible(visible);
        }
    }

    public void setNoTicketsText(int resId) {
        // Needs noTicketsView from onViewCreated. The text is resolved through the application's
        // resources, not the activity's.
        noTicketsView.setText(TicketsApplication.getInstance2().getResources().getString(resId));
    }

    public final void setProgressVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Handles the app-wide retrieval result. A missing payload only hides the action-bar spinner;
     * a present one passes its purchases list to the subclass unchanged.
     */
    private BroadcastReceiver ticketsReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            PurchasesResponse purchasesResponse = (PurchasesResponse) intent.getSerializableExtra("com.albedor.android.wemlin.tickets.TICKETS_RESULT");
            // if there is a 'try again' menu item there is no progress (similar if the progressView is not visible)
            updateProgressMenuItem(false);
            if (purchasesResponse != null) {
                List<Purchase> purchases = purchasesResponse.purchases;
                onPurchasesUpdated(purchases);
            }
        }
    };

    public void showNoTicketsView(boolean noTicketsAvailable) {
        // Showing the empty state also hides the full-size progress and dismisses the dialog;
        // hiding it leaves the progress views untouched.
        if (noTicketsAvailable) {
            progressView.setVisibility(View.GONE);
            showProgressDialog(false);
        }
        noTicketsView.setVisibility(noTicketsAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * the child classes should implement this method in order to update the UI when the purchases are read from server or from the storage
     *
     * @param purchases the list of all purchases
     */
    public void onPurchasesUpdated(List<Purchase> purchases) {
    }

    /**
     * Override this if subclasses are not allowed to pull tickets from the server.
     */
    public boolean isPollingAllowed() {
        // Returning true makes onResume, when there is neither an order id nor a purchase, read
        // storage and wait for the broadcast rather than make a single direct request.
        return true;
    }

}

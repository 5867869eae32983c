/*
 * Shows a registered zone set, or a prompt to register one, inside a host activity. The host
 * assigns the public view fields, aboStorage, anchorView and registration before it calls
 * updateView, which uses them without checks. The inner click listeners open the zones input
 * activity with startActivityForResult and request code 2341, but only when linkEnabled is true;
 * the result goes back to the host activity. A reset goes from the popup menu to a confirmation
 * dialog, then clears storage and registration, tells the listener and redraws.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.ListPopupWindow;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneSet;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneStorage;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketDescriptions;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

/**
 * Simple common component that can present zone input settings on the screen of different activities.
 */
public final class ZoneSettingsPresenter {
    /**
     * Used only when a reset is confirmed, to clear the stored zone set by saving null.
     */
    public AboZoneStorage aboStorage;
    public TextView zoneText;

    public View zonesView;
    public View notificationView;
    public View emptyView;
    public View containerView;
    public boolean linkEnabled;

    public final Activity activity;
    public final boolean hasNotification;
    public final boolean multiLine;

    public Button actionButton;
    public View anchorView;

    /**
     * Null means no zones are registered, and updateView then shows the notification or the empty
     * state.
     */
    public AboZoneSet registration;
    AboResetListener listener;

    /**
     * Invoked when the abo has been reset.
     */
    public interface AboResetListener {
        void onAboReset();
    }

    /**
     * Both display flags are set to true here. The listener may be null, which
     * ResetConfirmListener checks before calling it.
     */
    public ZoneSettingsPresenter(final Activity activity, AboResetListener listener) {
        this.activity = activity;
        this.hasNotification = true;
        this.multiLine = true;
        this.listener = listener;
    }

    // opens the zone input screen when the link is enabled
    static void openZonesInput(ZoneSettingsPresenter presenter) {
        // When the link is disabled the call does nothing, so zones cannot be edited from this
        // screen.
        if (presenter.linkEnabled) {
            Intent intent = new Intent(presenter.activity, TicketsApplication.getZonesInputActivity());
            presenter.activity.startActivityForResult(intent, 2341);
        }
    }

    /**
     * Indicates in the UI a selected zones set or a notification if the user hasn't registered any zones yet.
     */
    public void updateView() {
        // The container is shown first; in the no-registration case with a notification it is
        // hidden again below.
        containerView.setVisibility(View.VISIBLE);
        if (registration != null) {
            if (hasNotification) {
                notificationView.setVisibility(View.GONE);
            }

            emptyView.setVisibility(View.GONE);
            zonesView.setVisibility(View.VISIBLE);

            TicketZoneSet zoneSet = registration.zoneSet;
            // Zones are joined with spaces. For zones "10" and "11" the text becomes the zone word
            // for a count of 2, then ": 10 11".
            String zoneString = zoneSet.join(" ");

            TicketsApplication.getInstance2().getTicketDescriptions();
            String zonesWord = TicketDescriptions.getZoneWord(zoneSet.zones.size());
            zonesWord = zonesWord + ": ";

            String text = zonesWord + zoneString;
            zoneText.setText(text);
            if (!multiLine) {
                zoneText.setMaxLines(1);
                zoneText.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            // The empty state is set up first and then overridden when hasNotification is set,
            // which leaves only the notification visible.
            zonesView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.VISIBLE);

            if (hasNotification) {
                containerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                zonesView.setVisibility(View.GONE);
                notificationView.setVisibility(View.VISIBLE);

                TextView notificationText = (TextView) notificationView.findViewById(R.id.notificationText);
                // The link text is underlined when tapping can open the input, and only bolded
                // when it cannot, so it looks clickable only when it is.
                String tagB = linkEnabled ? "<u>" : "<b>";
                String fagB = linkEnabled ? "</u>" : "</b>";

                String link = tagB
                        + activity.getString(R.string.register_abo_in_settings_link)
                        + fagB;

                // The tagged link is passed as a format argument, and Html.fromHtml turns the tags
                // into styled spans.
                String notificationHtml = activity.getString(
                        R.string.abo_not_registered_please_register_in_settings, link);
                Spanned notificationSpannable = Html.fromHtml(notificationHtml);
                notificationText.setText(notificationSpannable);

                notificationView.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Opens the zones input under the same linkEnabled rule as openZonesInput.
     */
    public final class ActionListener implements View.OnClickListener {
        final ZoneSettingsPresenter presenter = ZoneSettingsPresenter.this;

        @Override
        public final void onClick(View view) {
            if (presenter.linkEnabled) {
                Intent intent = new Intent(presenter.activity, TicketsApplication.getZonesInputActivity());
                presenter.activity.startActivityForResult(intent, 2341);
            }
        }
    }

    /**
     * Shows a modal menu anchored to anchorView with the entries from createListItemAdapter.
     */
    public final class ResetListener implements View.OnClickListener {
        final ZoneSettingsPresenter presenter = ZoneSettingsPresenter.this;

        @Override
        public final void onClick(View view) {
            final ListPopupWindow listPopupWindow = new ListPopupWindow(presenter.activity);

            ListAdapter adapter = TicketsApplication.createListItemAdapter(presenter.activity);
            listPopupWindow.setAdapter(adapter);

            listPopupWindow.setAnchorView(presenter.anchorView);
            // 150 is in dp and is converted to pixels for the current screen; at a density of 2.0
            // the width is 300 px.
            float pixels = 150;
            Resources r = presenter.activity.getResources();
            float px = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, r.getDisplayMetrics());
            listPopupWindow.setWidth((int) px);
            listPopupWindow.setModal(true);

            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The popup is dismissed before either action runs, so it does not stay above
                    // the opened screen or the dialog.
                    listPopupWindow.dismiss();

                    // Position 0 edits the zones and position 1 asks to confirm a reset; any other
                    // position only closes the popup.
                    if (position == 0) {
                        ZoneSettingsPresenter.openZonesInput(presenter);
                    } else if (position == 1) {
                        MessageUtils.createResourceDialog(presenter.activity,
                                R.string.reset_abo,
                                R.string.reset_abo_confirmation, android.R.string.ok,
                                R.string.cancel, new ResetConfirmListener(),
                                new ResetCancelListener()).show();
                    }

                }
            });

            listPopupWindow.show();
        }
    }

    /**
     * The notification's tap target opens the input only while the link is enabled, matching the
     * underlined styling.
     */
    public final class ActiveAboNotificationClickListener implements View.OnClickListener {
        final ZoneSettingsPresenter presenter = ZoneSettingsPresenter.this;

        @Override
        public final void onClick(View view) {
            if (presenter.linkEnabled) {
                Intent intent = new Intent(presenter.activity, TicketsApplication.getZonesInputActivity());
                presenter.activity.startActivityForResult(intent, 2341);
            }
        }
    }

    private final class ResetConfirmListener implements DialogInterface.OnClickListener {
        final ZoneSettingsPresenter presenter = ZoneSettingsPresenter.this;

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            // Storage is cleared before registration is nulled, so the updateView call below and
            // later loads both see no zones.
            presenter.aboStorage.save(null);
            presenter.registration = null;

            // The listener is called only while the activity is alive and not finishing.
            if (presenter.listener != null && presenter.activity != null && !presenter.activity.isFinishing()) {
                presenter.listener.onAboReset();
            }

            // With registration now null, this redraw shows the notification or the empty state.
            presenter.updateView();
        }
    }

    private final class ResetCancelListener implements DialogInterface.OnClickListener {
        final ZoneSettingsPresenter presenter = ZoneSettingsPresenter.this;

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

}

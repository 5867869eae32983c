package com.albedor.android.wemlin.tickets.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneSet;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneStorage;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketDescriptions;

/**
 * Simple common component that can present zone input settings on the screen of different activities.
 */
public final class ZoneSettingsPresenter {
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

    public AboZoneSet registration;
    AboResetListener listener;

    /**
     * Invoked when the abo has been reset.
     */
    public interface AboResetListener {
        void onAboReset();
    }

    /**
     * Both hasNotification and multiLine are always true, so the single-line ellipsizing branch in
     * updateView never runs from this constructor.
     */
    public ZoneSettingsPresenter(final Activity activity, AboResetListener listener) {
        this.activity = activity;
        this.hasNotification = true;
        this.multiLine = true;
        this.listener = listener;
    }

    // opens the zone input screen when the link is enabled
    static void openZonesInput(ZoneSettingsPresenter presenter) {
        if (presenter.linkEnabled) {
            Intent intent = new Intent(presenter.activity, TicketsApplication.getZonesInputActivity());
            presenter.activity.startActivityForResult(intent, 2341);
        }
    }

    /**
     * Indicates in the UI a selected zones set or a notification if the user hasn't registered any zones yet.
     */
    public void updateView() {
        // All view fields must be assigned before this runs, otherwise it throws. The container is
        // shown first and is hidden again only in the unregistered case with a notification.
        containerView.setVisibility(View.VISIBLE);
        if (registration != null) {
            if (hasNotification) {
                notificationView.setVisibility(View.GONE);
            }

            emptyView.setVisibility(View.GONE);
            zonesView.setVisibility(View.VISIBLE);

            TicketZoneSet zoneSet = registration.zoneSet;
            String zoneString = zoneSet.join(" ");

            TicketsApplication.getInstance2().getNotificationStore();
            String zonesWord = TicketDescriptions.getZoneWord(zoneSet.zones.size());
            zonesWord = zonesWord + ": ";

            String text = zonesWord + zoneString;
            zoneText.setText(text);
            if (!multiLine) {
                zoneText.setMaxLines(1);
                zoneText.setEllipsize(TextUtils.TruncateAt.END);
            }
        } else {
            zonesView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.VISIBLE);

            if (hasNotification) {
                containerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                zonesView.setVisibility(View.GONE);
                notificationView.setVisibility(View.VISIBLE);

                TextView notificationText = (TextView) notificationView.findViewById(R.id.notificationText);
                // Underlined text signals a usable link and bold text a plain hint. The resource
                // string embeds the tag-wrapped word before Html parses it.
                String tagB = linkEnabled ? "<u>" : "<b>";
                String fagB = linkEnabled ? "</u>" : "</b>";

                String link = tagB
                        + activity.getString(R.string.register_abo_in_settings_link)
                        + fagB;

                String notificationHtml = activity.getString(
                        R.string.abo_not_registered_please_register_in_settings, link);
                Spanned notificationSpannable = Html.fromHtml(notificationHtml);
                notificationText.setText(notificationSpannable);

                notificationView.setVisibility(View.VISIBLE);

            }
        }
    }

}

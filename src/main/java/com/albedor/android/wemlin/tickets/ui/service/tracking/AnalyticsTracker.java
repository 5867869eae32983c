package com.albedor.android.wemlin.tickets.ui.service.tracking;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.albedor.android.wemlin.tickets.TicketsApplication;

/**
 * This analytics tracker should be used to track user interaction.
 */
public final class AnalyticsTracker {

    private final String trackingId;
    public final Tracker tracker;

    /**
     * Creates a new tracker from the application-wide GoogleAnalytics instance for the given ID.
     */
    public AnalyticsTracker(String trackingId) {
        this.trackingId = trackingId;
        tracker = GoogleAnalytics.getInstance(TicketsApplication.getInstance())
                .newTracker(this.trackingId);
    }

    /** Track the screen view with the given name. */
    public final void trackScreen(String name) {

        // "&cd" is the screen-name field; it stays set on the tracker and applies to every hit
        // sent afterwards.
        tracker.set("&cd", name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /** Track that the user changed the place of departure on the home screen. */
    public final void trackHomeDepartureChange() {

        tracker.send(new HitBuilders.EventBuilder().setCategory("Home")
                .setAction("place-of-departure-change").build());
    }

    /** Track that the user changed the number of tickets. */
    public final void trackTicketCountChange(String numberOfTickets) {

        // The count is passed as the event label, so it is recorded as text.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Ticket preferences")
                .setAction("number-of-tickets-choose").setLabel(numberOfTickets).build());
    }

    /** Track that the user changed the class of the tickets. */
    public final void trackTicketClassChange(String ticketClassTitle) {

        tracker.send(new HitBuilders.EventBuilder().setCategory("Ticket preferences")
                .setAction("class-selection-choose").setLabel(ticketClassTitle).build());
    }

    /** Track that the user selected the forgot your password option. */
    public final void trackForgotPasswordSelect() {

        tracker.send(new HitBuilders.EventBuilder().setCategory("Payment settings")
                .setAction("forgot-your-password-select").build());
    }
}

/*
 * Ticket screen for multi-ride cards. It reuses the base screen's section buttons but shows only
 * the short-distance and zone multi-ride card sections. It also ties a zone buy flow to
 * location-based start station lookup and may show a backup reminder. The location manager and
 * presenter are created in onCreate and then driven by lifecycle calls: onResume resets location
 * and asks the presenter for a station refresh, onPause stops location, and found locations and
 * activity results go to the presenter. Each order bumps a stored counter that limits how long the
 * backup reminder keeps appearing.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.storage.BackupPreferences;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.TicketSection;
import com.albedor.android.wemlin.tickets.ui.base.StartStationManager;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketCatalog;
import com.albedor.android.wemlin.tickets.ui.service.location.LocationServiceListener;
import com.albedor.android.wemlin.tickets.ui.settings.backup.BackupRestorePhoneInputActivity;

import java.util.ArrayList;
import java.util.List;

public class AllMultiRideCardTicketsActivity extends AllTicketsActivity implements
    LocationServiceListener {
  private TicketCatalog ticketsHolder;
  private ViewGroup moreSectionContainer;
  private ZoneTicketBuyFlow presenter;
  private StartStationManager locationProvider;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // super.onCreate sets the layout, builds the section buttons from getSections and finds
    // notificationHolder, so the code below can rely on them.
    super.onCreate(savedInstanceState);
    ticketsHolder = TicketsApplication.getInstance2().getTicketCatalog();

    moreSectionContainer =
        (ViewGroup) findViewById(R.id.moreSectionContainer);
    locationProvider =
        TicketsApplication.getInstance2().getStartStationManager();
    // The activity serves as both context and LocationServiceListener, so location callbacks
    // arrive in the methods at the end of this class.
    locationProvider.initLocation(this, this);
    presenter =
        new ZoneTicketBuyFlow(locationProvider);

    TicketCatalog.isVisibleSection();
    // The extra section container is always shown on this screen.
    moreSectionContainer.setVisibility(View.VISIBLE);
    presenter.bindStationButtons(this);

    ViewGroup vgNotification = notificationHolder;
    // Tapping the reminder opens the phone input screen of the backup flow.
    vgNotification.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(AllMultiRideCardTicketsActivity.this,BackupRestorePhoneInputActivity.class);
        startActivity(intent);
      }
    });
    BackupPreferences backupPreferences =
        TicketsApplication.getInstance2().getBackupPreferences();

    boolean needShowNotification = false;
    int showNotificationFrom = 0;
    // The threshold comes from showBackupNotificationCount under multiRideCard in the backup
    // config; without that path it stays 0.
    if (backupPreferences.config.hasPath("multiRideCard")) {
      showNotificationFrom =
               backupPreferences.config.getConfig("multiRideCard").getInt("showBackupNotificationCount");
    }
    // With a threshold of 3 the reminder can appear while the seen count is 0 to 3 and stops at 4;
    // with 0 it appears only before the first order from this screen.
    needShowNotification = backupPreferences.getSeenMkfBuyCount() <= showNotificationFrom;

    // The reminder needs all three conditions: backup enabled, no backup yet, and the counter
    // still within the threshold.
    boolean isBackupRequired =
        (backupPreferences.isBackupEnabled() && !backupPreferences.hasBackup() && needShowNotification);

    if (isBackupRequired) {
      TextView textView = (TextView) vgNotification.findViewById(R.id.notificationText);

      // The underlined label, prefixed with a space, is passed as a format argument to the message
      // resource, and Html.fromHtml renders the underline.
      String allModes = ' ' + "<u>" + getString(R.string.backup_mfks) + "</u>";

      Spanned modesText =
          Html.fromHtml(getString(R.string.you_have_not_backed_up_your_mfk_yet_please_backup, allModes));
      textView.setText(modesText);
      vgNotification.setVisibility(View.VISIBLE);
    } else {
      vgNotification.setVisibility(View.GONE);
    }
  }

  @Override
  protected final void orderTicket(Ticket ticket) {
    BackupPreferences pref =
        TicketsApplication.getInstance2().getBackupPreferences();
    // Every order counts, and the stored count is read back by the threshold check in onCreate.
    int seenMkfBuyCount = pref.getSeenMkfBuyCount() + 1;
    pref.preferences.putInt("seenMkfBuyCount", seenMkfBuyCount);
    OrderOverviewParameters parameters = new OrderOverviewParameters(ticket);
    parameters.showEndStation = true;
    TicketsApplication.getInstance2().getTicketCatalog().isRoundTripEnabled();
    // Unlike the base screen, the day pass switch is always off here; the other flags match the
    // base orderTicket.
    parameters.showDayPassSwitch = false;
    parameters.showChildSwitchInsteadOfDiscounted = false;
    parameters.showClassSelectionWhenInline = true;
    parameters.requestOnlyConnectingRoutes = false;

    // Parameters are prepared by the favorites flow manager before the order overview is started
    // with them.
    TicketsApplication.getInstance2().getFavoritesFlowManager()
        .prepareOrderParameters(parameters);
    TicketsApplication.getInstance2().getFavoritesFlowManager()
    .startOrderOverview(this, parameters);
  }

  @Override
  protected void onResume() {
    super.onResume();

    TicketCatalog.isVisibleSection();
    locationProvider.resetLocationService();
    presenter.onStationChangeRequested(this);
  }

  @Override
  protected final List<TicketSection> getSections() {
    TicketCatalog ticketCatalog =
        TicketsApplication.getInstance2().getTicketCatalog();
    // Sections display in list order, short-distance tickets first, then zone tickets.
    List<TicketSection> sections = new ArrayList<>();
    sections.add(ticketCatalog.getMfkShortDistanceTickets());
    sections.add(ticketCatalog.getMfkZoneTickets());
    return sections;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Permission results are also forwarded to the location manager after the base handling.
    locationProvider.onPermissionsResult(this, requestCode, permissions, grantResults);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    TicketCatalog.isVisibleSection();
    presenter.onActivityResult(this, requestCode, data);
  }

  @Override
  protected void onPause() {
    super.onPause();
    TicketCatalog.isVisibleSection();
    locationProvider.locationService.stop();
    presenter.stationManager.locationService.stop();
  }

  @Override
  public final void onLocationSearchStarted() {
    // don't do anything
  }

  @Override
  public final void onLocationSearchStopped() {
    // don't do anything
  }

  @Override
  public final void onLocationFound(Location location, boolean isOldLocation) {
    // Every found location goes to the presenter, whether or not isOldLocation is set.
    presenter.onLocationFound(this,
        location);

  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Leaving the screen with back also drops any start station the presenter still holds.
    presenter.clearPendingStartStation();
  }

  @Override
  public final void onLocationNotFound() {  // don't do anything
  }

  @Override
  public final void onLocationUpdateTimeout() {
    // don't do anything
  }

  @Override
  public final void onLocationSettingsDisabled() {
    // don't do anything
  }
}

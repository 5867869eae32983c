/*
 * Reacts to broadcasts about refreshed configuration resources by taking the last path segment of
 * the refreshed name and resetting the matching cached data in the application. Unrecognised names
 * are ignored.
 */
package com.albedor.android.wemlin.tickets.ui.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albedor.android.wemlin.tickets.TicketsApplication;

public final class ResourceUpdateReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Requires the "broadcast.refreshed.name" extra; its string form is treated as a
    // slash-separated path.
    String uri = intent.getSerializableExtra("broadcast.refreshed.name").toString();
    String[] configurationName = uri.split("/");
    // Splitting "/" alone yields an empty array, which this check skips; "data/stations.json"
    // yields the name "stations.json".
    if (configurationName.length > 0) {
      String name = configurationName[configurationName.length - 1];
      if ("stations.json".equals(name)) {
        TicketsApplication.getInstance2().resetStationsWithinReachAndList();
      } else if ("station_reach.json".equals(name)) {
        TicketsApplication.getInstance2().resetStationsWithinReach();
      } else if ("configuration.json".equals(name)) {
        // A new configuration also clears the three stored app-link keys along with the online
        // config.
        TicketsApplication.getInstance2().resetOnlineConfig();
        TicketsApplication.getInstance().storage.remove("appLinkIntent");
        TicketsApplication.getInstance().storage
            .remove("appLinkTempIntent");
        TicketsApplication.getInstance().storage
            .remove("appLinkEnabled");

      } else if ("notifications_android.json".equals(name)) {
        TicketsApplication.getInstance2().resetMessages();
      }
    }
  }
}

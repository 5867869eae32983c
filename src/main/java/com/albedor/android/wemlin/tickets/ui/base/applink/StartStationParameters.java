/*
 * Carries the optional start station that AppLinkIntents writes into link urls and intent extras.
 */
package com.albedor.android.wemlin.tickets.ui.base.applink;

import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

public final class StartStationParameters {

  final StationInfo startStation;

  public StartStationParameters(StationInfo startStation) {
    this.startStation = startStation;
  }
}

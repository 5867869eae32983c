/*
 * Builds the Intent that opens an external app described by an AppLink, filling in the user's
 * start station where the link asks for it. createIntent takes one of two paths. With a non-blank
 * url it opens that url through ACTION_VIEW. Otherwise it targets the configured package, either
 * through an explicit action or the package's launch intent, and falls back to a store page when
 * the package is missing or has no launch intent. fillUrl holds the placeholder substitution used
 * for both url text and intent extras.
 */
package com.albedor.android.wemlin.tickets.ui.base.applink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.model.applink.AppLink;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import org.apache.commons.lang.StringUtils;

public final class AppLinkIntents {
  public static Intent createIntent(Context context, AppLink appLink,
      StartStationParameters params) {
    Intent intent;
    // A null, empty or whitespace-only url selects the package path, which then requires
    // packageName and context, as checked below.
    if (!StringUtils.isNotBlank(appLink.url)) {
      String marketUrl = appLink.marketUrl;
      String appPackage = appLink.packageName;
      String action = appLink.action;
      String appLinkParams = appLink.intentParameters;
      String startStationparameterName = appLink.startStationParameterName;
      Preconditions.checkNotNull(context, "Must have context");
      Preconditions.checkNotNull(appPackage, "Must have package");
      intent = null;
      // A package that is not installed skips straight to the store fallback further down.
      if (isPackageInstalled(appPackage, context)) {
        if (!TextUtils.isEmpty(action)) {
          intent = new Intent(action);
          intent.setPackage(appPackage);
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
              Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        } else {
          // Without an action the package's launcher entry is used, which may be null; a null here
          // also leads to the store fallback.
          intent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
        }
        if (intent != null) {
          // intentParameters take precedence, so when they are present the start station parameter
          // name is not added as a separate extra.
          if (!TextUtils.isEmpty(appLinkParams)) {
            putParameters(intent, appLinkParams, params);
          } else if (!TextUtils.isEmpty(startStationparameterName)) {
            StationInfo startStation = params.startStation;
            if (startStation != null) {
              intent.putExtra(startStationparameterName, startStation.id);
            }
          }
        }
      }
      if (intent == null) {
        intent = createMarketIntent(marketUrl, appPackage);
      }
    } else {
      String url = appLink.url;
      String startStationparameterName = appLink.startStationParameterName;
      Preconditions.checkNotNull(url, "Url must be provided");
      // Placeholder substitution runs first, then the start station is appended as a query
      // parameter: with name "from" and id "8503000", "…/dep" becomes "…/dep?from=8503000", while
      // "…/dep?x=1" becomes "…/dep?x=1&from=8503000".
      url = fillUrl(url, params);
      StationInfo startStation = params.startStation;
      if (!TextUtils.isEmpty(startStationparameterName) && startStation != null) {
        boolean containsParameter = url.contains("?");
        url = url + (containsParameter ? "&" : "?");
        url += startStationparameterName + "=" +startStation.id;
      }
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
              Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
    return intent;
  }

  /**
   * Replaces every SOME_DIDOK in the text with the start station id. The input is returned
   * unchanged when there is no station or no placeholder, or when the replacement throws, for
   * example on a null id; that error is logged.
   */
  private static String fillUrl(String url, StartStationParameters params) {
    String modifiedUrl = null;
    try {
      String param0 = null;
      StationInfo startStation = params.startStation;
      if (startStation != null) {
        param0 = startStation.id;

        if (url.contains("SOME_DIDOK")) {
          modifiedUrl = url.replace("SOME_DIDOK", param0);
        }
      }
    } catch (RuntimeException e) {
      Log.e("ScheduleAppIBuild", "Error adding parameters to url " + url, e);
    }
    if (modifiedUrl == null) {
      modifiedUrl = url;
    }
    return modifiedUrl;
  }

  private static void putParameters(Intent intent, String appLinkParams,
      StartStationParameters params) {
    // Entries are ';'-separated key=value pairs split at the first '=', so "a=1;b=SOME_DIDOK"
    // gives the extra a as "1" and b as the station id; each entry must contain '='.
    String[] paramsList = appLinkParams.split(";");

    for (String param : paramsList) {
      int indexOfEquals = param.indexOf('=');
      String key = param.substring(0, indexOfEquals);
      String value = param.substring(indexOfEquals + 1);
      intent.putExtra(key, fillUrl(value, params));
    }
  }

  public static Intent createMarketIntent(String marketUrl, String appPackage) {

    String url = marketUrl;
    // A null marketUrl falls back to the Play Store details page for the package.
    if (url == null) {
      url = "https://play.google.com/store/apps/details?id=" + appPackage;
    }
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  private static boolean isPackageInstalled(String packagename, Context context) {
    // getPackageInfo throws NameNotFoundException for a package that is not installed, and that
    // exception is the only signal used.
    PackageManager pm = context.getPackageManager();
    try {
      pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    return true;
  }
}

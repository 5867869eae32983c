/*
 * Asks for the location permissions and runs a caller's callback once they are held.
 * PermissionHelper reports the outcome through the PermissionCallback methods here. A grant runs
 * the stored callback, while both a rationale request and a denial show an explanation dialog that
 * leads to the app's system settings. That dialog is rate-limited by a display count and a
 * next-allowed time kept in preferences, so repeated refusals show it less and less often.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.service.device.PermissionHelper;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper class used to request location permission.
 *
 */
public final class LocationPermissionHelper implements PermissionHelper.PermissionCallback {

   /**
    * Set by each requestLocationPermission call and used by onPermissionGranted, so a request must
    * come first; a second request replaces the earlier callback.
    */
   private LocationGrantedCallback grantedCallback;


   private PermissionHelper permissionRequester = new PermissionHelper();
   private PreferenceStorage settings = TicketsApplication.getInstance().storage;
   private AlertDialog explanationDialog;
   Activity activity;


   /**
    * Interface for callback used when location permission is granted.
    */
   public interface LocationGrantedCallback {

      /**
       * Called when permission is granted.
       */
      void onGranted();

   }

   /**
    * Helper class used to request location permission.
    * @param activity who has access to system services;
    */
   public LocationPermissionHelper(final Activity activity) {
      this.activity = activity;
   }

   /**
    * If the user has not granted the location permission group,
    * a permission request is launched, otherwise onGranted is called.
    *
    * @param locationGrantedCallback The callback called when permission is granted
    */
   public void requestLocationPermission(final LocationGrantedCallback locationGrantedCallback) {
      this.grantedCallback = locationGrantedCallback;
      // Checks the whole location group. When it is missing, both fine and coarse permissions are
      // requested, and the result arrives later through the callback methods below.
      if (!PermissionHelper.hasPermission(activity, Manifest.permission_group.LOCATION)) {
         permissionRequester.requestPermissions(activity, this,
               new String[] {
                     Manifest.permission.ACCESS_FINE_LOCATION,
                     Manifest.permission.ACCESS_COARSE_LOCATION
               });
      } else {
         // Already granted: the callback runs before this method returns.
         locationGrantedCallback.onGranted();
      }
   }

   @Override
   public void onPermissionGranted() {
      grantedCallback.onGranted();
   }

   @Override
   public void onShowRationale() {
      showExplanationDialog();
   }

   /**
    * Displays the explanation dialog that redirect the user to the settings
    * App section, or cancel the dialog.
    */
   @Override
   public void onPermissionDenied() {
      showExplanationDialog();
   }

   private synchronized void showExplanationDialog() {
      // "lcpmdsm" counts how often the dialog was actually shown. The "lcpmdsmdtnxt" timestamp,
      // read from the SharedPreferences named by settings.preferenceName, is the earliest time it
      // may show again; 0 means no limit yet.
      int currentCount = settings.getInt("lcpmdsm", 0);

      long displaySuppressTime = GirdersApplication.getInstance()
            .getSharedPreferences(settings.preferenceName, 0)
            .getLong("lcpmdsmdtnxt", 0);

      Date today = new Date();
      Date suppressExplanationNoiseUntil = new Date();

      if (displaySuppressTime > 0) {
         suppressExplanationNoiseUntil = new Date(displaySuppressTime);
      }

      // Shown when no time was stored or the stored time has passed; otherwise the call does
      // nothing.
      boolean shouldShow = displaySuppressTime == 0
            || suppressExplanationNoiseUntil.before(today);
      if (shouldShow) {
         int increasedCount = currentCount + 1;
         // Failures to show the dialog are ignored.
         try {
            // The dialog is built once and reused. The count rises only when the dialog is
            // actually shown, not when it is already on screen.
            if (explanationDialog == null) {
               explanationDialog = MessageUtils.createDialog(activity,
                     activity.getString(R.string.location_permission_explanation_title),
                     activity.getString(R.string.location_permission_explanation_description),
                     R.string.settings,
                     R.string.cancel,
                     new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                           // Settings button opens this app's details page in the system settings,
                           // where the permission can be granted by hand.
                           Intent intent = new Intent(
                                 android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                 Uri.fromParts("package", activity.getPackageName(), null));
                           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                           activity.startActivity(intent);
                        }
                     },
                     new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                           dialog.dismiss();
                        }
                     });
            }
            if (!explanationDialog.isShowing()) {
               explanationDialog.show();
               settings.putInt("lcpmdsm", increasedCount);
            }
         } catch (Exception exception) {
            // If building or showing the dialog throws, the next-allowed time is left unchanged,
            // so the next request tries again.
            return;
         }
         Date nextDisplayDate = today;
         // The wait depends on the count before this showing: counts 0 to 2 wait 1 day, 3 to 9
         // wait 5 days, and 10 or more wait 10 days. For example, the fourth showing (count 3)
         // blocks the dialog for 5 days.
         if (currentCount >= 10) {
            nextDisplayDate =
                  addDays(today, 10);
         } else if (currentCount >= 3) {
            nextDisplayDate =
                  addDays(today, 5);
         } else {
            nextDisplayDate = addDays(today, 1);
         }
         SharedPreferences.Editor editor = GirdersApplication.getInstance()
               .getSharedPreferences(settings.preferenceName, 0).edit();
         editor.putLong("lcpmdsmdtnxt", nextDisplayDate.getTime());
         editor.commit();
      }

   }

   private static Date addDays(final Date date, final int numberOfDays) {
      // Calendar.add carries into the month and year in the default time zone, so 10 days after 28
      // December lands in January of the next year.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.add(Calendar.DAY_OF_YEAR, numberOfDays);
      return new Date(calendar.getTimeInMillis());
   }
}

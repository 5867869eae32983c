/*
 * Shows or hides a host's link view based on the app links in the online configuration, and makes
 * the view open another app when clicked. With one link, the intent is built once while binding.
 * With several, the intents are built on each click, and the user picks one in a single-choice
 * dialog unless a choice was saved earlier. Every launch goes through launchAppLink. If starting
 * the activity throws, it offers a dialog with the store page or the installed app instead. The
 * host supplies the view, the activity, the strings and the activity start.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.applink.AppLink;
import com.albedor.android.wemlin.tickets.model.applink.OnlineConfigService;
import com.albedor.android.wemlin.tickets.service.messaging.TextLocalizer;
import com.albedor.android.wemlin.tickets.ui.base.applink.AppLinkIntents;
import com.albedor.android.wemlin.tickets.ui.base.applink.StartStationParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the host and the dialog's current selection; everything else is read from the
 * application object and preference storage at bind time or click time.
 */
public final class AppLinkManager {

   /**
    * Reference to fragment/activity using this manager.
    */
   final AppLinkHost fragment;

   /**
    * Row currently chosen in the selection dialog. It is a field, not a local, because the
    * anonymous dialog listeners must update it and read it back later. It is reseeded from
    * "appLinkTempIntent" each time the dialog opens, and both buttons use it as the index into the
    * links and intents.
    */
   int selectedIndex = 0;

   /**
    * Public constructor.
    * @param theFragment fragment hosting the app link view.
    */
   public AppLinkManager(final AppLinkHost theFragment) {
      this.fragment = theFragment;
   }

   /**
    * Binds the app link view to the appropriate app-links, if present.
    * @param onlineConfig online configuration containing the app-links.
    */
   public final void bindAppLinks(final OnlineConfigService onlineConfig) {
      // Stays false unless a click listener gets attached, so the view ends up GONE in several
      // cases: the config is null, there is no start station, the "appLinkEnabled" flag is off (it
      // defaults to true), the list is empty, or the single link yields no intent.
      boolean show = false;
      if (onlineConfig != null
            && TicketsApplication.getInstance2().startStation != null
            && TicketsApplication.getInstance().storage.getBoolean(
                  "appLinkEnabled", true)) {
         final List<AppLink> appLinks = onlineConfig.getAppLinks();
         if (appLinks.size() > 0) {
            // Built once per bind and handed to every launch from either branch's listeners.
            final AppLinkIntents scheduleAppIntentBuilder =
                  new AppLinkIntents();
            if (appLinks.size() == 1) {
               // Single link: the intent is created now, with the start station current at bind
               // time. A later change of start station is not reflected until bindAppLinks runs
               // again.
               final StartStationParameters startStationParameters =
                     new StartStationParameters(TicketsApplication
                           .getInstance2().startStation);
               final AppLink appLink = appLinks.get(0);
               final Intent intent =
                     AppLinkIntents.createIntent(
                           fragment.getActivity(), appLink,
                           startStationParameters);

               // When createIntent returns null, no listener is attached and show stays false, so
               // the link view is hidden.
               if (intent != null) {
                  // Underlines the label by wrapping it in <u> and parsing it as HTML. The
                  // concatenation turns the label into plain text first, so any earlier spans are
                  // dropped before the new underline is applied.
                  final Spanned text =
                        Html.fromHtml("<u>"
                              + fragment.getLinkView().getText() + "</u>");
                  fragment.getLinkView().setText(text);
                  fragment.getLinkView()
                        .setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(final View v) {
                              launchAppLink(appLink, intent,
                                    scheduleAppIntentBuilder);
                           }
                        });
                  show = true;
               }
            } else if (appLinks.size() > 0) {
               // Several links: the view is shown right away. The intents and start station
               // parameters are built only when it is clicked, so they use the start station at
               // click time.
               final Spanned text =
                     Html.fromHtml("<u>" + fragment.getLinkView().getText()
                           + "</u>");
               fragment.getLinkView().setText(text);
               fragment.getLinkView()
                     .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                           final List<AppLink> appLinksValue = appLinks;
                           final AppLinkIntents scheduleAppIntentBuilderValue =
                                 scheduleAppIntentBuilder;
                           final PreferenceStorage storage =
                                 TicketsApplication.getInstance()
                                       .storage;
                           // "appLinkIntent" holds a choice confirmed with the dialog's positive
                           // button. The default of -1 means nothing was saved and the dialog must
                           // be shown.
                           int selectedIntent =
                                 storage.getInt("appLinkIntent", -1);
                           final StartStationParameters startStationParameters =
                                 new StartStationParameters(TicketsApplication
                                       .getInstance2().startStation);
                           final FragmentActivity hostActivity =
                                 fragment.getActivity();

                           final Intent[] intents =
                                 new Intent[appLinksValue.size()];
                           // One intent per link, in list order, so intents[i] always pairs with
                           // appLinksValue.get(i).
                           for (int i =
                                 0; i < appLinksValue.size(); i++) {
                              intents[i] =
                                    AppLinkIntents
                                          .createIntent(
                                                hostActivity,
                                                appLinksValue.get(i),
                                                startStationParameters);
                           }
                           // A saved index that no longer fits the list, e.g. 2 after the config
                           // shrank to two links, is turned into -1 so the dialog is shown instead
                           // of indexing past the end.
                           if (selectedIntent >= appLinksValue.size()) {
                              selectedIntent = -1;
                           }
                           if (selectedIntent != -1
                                 && selectedIntent < appLinksValue.size()) {
                              launchAppLink(
                                    appLinksValue.get(selectedIntent),
                                    intents[selectedIntent],
                                    scheduleAppIntentBuilderValue);
                           } else {
                              // Link names are localized with the locale taken from a string
                              // resource before they are listed in the dialog.
                              final String locale =
                                    TicketsApplication.getInstance()
                                          .getString(
                                                R.string.locale);

                              TicketsApplication.getInstance2()
                                    .getTextLocalizer();
                              final List<String> labels =
                                    new ArrayList<String>(
                                          appLinksValue.size());
                              for (int i = 0; i < appLinksValue.size(); i++) {
                                 labels.add(TextLocalizer.localize(locale,
                                       appLinksValue.get(i).name));
                              }

                              // "appLinkTempIntent" remembers the last choice made with the
                              // negative button. It only preselects a row and does not skip the
                              // dialog; an out-of-range value falls back to the first row.
                              selectedIndex =
                                    storage.getInt("appLinkTempIntent", 0);
                              if (selectedIndex >= appLinksValue.size()) {
                                 selectedIndex = 0;
                              }

                              final FragmentActivity activity =
                                    fragment.getActivity();
                              final String title =
                                    fragment.getString(R.string.app_link_popup_title);

                              // Snapshot of the initial row for setSingleChoiceItems;
                              // selectedIndex itself keeps changing as rows are tapped.
                              final int selected = selectedIndex;

                              final DialogInterface.OnClickListener onClickListener =
                                    new DialogInterface.OnClickListener() {

                                       public void onClick(
                                             final DialogInterface dialog,
                                             final int which) {
                                          // Tapping a row only records it; nothing launches until
                                          // one of the buttons is pressed.
                                          selectedIndex = which;
                                       }
                                    };
                              final DialogInterface.OnClickListener okListener =
                                    new DialogInterface.OnClickListener() {

                                       public void onClick(
                                             final DialogInterface dialog,
                                             final int which) {
                                          // Positive button: storing the index under
                                          // "appLinkIntent" makes later clicks launch this link
                                          // directly, without the dialog.
                                          TicketsApplication.getInstance().storage
                                                .putInt("appLinkIntent",
                                                      selectedIndex);
                                          launchAppLink(
                                                appLinksValue.get(selectedIndex),
                                                intents[selectedIndex],
                                                scheduleAppIntentBuilderValue);
                                       }
                                    };
                              final DialogInterface.OnClickListener cancelListener =
                                    new DialogInterface.OnClickListener() {
                                       @SuppressWarnings("synthetic-access")
                                       public void onClick(
                                             final DialogInterface dialog,
                                             final int which) {
                                          // Negative button: the index goes to "appLinkTempIntent"
                                          // only. The link is launched now, but the dialog still
                                          // appears next time with this row preselected.
                                          TicketsApplication.getInstance().storage
                                                .putInt("appLinkTempIntent",
                                                      selectedIndex);
                                          launchAppLink(
                                                appLinksValue.get(selectedIndex),
                                                intents[selectedIndex],
                                                scheduleAppIntentBuilderValue);
                                       }
                                    };

                              final int okText =
                                    R.string.app_link_positive_button;
                              final int cancelText =
                                    R.string.app_link_negative_button;
                              // /CHECKSTYLE:OFF
                              final AlertDialog.Builder builder =
                                    new AlertDialog.Builder(activity);
                              // /CHECKSTYLE:ON
                              builder.setTitle(title);
                              builder.setSingleChoiceItems(
                                    labels.toArray(new String[labels
                                          .size()]), selected,
                                    onClickListener);
                              builder.setPositiveButton(okText, okListener);
                              builder.setNegativeButton(cancelText,
                                    cancelListener);

                              final AlertDialog alert = builder.create();

                              alert.show();
                           }
                        }
                     });
               show = true;
            }
         }
      }
      // Applied on every call, so a rebind that finds no usable link also hides a view that was
      // shown before.
      fragment.getLinkView().setVisibility(show ? View.VISIBLE : View.GONE);
   }

   /**
    * Launch app link.
    * @param appLink app link to launch
    * @param intent Intent that launches the app link
    * @param scheduleAppIntentBuilder intentbuilder
    * which builds intents to launch these other app
    */
   final void launchAppLink(final AppLink appLink, final Intent intent,
         final AppLinkIntents scheduleAppIntentBuilder) {
      try {
         // Any RuntimeException from starting the activity, such as Android's
         // ActivityNotFoundException when nothing handles the intent, leads to a cancelable dialog
         // instead of a crash.
         fragment.startActivity(intent);
      } catch (RuntimeException e) {
         // This may happen when the version of the other app is
         // outdated, however, it may also be caused by some other issue.
         // The user gets the option of updating or opening the app.
         // /CHECKSTYLE:OFF
         Log.e("AppLinkManag",
               "Failed to start application, probably outdated version.", e);
         // /CHECKSTYLE:ON
         final AlertDialog.Builder updateAlertDialogBuilder =
               new AlertDialog.Builder(fragment.getActivity());
         updateAlertDialogBuilder.setCancelable(true);
         updateAlertDialogBuilder
               .setMessage(R.string.app_link_update);
         // Positive button opens the store for the link's package, built from its market URL and
         // package name. A failure there is only logged, and the dialog is still dismissed.
         updateAlertDialogBuilder
               .setPositiveButton(
                     fragment.getString(R.string.app_link_update_positive_button),
                     new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                              final int which) {
                           try {
                              // Starting the market intent may fail,
                              // therefore, it's enclosed in
                              // try..catch.
                              fragment.startActivity(AppLinkIntents
                                    .createMarketIntent(appLink.marketUrl,
                                          appLink.packageName));
                           } catch (final RuntimeException ex) {
                              Log.e("AppLinkManag",
                                    "Error starting intent", ex);
                           }

                           dialog.dismiss();
                        }

                     });
         updateAlertDialogBuilder
               .setNegativeButton(
                     fragment.getString(R.string.app_link_update_negative_button),
                     new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                              final int which) {
                           try {
                              // getLaunchIntentForPackage returns null when the package has no
                              // launchable activity, for example when it is not installed. In that
                              // case the store intent is used instead.
                              Intent intent =
                                    fragment.getActivity().getPackageManager()
                                          .getLaunchIntentForPackage(
                                                appLink.packageName);

                              if (intent == null) {
                                 // Falls back to the market when the app
                                 // cannot be launched directly.
                                 intent =
                                       AppLinkIntents
                                             .createMarketIntent(
                                                   appLink.marketUrl,
                                                   appLink.packageName);
                              }

                              fragment.startActivity(intent);
                           } catch (final RuntimeException ex) {
                              Log.e("AppLinkManag",
                                    "Error starting intent", ex);
                           }

                           dialog.dismiss();
                        }
                     });
         updateAlertDialogBuilder.create().show();
      }
   }
}

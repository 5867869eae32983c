/*
 * Lists purchasable tickets grouped into sections, one button per ticket, four buttons to a row.
 * Subclasses change which sections appear (getSections), the layout (getLayoutId) and how a tapped
 * ticket is ordered (orderTicket). onCreate builds everything once. Each section gets a header,
 * hidden when the title is empty, and rows of buttons. A section with more tickets than
 * maxNumberOfButtons ends in a "more tickets" button that opens a popup list of the rest. Screen
 * and button analytics are sent only when the running class is this one.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.order.SectionStyle;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.TicketSection;
import com.albedor.android.wemlin.tickets.ui.base.StationsActivity2;
import com.albedor.android.wemlin.tickets.ui.service.tracking.AnalyticsTracker;
import com.albedor.android.wemlin.tickets.ui.settings.TicketAdapter;

import java.util.List;

public class AllTicketsActivity extends StationsActivity2 {

  private ViewGroup ticketsContainer;
  private View paddingLayout;
  /**
   * Package-private so subclasses in the same package can fill and show the notification after
   * super.onCreate.
   */
  ViewGroup notificationHolder;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Any layout returned by getLayoutId must contain allTicketsContainer, allTicketsPaddingLayout
    // and notificationHolder, since they are looked up right after.
    setContentView(getLayoutId());
    ticketsContainer = (ViewGroup) findViewById(R.id.allTicketsContainer);
    paddingLayout = findViewById(R.id.allTicketsPaddingLayout);
    notificationHolder = (ViewGroup)findViewById(R.id.notificationHolder);
    // Hidden by default; a subclass decides whether to show it.
    notificationHolder.setVisibility(View.GONE);

    List<TicketSection> sections = getSections();
    for (final TicketSection section : sections) {

      View sectionView = getLayoutInflater().inflate(R.layout.all_tickets_section,
              ticketsContainer, false);
      String title = section.title;
      TextView sectionHeader = (TextView) sectionView.findViewById(R.id.allTicketsSectionHeader);
      sectionHeader.setText(title);
      if (TextUtils.isEmpty(title)) {
        sectionHeader.setVisibility(View.GONE);

      } else {
        sectionHeader.setVisibility(View.VISIBLE);
      }

      ViewGroup container = (ViewGroup) sectionView.findViewById(R.id.allTicketsSectionContainer);

      final List<Ticket> tickets = section.tickets;
      Button button1, button2, button3, button4;
      View row4Buttons = null;

      final int style = section.style;
      // List-style sections use the row layout with small buttons.
      int layoutId =
              (style == SectionStyle.STYLE_LIST) ? R.layout.all_tickets_section_row_small_buttons
                      : R.layout.all_tickets_section_row;
      boolean hasTicket = true;
      int count = tickets.size();
      int i = 1;
      // buttons are laid out in rows of four
      while (true) {
        // i is the 1-based ticket index and mod its position in the row. With 6 tickets, row one
        // holds tickets 1–4; row two holds 5 and 6 in positions 1 and 2 and hides positions 3 and
        // 4. At i=9 the loop breaks without inflating a row.
        hasTicket = i <= count;
        final int mod = (i - 1) % 4 + 1;
        // A row is inflated only when it will hold at least one ticket, so an empty section adds
        // just its header.
        if (mod == 1) {
          if (hasTicket) {
            row4Buttons = getLayoutInflater().inflate(layoutId, container, false);
            container.addView(row4Buttons);
          } else {
            break;
          }
        }
        switch (mod) {
          case 1:
            button1 = (Button) row4Buttons.findViewById(R.id.allTicketsButton1);
            button2 = button3 = button4 = null;
            break;

          case 2:
            button2 = (Button) row4Buttons.findViewById(R.id.allTicketsButton2);
            button1 = button3 = button4 = null;
            break;

          case 3:
            button3 = (Button) row4Buttons.findViewById(R.id.allTicketsButton3);
            button1 = button2 = button4 = null;
            break;

          case 4:
            button4 = (Button) row4Buttons.findViewById(R.id.allTicketsButton4);
            button1 = button2 = button3 = null;
            break;

          default:
            button1 = button2 = button3 = button4 = null;
        }
        // Only the button for the current position is looked up; the others are left null.
        final Button button = (mod == 1 ? button1 : mod == 2 ? button2
            : mod == 3 ? button3 : button4);

        if (hasTicket) {
          final Ticket ticket = tickets.get(i - 1);

          button.setText(TicketsApplication.getInstance2().getTicketDescriptions().describeOrderTicket(ticket));
          button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // The click orders first and then, on this screen only, sends an analytics event
              // labelled with the button text.
              orderTicket(ticket);
              if (isAllTicketsScreen()) {
                AnalyticsTracker analyticsTracker = TicketsApplication.getInstance2().getAnalyticsTracker();
                String buttonText = button.getText().toString();
                analyticsTracker.tracker.send(
                        new HitBuilders.EventBuilder().setCategory("Additional tickets").setAction("additional-ticket-select")
                                .setLabel(buttonText).build());
              }
            }
          });

        } else {
          // List-style sections keep unused slots as INVISIBLE so the row keeps its width; other
          // styles collapse them with GONE.
          int invisible = (style == SectionStyle.STYLE_LIST) ? View.INVISIBLE : View.GONE;
          button.setVisibility(invisible);
        }

        // This can only hold while a ticket is present, since i equals max and count exceeds max.
        // A max of 0 or less never matches, so all tickets get buttons.
        boolean moreTicketsButton =
            i == section.maxNumberOfButtons && count > section.maxNumberOfButtons;
        if (moreTicketsButton) {
          // The more button replaces the ticket text and click listener set just above. With max 4
          // and 6 tickets, buttons show tickets 1–3 and the popup lists tickets 4–6.
          button.setText(R.string.more_tickets);
          button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
              final ListPopupWindow dropdown = new ListPopupWindow(AllTicketsActivity.this);
              TicketAdapter adapter = new TicketAdapter(AllTicketsActivity.this,
                      R.layout.list_item_center_aligned, tickets.subList(
                      section.maxNumberOfButtons - 1, tickets.size()));
              dropdown.setAdapter(adapter);
              dropdown.setAnchorView(button);
              // Popup width is 150 dp converted to pixels with the display metrics.
              float DP = 150;
              dropdown.setWidth((int) TypedValue
                      .applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, getResources().getDisplayMetrics()));
              dropdown.setModal(true);
              dropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                  // Popup picks are ordered directly and send no analytics event.
                  Ticket selectedTicket = (Ticket) parent.getItemAtPosition(position);
                  orderTicket(selectedTicket);
                }
              });
              dropdown.show();
            }
          });

          // Shown once any section has a more button.
          paddingLayout.setVisibility(View.VISIBLE);

          // Ends the row loop, so no further buttons are built for this section.
          break;
        }
        i++;
      }
      ticketsContainer.addView(sectionView);
    }
  }

  protected int getLayoutId() {
    return R.layout.activity_all_tickets;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Subclasses share this onResume but send no screen tracking.
    boolean sendScreenUsageTracking = isAllTicketsScreen();

    if (sendScreenUsageTracking) {
      TicketsApplication.getInstance2().getAnalyticsTracker().trackScreen("Additional tickets");
    }
  }

  // tracking is only sent for this class itself, not for subclasses
  private boolean isAllTicketsScreen() {
    return (this.getClass().getSimpleName().equals(AllTicketsActivity.class.getSimpleName()));
  }

  protected List<TicketSection> getSections() {
    return TicketsApplication.getInstance2().getTicketCatalog().getTicketSections();
  }

  /**
   * The base order flow shows the end station and class selection, and shows the day pass switch
   * only when express is enabled in the ticket catalog.
   */
  protected void orderTicket(Ticket ticket) {
    OrderOverviewParameters parameters = new OrderOverviewParameters(ticket);
    parameters.showEndStation = true;
    parameters.showDayPassSwitch =
        TicketsApplication.getInstance2().getTicketCatalog().isExpressEnabled();
    parameters.showChildSwitchInsteadOfDiscounted = false;
    parameters.showClassSelectionWhenInline = true;
    parameters.requestOnlyConnectingRoutes = false;

    TicketsApplication.getInstance2().getFavoritesFlowManager()
        .prepareOrderParameters(parameters);
    TicketsApplication.getInstance2().getFavoritesFlowManager()
    .startOrderOverview(this, parameters);
  }
}

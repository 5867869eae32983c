/*
 * Shows a summary of a prototype ticket order, keeps its price up to date through background
 * requests, and then drives the purchase through registration, order placement and payment.
 * onCreate reads the order and display flags from the intent, restores saved ticket counts and
 * class from PreferenceStorage, and wires the price-type and class controls. onResume calls
 * fetchRoutesThenPrice. When an end station was given, that method first lists the routes: a
 * single route is applied directly, and several become buttons. fetchPrice then requests a quote
 * into priceQuote, which refreshOverview and updateBuyButton render. Buying runs proceedToOrder,
 * then placeOrder, then a default-alias lookup, then startPayment and pay. The payment outcome
 * returns through the CardSelectionListener callbacks. ticketOrder is replaced as a whole on each
 * change, and paymentPending and retryCount coordinate the asynchronous steps.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.api.client.BaseResult;
import ch.api.client.CardResponse;
import ch.api.client.DetailedResult;
import ch.api.client.PaymentItem;

import com.google.android.gms.analytics.HitBuilders;
import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.cards.CardSelectionListener;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.cards.detailed.MaskedCard;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketType;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.model.order.BaseTicket;
import com.albedor.android.wemlin.tickets.model.order.ConnectingTicket;
import com.albedor.android.wemlin.tickets.model.order.DayPassPlusTicket;
import com.albedor.android.wemlin.tickets.model.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.model.order.LongTripTicket;
import com.albedor.android.wemlin.tickets.model.order.NightTicket;
import com.albedor.android.wemlin.tickets.model.order.NineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.PrototypeOrder;
import com.albedor.android.wemlin.tickets.model.order.TriRegioDaypass;
import com.albedor.android.wemlin.tickets.model.order.TriRegioMiniDaypass;
import com.albedor.android.wemlin.tickets.model.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.rest.response.Route;
import com.albedor.android.wemlin.tickets.rest.response.RoutesResponse;
import com.albedor.android.wemlin.tickets.rest.response.TicketOrderResponse;
import com.albedor.android.wemlin.tickets.error.ServiceFailureException;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultDialogCallback;
import com.albedor.android.wemlin.tickets.ui.buy.payment.PaymentChooserActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketCatalog;
import com.albedor.android.wemlin.tickets.ui.service.payment.PaymentProcessor;
import com.albedor.android.wemlin.tickets.ui.service.payment.RegistrationSettings;
import com.albedor.android.wemlin.tickets.ui.service.swisspass.SwissPassDialog;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;
import com.albedor.android.wemlin.tickets.ui.util.UiUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Acts as the click listener for the change and buy buttons, and as the CardSelectionListener that
 * PaymentProcessor reports payment outcomes to. The constructor passes `this` twice, once as
 * context and once as listener.
 */
public class OrderOverviewActivity extends HomeUpActivity implements OnClickListener,
        CardSelectionListener {

    /**
     * Created during field initialisation on the thread that builds the activity. It only
     * schedules retryRunnable, and cancelRetries removes any pending run again.
     */
    final Handler handler = new Handler();

    // Visibility flags: set this according to activity creation needs.
    private boolean showDayPassSwitch = false;
    /**
     * When true, the single price-type toggle switches between full and child price instead of
     * full and half price. It also hides the half-price radio option and makes a first-time
     * connecting order default to one full-price ticket instead of one half-price ticket.
     */
    boolean showChildSwitch = false;
    /**
     * Read only for multi-day or connecting orders; when false the inflated class selector is
     * hidden.
     */
    private boolean showClassSelectionInline = true;
    /**
     * Forces the radio-group price selector instead of the two-state switch, even for orders that
     * would not get it otherwise.
     */
    private boolean showPriceTypeRadioButtons = false;
    /**
     * Passed as the last argument to listRoutes when routes to the end station are requested.
     */
    boolean requestOnlyConnectingRoutes = false;
    /**
     * Overridable from the intent only when an end station was supplied. When false, the locally
     * built ticket description omits the end station.
     */
    private boolean showEndStation = true;

    /**
     * This is the prototype ticket order issued by the parent activity. It may
     * be customized to get more appropriate ticket and pricing.
     */
    PrototypeOrder ticketOrder;
    /**
     * Taken from the "shouldRequestRoutes" extra. onCreate rejects it unless the full ticket is an
     * OrderZoneTicket, which the cast in fetchRoutesThenPrice relies on.
     */
    StationInfo endStation;
    /**
     * Stays true until a route is applied or picked. While it is true and orderChanged is false,
     * fetchRoutesThenPrice lists routes before pricing; afterwards it goes straight to fetchPrice.
     */
    boolean endStationSpecified = false;

    // Current state
    private boolean orderChanged = false;
    /**
     * Set by refreshOverview only when the departure row is shown, and read by isCrossBorder. In
     * onCreate isCrossBorder runs before the first refreshOverview, so it falls back to the
     * ticket's own start station there.
     */
    private StationInfo routeStartStation;

    // UI
    private View progressView;
    private TextView validityText;
    private ViewGroup viaButtonsHolder;
    private View departureHolder;
    private View departureAndDestinationHolder;
    /**
     * A custom button that can show a progress spinner. It is the single place where "please
     * wait", the price text and "service unavailable" are displayed.
     */
    private SpecialButton buyButton;
    private ViewGroup buyButtonHolder;
    private View travelerOverviewHolder;
    private TextView travelerTitle;
    private TextView destinationTitle;
    private TextView stationText;
    private TextView stationZoneText;
    private TextView ticketClassText;
    private TextView regularCountText;
    private TextView halfPriceCountText;
    private TextView childCountText;
    private View reducedPriceHolder;
    private View childPriceHolder;
    private View regularPriceHolder;
    private TextView ticketNameText;
    private TextView ticketDescriptionText;
    private View ticketDescriptionHolder;
    private ImageView fromToIndicator;
    private ImageView fromToIndicatorSpaceHolder;
    private View dayPassSwitchLayout;
    private TextView dayPassSwitchLabel;
    /**
     * Only gets a listener once a quote arrives for an order that qualifies for the day-pass
     * upgrade; see fetchPrice.
     */
    CompoundButton dayPassSwitch;
    /**
     * Guard against re-entry while a day-pass toggle is being re-priced. resetDayPassSwitch clears
     * it, but only while the switch layout is visible.
     */
    boolean dayPassSwitchUpdating = false;
    /**
     * The traveler stub is inflated for every order, and the second stub only for multi-day or
     * connecting orders. refreshOverview checks the second for null before toggling it.
     */
    private ViewStub travelerOverviewStub, mfkChangeStub;
    /**
     * Receives the order id, amount and optional stored credential in pay, and reports back
     * through this activity's CardSelectionListener methods.
     */
    private PaymentProcessor paymentService;
    private ViewGroup notificationHolder;
    private ImageView notificationImage;
    private ImageView notificationWarningImage;
    private TextView notificationText;
    /**
     * Set when the user picks one of several route buttons. The next back press then restarts this
     * activity from its original intent instead of leaving it.
     */
    private boolean backPressConfirmPending = false;

    // Async updates
    private TicketOrderResponse priceQuote;
    /**
     * True from order placement until payment starts or any activity result is not OK. While it is
     * set, onResume does not re-request a price, so the order just placed keeps its quote and
     * order id.
     */
    boolean paymentPending = false;
    /**
     * Counts consecutive failed route or price requests, shared by both. Requests give up at 5,
     * and the counter is reset by cancelRetries and by a returned changed order.
     */
    int retryCount = 0;

    /**
     * Persists the ticket counts and class chosen on this screen under the keys built by
     * buildScreenKey, so they are restored on the next visit.
     */
    PreferenceStorage tracker = TicketsApplication.getInstance2().storage;

    /**
     * Reruns the whole route-and-price sequence silently, with notifyOnError false, so automatic
     * retries never stack error dialogs. It is skipped once the activity is finishing, because the
     * handler may still fire after the user left.
     */
    final Runnable retryRunnable = new Runnable() {
        @Override
        public final void run() {
            if (!OrderOverviewActivity.this.isFinishing()) {
                OrderOverviewActivity.this.fetchRoutesThenPrice(false);
            }
        }
    };

    /**
     * Reads the order and flags, either forwards connecting orders or builds the overview,
     * restores saved counts and class, and wires the price-type and class controls. Prices are not
     * requested here but in onResume, which follows.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_overview);

        // The processor gets this activity both as context and as the CardSelectionListener for
        // payment outcomes.
        paymentService = new PaymentProcessor(this, this);
        // Inputs
        this.ticketOrder = (PrototypeOrder) getIntent().getSerializableExtra(
                "ticket_order");
        // Fails immediately with a NullPointerException when the caller did not supply
        // "ticket_order", since every later step reads ticketOrder.
        com.google.common.base.Preconditions.checkNotNull(this.ticketOrder,
                "Ticket order must be supplied");

        // The end station arrives under the "shouldRequestRoutes" key. A null value means no route
        // lookup is needed.
        this.endStation = (StationInfo) getIntent().getSerializableExtra(
                "shouldRequestRoutes");

        // Each flag keeps its field default when the intent lacks the extra.
        this.showDayPassSwitch = getIntent().getBooleanExtra(
                "showDayPassSwitch", this.showDayPassSwitch);

        this.showChildSwitch = getIntent().getBooleanExtra(
                "showChildSwitchInsteadOfDiscounted", this.showChildSwitch);

        this.showClassSelectionInline = getIntent().getBooleanExtra(
                "showClassSelectionWhenInline", this.showClassSelectionInline);

        this.showPriceTypeRadioButtons = getIntent().getBooleanExtra(
                "showPriceTypeSelectionWithRadioButtons",
                this.showPriceTypeRadioButtons);

        this.requestOnlyConnectingRoutes = getIntent().getBooleanExtra(
                "requestOnlyConnectingRoutes", this.requestOnlyConnectingRoutes);

        // Only the full-price ticket is inspected; it defines type, class and flags for the whole
        // order.
        final Ticket ticket = this.ticketOrder.getFull();

        // An order whose full ticket is a ConnectingTicket is handed to ConnectingTicketActivity,
        // with no extras, and this screen closes at once. The isConnectingTicket method tests the
        // validated flag instead, so the rest of this class treats a different set of tickets as
        // connecting.
        if (ticket instanceof ConnectingTicket) {
            final Intent intent = new Intent(this,
                    ConnectingTicketActivity.class);
            startActivity(intent);
            finish();
        } else {

            // Throws IllegalArgumentException when an end station accompanies a ticket that is not
            // an OrderZoneTicket. The later cast in fetchRoutesThenPrice depends on this check.
            com.google.common.base.Preconditions
                    .checkArgument(
                            this.endStation == null
                                    || ticket instanceof OrderZoneTicket,
                            "End station can only be specified for zone ticket");
            // Marks that routes must be resolved before pricing, and lets the caller decide
            // whether the end station appears in the description.
            if (this.endStation != null) {
                this.endStationSpecified = true;
                this.showEndStation = getIntent().getBooleanExtra(
                        "showEndStation", this.showEndStation);
            }

            this.travelerOverviewStub = (ViewStub) findViewById(R.id.orderOverviewTravelerOverviewViewStub);
            // The traveler overview is inflated unconditionally because refreshOverview and
            // updateTicketCounts always write into its views.
            this.travelerOverviewStub.inflate();
            // Only looked up here; it is inflated further down for multi-day or connecting orders.
            this.mfkChangeStub = (ViewStub) findViewById(R.id.orderOverviewMfkChangeViewStub);

            // Views and buttons
            this.progressView = findViewById(R.id.fullSizeProgress);
            // From here on every view is looked up once and cached. The price and count texts must
            // exist because updateBuyButton reads counts back from them.
            this.buyButton = (SpecialButton) findViewById(R.id.order_buy_button);
            this.travelerTitle = (TextView) findViewById(R.id.orderOverviewTravelerTitle);
            this.destinationTitle = (TextView) findViewById(R.id.orderOverviewDestinationTitle);
            this.stationText = (TextView) findViewById(R.id.orderOverviewStation);
            this.stationZoneText = (TextView) findViewById(R.id.orderOverviewStationZone);
            this.halfPriceCountText = (TextView) findViewById(R.id.orderOverviewNumberOfHalfPrice);
            this.childCountText = (TextView) findViewById(R.id.orderOverviewNumberOfChild);
            this.regularCountText = (TextView) findViewById(R.id.orderOverviewNumberOfRegularPrice);
            this.ticketClassText = (TextView) findViewById(R.id.orderOverviewTicketClass);
            this.ticketNameText = (TextView) findViewById(R.id.orderOverviewTicketName);
            this.ticketDescriptionText = (TextView) findViewById(R.id.orderOverviewTicketDescription);
            this.reducedPriceHolder = findViewById(R.id.orderOverviewNumberOfReducedPriceHolder);
            this.childPriceHolder = findViewById(R.id.orderOverviewNumberOfChildPriceHolder);
            this.regularPriceHolder = findViewById(R.id.orderOverviewNumberOfRegularPriceHolder);
            this.travelerOverviewHolder = findViewById(R.id.orderOverviewTravelerOverviewHolder);
            this.departureAndDestinationHolder = findViewById(R.id.orderOverviewDepartureAndDestinationHolder);
            this.ticketDescriptionHolder = findViewById(R.id.orderOverviewTicketDescriptionHolder);
            this.viaButtonsHolder = (LinearLayout) findViewById(R.id.orderOverviewViaButtonsHolder);
            this.buyButtonHolder = (ViewGroup) findViewById(R.id.orderOverviewBuyButtonHolder);

            // Top section
            this.validityText = (TextView) findViewById(R.id.orderOverviewValidity);
            this.departureHolder = findViewById(R.id.orderOverviewDepartureHolder);
            this.fromToIndicator = (ImageView) findViewById(R.id.orderOverviewFromToIndicator);
            this.fromToIndicatorSpaceHolder = (ImageView) findViewById(R.id.orderOverviewFromToIndicatorSpaceHolder);

            // Day pass switch
            this.dayPassSwitchLayout = findViewById(R.id.orderOverviewDayPassSwitchLayout);
            this.dayPassSwitchLabel = (TextView) findViewById(R.id.orderOverviewDayPassSwitchLabel);
            this.dayPassSwitch = (CompoundButton) findViewById(R.id.dayPassSwitch);

            // Notification panel

            this.notificationHolder = (ViewGroup) findViewById(R.id.notificationHolder);
            // The notification panel starts hidden with the warning icon preselected. fetchPrice
            // reveals it only when a quote comes back in warning mode.
            this.notificationImage = (ImageView) notificationHolder
                    .findViewById(R.id.imageView);
            this.notificationWarningImage = (ImageView) notificationHolder
                    .findViewById(R.id.imageViewWarning);
            this.notificationText = (TextView) notificationHolder
                    .findViewById(R.id.notificationText);
            notificationImage.setVisibility(View.GONE);
            notificationWarningImage.setVisibility(View.VISIBLE);
            notificationHolder.setVisibility(View.GONE);

            // Both tests read flags of the full ticket: special2 for multi-day and validated for
            // connecting.
            final boolean isMultiDay = isMultiDay();
            final boolean isConnecting = isConnectingTicket();

            final boolean isMkfOrConnecting = isMultiDay || isConnecting;

            // default values
            int regularCount = 1, reducedCount = 0, childCount = 0;

            // Counts are first restored from the plain keys, with defaults of one full-price
            // ticket and no others.
            regularCount = tracker.getInt(
                    CHANGE_SCREEN_NUMBER_OF_ADULT_TICKETS, regularCount);
            reducedCount = tracker.getInt(
                    CHANGE_SCREEN_NUMBER_OF_REDUCED_TICKETS, reducedCount);
            childCount = tracker.getInt(
                    CHANGE_SCREEN_NUMBER_OF_CHILD_TICKETS, childCount);

            // Multi-day and connecting orders use their own suffixed keys with -1 as the "never
            // stored" marker. When all three are -1, a first-visit preset applies. For example, a
            // first multi-day visit gives 0 full, 1 half and 0 child. A first connecting visit
            // with the child switch gives 1 full, 0 half and 0 child.
            if (isMkfOrConnecting) {
                regularCount = tracker.getInt(
                        buildScreenKey(CHANGE_SCREEN_NUMBER_OF_ADULT_TICKETS),
                        -1);
                reducedCount = tracker.getInt(buildScreenKey((CHANGE_SCREEN_NUMBER_OF_REDUCED_TICKETS)), -1);
                childCount = tracker.getInt(buildScreenKey(CHANGE_SCREEN_NUMBER_OF_CHILD_TICKETS), -1);
                if (regularCount == -1 && reducedCount == -1
                        && childCount == -1) {

                    // MKF only: set preselected number of tickets to 1
                    // classes: for connecting
                    // if reduced ticket option: 1 reduced
                    // if child ticket option: 1 child
                    if (isMultiDay) {
                        regularCount = 0;
                        reducedCount = 1;
                        childCount = 0;
                    } else if (isConnecting) {
                        if (showChildSwitch) {
                            regularCount = 1;
                            reducedCount = 0;
                            childCount = 0;

                        } else {
                            regularCount = 0;
                            reducedCount = 1;
                            childCount = 0;

                        }
                    }
                }
            }

            // The class is stored as the enum name, written by the class listener below, and
            // parsed back with valueOf. A stored string that is not a TicketClass constant name
            // makes valueOf throw IllegalArgumentException. Without a stored value the order
            // defaults to second class.
            final TicketClass classFromStorage = TicketClass.valueOf(tracker
                    .getString(buildScreenKey(CHANGE_SCREEN_CLASS),
                            TicketClass.SECOND.toString()));

            // The restored counts and class overwrite whatever the prototype order carried, so the
            // screen reopens with the last selection.
            ticketOrder.setFullCount(regularCount);
            ticketOrder.setHalfPriceCount(reducedCount);
            ticketOrder.setChildCount(childCount);
            ticketOrder.setTicketClass(classFromStorage);

            // Re-evaluated against the updated order. Setting counts and class does not touch
            // special2 or validated, so the results match the earlier flags.
            final boolean isMkf = isMultiDay();
            final boolean isConnectingTicket = isConnectingTicket();

            if (isMkf || isConnectingTicket) {

                // These orders show a single traveler through the inflated change panel instead of
                // the count overview.
                travelerOverviewHolder.setVisibility(View.GONE);

                // MKF specific bits
                mfkChangeStub.inflate();

                final boolean isCrossBorder = isCrossBorder();
                final boolean isChildTicketEnabled = TicketsApplication.getInstance2().isChildTicketEnabled();
                final CompoundButton priceTypeSwitch = (CompoundButton) findViewById(R.id.changeTicketPriceTypeSwitch);

                // Radio buttons are used when the caller asks for them, or for a non-connecting,
                // cross-border order while child tickets are enabled. For example, a multi-day
                // order whose start or end station isDachStation reports true gets the radio group
                // once child tickets are on.
                final boolean usePriceTypeRadioButtons = showPriceTypeRadioButtons
                        || (!isConnectingTicket && isCrossBorder && isChildTicketEnabled);

                if (usePriceTypeRadioButtons) {
                    findViewById(R.id.changeOrderPriceTypeSwitchHolder)
                            .setVisibility(View.GONE);

                    final RadioGroup priceTypeGroup = (RadioGroup) findViewById(R.id.crossBorderMFKPriceType);
                    priceTypeGroup.setVisibility(View.VISIBLE);

                    // Preselects the option whose count is exactly 1, checking half price first,
                    // then child, then full. With counts such as 2 full, no option starts checked.
                    if (ticketOrder.getHalfPriceCount() == 1) {
                        priceTypeGroup.check(R.id.radioHalfPrice);
                    } else if (ticketOrder.getChildCount() == 1) {
                        priceTypeGroup.check(R.id.radioChildPrice);
                    } else if (ticketOrder.getFullCount() == 1) {
                        priceTypeGroup.check(R.id.radioFullPrice);
                    }

                    // Selecting an option replaces all counts with that single price type,
                    // re-prices with errors shown, and persists the three counts under the order's
                    // suffixed keys for the next visit.
                    priceTypeGroup
                            .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public final void onCheckedChanged(final RadioGroup group,
                                                                   final int checkedId) {
                                    if (checkedId == R.id.radioChildPrice) {
                                        ticketOrder.useChildOnly();
                                    } else if (checkedId == R.id.radioFullPrice) {
                                        ticketOrder.useFullOnly();
                                    } else if (checkedId == R.id.radioHalfPrice) {
                                        ticketOrder.useHalfPriceOnly();
                                    }
                                    fetchPrice(true);

                                    tracker.putInt(
                                            buildScreenKey(CHANGE_SCREEN_NUMBER_OF_ADULT_TICKETS),
                                            ticketOrder.countOf(PriceType.FULL));

                                    tracker.putInt(
                                            buildScreenKey(CHANGE_SCREEN_NUMBER_OF_REDUCED_TICKETS),
                                            ticketOrder.countOf(PriceType.HALF_PRICE));

                                    tracker.putInt(
                                            buildScreenKey(CHANGE_SCREEN_NUMBER_OF_CHILD_TICKETS),
                                            ticketOrder.getChild().numberOfTickets);

                                }
                            });

                    // With the child switch, the half-price option is hidden. Otherwise, the child
                    // option is hidden when child tickets are disabled in the application.
                    if (showChildSwitch) {
                        findViewById(R.id.radioHalfPrice).setVisibility(View.GONE);
                    } else if (!isChildTicketEnabled) {
                        findViewById(R.id.radioChildPrice).setVisibility(View.GONE);
                    }
                } else {

                    // The switch is relabelled so that "checked" means child price instead of half
                    // price.
                    if (showChildSwitch) {
                        ((ImageView) findViewById(R.id.changeOrderPriceTypeIcon)).setImageResource(R.drawable.ic_child_price);
                        ((TextView) findViewById(R.id.changeOrderPriceTypeTextView)).setText(R.string.child);
                        ((TextView) findViewById(R.id.changeOrderPriceTypeHeaderTextView)).setText(R.string.traveler);

                    }

                    // The initial switch state mirrors the restored counts: checked when the
                    // alternative price type has exactly one ticket.
                    priceTypeSwitch.setChecked(showChildSwitch ? ticketOrder.getChildCount() == 1 : ticketOrder.getHalfPriceCount() == 1);
                    priceTypeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                            // Resets the retry counter and drops any queued retry, so the new
                            // request starts with the full retry budget and a stale retry does not
                            // follow it.
                            cancelRetries();
                            if (isChecked) {
                                if (showChildSwitch) {
                                    ticketOrder.useChildOnly();
                                } else {
                                    ticketOrder.useHalfPriceOnly();
                                }
                            } else {
                                ticketOrder.useFullOnly();
                            }
                            fetchPrice(true);
                            // Counts are persisted after the request is queued. The listener reads
                            // the order's updated counts, which the price request also uses.
                            tracker.putInt(
                                    buildScreenKey(CHANGE_SCREEN_NUMBER_OF_ADULT_TICKETS),
                                    ticketOrder.countOf(PriceType.FULL));

                            tracker.putInt(
                                    buildScreenKey(CHANGE_SCREEN_NUMBER_OF_REDUCED_TICKETS),
                                    ticketOrder.countOf(PriceType.HALF_PRICE));

                            tracker.putInt(
                                    buildScreenKey(CHANGE_SCREEN_NUMBER_OF_CHILD_TICKETS),
                                    ticketOrder.getChild().numberOfTickets);
                        }
                    });
                }

                // Hides the class selector when the caller disabled inline class selection; the
                // stored class still applies.
                if (!this.showClassSelectionInline) {
                    findViewById(R.id.changeTicketClass).setVisibility(
                            View.GONE);
                }
                final RadioButton firstClassButton = (RadioButton) findViewById(R.id.changeTicketFirstClass);
                final RadioButton secondClassButton = (RadioButton) findViewById(R.id.changeTicketSecondClass);

                // The first-class button is checked only for an explicit FIRST class. Any other
                // value, null included, checks second class.
                if (TicketClass.FIRST.equals(ticketOrder.getFull().ticketClass)) {
                    firstClassButton.setChecked(true);
                    secondClassButton.setChecked(false);
                } else {
                    firstClassButton.setChecked(false);
                    secondClassButton.setChecked(true);
                }

                // The two RadioButtons are kept exclusive by hand: checking one unchecks the
                // other. The resulting unchecked event sets needsReload to false, so each change
                // triggers exactly one price request.
                final OnCheckedChangeListener classChangeListener = new OnCheckedChangeListener() {

                    @Override
                    public final void onCheckedChanged(final CompoundButton buttonView,
                                                       final boolean isChecked) {
                        boolean needsReload = false;
                        final int id = buttonView.getId();
                        if (id == R.id.changeTicketFirstClass) {
                            if (isChecked) {
                                ticketOrder.setTicketClass(TicketClass.FIRST);
                                secondClassButton.setChecked(false);
                                needsReload = true;
                            }
                        } else if (id == R.id.changeTicketSecondClass) {
                            if (isChecked) {
                                ticketOrder.setTicketClass(TicketClass.SECOND);
                                firstClassButton.setChecked(false);
                                needsReload = true;
                            }
                        }
                        if (needsReload) {
                            cancelRetries();
                            fetchPrice(true);

                            // Stored with name(), which matches the valueOf parsing in onCreate.
                            tracker.putString(
                                    buildScreenKey(CHANGE_SCREEN_CLASS),
                                    ticketOrder.getFull().ticketClass.name());
                        }
                    }
                };
                firstClassButton.setOnCheckedChangeListener(classChangeListener);
                secondClassButton.setOnCheckedChangeListener(classChangeListener);
            }
            // Draws the initial overview without routes. With no quote yet, the buy button shows
            // "please wait" until onResume fetches a price.
            refreshOverview(null);
        }
    }

    /**
     * Android delivers activity results before onResume, so a returning chooser or registration
     * screen has already updated paymentPending when this check runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // While an order is being paid, no new quote is requested, since pay reads the order id
        // and amount from the current priceQuote.
        if (!this.paymentPending) {
            fetchRoutesThenPrice(true);
        }
        TicketsApplication.getInstance2().getAnalyticsTracker()
                .trackScreen("Summary");
    }

    /**
     * Stops automatic retries while the activity is not in the foreground. onResume starts a fresh
     * fetch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelRetries();
    }

    /**
     * Base preference keys for the restored selection. buildScreenKey appends a suffix per order
     * kind, so multi-day, cross-border and connecting orders each remember their own counts and
     * class.
     */
    public static final String CHANGE_SCREEN_NUMBER_OF_REDUCED_TICKETS = "changeScreenNumberOfReducedTickets";
    public static final String CHANGE_SCREEN_NUMBER_OF_CHILD_TICKETS = "changeScreenNumberOfChildTickets";
    public static final String CHANGE_SCREEN_NUMBER_OF_ADULT_TICKETS = "changeScreenNumberOfAdultTickets";
    public static final String CHANGE_SCREEN_CLASS = "changeScreenClass";
    /**
     * Request codes that tell apart the change screen, the payment chooser and the registration
     * screen in onActivityResult.
     */
    private static final int CHANGE_REQUEST_CODE = 189;
    private static final int PAYMENT_METHOD_CHOOSER_REQUEST_CODE = 235;
    private static final int REGISTRATION_REQUEST_CODE = 473;
    /**
     * Sent as false to MainActivity after a payment, under the key "showMessages".
     */
    private static final String SHOW_MESSAGES_AFTER_START = "showMessages";

    /**
     * Any result other than RESULT_OK, from any of the three screens, clears paymentPending so
     * onResume re-prices again. The chooser check and the change and registration checks are
     * independent ifs, because the request codes are distinct.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode != RESULT_OK) {
            this.paymentPending = false;
        } else {

            if (requestCode == PAYMENT_METHOD_CHOOSER_REQUEST_CODE) {
                // The chooser may return without a "selectedAlias" extra or without data at all.
                // The alias then stays null and pay starts a payment without a stored credential.
                CardBase selectedAlias = null;
                if (data != null) {
                    Serializable aliasData = data
                            .getSerializableExtra("selectedAlias");

                    if (aliasData != null) {
                        selectedAlias = (CardBase) aliasData;
                    }
                }

                setBuyButtonPleaseWait();

                startPayment(selectedAlias);
            }

            if (CHANGE_REQUEST_CODE == requestCode) {
                // An OK result from the change screen must carry the edited order under
                // "ticket_order"; the call reads it from data without checking data for null.
                this.ticketOrder = (PrototypeOrder) data
                        .getSerializableExtra("ticket_order");

                // orderChanged makes later fetches skip route listing. The re-price itself happens
                // in onResume, which runs right after this result.
                this.retryCount = 0;
                this.orderChanged = true;

                refreshOverview(null);

            } else if (REGISTRATION_REQUEST_CODE == requestCode) {
                // Registration was accepted, so the buy flow continues where onClick stopped.
                setBuyButtonPleaseWait();
                proceedToOrder();
            }
        }
    }


    /**
     * Appends a suffix for the current order kind, evaluated on every call. For example,
     * "changeScreenClass" becomes "changeScreenClassMultiRide" for a multi-day order, gets the
     * cross-border suffix when isCrossBorder is true, becomes "changeScreenClassConnectingTicket"
     * for a connecting order, and stays unchanged otherwise.
     */
    private String buildScreenKey(final String key) {
        String result = key;
        if (isMultiDay()) {
            if (isCrossBorder()) {
                result = key + "MultiRideCrossborder";
            } else {
                result = key + "MultiRide";
            }
        } else if (isConnectingTicket()) {
            result = key + "ConnectingTicket";

        }
        return result;
    }

    /**
     * The placeholder arrow turns INVISIBLE, not GONE, when the arrow is shown, so it keeps its
     * space and the rows stay aligned. Both disappear together when hidden.
     */
    private void setFromToVisible(final boolean visible) {
        this.fromToIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.fromToIndicatorSpaceHolder.setVisibility(visible ? View.INVISIBLE
                : View.GONE);
    }

    /**
     * Refreshes the overview and, if have valid pointers and data, the routes
     * and price
     *
     * @param routes
     *            collected from server.
     */
    private void refreshOverview(final List<Route> routes) {

        // The passenger section is hidden while routes are shown or while an end station is
        // awaiting its first quote. For example, on first resume with an end station and no quote,
        // hidePassenger is true and the end station name and zone are shown instead.
        final boolean hidePassenger = (routes != null)
                || (this.priceQuote == null && this.endStation != null);

        setTravelerOverviewVisible(!hidePassenger);
        boolean hasDeparture = true;
        BaseTicket ticket;

        // Re-enables a visible day-pass switch on every redraw. This is how the switch comes back
        // after its re-price completes.
        resetDayPassSwitch();

        final boolean hasRoutes = (routes != null);

        final Ticket fullTicket = this.ticketOrder.getFull();

        final boolean hideDeparture;
        // Day-pass-like tickets and night tickets never show a departure row.
        if (fullTicket instanceof DayPassPlusTicket
                || fullTicket instanceof TriRegioMiniDaypass
                || fullTicket instanceof TriRegioDaypass
                || fullTicket instanceof NineOClockDayPassTicket
                || fullTicket instanceof NightTicket) {
            hideDeparture = true;
        } else if (fullTicket instanceof DayPassTicket
                && !(((DayPassTicket) fullTicket).zoneDescriptor instanceof NumberOfZones)) {
            // A day pass is hidden unless it is priced by a NumberOfZones descriptor. Only that
            // kind of day pass reaches the next branch.
            hideDeparture = true;
        } else {
            // For a connecting ticket (validated) with no routes listed, the zone descriptor
            // decides. A zone count shows no departure. A zone set shows a departure only when an
            // end station exists.
            if (fullTicket instanceof BaseTicket && ((BaseTicket) fullTicket).validated && !hasRoutes) {

                Descriptor zoneDescriptor = null;
                if (fullTicket instanceof OrderZoneTicket) {

                    zoneDescriptor = ((OrderZoneTicket) fullTicket).zoneDescriptor;
                } else if (fullTicket instanceof DayPassTicket) {

                    zoneDescriptor = ((DayPassTicket) fullTicket).zoneDescriptor;
                }

                if (zoneDescriptor != null) {
                    if (zoneDescriptor instanceof NumberOfZones) {
                        hasDeparture = false;
                    } else if (zoneDescriptor instanceof ZoneSetDescriptor) {
                        hasDeparture = this.endStation != null;
                    }
                }
            } else if (!hasRoutes && isMultiDay()) {
                // A multi-day order without listed routes shows no departure.
                hasDeparture = false;
            }
            hideDeparture = false;
        }

        if (hideDeparture || !hasDeparture) {
            this.departureHolder.setVisibility(View.GONE);
            setFromToVisible(false);
        } else {
            this.departureHolder.setVisibility(View.VISIBLE);
            setFromToVisible(true);
            // A single-trip BaseTicket uses its own start station. Multi-day and other tickets use
            // the application's global start station, and an absent station leaves both texts
            // empty.
            this.routeStartStation = null;

            if (fullTicket instanceof BaseTicket && !isMultiDay()) {
                ticket = (BaseTicket) fullTicket;
                this.routeStartStation = ticket.startStation;
            } else {
                this.routeStartStation = TicketsApplication.getInstance2().startStation;
            }
            this.stationText
                    .setText(this.routeStartStation != null ? this.routeStartStation
                            .getDisplayName() : "");
            // Produces text like the localized zone label, a space and the station's zone value.
            this.stationZoneText
                    .setText(this.routeStartStation != null ? getString(R.string.zone)
                            + " "
                            + this.routeStartStation.zone
                            : "");
        }
        // Multi-day orders clear the application's route stations on every redraw. With an end
        // station, the departure row is forced hidden even if the branch above showed it.
        if (isMultiDay()) {
            TicketsApplication.getInstance2().resetRouteStations();
            if (this.endStation != null) {
                this.departureHolder.setVisibility(View.GONE);
                setFromToVisible(false);
            }
        }

        if (hidePassenger) {
            // Reached only when routes are shown or an end station exists. Route lists come only
            // from fetchRoutesThenPrice, which also requires an end station, so endStation is
            // non-null here.
            this.destinationTitle.setText(this.endStation.getDisplayName());
            this.validityText.setText(getString(R.string.zone) + " "
                    + this.endStation.zone);
        } else {

            final Ticket description = this.ticketOrder.getFull();
            CharSequence description2 = null;
            // Prefers the server's description. With an end station it is prefixed by the station
            // name on its own line, for example the station name, a line break, then the quoted
            // description.
            if (this.priceQuote != null) {
                description2 = this.priceQuote.ticketDescription;
                if (description2 != null && this.endStation != null) {
                    description2 = this.endStation.getDisplayName() + "\n"
                            + description2;
                }
            }

            // Without a usable quote description, the text is built locally and includes the end
            // station only if showEndStation allows it.
            if (description2 == null) {
                description2 = TicketsApplication.getInstance2().getTicketDescriptions().describeOrderTicketWithEndStation(
                        description,
                        this.showEndStation ? this.endStation : null);
            }

            // Styled text from the description service gets the sans-serif typeface before it is
            // set.
            if (description2 instanceof Spanned) {
                this.destinationTitle.setTypeface(Typeface.SANS_SERIF);
            }

            this.destinationTitle.setText(description2);
            this.validityText.setText("");
        }

        final boolean isMultiDay = isMultiDay();
        // Multi-day orders swap the departure and destination block for a ticket name and validity
        // panel. The validity stays blank until a quote arrives.
        if (isMultiDay && !hidePassenger) {
            TicketsApplication.getInstance2().resetRouteStations();
            this.ticketOrder.getFull();

            this.ticketDescriptionHolder.setVisibility(View.VISIBLE);
            this.departureAndDestinationHolder.setVisibility(View.GONE);
            this.travelerTitle.setText(R.string.ticket_selection);

            final Ticket multiDay = this.ticketOrder.getFull();
            CharSequence resolveMultiDayTicketTitle = TicketsApplication.getInstance2()
                    .getTicketDescriptions().describeOrderTicketWithEndStation(multiDay, this.showEndStation ? this.endStation : null);

            this.ticketNameText.setText(resolveMultiDayTicketTitle);
            if (this.priceQuote == null) {
                this.ticketDescriptionText.setText("");
            } else {
                this.ticketDescriptionText.setText(this.priceQuote.validity);
            }

        } else {
            this.ticketDescriptionHolder.setVisibility(View.GONE);
            this.departureAndDestinationHolder.setVisibility(View.VISIBLE);
        }

        final boolean isMkfOrConnecting = isMultiDay || isConnectingTicket();
        // After inflation, ViewStub.setVisibility applies to the inflated view, so this shows or
        // hides the change panel together with the passenger section.
        if (isMkfOrConnecting && this.mfkChangeStub != null) {
            this.mfkChangeStub.setVisibility(hidePassenger ? View.GONE
                    : View.VISIBLE);
        }
        // Connecting orders give the inflated change panel their own background.
        if (isConnectingTicket() && this.mfkChangeStub != null) {
            findViewById(R.id.orderOverviewMkfChangeHolder).setBackgroundResource(R.drawable.connecting_ticket);
        }

        // While routes are listed, the buy button area is hidden, so nothing can be bought until a
        // route button is pressed.
        if (hasRoutes) {
            this.departureHolder.setVisibility(View.VISIBLE);
            this.setFromToVisible(true);
            stopBuyButtonSpinner();
            showRouteButtons(routes);
            setBuyButtonHolderVisible(false);
        } else {

            // Without routes, the buy button reflects the current quote, or "please wait" when
            // there is none.
            updateBuyButton();
        }

    }

    /**
     * Builds the buy label from the quote. The ticket count is read back from the three count
     * texts, so updateTicketCounts must have run for the current order. For example, 2 regular and
     * 1 half-price gives 3 and the "multiple" label. A total price of 0 or below disables the
     * button.
     */
    private void updateBuyButton() {
        if (this.priceQuote == null) {
            setBuyButtonPleaseWait();

        } else {

            this.validityText.setText(this.priceQuote.validity);
            final float totalAmount = this.priceQuote.totalPrice;
            final String formattedPrice = TicketsApplication.getInstance2().getTicketViewService().formatPrice(totalAmount);

            final int count = UiUtils.getIntValue(this.halfPriceCountText)
                    + UiUtils.getIntValue(this.regularCountText)
                    + UiUtils.getIntValue(this.childCountText);
            final String buyButtonString = count > 1 ? getString(
                    R.string.buy_ticket_multiple_for, String.valueOf(count),
                    formattedPrice) : getString(R.string.buy_ticket_for,
                    formattedPrice);

            final boolean isEnabled = totalAmount > 0;
            this.buyButton.setText(buyButtonString);
            this.buyButton.setEnabled(isEnabled);
            stopBuyButtonSpinner();
        }

    }

    final void setTravelerOverviewVisible(final boolean show) {
        if (show) {
            this.travelerOverviewHolder.setVisibility(View.VISIBLE);
            // Refreshes the count rows whenever the overview becomes visible, so it never shows
            // counts from an earlier order.
            updateTicketCounts();
        } else {
            this.travelerOverviewHolder.setVisibility(View.GONE);
        }
    }

    /**
     * For multi-day and connecting orders the holder stays hidden, but the texts are still updated
     * because updateBuyButton counts tickets from them.
     */
    private void updateTicketCounts() {
        if (isMultiDay() || isConnectingTicket()) {
            this.travelerOverviewHolder.setVisibility(View.GONE);
        }
        // Each count comes from the ticket of that price type in the prototype order.
        int regularPriceCount = this.ticketOrder.getFull().numberOfTickets;
        int halfPriceCount = this.ticketOrder.getHalfPrice().numberOfTickets;
        int childCount = this.ticketOrder.getChild().numberOfTickets;

        this.regularCountText.setText(String.valueOf(regularPriceCount));
        this.halfPriceCountText.setText(String.valueOf(halfPriceCount));
        this.childCountText.setText(String.valueOf(childCount));

        // Rows with a zero count are hidden, so only the price types actually ordered are listed.
        if (halfPriceCount == 0) {
            UiUtils.setVisibilityChecked(this.reducedPriceHolder, View.GONE);
        } else {
            UiUtils.setVisibilityChecked(this.reducedPriceHolder, View.VISIBLE);
        }

        if (childCount == 0) {
            UiUtils.setVisibilityChecked(this.childPriceHolder, View.GONE);
        } else {
            UiUtils.setVisibilityChecked(this.childPriceHolder, View.VISIBLE);
        }

        if (regularPriceCount == 0) {
            UiUtils.setVisibilityChecked(this.regularPriceHolder, View.GONE);
        } else {
            UiUtils.setVisibilityChecked(this.regularPriceHolder, View.VISIBLE);
        }

        // A null class is shown as second class, matching the default used in onCreate.
        if (this.ticketOrder.getFull().ticketClass != null
                && this.ticketOrder.getFull().ticketClass.equals(TicketClass.FIRST)) {
            this.ticketClassText.setText(TicketsApplication.getInstance2().getResources()
                    .getString(R.string.first_class));
        } else {
            this.ticketClassText.setText(TicketsApplication.getInstance2().getResources()
                    .getString(R.string.second_class));
        }

    }

    /**
     * Clears previous buttons first, so repeated route results never duplicate entries. Each route
     * becomes one inflated row with its via text, zone summary and a choose button.
     */
    private void showRouteButtons(final List<Route> routes) {

        this.viaButtonsHolder.setVisibility(View.VISIBLE);

        this.viaButtonsHolder.removeAllViews();

        final LayoutInflater inflater = getLayoutInflater();

        for (final Route route : routes) {
            View vRouteButton = inflater.inflate(R.layout.layout_via_button, null);

            final TextView tvViaText = (TextView) vRouteButton
                    .findViewById(R.id.orderOverviewViaStation);
            final TextView tvViaZones = (TextView) vRouteButton
                    .findViewById(R.id.orderOverviewViaZones);
            final Button bnViaButton = (Button) vRouteButton
                    .findViewById(R.id.orderOverviewViaButton);

            final String viaText = route.displayText;
            // An empty via text or the literal string "null" is shown as blank.
            if (TextUtils.isEmpty(viaText) || "null".equals(viaText)) {
                tvViaText.setText("");
            } else {
                tvViaText.setText(route.displayText);
            }

            final String zonePlaceHolderText = TicketsApplication.getInstance2().getTicketDescriptions()
                    .describeRoute(route);

            tvViaZones.setText(zonePlaceHolderText);

            bnViaButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // Choosing a route arms the back-press restart, so back returns to the route
                    // list instead of leaving the screen.
                    backPressConfirmPending = true;
                    final TicketType type = route.type;

                    // The cast assumes a BaseTicket. Routes are only listed for end-station
                    // orders, which onCreate limits to OrderZoneTicket.
                    final BaseTicket oldTicket = (BaseTicket) OrderOverviewActivity.this.ticketOrder
                            .getFull();

                    final BaseTicket newTicket;
                    // Short and long trips become their own ticket types. Any other route type
                    // becomes a zone ticket carrying the route's zone descriptor and level code.
                    if (TicketType.SHORT_TRIP.equals(type)) {
                        newTicket = new ShortTripTicket(
                                oldTicket.ticketClass, oldTicket.priceType,
                                oldTicket.special, oldTicket.startStation);
                    } else if (TicketType.LONG_TRIP.equals(type)) {
                        newTicket = new LongTripTicket(oldTicket.ticketClass,
                                oldTicket.priceType, oldTicket.special,
                                oldTicket.startStation);
                    } else {

                        newTicket = new OrderZoneTicket(oldTicket.ticketClass,
                                oldTicket.priceType, oldTicket.special,
                                oldTicket.startStation, route.zoneDescriptor,
                                route.levelCode);
                    }
                    // These flags are not constructor arguments and are copied explicitly.
                    // special2 and validated decide isMultiDay and isConnectingTicket, so losing
                    // them would change the panels and preference keys.
                    newTicket.special2 = oldTicket.special2;
                    newTicket.validated = oldTicket.validated;
                    newTicket.zoneSet = oldTicket.zoneSet;

                    // Counts are read before the order is replaced, because the new PrototypeOrder
                    // starts from the new ticket alone.
                    int fullCount = OrderOverviewActivity.this.ticketOrder
                            .countOf(PriceType.FULL);
                    int halfPriceCount = OrderOverviewActivity.this.ticketOrder
                            .countOf(PriceType.HALF_PRICE);
                    int childCount = OrderOverviewActivity.this.ticketOrder
                            .getChild().numberOfTickets;

                    OrderOverviewActivity.this.ticketOrder = new PrototypeOrder(
                            newTicket);

                    OrderOverviewActivity.this.ticketOrder
                            .setFullCount(fullCount);
                    OrderOverviewActivity.this.ticketOrder
                            .setHalfPriceCount(halfPriceCount);
                    OrderOverviewActivity.this.ticketOrder
                            .setChildCount(childCount);

                    // Route resolution is now done, so retries and resumes go straight to pricing
                    // instead of listing routes again.
                    OrderOverviewActivity.this.endStationSpecified = false;
                    fetchPrice(true);

                    // Single-trip orders get the traveler counts back. Multi-day and connecting
                    // orders keep them hidden.
                    if (!OrderOverviewActivity.this.isMultiDay() && !OrderOverviewActivity.this.isConnectingTicket()) {
                        OrderOverviewActivity.this.travelerOverviewHolder
                                .setVisibility(View.VISIBLE);
                    } else {
                        OrderOverviewActivity.this.travelerOverviewHolder
                                .setVisibility(View.GONE);
                    }

                    OrderOverviewActivity.this.viaButtonsHolder
                            .setVisibility(View.GONE);
                    setBuyButtonHolderVisible(true);

                }
            });
            this.viaButtonsHolder.addView(vRouteButton);
        }
    }

    /**
     * Handles both the change button and the buy button. Any other view id is ignored.
     */
    @Override
    public void onClick(final View v) {

        if (v.getId() == R.id.order_change_button) {

            // The current order is sent to ChangeOrderActivity; its edited copy comes back through
            // onActivityResult.
            final Intent intent = new Intent(this, ChangeOrderActivity.class);
            intent.putExtra("ticket_order", this.ticketOrder);
            startActivityForResult(intent, CHANGE_REQUEST_CODE);
            TicketsApplication.getInstance2().getAnalyticsTracker().tracker.send(new HitBuilders.EventBuilder().setCategory("Summary")
                    .setAction("passenger-change").build());

        } else if (v.getId() == R.id.order_buy_button) {
            // The button is disabled at once so the purchase cannot be started twice.
            setBuyButtonPleaseWait();

            final boolean isRegistrationAccepted = TicketsApplication.getInstance2().getRegistrationSettings().isRegistrationAccepted();
            if (isRegistrationAccepted) {
                proceedToOrder();
            } else {
                // Without accepted registration, the registration screen runs first; an OK result
                // resumes with proceedToOrder.
                final Intent registrationIntent = new Intent(this, RegistrationActivity.class);
                registrationIntent.putExtra("ticketOrder", ticketOrder);

                startActivityForResult(registrationIntent, REGISTRATION_REQUEST_CODE);
            }

        }

    }

    /**
     * Payment is gated by the stored payment-method password when one exists. The first listener
     * passed to the dialog checks the password; the second redraws; the third resets aliases and
     * password after confirmation and then pays without an alias. Without a password, pay runs
     * directly.
     */
    private void startPayment(final CardBase aliasData) {
        if (TicketsApplication.getInstance2().getPaymentMethodStorage()
                .hasPassword()) {
            MessageUtils.showPasswordDialog(OrderOverviewActivity.this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog,
                                                  final int which) {
                            final AlertDialog alertDialog = (AlertDialog) dialog;
                            final EditText editText = (EditText) alertDialog
                                    .findViewById(R.id.passwordDialogPasswordEditText);
                            final String enteredPassword = editText.getText()
                                    .toString();
                            // A wrong password keeps the dialog open with an error on the field.
                            // Only a match pays and then dismisses.
                            if (TicketsApplication.getInstance2()
                                    .getPaymentMethodStorage()
                                    .checkPassword(enteredPassword)) {
                                pay(aliasData);
                                dialog.dismiss();
                            } else {
                                editText.setError(getString(R.string.invalid_password));
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog,
                                                  final int which) {

                            refreshOverview(null);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog,
                                                  final int which) {
                            dialog.dismiss();
                            MessageUtils.showForgotPasswordDialog(
                                    OrderOverviewActivity.this,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public final void onClick(final DialogInterface dialog,
                                                                  final int which) {

                                            // Clearing aliases and password runs on a background
                                            // thread. Success pays without a stored card and
                                            // confirms with a toast, and failure shows an error.
                                            BackgroundExecutor
                                                    .getInstance()
                                                    .submit(new Callable<Object>() {
                                                        @Override
                                                        public final Object call()
                                                                throws Exception {
                                                            TicketsApplication.getInstance2()
                                                                    .getPaymentMethodStorage()
                                                                    .clearAliases();
                                                            TicketsApplication.getInstance2()
                                                                    .getPaymentMethodStorage()
                                                                    .clearPassword();
                                                            TicketsApplication
                                                                    .getInstance2()
                                                                    .getAnalyticsTracker()
                                                                    .trackForgotPasswordSelect();
                                                            return null;
                                                        }
                                                    })
                                                    .addCallback(new com.google.common.util.concurrent.FutureCallback<Object>() {
                                                        @Override
                                                        public final void onSuccess(
                                                                final Object value) {
                                                            pay(null);
                                                            MessageUtils.showToast(
                                                                    OrderOverviewActivity.this,
                                                                    getString(R.string.password_and_payment_method_reset));
                                                        }

                                                        @Override
                                                        public final void onFailure(
                                                                final Throwable throwable) {
                                                            showError(
                                                                    null,
                                                                    getString(R.string.error_resetting_payment),
                                                                    throwable);
                                                        }
                                                    });
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        final public void onClick(final DialogInterface dialog, final int which) {
                                            // Declining the reset redraws the overview, which
                                            // restores the buy button label from the current
                                            // quote.
                                            refreshOverview(null);
                                        }
                                    }).show();
                        }
                    });
        } else {
            pay(aliasData);
        }
    }

    /**
     * Shows or hides the full-size progress overlay that covers the payment step.
     */
    private void setProgressVisible(final boolean state) {
        UiUtils.setVisibilityChecked(this.progressView,
                state ? View.VISIBLE : View.GONE);
    }

    /**
     * Requires a non-null priceQuote, because the order id and total come from it. The stored
     * card, if any, is turned into the credential type PaymentProcessor expects. A FullCard
     * carries type, alias, masked number, expiry and holder; a MaskedCard carries alias and masked
     * number; any other card carries type and alias.
     */
    private void pay(final CardBase aliasData) {
        // Cleared before the processor starts, so a resume during payment can re-price again.
        this.paymentPending = false;
        setProgressVisible(true);
        final String orderNumber = this.priceQuote.orderId;
        final float totalAmount = this.priceQuote.totalPrice;

        if (aliasData != null) {
            final BaseResult credential;

            if (aliasData instanceof FullCard) {
                final FullCard fullCard = (FullCard) aliasData;
                credential = new DetailedResult(PaymentItem.fromValue(fullCard.type),
                        fullCard.alias, fullCard.maskedCardNumber,
                        fullCard.expiryYear,
                        fullCard.expiryMonth, fullCard.cardHolder);

            } else if (aliasData instanceof MaskedCard) {
                MaskedCard card = (MaskedCard) aliasData;
                credential = new CardResponse(card.alias,
                        card.maskedCardNumber);
            } else {
                credential = new BaseResult(PaymentItem.fromValue(aliasData.type), aliasData.alias);
            }
            this.paymentService.startPayment(this.paymentService.context, orderNumber, totalAmount,
                    credential);
        } else {
            // With no stored card, the processor is started without a credential.
            this.paymentService.startPayment(this.paymentService.context, orderNumber, totalAmount, null);
        }
    }

    /**
     * Resolves the route to the given end station first, if any, then requests the price.
     */
    private void fetchRoutesThenPrice(final boolean notifyOnError) {
        // Routes are listed only while the end station still needs resolving and the order was not
        // replaced from the change screen. Otherwise pricing starts immediately.
        if (this.endStationSpecified && !this.orderChanged) {

            // This cast holds because onCreate allows an end station only with an OrderZoneTicket,
            // and endStationSpecified becomes false as soon as a route replaces the ticket.
            final OrderZoneTicket ticket = (OrderZoneTicket) this.ticketOrder
                    .getFull();
            final StationInfo startStation = ticket.startStation;

            // Station ids are read here on the calling thread before the background request runs.
            final String startStationId = startStation.id;
            final String endStationId = this.endStation.id;

            setBuyButtonPleaseWait();
            BackgroundExecutor
                    .getInstance()
                    .submit(new Callable<RoutesResponse>() {
                        @Override
                        public final RoutesResponse call()
                                throws Exception {
                            final boolean connectingTicket = isConnectingTicket();
                            return TicketsApplication.getInstance2()
                                    .getTicketsRequestService()
                                    .listRoutes(startStationId,
                                            endStationId, connectingTicket,
                                            requestOnlyConnectingRoutes);
                        }
                    })
                    .addCallback(new com.google.common.util.concurrent.FutureCallback<RoutesResponse>() {
                        @Override
                        public final void onSuccess(final RoutesResponse result) {
                            // One route is applied and priced straight away. Several routes become
                            // buttons for the user to pick. A null or empty list only reports an
                            // error and disables buying when notifyOnError is set; silent retries
                            // show nothing.
                            final List<Route> shouldRequestedRoutes = result.routes;
                            if (shouldRequestedRoutes != null
                                    && !shouldRequestedRoutes.isEmpty()) {
                                if (shouldRequestedRoutes.size() == 1) {
                                    final Route route = shouldRequestedRoutes
                                            .get(0);
                                    applyRoute(route);
                                    fetchPrice(notifyOnError);
                                } else {
                                    refreshOverview(shouldRequestedRoutes);
                                }
                            } else if (notifyOnError) {
                                MessageUtils.showMessage(OrderOverviewActivity.this, null,
                                        getString(R.string.error_no_routes, startStation
                                                .getDisplayName(),
                                                OrderOverviewActivity.this.endStation.getDisplayName()));
                                showServiceUnavailable();
                            }
                        }

                        @Override
                        public final void onFailure(final Throwable throwable) {

                            if (notifyOnError) {
                                showError(null,
                                        getString(R.string.error_getting_routes),
                                        throwable);
                            }
                            // Failures are retried every 2000 ms until a ServiceFailureException
                            // or five retries. For example, the first attempt fails with count 0
                            // and count 1 is scheduled; after the fifth retry fails the count is 5
                            // and the screen shows "service unavailable".
                            if ((throwable instanceof ServiceFailureException
                                    || OrderOverviewActivity.this.retryCount >= 5)) {
                                showServiceUnavailable();
                                resetDayPassSwitch();
                            } else {

                                OrderOverviewActivity.this.retryCount++;
                                handler.postDelayed(
                                        OrderOverviewActivity.this.retryRunnable, 2000);
                            }
                        }
                    });
        } else {
            fetchPrice(notifyOnError);
        }
    }

    /**
     * Replaces the full ticket with one matching the resolved route type, keeping class, price
     * type, start station, flags and all three counts. This is the same construction used by the
     * route buttons.
     */
    private void applyRoute(final Route route) {
        final TicketType type = route.type;
        final BaseTicket oldTicket = (BaseTicket) this.ticketOrder.getFull();

        final BaseTicket newTicket;
        if (TicketType.SHORT_TRIP.equals(type)) {
            newTicket = new ShortTripTicket(oldTicket.ticketClass,
                    oldTicket.priceType, oldTicket.special,
                    oldTicket.startStation);
        } else if (TicketType.LONG_TRIP.equals(type)) {
            newTicket = new LongTripTicket(oldTicket.ticketClass,
                    oldTicket.priceType, oldTicket.special,
                    oldTicket.startStation);
        } else {
            newTicket = new OrderZoneTicket(oldTicket.ticketClass,
                    oldTicket.priceType, oldTicket.special,
                    oldTicket.startStation, route.zoneDescriptor,
                    route.levelCode);
        }
        newTicket.special2 = oldTicket.special2;
        newTicket.validated = oldTicket.validated;
        newTicket.zoneSet = oldTicket.zoneSet;

        int adultCount = ticketOrder.countOf(PriceType.FULL);
        int halfPriceCount = ticketOrder.countOf(PriceType.HALF_PRICE);
        int childCount = ticketOrder.getChild().numberOfTickets;

        this.ticketOrder = new PrototypeOrder(newTicket);

        this.ticketOrder.setFullCount(adultCount);
        this.ticketOrder.setHalfPriceCount(halfPriceCount);
        this.ticketOrder.setChildCount(childCount);

        // Marks routes as resolved, so later fetches go straight to pricing.
        this.endStationSpecified = false;
    }

    /**
     * Resets the budget and removes any scheduled retry. Called before user-initiated re-prices
     * and when the activity pauses.
     */
    final void cancelRetries() {
        this.retryCount = 0;
        handler.removeCallbacks(this.retryRunnable);
    }

    final void resetDayPassSwitch() {
        // Only a visible switch is re-enabled, so a hidden one keeps its state untouched.
        if (this.dayPassSwitchLayout.getVisibility() == View.VISIBLE) {
            this.dayPassSwitch.setEnabled(true);
            this.dayPassSwitchUpdating = false;
        }
    }

    /**
     * Requests a non-binding quote (second argument false) for the current order in the
     * background. The counts and class are snapshotted first, and updateTicketCounts refreshes the
     * texts the buy label counts.
     */
    final void fetchPrice(final boolean notifyOnError) {

        setBuyButtonPleaseWait();

        final int oldRegularPriceTicketCount = this.ticketOrder
                .countOf(PriceType.FULL);
        final int oldHalfPricePriceTicketCount = this.ticketOrder
                .countOf(PriceType.HALF_PRICE);
        final int oldChildPriceError = this.ticketOrder.getChild().numberOfTickets;
        final TicketClass oldTicketClass = this.ticketOrder.getFull().ticketClass;

        updateTicketCounts();

        BackgroundExecutor
                .getInstance()
                .submit(new Callable<TicketOrderResponse>() {
                    @Override
                    public TicketOrderResponse call() throws Exception {
                        return TicketsApplication.getInstance2().getTicketsRequestService()
                                .orderTickets(ticketOrder, false, null, null, false);
                    }
                })
                .addCallback(new ResultDialogCallback<TicketOrderResponse>(this, null) {
                    @Override
                    public final boolean handleWarning(final TicketOrderResponse result, final boolean warningMode) {
                        // A quote in warning mode shows its message in the notification panel;
                        // otherwise the panel is hidden.
                        TicketOrderResponse response = result;

                        if (warningMode) {
                            notificationText.setText(response.message);

                            notificationWarningImage.setVisibility(View.VISIBLE);
                            notificationImage.setVisibility(View.GONE);

                            notificationHolder.setVisibility(View.VISIBLE);
                        } else {
                            notificationHolder.setVisibility(View.GONE);
                        }

                        // The quote is stored even if the order changed meanwhile. A newer request
                        // is already running then, and its result replaces this one.
                        priceQuote = response;

                        // the order changed while the request was running
                        if ((oldTicketClass != ticketOrder.getFull().ticketClass)
                                || (oldRegularPriceTicketCount != ticketOrder
                                .countOf(PriceType.FULL))
                                || (oldHalfPricePriceTicketCount != ticketOrder
                                .countOf(PriceType.HALF_PRICE))
                                || (oldChildPriceError != ticketOrder.getChild()
                                .numberOfTickets)) {
                            // Skips redrawing when the class or any count differs from the
                            // snapshot. For example, switching from second to first class while
                            // this request ran makes oldTicketClass SECOND differ from FIRST, so
                            // the stale price is never shown.
                            return warningMode;
                        }

                        refreshOverview(null);

                        final Ticket ticket = ticketOrder.getFull();

                        // Offers the day-pass upgrade only when the caller enabled it and the
                        // catalog reports the full ticket as an unpaid zone ticket. The label
                        // depends on whether the order is multi-day.
                        if (OrderOverviewActivity.this.showDayPassSwitch
                                && TicketsApplication.getInstance2().getTicketCatalog()
                                .isUnpaidZoneTicket(ticket)) {

                            dayPassSwitchLayout.setVisibility(View.VISIBLE);
                            dayPassSwitchLabel
                                    .setText(isMultiDay() ? R.string.multi_day_ticket
                                            : R.string.day_ticket);

                            dayPassSwitch
                                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                        @Override
                                        public final void onCheckedChanged(
                                                final CompoundButton buttonView,
                                                final boolean dayPassEnabled) {
                                            // The first toggle disables the switch until the
                                            // re-price ends and refreshOverview calls
                                            // resetDayPassSwitch. Events arriving before then are
                                            // ignored.
                                            if (!dayPassSwitchUpdating) {
                                                dayPassSwitchUpdating = true;
                                                dayPassSwitch.setEnabled(!dayPassSwitchUpdating);
                                                int regularPriceTickets = ticketOrder
                                                        .countOf(PriceType.FULL);
                                                int halfPriceTickets = ticketOrder
                                                        .countOf(PriceType.HALF_PRICE);
                                                int childPriceTickets = ticketOrder
                                                        .getChild()
                                                        .numberOfTickets;

                                                TicketsApplication.getInstance2()
                                                        .getTicketCatalog();

                                                // The listener captured `ticket` from this response,
                                                // so switching back off restores exactly that ticket
                                                // while keeping all three counts.
                                                final Ticket dayPassTicket = TicketCatalog
                                                        .toDayPassTicket(ticket);

                                                ticketOrder = new PrototypeOrder(
                                                        dayPassEnabled ? dayPassTicket
                                                                : ticket);
                                                ticketOrder
                                                        .setFullCount(regularPriceTickets);
                                                ticketOrder
                                                        .setHalfPriceCount(halfPriceTickets);
                                                ticketOrder
                                                        .setChildCount(childPriceTickets);
                                                fetchPrice(true);
                                            }
                                        }
                                    });

                        }
                        return warningMode;
                    }

                    @Override
                    public final void handleError(final Throwable throwable) {
                        // Price failures follow the same give-up rule as route failures. On giving
                        // up, the traveler counts are shown again alongside "service unavailable".
                        if (notifyOnError) {
                            showError(null,
                                    getString(R.string.error_getting_price),
                                    throwable);
                        }

                        if ((throwable instanceof ServiceFailureException
                                || OrderOverviewActivity.this.retryCount >= 5)) {
                            showServiceUnavailable();
                            resetDayPassSwitch();
                            setTravelerOverviewVisible(true);
                        } else {

                            OrderOverviewActivity.this.retryCount++;
                            handler.postDelayed(
                                    OrderOverviewActivity.this.retryRunnable, 2000);
                        }
                    }
                });

    }

    /**
     * Orders with half-price tickets, except multi-day orders, first ask for a card number in a
     * confirmation dialog, worded for plural when there is more than one half-price ticket.
     * Dismissing it restores the buy label.
     */
    private void proceedToOrder() {
        final int halfPriceCount = this.ticketOrder
                .countOf(PriceType.HALF_PRICE);
        if (halfPriceCount > 0 && !isMultiDay()) {
            SwissPassDialog.showConfirmation(this, halfPriceCount > 1,
                    new SwissPassDialog.SwissPassListener() {
                        @Override
                        public final void onResult(final String cardNumber) {
                            placeOrder(cardNumber);
                        }

                        @Override
                        public final void onDismissed() {
                            updateBuyButton();
                        }
                    });
        } else {
            // Orders without half-price tickets, and multi-day orders, are placed without a card
            // number.
            placeOrder((String) null);
        }
    }

    /**
     * Places the binding order (second argument true) in the background. paymentPending is set
     * first so a resume cannot replace the quote.
     */
    private void placeOrder(final String cardNumber) {
        this.paymentPending = true;
        BackgroundExecutor
                .getInstance()
                .submit(new Callable<TicketOrderResponse>() {
                    @Override
                    public final TicketOrderResponse call() throws Exception {

                        final RegistrationSettings locationService = TicketsApplication
                                .getInstance2().getRegistrationSettings();
                        String email = null;
                        boolean sendMonthlyReports = false;
                        // The registration email and monthly-report choice are sent only when
                        // registration email use is enabled; otherwise null and false are sent.
                        if (locationService.usesRegistrationEmailEnabled()) {
                            email = locationService.getRegistrationEmail();
                            sendMonthlyReports = locationService.isSendMonthly();
                        }

                        return TicketsApplication.getInstance2().getTicketsRequestService()
                                .orderTickets(OrderOverviewActivity.this.ticketOrder, true,
                                        email, cardNumber, sendMonthlyReports);
                    }
                })
                .addCallback(new com.google.common.util.concurrent.FutureCallback<TicketOrderResponse>() {
                    @Override
                    public final void onSuccess(final TicketOrderResponse result) {
                        OrderOverviewActivity.this.paymentPending = false;
                        // The response becomes the new quote. Its order id and total are what pay
                        // later sends to the processor.
                        OrderOverviewActivity.this.priceQuote = result;
                        refreshOverview(null);

                        if (OrderOverviewActivity.this.priceQuote != null) {
                            // select default alias
                            setBuyButtonPleaseWait();
                            // The default card is looked up in the background. The store map's
                            // "defaultAliasData" string is the key into the parsed alias map, and
                            // a missing default yields null.
                            BackgroundExecutor.getInstance().submit(new Callable<CardBase>() {
                                @Override
                                public final CardBase call() throws Exception {
                                    CardBase aliasData = null;
                                    final PaymentMethodStorage paymentMethodStorage = TicketsApplication
                                            .getInstance2().getPaymentMethodStorage();

                                    final Map<String, Object> allData = paymentMethodStorage.store.getAll();

                                    final String defaultAliasData = (String) allData
                                            .get("defaultAliasData");

                                    if (defaultAliasData != null) {
                                        final Map<?, ?> aliases = paymentMethodStorage
                                                .parseAliases(allData);
                                        aliasData = (CardBase) aliases.get(defaultAliasData);
                                    }
                                    return aliasData;
                                }
                            }).addCallback(new ActivityFutureCallback<CardBase>(OrderOverviewActivity.this) {
                                @Override
                                public final void handleResult(final CardBase card) {
                                    // A default card is used directly unless the user chose to
                                    // always be asked. Otherwise, stored aliases open the chooser
                                    // with paymentPending kept true, and with no aliases payment
                                    // starts without a credential.
                                    if (card != null
                                            && !TicketsApplication.getInstance2()
                                            .getPaymentMethodStorage()
                                            .isAlwaysPromptForPaymentMethod()) {
                                        startPayment(card);
                                    } else if (TicketsApplication.getInstance2().getPaymentMethodStorage()
                                            .hasAliases()) {
                                        paymentPending = true;
                                        Intent intent = new Intent(OrderOverviewActivity.this,
                                                PaymentChooserActivity.class);
                                        startActivityForResult(intent, PAYMENT_METHOD_CHOOSER_REQUEST_CODE);
                                    } else {
                                        pay((CardBase) null);
                                    }
                                }

                                @Override
                                public final void handleError(final Throwable throwable) {
                                    // With no card available after a failed lookup, this takes the
                                    // chooser branch when aliases exist, or pays without a stored
                                    // credential.
                                    CardBase card = null;
                                    if (card != null
                                            && !TicketsApplication.getInstance2()
                                            .getPaymentMethodStorage()
                                            .isAlwaysPromptForPaymentMethod()) {
                                        startPayment(card);
                                    } else if (TicketsApplication.getInstance2()
                                            .getPaymentMethodStorage().hasAliases()) {
                                        paymentPending = true;
                                        Intent intent = new Intent(OrderOverviewActivity.this,
                                                PaymentChooserActivity.class);
                                        startActivityForResult(intent, PAYMENT_METHOD_CHOOSER_REQUEST_CODE);
                                    } else {
                                        pay((CardBase) null);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public final void onFailure(final Throwable throwable) {
                        // A failed order re-enables re-pricing, reports the error and redraws the
                        // buy button from the previous quote.
                        OrderOverviewActivity.this.paymentPending = false;
                        showError(null,
                                getString(R.string.error_making_order),
                                throwable);
                        refreshOverview(null);
                    }
                });
    }

    /**
     * Stores the returned card as an alias when one is given. For non-multi-day orders it also
     * clears the application's start station. An alias store failure only shows a toast;
     * navigation continues.
     */
    @Override
    public final void onCardSelected(final String orderNumber, final CardBase aliasData) {

        if (aliasData != null) {
            try {
                if (!this.isMultiDay()) {
                    TicketsApplication.getInstance2().startStation = null;
                    TicketsApplication.getInstance2().startStationChanged = false;
                }

                TicketsApplication.getInstance2().getPaymentMethodStorage().addAlias(aliasData);
            } catch (StoreException e) {
                MessageUtils.showToast(this, getString(R.string.error_storing_alias));
            }
        }
        // Returns to MainActivity with the order number under a key that depends on multi-day.
        // FLAG_ACTIVITY_CLEAR_TOP removes this screen and others above MainActivity from the back
        // stack.
        final Intent intent = new Intent(this, MainActivity.class);
        if (isMultiDay()) {
            intent.putExtra("startMfkActivity", orderNumber);
        } else {
            intent.putExtra("startTicketsActivity", orderNumber);
        }
        intent.putExtra(SHOW_MESSAGES_AFTER_START, false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public final void onCardToggled(final String reason, final boolean fatal) {
        setProgressVisible(false);
        new StringBuilder("Transaction failed due to ")
                .append(fatal ? "technical" : "business")
                .append(" reasons: ").append(reason);
        final String message;
        // Technical failures show a generic message. Business failures show the reason text as
        // given.
        if (fatal) {
            message = getString(R.string.transaction_failed_message);
        } else {
            message = reason;
        }

        MessageUtils.showMessage(
                this,
                getString(R.string.transaction_failed_title),
                message);
        // Hides the overlay and redraws, so the buy button shows the current quote again.
        refreshOverview(null);
    }

    @Override
    public final void onCancel() {
        setProgressVisible(false);
        refreshOverview(null);
    }

    @Override
    public void onBackPressed() {

        // After a route button was chosen, back restarts this activity from its own intent with
        // CLEAR_TOP. The original extras then lead to listing the routes again. The flag is
        // cleared first so the next back press leaves normally.
        if (this.backPressConfirmPending) {

            this.backPressConfirmPending = false;
            Intent intent = getIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Disables buying, shows the unavailable text and stops the spinner. The next successful price
     * response restores the label.
     */
    final void showServiceUnavailable() {
        OrderOverviewActivity.this.buyButton.setEnabled(false);
        OrderOverviewActivity.this.buyButton
                .setText(R.string.service_unavailable);
        OrderOverviewActivity.this.buyButton.setProgressVisible(false);
    }

    /**
     * Disables the buy button and shows the spinner; updateBuyButton or showServiceUnavailable
     * ends this state.
     */
    private void setBuyButtonPleaseWait() {
        buyButton.setText(R.string.please_wait);
        buyButton.setEnabled(false);
        buyButton.setProgressVisible(true);
    }

    /**
     * Hidden while route buttons are listed and shown again once a route is chosen.
     */
    private void setBuyButtonHolderVisible(final boolean shouldShow) {
        this.buyButtonHolder.setVisibility(shouldShow ? View.VISIBLE
                : View.GONE);
    }

    private void stopBuyButtonSpinner() {
        buyButton.setProgressVisible(false);
    }

    /**
     * Multi-day is read from the full ticket's special2 flag. Tickets that are not BaseTicket
     * count as not multi-day.
     */
    protected final boolean isMultiDay() {
        final Ticket ticket = this.ticketOrder.getFull();
        boolean multiDay = false;
        if (ticket instanceof BaseTicket) {
            BaseTicket baseTicket = (BaseTicket) ticket;
            multiDay = baseTicket.special2;
        }
        return multiDay;
    }

    /**
     * Cross-border needs both a start and an end station, so it is false whenever no end station
     * was given. The start comes from routeStartStation, or from the ticket's start station before
     * the first redraw, and the result is true if either end isDachStation.
     */
    private boolean isCrossBorder() {
        TicketsApplication.getInstance2().getTicketCatalog();
        PrototypeOrder ticketOrder2 = this.ticketOrder;
        StationInfo start = this.routeStartStation;
        StationInfo end = this.endStation;

        if (start == null && ticketOrder2 != null) {
            Ticket full = ticketOrder2.getFull();
            if (full != null) {
                if (full instanceof BaseTicket) {
                    start = ((BaseTicket) full).startStation;
                }
            }
        }

        boolean crossBorder = false;

        if (start != null && end != null) {
            crossBorder = TicketCatalog.isDachStation(start) || TicketCatalog.isDachStation(end);
        }

        return crossBorder;
    }

    /**
     * Connecting is read from the full ticket's validated flag. Tickets that are not BaseTicket
     * count as not connecting.
     */
    protected final boolean isConnectingTicket() {
        final Ticket ticket = this.ticketOrder.getFull();
        boolean connecting = false;
        if (ticket instanceof BaseTicket) {
            BaseTicket baseTicket = (BaseTicket) ticket;
            connecting = baseTicket.validated;
        }
        return connecting;
    }

}

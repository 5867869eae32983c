/*
 * Wraps each backend endpoint in a blocking method that builds a form from a fresh copy of the
 * shared default parameters, posts it with the superclass's executeForm and turns the JSON reply
 * into a typed response object. The constructor reads every endpoint URL from the configuration up
 * front. Route and order requests are built from ticket and descriptor objects, and
 * zoneDescriptorToParameter turns zone data into a single form field. The list, activate and
 * transfer endpoints all feed their replies to parsePurchases, which calls parseTicket for each
 * ticket, and parseTicket calls parseZoneDescriptor for zone-based types. Each parsed purchase
 * carries both the server time and a reading of the injected clock.
 */
package com.albedor.android.wemlin.tickets.backend;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.wemlin.tickets.model.MessageLogger;
import com.albedor.android.wemlin.tickets.model.TimeSource;
import com.albedor.android.wemlin.tickets.rest.response.BackgroundDetailsResponse;
import com.albedor.android.wemlin.tickets.rest.response.BackgroundResource;
import com.albedor.android.wemlin.tickets.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.rest.response.RestoreResponse;
import com.albedor.android.wemlin.tickets.rest.response.Route;
import com.albedor.android.wemlin.tickets.rest.response.RoutesResponse;
import com.albedor.android.wemlin.tickets.rest.response.ServerTimeResponse;
import com.albedor.android.wemlin.tickets.rest.response.TicketOfferResponse;
import com.albedor.android.wemlin.tickets.rest.response.TicketOrderResponse;
import com.albedor.android.wemlin.tickets.model2.AgencyDescriptor;
import com.albedor.android.wemlin.tickets.model2.AgencyListDescriptor;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.model2.TicketCodeDefaults;
import com.albedor.android.wemlin.tickets.model2.TicketType;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.model.order.BaseTicket;
import com.albedor.android.wemlin.tickets.model.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.model.order.NightTicket;
import com.albedor.android.wemlin.tickets.model.order.NineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.TicketOrder;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedBasicTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedNightTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedNineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedRegularTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedShortTripTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedStandardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTriRegioMiniDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedZoneTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.StationTicketBase;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.typesafe.config.Config;
import org.apache.commons.lang.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object that handles all RESTful communication with the backend.
 *
 */
public final class BackendRestService extends AbstractRestService {

    /**
     * Clock read once per parsed purchase and stored next to the server's time, so later code can
     * relate device time to server time.
     */
    private TimeSource systemClock;

    /**
     * Also handed to the superclass; in this class it only reports ticket types that parseTicket
     * cannot map to a purchased ticket class.
     */
    private MessageLogger log;

    /**
     * Form fields sent with every request. This list is never changed here because every request
     * method works on its own copy from copyDefaultParameters. The reference is stored without
     * copying, so later changes the caller makes to the list show up in later requests.
     */
    private List<NameValuePair> defaultParameters;

    /**
     * Each endpoint URL is resolved once in the constructor and used by exactly one public method.
     */
    private final URL routesUrl;

    private final URL orderTicketsUrl;

    private final URL listTicketsUrl;

    private final URL activateUrl;

    private final URL ticketOfferUrl;

    private final URL activeBackgroundUrl;

    private final URL backgroundDetailsUrl;

    /**
     * Give, take and cancel transfer endpoints; the replies of all three are parsed as purchase
     * lists.
     */
    private final URL transferGiveUrl;

    private final URL transferTakeUrl;

    private final URL transferCancelUrl;

    /**
     * Requests a one-time code; the code is then sent to verifyOtpUrl and restoreTicketsUrl.
     */
    private final URL generateOtpUrl;

    private final URL verifyOtpUrl;

    private final URL restoreTicketsUrl;

    private final URL updateAppSettingsUrl;

    /**
     * All fourteen configuration keys are read eagerly. With the Typesafe Config library,
     * getString throws as soon as a key is missing, so an incomplete configuration fails here and
     * not on the first request.
     */
    public BackendRestService(MessageLogger log, HttpExecutor2 client, Config config,
                              TimeSource systemClock, List<NameValuePair> defaultParameters) {
        super(log, client);
        this.log = log;
        this.systemClock = systemClock;
        this.defaultParameters = defaultParameters;
        this.routesUrl = createUrl(config.getString("listRoutesUrl"));
        this.orderTicketsUrl = createUrl(config.getString("orderTicketsUrl"));
        this.listTicketsUrl = createUrl(config.getString("listTicketsUrl"));
        this.activateUrl = createUrl(config.getString("activateUrl"));
        this.ticketOfferUrl = createUrl(config.getString("getTicketOfferUrl"));
        this.activeBackgroundUrl = createUrl(config.getString("getActiveBackgroundUrl"));
        this.backgroundDetailsUrl = createUrl(config.getString("getBackgroundDetailsUrl"));
        this.transferGiveUrl = createUrl(config.getString("transferTicketGive"));
        this.transferTakeUrl = createUrl(config.getString("transferTicketTake"));
        this.transferCancelUrl = createUrl(config.getString("transferTicketCancel"));
        this.generateOtpUrl = createUrl(config.getString("generateOtp"));
        this.verifyOtpUrl = createUrl(config.getString("verifyOtp"));
        this.restoreTicketsUrl = createUrl(config.getString("restoreTickets"));
        this.updateAppSettingsUrl = createUrl(config.getString("updateAppSettings"));

    }

    /**
     * Find routes between the two stations. Stations are identified by their uid.
     *
     * @param startStationId an uid of a valid station to start the trip at.
     * @param endStationId an uid of a valid station to end the trip at.
     * @param excludeStationReach true if routes with a station reach are to be
     *            excluded from the results
     * @param onlyConnectingRoutes true if only connecting routes should be
     *            returned
     * @return a response with the results.
     * @throws IOException if a technical problem occurs.
     * @throws JSONException if the result cannot be JSON-decoded.
     */
    public RoutesResponse listRoutes(String startStationId, String endStationId,
                                     boolean excludeStationReach, boolean onlyConnectingRoutes) throws IOException,
            JSONException {

        // Work on a copy so the route-specific fields added below never end up in the shared
        // defaults.
        List<NameValuePair> parameters = copyDefaultParameters();
        parameters.add(new BasicNameValuePair("startStation", startStationId));
        parameters.add(new BasicNameValuePair("endStation", endStationId));
        parameters.add(new BasicNameValuePair("excludeStationReach", String
                .valueOf(excludeStationReach)));
        // With excludeStationReach false, the form carries both excludeStationReach=false and
        // preferStationReach=true. With true, it carries only excludeStationReach=true.
        if (!excludeStationReach)
            parameters.add(new BasicNameValuePair("preferStationReach", "true"));
        parameters.add(new BasicNameValuePair("onlyConnectingRoutes", String.valueOf(onlyConnectingRoutes)));

        // The superclass posts the form and returns the body as text; IOException from the
        // transfer propagates to the caller.
        String response = super.executeForm(this.routesUrl, parameters);

        JSONObject jsonObject = new JSONObject(response);
        List<Route> list = new ArrayList<Route>();
        // getJSONArray throws JSONException when "routes" is absent, so a reply without that array
        // fails the whole call, even when its status reports an error.
        JSONArray jRoutes = jsonObject.getJSONArray("routes");
        int n = jRoutes.length();
        for (int i = 0; i < n; i++) {
            JSONObject jRouteObject = jRoutes.getJSONObject(i);
            String s = jRouteObject.optString("viaDisplayText");
            // Null when the key is absent, which keeps "no level" apart from a level of 0;
            // orderTickets later sends levelCode only when it is non-null.
            Integer levelCode = jRouteObject.has("levelCode") ? Integer.valueOf(jRouteObject.optInt("levelCode")) : null;
            // optDouble yields NaN for a missing price, so a route without a price gets Float.NaN
            // and not 0.
            float f = (float) jRouteObject.optDouble("price");

            TicketType type;
            // An absent or empty value, or the literal text "null", falls back to ZONE_TICKET. Any
            // other text must match a TicketType constant exactly, or valueOf throws
            // IllegalArgumentException.
            String sttype = jRouteObject.optString("ticketTypeEnum", null);
            if (StringUtils.isEmpty(sttype) || "null".equals(sttype)) type = TicketType.ZONE_TICKET;
            else type = TicketType.valueOf(sttype);
            // For zone-based types this throws JSONException when the route has neither zones nor
            // a zone set, which aborts the whole list.
            Descriptor zoneInfo = parseZoneDescriptor(jRouteObject, type);

            String description = jRouteObject.optString("description", null);
            list.add(new Route(s, f, type, levelCode, zoneInfo, description));
        }

        // status is required; message becomes an empty string when absent.
        return new RoutesResponse(jsonObject.getString("status"), jsonObject.optString("message"), list);
    }

    /**
     * Ticket counts come from the whole order, but class, station and zone fields come only from
     * the first ticket. An order with no tickets therefore throws IndexOutOfBoundsException at
     * tickets.get(0). sendMonthly is sent only when createOrder is true.
     */
    public TicketOrderResponse orderTickets(TicketOrder order, boolean createOrder, String email,
                                            String swisspassNumber, boolean sendMonthlyReceiptEnabled) throws IOException, JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();

        parameters.add(new BasicNameValuePair("createOrder", String.valueOf(createOrder)));
        // A null or empty email is left out of the form entirely.
        if (!StringUtils.isEmpty(email))
            parameters.add(new BasicNameValuePair("email", email));
        if (createOrder)
            parameters.add(new BasicNameValuePair("sendMonthly", String.valueOf(sendMonthlyReceiptEnabled)));
        List<Ticket> tickets = order.tickets;
        // Full-price and half-price counts are always sent, even when they are 0. The child count
        // is sent only when it is positive.
        int numRegularTickets = order.countOf(PriceType.FULL);
        int numHalfPriceTickets = order.countOf(PriceType.HALF_PRICE);
        int numChildTickets = order.getChildCount();
        parameters.add(new BasicNameValuePair("numOfRegularTickets", String.valueOf(numRegularTickets)));
        parameters.add(new BasicNameValuePair("numOfHalfPriceTickets", String.valueOf(numHalfPriceTickets)));
        if (numChildTickets > 0)
            parameters.add(new BasicNameValuePair("numOfChildTickets", String.valueOf(numChildTickets)));
        // The pass number is sent only when the order holds at least one half-price ticket. For
        // example, 2 full and 0 half tickets omit it even if a number was supplied.
        if (numHalfPriceTickets > 0 && swisspassNumber != null)
            parameters.add(new BasicNameValuePair("swissPassNumbers", swisspassNumber));

        // The remaining tickets in the order contribute only to the counts above.
        final Ticket ticket = tickets.get(0);
        parameters.add(new BasicNameValuePair("special", String.valueOf(ticket.special)));
        parameters.add(new BasicNameValuePair("ticketClass", String.valueOf(ticket.ticketClass)));

        if (!StringUtils.isEmpty(null))
            parameters.add(new BasicNameValuePair("endStation", null));

        // These type checks are separate ifs rather than else-ifs, so a ticket that is an instance
        // of several of these types gets the fields of every matching block.
        if (ticket instanceof BaseTicket) {
            final BaseTicket baseTicket = (BaseTicket) ticket;
            StationInfo startStation = baseTicket.startStation;
            // Requires a start station with an id; a null startStation throws NullPointerException
            // here.
            parameters.add(new BasicNameValuePair("startStation", startStation.id));

            if (baseTicket.special2) {
                parameters.add(new BasicNameValuePair("multiRide", "true"));
            }
            // The base zone set is sent only for validated tickets that actually hold one, as a
            // semicolon-joined list.
            if (baseTicket.validated) {
                TicketZoneSet baseZoneSet = baseTicket.zoneSet;
                if (baseZoneSet != null)
                    parameters.add(new BasicNameValuePair("baseZoneSet", String.valueOf(baseZoneSet.joinSemicolon())));
            }
        }
        if (ticket instanceof OrderZoneTicket) {
            final OrderZoneTicket zoneTicket = (OrderZoneTicket) ticket;
            // Adds either zonesPerAgency or zoneSet, depending on the descriptor's kind.
            BasicNameValuePair value = zoneDescriptorToParameter(zoneTicket.zoneDescriptor);
            parameters.add(value);

            // Sent only when set; this matches listRoutes, which leaves levelCode null for routes
            // that have none.
            if (zoneTicket.levelCode != null) {
                parameters.add(new BasicNameValuePair("levelCode", String.valueOf(zoneTicket.levelCode)));
            }
        }
        if (ticket instanceof DayPassTicket) {
            final DayPassTicket zoneTicket = (DayPassTicket) ticket;
            BasicNameValuePair value = zoneDescriptorToParameter(zoneTicket.zoneDescriptor);
            parameters.add(value);

            if (zoneTicket.levelCode != null) {
                parameters.add(new BasicNameValuePair("levelCode", String.valueOf(zoneTicket.levelCode)));
            }
        }
        // Night and nine-o'clock tickets send their zones but never a levelCode.
        if (ticket instanceof NightTicket) {
            final NightTicket zoneTicket = (NightTicket) ticket;
            BasicNameValuePair value = zoneDescriptorToParameter(zoneTicket.zoneDescriptor);
            parameters.add(value);

        }
        if (ticket instanceof NineOClockDayPassTicket) {
            final NineOClockDayPassTicket zoneTicket = (NineOClockDayPassTicket) ticket;
            BasicNameValuePair value = zoneDescriptorToParameter(zoneTicket.zoneDescriptor);
            parameters.add(value);

        }
        // The type is derived from the order ticket object itself and sent in its string form.
        TicketType ticketType = TicketType.fromOrderTicket(ticket);
        parameters.add(new BasicNameValuePair("ticketType", String.valueOf(ticketType)));

        String response = super.executeForm(this.orderTicketsUrl, parameters);

        // orderRefNumber and validity default to empty strings, totalPrice to NaN and
        // ticketDescription to null. The validity text is passed as the final constructor
        // argument.
        JSONObject jsonObject = new JSONObject(response);
        String orderId = jsonObject.optString("orderRefNumber");
        float price = (float) jsonObject.optDouble("totalPrice");
        String description = jsonObject.optString("validity");
        String ticketDescription = jsonObject.optString("ticketDescription", null);

        return new TicketOrderResponse(jsonObject.getString("status"), jsonObject.optString("message"), orderId, price, ticketDescription, description);
    }

    /**
     * Turns a zone descriptor into one form field. An agency list becomes zonesPerAgency as
     * comma-separated agency:zones pairs, so agencies A with 2 zones and B with 3 give "A:2,B:3".
     * A plain count becomes zonesPerAgency with just the number, e.g. "2". A zone set becomes
     * zoneSet joined with semicolons. Any other descriptor, including null, gives null.
     */
    private static BasicNameValuePair zoneDescriptorToParameter(Descriptor zoneDescriptor) {
        BasicNameValuePair value = null;
        if (zoneDescriptor instanceof AgencyListDescriptor) {
            StringBuilder sb = new StringBuilder();
            // The separator starts empty and becomes a comma after the first pair, so no leading
            // comma is written.
            String comma = "";
            for (AgencyDescriptor d : ((AgencyListDescriptor) zoneDescriptor).agencies) {
                sb.append(comma);
                comma = ",";
                sb.append(d.agency + ":" + d.numberOfZonesDescriptor.zones);
            }
            value = new BasicNameValuePair("zonesPerAgency", sb.toString());
        } else if (zoneDescriptor instanceof NumberOfZones) {
            NumberOfZones numberOfZones = (NumberOfZones) zoneDescriptor;
            // Boxing and then converting gives the same digits as the int, e.g. 3 becomes "3".
            value = new BasicNameValuePair("zonesPerAgency", String.valueOf(Integer.valueOf(numberOfZones.zones)));
        } else if (zoneDescriptor instanceof ZoneSetDescriptor) {
            final ZoneSetDescriptor descr = (ZoneSetDescriptor) zoneDescriptor;
            value = new BasicNameValuePair("zoneSet", descr.zoneSet.joinSemicolon());
        }

        return value;
    }

    /**
     * Shared parser for the list, activate and transfer replies. Each order becomes a Purchase,
     * and an order that has a multi-ride card is wrapped as a single MultiCardTicket. When
     * "purchases" is absent or not an array, the list in the response is null rather than empty.
     */
    private PurchasesResponse parsePurchases(String response) throws JSONException {

        JSONObject root = new JSONObject(response);

        // A missing serverTime falls back to the device clock via new Date(), not to the injected
        // systemClock.
        Date serverTime = new Date(root.optLong("serverTime", new Date().getTime()));

        List<Purchase> tickets = null;
        JSONArray orders = root.optJSONArray("purchases");
        if (orders != null) {
            tickets = new ArrayList<Purchase>();
            int numOrders = orders.length();
            for (int i = 0; i < numOrders; i++) {
                JSONObject orderObject = orders.getJSONObject(i);
                // orderRefNumber and tickets are required for every order; a missing field throws
                // and aborts the whole reply.
                String orderID = orderObject.getString("orderRefNumber");

                JSONArray ticketObjects = orderObject.getJSONArray("tickets");
                int len = ticketObjects.length();

                List<PurchasedTicketBase> ticketList = new ArrayList<PurchasedTicketBase>(len);

                for (int j = 0; j < len; j++) {
                    JSONObject ticketObject = ticketObjects.getJSONObject(j);
                    // Tickets whose type has no matching class come back null and are skipped, so
                    // the list can be shorter than the JSON array. An order whose tickets are all
                    // skipped is still added with an empty list.
                    PurchasedTicketBase ticket = parseTicket(ticketObject, false);
                    if (ticket != null) {
                        ticketList.add(ticket);
                    }
                }

                Purchase purchase;
                // A JSON null for multiRideCard counts as absent. When a card is present, its
                // Purchase holds a one-element list containing only the card, and the card wraps
                // the parsed tickets.
                if (orderObject.has("multiRideCard") && !orderObject.isNull("multiRideCard")) {

                    // From here on, orderObject refers to the card object, so every later read is
                    // of card fields and not of order fields.
                    orderObject = orderObject.getJSONObject("multiRideCard");

                    String multiCardCode = orderObject.getString("code");
                    String transferCode = orderObject.optString("transferCode");
                    Date validFrom = new Date(orderObject.getLong("validFrom"));
                    Date validTo = new Date(orderObject.getLong("validTo"));
                    int totalRides = orderObject.getInt("totalRides");
                    // A missing card price defaults to 0, unlike the NaN default used for route
                    // and order prices.
                    float price = (float) orderObject.optDouble("price", 0);

                    JSONObject prototypeObject = orderObject.getJSONObject("prototype");
                    // The prototype is parsed with isPrototype true, so no price, validity or
                    // validation code is read from it.
                    PurchasedTicketBase prototypeTicket = parseTicket(prototypeObject, true);

                    JSONObject validityTextObject = orderObject.getJSONObject("validityText");
                    Map<String, String> validityText = new HashMap<String, String>();
                    {
                        Iterator<String> keys = validityTextObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = validityTextObject.getString(key);
                            validityText.put(key, value);
                        }
                    }

                    // sort defaults to 0, and both logos default to null.
                    long sort = orderObject.optLong("sort");
                    String leftLogo = orderObject.optString("leftLogo", null);
                    String rightLogo = orderObject.optString("rightLogo", null);


                    MultiCardTicket multiCardTicket = new MultiCardTicket(orderID, multiCardCode, transferCode, prototypeTicket, validFrom, validTo,
                            price, totalRides, ticketList, validityText, sort, leftLogo, rightLogo);

                    List<PurchasedTicketBase> newTicketList = new ArrayList<PurchasedTicketBase>();
                    newTicketList.add(multiCardTicket);

                    // Both branches stamp the server time and the current systemClock reading,
                    // taken at parse time.
                    purchase = new Purchase(orderID, newTicketList, serverTime.getTime(), systemClock.getTimeMillis());
                } else {
                    purchase = new Purchase(orderID, ticketList, serverTime.getTime(), systemClock.getTimeMillis());
                }

                tickets.add(purchase);
            }
        }

        return new PurchasesResponse(root.getString("status"), root.optString("message"), tickets);
    }

    /**
     * Without an orderId, only the default parameters are sent.
     */
    public PurchasesResponse listTickets(String orderId) throws IOException,
            JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();
        if (orderId != null)
            parameters.add(new BasicNameValuePair("orderRefNumber", orderId));

        String response = super.executeForm(this.listTicketsUrl, parameters);

        return parsePurchases(response);
    }

    /**
     * Builds one purchased ticket and picks its class from ticketType. A type name that is not a
     * TicketType constant throws IllegalArgumentException from valueOf. A known constant with no
     * branch below returns null after a debug log.
     */
    private PurchasedTicketBase parseTicket(JSONObject ticketObject,
                                            boolean isPrototype) throws JSONException {
        float price = 0f;
        Date validFrom = null;
        Date validTo = null;
        // These defaults are what a prototype keeps: price 0, null validity dates and the empty
        // ticket code.
        TicketCode code = TicketCodeDefaults.EMPTY;
        // a prototype ticket is parsed without price, validity and code
        if (!isPrototype) {
            price = (float) ticketObject.optDouble("price", 0);
            // Non-prototype tickets require validFrom and validTo as epoch milliseconds; a missing
            // value throws JSONException.
            validFrom = new Date(ticketObject.getLong("validFrom"));
            validTo = new Date(ticketObject.getLong("validTo"));
            // A "validation" object wins when present. Otherwise the validationCode array is
            // required, and its items are joined with commas under the fixed type string shown,
            // e.g. ["12","34"] becomes "12,34".
            if (ticketObject.has("validation")) {

                JSONObject v = ticketObject.getJSONObject("validation");
                String inspectionType = v.getString("type");
                String payload = v.getString("payload");
                code = new TicketCode(inspectionType, payload);
            } else {
                StringBuilder sb = new StringBuilder();
                JSONArray ticketCode = ticketObject.getJSONArray("validationCode");
                int n = ticketCode.length();
                String[] validationCode = new String[n];
                for (int i = 0; i < n; i++) {
                    validationCode[i] = ticketCode.getString(i);
                    // A comma goes before every element except the first.
                    if (i != 0)
                        sb.append(",");
                    sb.append(validationCode[i]);
                }
                code = new TicketCode("inmodo", sb.toString());
            }
        }
        // halfPrice is required, while child is optional and defaults to false. Half price is
        // checked first, so a ticket flagged both half and child becomes HALF_PRICE.
        boolean isHalf = ticketObject.getBoolean("halfPrice");
        boolean isChild = ticketObject.has("child") && ticketObject.getBoolean("child");

        PriceType priceType;
        if (isHalf) {
            priceType = PriceType.HALF_PRICE;
        } else if (isChild) {
            priceType = PriceType.CHILD;
        } else {
            priceType = PriceType.FULL;
        }
        // Class and type texts must match enum constant names exactly. A mismatch throws
        // IllegalArgumentException, an unchecked exception outside the declared JSONException.
        TicketClass ticketClass = TicketClass.valueOf(ticketObject
                .getString("ticketClass"));
        TicketType ticketType = TicketType.valueOf(ticketObject
                .getString("ticketType"));
        boolean special = ticketObject.getBoolean("special");
        String description1 = ticketObject.optString("typeName");

        PurchasedTicketBase ticket = null;
        // The start station's name and place are required. The end station fields are optional and
        // come back as empty strings when absent.
        String name1 = ticketObject.getString("startStationName");
        String place1 = ticketObject.getString("startStationPlace");
        String name2 = ticketObject.optString("endStationName");
        String place2 = ticketObject.optString("endStationPlace");
        String shortName = ticketObject.optString("startStationShortName");

        if (shortName == null) shortName = "";
        // Only the names and place are filled in; the id and the numeric fields stay null or zero.
        final StationInfo station1 = new StationInfo(null, name1, place1, 0, 0, null, shortName);
        // override with real value
        if (ticketObject.has("startStationShortName") && !ticketObject.isNull("startStationShortName")) {
            station1.shortName = ticketObject.getString("startStationShortName");
        }

        if (ticketType == TicketType.SHORT_TRIP) {
            ticket = new PurchasedShortTripTicket(ticketClass,
                    priceType, special, validFrom, validTo, code, price,
                    description1, station1);
        } else if (ticketType == TicketType.ZONE_TICKET || ticketType == TicketType.CONNECTION_TICKET) {
            PurchasedZoneTicket zoneTicket = new PurchasedZoneTicket(ticketClass, priceType, special,
                    validFrom, validTo, code, price, description1, station1,
                    parseZoneDescriptor(ticketObject, ticketType));
            // Connection tickets share the zone-ticket class, and the only trace of the difference
            // is the validated flag; day passes follow the same pattern below.
            zoneTicket.validated = ticketType == TicketType.CONNECTION_TICKET;
            ticket = zoneTicket;
        } else if (ticketType == TicketType.LONG_TRIP) {
            ticket = new PurchasedBasicTicket(ticketClass,
                    priceType, special, validFrom, validTo, code, price,
                    description1, station1);
        } else if (ticketType == TicketType.DAY_PASS || ticketType == TicketType.CONNECTION_DAY_PASS) {
            PurchasedDayPassTicket daypass = new PurchasedDayPassTicket(ticketClass, priceType, special,
                    validFrom, validTo, code, price, description1,
                    parseZoneDescriptor(ticketObject, ticketType),
                    station1);
            boolean isConnection = ticketType == TicketType.CONNECTION_DAY_PASS;
            daypass.validated = isConnection;
            ticket = daypass;
        } else if (ticketType == TicketType.NIGHT_TICKET) {
            PurchasedNightTicket nightTicket = new PurchasedNightTicket(ticketClass, priceType, special,
                    validFrom, validTo, code, price, description1, parseZoneDescriptor(ticketObject, ticketType),
                    station1);
            ticket = nightTicket;
        } else if (ticketType == TicketType.NINE_O_CLOCK_TICKET) {
            PurchasedNineOClockDayPassTicket nineOClockTicket = new PurchasedNineOClockDayPassTicket(ticketClass, priceType, special,
                    validFrom, validTo, code, price, description1, parseZoneDescriptor(ticketObject, ticketType),
                    station1);
            ticket = nineOClockTicket;
        } else if (ticketType == TicketType.MINI_DAY_PASS) {
            PurchasedTriRegioMiniDayPassTicket miniDayPassTicket = new PurchasedTriRegioMiniDayPassTicket(ticketClass, priceType, special,
                    validFrom, validTo, code, price, description1, station1);
            ticket = miniDayPassTicket;
        } else if (ticketType == TicketType.TRIREGIO_DAY_PASS) {
            PurchasedStandardTicket standardTicket = new PurchasedStandardTicket(ticketClass, priceType, special,
                    validFrom, validTo, code, price, description1, station1);
            ticket = standardTicket;
        } else if (ticketType == TicketType.DAY_PASS_PLUS) {
            PurchasedRegularTicket regularTicket = new PurchasedRegularTicket(ticketClass, priceType, special,
                    validFrom, validTo, code, price, description1, station1);
            ticket = regularTicket;
        }
        if (ticket != null) {
            // The end station is set only when both its name and place are non-empty. The cast
            // requires the built ticket to be a StationTicketBase, or it throws
            // ClassCastException.
            if (!StringUtils.isEmpty(name2) && !StringUtils.isEmpty(place2)) {
                StationInfo station2 = new StationInfo(null, name2, place2, 0, 0, null, null);
                ((StationTicketBase) ticket).station = station2;
            }
        }
        // A null result is dropped by parsePurchases from ticket lists, but a prototype result is
        // passed to MultiCardTicket as is.
        if (ticket == null) {
            log.logDebug("BackendRestService", "Unknown ticket type '" + ticketType + "'");
        }
        return ticket;
    }

    /**
     * Reads zone data only for zone, day-pass and their connection variants; any other type
     * returns null without reading, including the night and nine-o'clock tickets that call it. A
     * multi-agency zonesPerAgency returns at once and ignores zoneSet. A single agency entry
     * overrides "zones". After that, a zoneSet wins over a plain count, and with neither present
     * the method throws.
     */
    private static Descriptor parseZoneDescriptor(JSONObject ticketObject, TicketType ticketType) throws JSONException {
        Descriptor zoneDescriptor = null;
        if (TicketType.ZONE_TICKET.equals(ticketType) || TicketType.DAY_PASS.equals(ticketType) || TicketType.CONNECTION_TICKET.equals(ticketType) || TicketType.CONNECTION_DAY_PASS.equals(ticketType)) {
            Integer zones = null;
            if (ticketObject.has("zones") && ticketObject.get("zones") != null) {
                int i = ticketObject.getInt("zones");
                // A zone count of 0 is treated the same as no count.
                if (i != 0) zones = Integer.valueOf(i);
            }
            if (ticketObject.has("zonesPerAgency")) {
                String zonesPerAgency = ticketObject.getString("zonesPerAgency");
                String[] zonesPerAgencyList = zonesPerAgency.split(",");
                if (zonesPerAgencyList.length == 1) {
                    // A single entry such as "A:3" sets zones to 3 and drops the agency name. An
                    // entry without a colon throws ArrayIndexOutOfBoundsException, and a
                    // non-numeric count throws NumberFormatException.
                    zones = Integer.valueOf(zonesPerAgencyList[0].split(":")[1]);
                } else {
                    // For example, "A:2,B:3" becomes two agency descriptors with 2 and 3 zones.
                    AgencyListDescriptor ald = new AgencyListDescriptor();
                    zoneDescriptor = ald;
                    for (int i = 0; i < zonesPerAgencyList.length; i++) {
                        String[] zoneInfo = zonesPerAgencyList[i].split(":");
                        AgencyDescriptor descr = new AgencyDescriptor(zoneInfo[0],
                                new NumberOfZones(Integer.valueOf(zoneInfo[1])), null);
                        // The agency list is created lazily, on the first entry.
                        if (ald.agencies == null) ald.agencies = new ArrayList<AgencyDescriptor>(2);
                        ald.agencies.add(descr);
                    }
                    return zoneDescriptor;
                }
            }

            if (ticketObject.has("zoneSet")) {
                JSONArray array = ticketObject.getJSONArray("zoneSet");
                int n = array.length();
                String[] zones1 = new String[n];
                for (int i = 0; i < n; i++) {
                    zones1[i] = array.getString(i);
                }
                // The zone set descriptor also carries the count read above, which may be null.
                zoneDescriptor = new ZoneSetDescriptor(TicketZoneSet.of(zones1), zones);
            } else if (zones != null) {
                zoneDescriptor = new NumberOfZones(zones.intValue());
            } else {
                // fail, no num zones, no zone set, no zonesPerAgency
                throw new JSONException("Missing field [zones or zoneSet]");
            }

        }
        return zoneDescriptor;
    }

    /**
     * Sends only the default parameters; name and endStation become empty strings when absent.
     */
    public TicketOfferResponse getTicketOffer() throws IOException, JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();

        String response = super.executeForm(this.ticketOfferUrl, parameters);

        JSONObject jsonObject = new JSONObject(response);
        String name = jsonObject.optString("name");
        String endStation = jsonObject.optString("endStation");
        return new TicketOfferResponse(jsonObject.getString("status"), jsonObject.optString("message"), name, endStation);
    }

    /**
     * The code and start station are always sent, the pass number only when it is non-null, and
     * the reply is parsed as purchases.
     */
    public PurchasesResponse activateTicket(String code, String startStationId,
                                            String swisspassNumber) throws IOException, JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();
        parameters.add(new BasicNameValuePair("code", code));
        parameters.add(new BasicNameValuePair("startStation", startStationId));
        if (swisspassNumber != null)
            parameters.add(new BasicNameValuePair("swissPassNumber",
                    swisspassNumber));

        String response = super.executeForm(this.activateUrl, parameters);

        return parsePurchases(response);
    }

    /**
     * Retrieves the name of the currently active background set from the back
     * end.
     *
     * @return a response with the results.
     * @throws IOException if a technical problem occurs.
     * @throws JSONException if the result cannot be JSON-decoded.
     */
    public ServerTimeResponse getActiveBackground() throws IOException, JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();
        String response = super.executeForm(this.activeBackgroundUrl, parameters);

        JSONObject root = new JSONObject(response);
        // name and serverTime are required; either one missing throws JSONException.
        String name = root.getString("name");
        long serverTime = root.getLong("serverTime");
        return new ServerTimeResponse(root.getString("status"), root.optString("message"), name, serverTime);
    }

    /**
     * Retrieves the resources of a specific background set from the back end.
     *
     * @param name the name of the background set.
     * @return a response with the results.
     * @throws IOException if a technical problem occurs.
     * @throws JSONException if the result cannot be JSON-decoded.
     */
    public BackgroundDetailsResponse getBackgroundDetails(String name) throws IOException, JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();
        parameters.add(new BasicNameValuePair("name", name));

        String response = super.executeForm(this.backgroundDetailsUrl, parameters);

        // name and animationType are required. A missing parameters object yields an empty map,
        // and a missing resources array yields an empty list.
        JSONObject object = new JSONObject(response);
        String backgroundName = object.getString("name");
        String animationType = object.getString("animationType");
        Map<String, String> animationParameter = parseParameters(object.optJSONObject("parameters"));
        List<BackgroundResource> resources = new ArrayList<BackgroundResource>();
        JSONArray objectArray = object.optJSONArray("resources");
        if (objectArray != null) {
            int length = objectArray.length();
            for (int i = 0; i < length; i++) {
                // Each array element is cast to JSONObject, so a non-object element throws
                // ClassCastException; each resource requires name and data.
                JSONObject resourceObject = (JSONObject) objectArray.get(i);
                String resourceName = resourceObject.getString("name");
                Map<String, String> resourceParameters = parseParameters(resourceObject.optJSONObject("parameters"));
                String data = resourceObject.getString("data");
                BackgroundResource resource = new BackgroundResource(resourceName, resourceParameters, data);
                resources.add(resource);
            }
        }

        BackgroundDetailsResponse backgroundDetailsResponse = new BackgroundDetailsResponse(object.getString("status"), object.optString("message"),
                backgroundName, animationType, animationParameter, resources);
        return backgroundDetailsResponse;
    }

    /**
     * The force flag is sent under the field name "regenerate".
     */
    public PurchasesResponse transferGive(String code, boolean force) throws IOException, JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();
        parameters.add(new BasicNameValuePair("code", code));
        parameters.add(new BasicNameValuePair("regenerate", String.valueOf(force)));

        String response = super.executeForm(this.transferGiveUrl, parameters);
        return parsePurchases(response);
    }

    /**
     * Redeems a transfer code; the reply is parsed as a purchase list.
     */
    public PurchasesResponse transferTake(String transferCode) throws IOException, JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();
        parameters.add(new BasicNameValuePair("transferCode", transferCode));

        String response = super.executeForm(this.transferTakeUrl, parameters);
        return parsePurchases(response);
    }

    /**
     * Cancels a transfer for the given ticket code; the reply is parsed as a purchase list.
     */
    public PurchasesResponse transferCancel(String code) throws IOException, JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();
        parameters.add(new BasicNameValuePair("code", code));

        String response = super.executeForm(this.transferCancelUrl, parameters);
        return parsePurchases(response);
    }

    /**
     * Only status and message are read from the reply.
     */
    public BaseResponse generateOtp(String mobileNumber) throws IOException, JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();
        parameters.add(new BasicNameValuePair("mobilePhone", mobileNumber));

        String response = super.executeForm(this.generateOtpUrl, parameters);

        JSONObject root = new JSONObject(response);
        return new BaseResponse(root.getString("status"), root.optString("message"));
    }

    /**
     * hasBackup and restorePossible default to false when absent.
     */
    public RestoreResponse verifyOtp(String otp) throws IOException, JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();
        parameters.add(new BasicNameValuePair("otp", otp));

        String response = super.executeForm(this.verifyOtpUrl, parameters);

        JSONObject root = new JSONObject(response);
        boolean hasBackup = root.optBoolean("hasBackup");
        boolean restorePossible = root.optBoolean("restorePossible");
        RestoreResponse restoreResponse = new RestoreResponse(root.getString("status"), root.optString("message"),
                hasBackup, restorePossible);
        return restoreResponse;
    }

    /**
     * Sends the same one-time code that verifyOtp accepted; only status and message are read.
     */
    public BaseResponse restoreTickets(String otp) throws IOException, JSONException {

        List<NameValuePair> parameters = copyDefaultParameters();
        parameters.add(new BasicNameValuePair("otp", otp));

        String response = super.executeForm(this.restoreTicketsUrl, parameters);

        JSONObject root = new JSONObject(response);
        return new BaseResponse(root.getString("status"), root.optString("message"));
    }

    /**
     * Returns an empty map for a null object and never returns null. A key that appears more than
     * once in the iteration keeps its last value.
     */
    private static Map<String, String> parseParameters(JSONObject object) throws JSONException {

        Map<String, String> parameters = new HashMap<String, String>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = object.getString(key);
                parameters.put(key, value);
            }
        }
        return parameters;
    }

    /**
     * Each call returns a new list, so per-request additions never touch defaultParameters; the
     * pair objects themselves are shared.
     */
    private List<NameValuePair> copyDefaultParameters() {

        return new ArrayList<NameValuePair>(defaultParameters);
    }

    /**
     * The email is always added, even when it is null or empty, unlike orderTickets, which leaves
     * out an empty email.
     */
    public BaseResponse updateAppSettings(boolean sendMonthly, String email) throws IOException, JSONException {
        List<NameValuePair> parameters = copyDefaultParameters();
        parameters.add(new BasicNameValuePair("sendMonthlyPurchaseReceiptEnabled", String.valueOf(sendMonthly)));
        parameters.add(new BasicNameValuePair("email", email));
        String response = super.executeForm(this.updateAppSettingsUrl, parameters);
        JSONObject root = new JSONObject(response);
        return new BaseResponse(root.getString("status"), root.optString("message"));
    }
}

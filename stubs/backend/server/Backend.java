/*
 * Stand-in for the ticketing backend, which can't be had. Not part of the app.
 *
 * One small program on the JDK's own HTTP server. It answers the calls BackendRestService makes
 * (POST forms, JSON answers with "status") and serves the four GET feeds and the zone plan from the files in
 * stubs/backend/data: fares come from the table below, an order placed becomes a purchase with
 * tickets and validity, tickets are listed per device and order, multi-ride cards are activated and
 * transferred (give / take / cancel), and one-time codes for backup and restore are printed on the
 * console. State is kept in memory while it runs.
 *
 * Start:  java stubs/backend/server/Backend.java [port]     (from the project folder; port default 8089)
 * Settings: port as argument or -Dbackend.port; data folder -Dbackend.data (default stubs/backend/data).
 * Tests start it with Backend.start(0) and read the port from port().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class Backend {

    /** Second class, full price, by number of zones (index); ALL_ZONES costs as many zones as the line holds. */
    private static final double[] ZONE_FARES = {0, 2.60, 4.60, 6.60, 8.80, 11.00, 13.20, 15.40, 17.60, 19.80, 22.00, 24.20};
    private static final double SHORT_TRIP_FARE = 2.30;
    private static final double LONG_TRIP_FARE = 9.80;
    /** Price factor of each ticket type over the zone fare. */
    private static final Map<String, Double> TYPE_FACTORS = new LinkedHashMap<>();
    static {
        TYPE_FACTORS.put("ZONE_TICKET", 1.0);
        TYPE_FACTORS.put("CONNECTION_TICKET", 1.0);
        TYPE_FACTORS.put("DAY_PASS", 2.0);
        TYPE_FACTORS.put("CONNECTION_DAY_PASS", 2.0);
        TYPE_FACTORS.put("NIGHT_TICKET", 1.5);
        TYPE_FACTORS.put("NINE_O_CLOCK_TICKET", 1.6);
        TYPE_FACTORS.put("MINI_DAY_PASS", 1.2);
        TYPE_FACTORS.put("TRIREGIO_DAY_PASS", 2.4);
        TYPE_FACTORS.put("DAY_PASS_PLUS", 2.5);
    }
    private static final double FIRST_CLASS_FACTOR = 1.75;
    private static final double REDUCED_FACTOR = 0.5;
    private static final int MULTI_RIDE_RIDES = 6;
    private static final double MULTI_RIDE_FACTOR = 0.9;
    /** The start station of a multi-ride card ordered without one (the columns of stations.csv, blank). */
    private static final String[] NO_STATION = {"", "", "", "", "", "", "false", ""};
    private static final long MINUTE = 60_000L;

    private final HttpServer server;
    private final Path data;
    private final Map<String, String[]> stations = new LinkedHashMap<>();
    private final List<String> zoneLine = new ArrayList<>();
    private final List<String[]> reach = new ArrayList<>();
    private final List<String[]> backgrounds = new ArrayList<>();

    private final Map<String, Map<String, Object>> purchases = new LinkedHashMap<>();
    private final Map<String, String> purchaseOwners = new LinkedHashMap<>();
    private final Map<String, String> transferCodes = new LinkedHashMap<>();
    private final Map<String, String[]> otps = new LinkedHashMap<>();
    private final Map<String, String> backups = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> settings = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int orderNumber = 1000;
    private Map<String, String> lastForm;
    /** Each call is printed when run from the command line. */
    private static boolean verbose;

    private Backend(int port, Path data) throws IOException {
        this.data = data;
        for (String[] row : rows("stations.csv")) stations.put(row[0], row);
        for (String[] row : rows("zones.txt")) zoneLine.addAll(Arrays.asList(row[0].trim().split("\\s+")));
        reach.addAll(rows("reach.csv"));
        backgrounds.addAll(rows("backgrounds.csv"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port, Paths.get(System.getProperty("backend.data", "stubs/backend/data")));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The form of the last POST, as the app sent it. */
    public synchronized Map<String, String> lastForm() {
        return lastForm;
    }

    public static void main(String[] args) throws IOException {
        verbose = true;
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8089"));
        Backend backend = start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.port() + "/ (data " + backend.data.toAbsolutePath() + ")");
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split(";", -1));
        }
        return rows;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        int code = 200;
        String body;
        try {
            if ("GET".equals(method)) {
                body = feed(path);
                if (body == null) code = 404;
            } else if ("POST".equals(method)) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (verbose) System.out.println("POST /" + path + " " + form);
                lastForm = form;
                Map<String, Object> answer = call(path, form);
                if (answer == null) {
                    code = 404;
                    body = null;
                } else {
                    body = toJson(answer);
                }
            } else {
                code = 405;
                body = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = null;
        }
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.putIfAbsent(key, value);
        }
        return form;
    }

    /** The feeds and the zone plan, below /offline/ as the offline manifest (data/manifest.json) lists them. */
    private String feed(String path) throws IOException {
        switch (path) {
            case "offline/stations.json": {
                List<Object> locations = new ArrayList<>();
                for (String[] s : stations.values()) {
                    Map<String, Object> location = map("id", s[0], "name", s[1], "place", s[2], "zone", s[3],
                            "coordinates", map("x", Double.parseDouble(s[4]), "y", Double.parseDouble(s[5])));
                    if (Boolean.parseBoolean(s[6])) location.put("main", true);
                    locations.add(location);
                }
                return toJson(map("locations", locations));
            }
            case "offline/station_reach.json": {
                List<Object> pairs = new ArrayList<>();
                for (String[] pair : reach) pairs.add(map("from", pair[0], "to", pair[1]));
                return toJson(pairs);
            }
            case "offline/notifications_android.json":
                return Files.readString(data.resolve("messages.json"));
            case "offline/configuration.json":
                return Files.readString(data.resolve("onlineConfig.json"));
            case "offline/manifest.json":
            case "offline/zoneplan.pdf":
                return Files.readString(data.resolve(path.substring("offline/".length())));
            default:
                return null;
        }
    }

    private Map<String, Object> call(String path, Map<String, String> form) {
        String device = form.get("deviceId");
        if (device == null || device.isEmpty()) return failure("Missing deviceId");
        switch (path) {
            case "listRoutes": return listRoutes(form);
            case "orderTickets": return orderTickets(device, form);
            case "listTickets": return listTickets(device, form.get("orderRefNumber"));
            case "activate": return activate(device, form);
            case "getTicketOffer": return ticketOffer(device);
            case "getActiveBackground": return success("name", backgrounds.get(0)[0], "serverTime", System.currentTimeMillis());
            case "getBackgroundDetails": return backgroundDetails(form.get("name"));
            case "transferTicketGive": return transferGive(device, form.get("code"), Boolean.parseBoolean(form.get("regenerate")));
            case "transferTicketTake": return transferTake(device, form.get("transferCode"));
            case "transferTicketCancel": return transferCancel(device, form.get("code"));
            case "generateOtp": return generateOtp(device, form.get("mobilePhone"));
            case "verifyOtp": return verifyOtp(device, form.get("otp"));
            case "restoreTickets": return restoreTickets(device, form.get("otp"));
            case "updateAppSettings":
                settings.put(device, map("sendMonthlyPurchaseReceiptEnabled", form.get("sendMonthlyPurchaseReceiptEnabled"), "email", form.get("email")));
                return success();
            default: return null;
        }
    }

    // ---- routes and fares ----

    private Map<String, Object> listRoutes(Map<String, String> form) {
        String[] start = stations.get(form.get("startStation"));
        String[] end = stations.get(form.get("endStation"));
        if (start == null || end == null) return failure("Unknown station");
        boolean connecting = Boolean.parseBoolean(form.get("onlyConnectingRoutes"));
        List<Object> routes = new ArrayList<>();
        if (!Boolean.parseBoolean(form.get("excludeStationReach")) && !connecting && withinReach(start[0], end[0])) {
            routes.add(map("viaDisplayText", start[1] + " – " + end[1], "price", SHORT_TRIP_FARE, "ticketTypeEnum", "SHORT_TRIP",
                    "description", "Short trip"));
        }
        List<String> zones = zonesBetween(start[3], end[3]);
        String type = connecting ? "CONNECTION_TICKET" : "ZONE_TICKET";
        routes.add(map("viaDisplayText", "via " + String.join(", ", zones), "price", fare(type, zones.size(), "SECOND", false),
                "ticketTypeEnum", type, "zoneSet", new ArrayList<Object>(zones), "zones", zones.size()));
        return success("routes", routes);
    }

    private boolean withinReach(String from, String to) {
        for (String[] pair : reach) if (pair[0].equals(from) && pair[1].equals(to)) return true;
        return false;
    }

    private List<String> zonesBetween(String from, String to) {
        int a = zoneLine.indexOf(from), b = zoneLine.indexOf(to);
        if (a < 0 || b < 0) return new ArrayList<>(new LinkedHashSet<>(Arrays.asList(from, to)));
        return new ArrayList<>(zoneLine.subList(Math.min(a, b), Math.max(a, b) + 1));
    }

    private static double fare(String type, int zones, String ticketClass, boolean reduced) {
        double price;
        if ("SHORT_TRIP".equals(type)) price = SHORT_TRIP_FARE;
        else if ("LONG_TRIP".equals(type)) price = LONG_TRIP_FARE;
        else price = ZONE_FARES[Math.max(1, Math.min(zones, ZONE_FARES.length - 1))] * TYPE_FACTORS.getOrDefault(type, 1.0);
        if ("FIRST".equals(ticketClass)) price *= FIRST_CLASS_FACTOR;
        if (reduced) price *= REDUCED_FACTOR;
        return Math.round(price * 10) / 10.0;
    }

    /** The zones a ticket covers: a zone set ("100;101", "ALL_ZONES") or a count ("4" or "A:2,B:3"). */
    private List<String> orderedZones(Map<String, String> form) {
        String zoneSet = form.get("zoneSet");
        if (zoneSet != null) return "ALL_ZONES".equals(zoneSet) ? new ArrayList<>(zoneLine) : Arrays.asList(zoneSet.split(";"));
        List<String> zones = new ArrayList<>();
        String perAgency = form.get("zonesPerAgency");
        if (perAgency != null) {
            for (String agency : perAgency.split(",")) {
                int count = Integer.parseInt(agency.contains(":") ? agency.substring(agency.indexOf(':') + 1) : agency);
                for (int i = 0; i < count; i++) zones.add(agency + "#" + i);
            }
        }
        return zones;
    }

    private static long validityMinutes(String type, int zones) {
        switch (type) {
            case "SHORT_TRIP": return 30;
            case "ZONE_TICKET": case "CONNECTION_TICKET": case "LONG_TRIP": return zones <= 2 ? 60 : zones <= 4 ? 90 : 120;
            default: return -1;
        }
    }

    /** Until 05:00 after the next midnight for passes, else the minutes of the fare. */
    private static long validTo(String type, int zones, long from) {
        long minutes = validityMinutes(type, zones);
        if (minutes > 0) return from + minutes * MINUTE;
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(from);
        end.add(Calendar.DAY_OF_MONTH, 1);
        end.set(Calendar.HOUR_OF_DAY, 5);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        return end.getTimeInMillis();
    }

    private static String validityText(String language, String type, int zones) {
        long minutes = validityMinutes(type, zones);
        switch (language == null ? "de" : language) {
            case "en": return minutes > 0 ? "Valid for " + minutes + " minutes" : "Valid until 5:00 the next morning";
            case "fr": return minutes > 0 ? "Valable " + minutes + " minutes" : "Valable jusqu'à 5h00 le lendemain";
            default: return minutes > 0 ? "Gültig " + minutes + " Minuten" : "Gültig bis 5:00 Uhr am Folgetag";
        }
    }

    private Map<String, Object> orderTickets(String device, Map<String, String> form) {
        String type = form.get("ticketType");
        boolean multiRide = Boolean.parseBoolean(form.get("multiRide"));
        // A multi-ride card may come without a start station: each ride gets its own when it is activated.
        String[] start = multiRide && "".equals(form.get("startStation")) ? NO_STATION : stations.get(form.get("startStation"));
        if (type == null || !(TYPE_FACTORS.containsKey(type) || "SHORT_TRIP".equals(type) || "LONG_TRIP".equals(type)))
            return failure("Unknown ticket type " + type);
        if (start == null) return failure("Unknown start station " + form.get("startStation"));
        int regular = count(form, "numOfRegularTickets"), half = count(form, "numOfHalfPriceTickets"), child = count(form, "numOfChildTickets");
        if (regular + half + child <= 0) return failure("No tickets ordered");
        List<String> zones = orderedZones(form);
        if (TYPE_FACTORS.containsKey(type) && zones.isEmpty()) return failure("Missing zones");
        if (form.get("baseZoneSet") != null) zones = without(zones, Arrays.asList(form.get("baseZoneSet").split(";")));
        String ticketClass = form.get("ticketClass");
        double unit = fare(type, zones.size(), ticketClass, false), reducedUnit = fare(type, zones.size(), ticketClass, true);
        if (multiRide) {
            unit = Math.round(unit * MULTI_RIDE_RIDES * MULTI_RIDE_FACTOR * 10) / 10.0;
            reducedUnit = Math.round(reducedUnit * MULTI_RIDE_RIDES * MULTI_RIDE_FACTOR * 10) / 10.0;
        }
        double total = Math.round((regular * unit + (half + child) * reducedUnit) * 10) / 10.0;
        String language = form.get("appLanguage");
        String validity = validityText(language, type, zones.size());
        Map<String, Object> answer = success("totalPrice", total, "validity", multiRide ? MULTI_RIDE_RIDES + " × " + validity : validity,
                "ticketDescription", form.get("zoneSet") != null ? "Zones " + String.join(", ", zones) : zones.isEmpty() ? "" : zones.size() + " zones");
        if (!Boolean.parseBoolean(form.get("createOrder"))) return answer;

        // The order is paid when placed here (the payment server is out of reach): it becomes a purchase
        // at once, one ticket a traveller; a multi-ride order becomes one card a traveller, each its own purchase.
        String orderId = "ORD" + (++orderNumber);
        long now = System.currentTimeMillis();
        List<Object> tickets = new ArrayList<>();
        String[] priceTypes = new String[regular + half + child];
        Arrays.fill(priceTypes, 0, regular, "FULL");
        Arrays.fill(priceTypes, regular, regular + half, "HALF");
        Arrays.fill(priceTypes, regular + half, priceTypes.length, "CHILD");
        for (int i = 0; i < priceTypes.length; i++) {
            Map<String, Object> ticket = ticket(form, type, start, zones, priceTypes[i]);
            double price = "FULL".equals(priceTypes[i]) ? unit : reducedUnit;
            if (multiRide) {
                String cardOrderId = i == 0 ? orderId : orderId + "-" + i;
                Map<String, Object> card = map("code", "MFK" + orderNumber + i, "validFrom", now,
                        "validTo", now + 365L * 24 * 60 * MINUTE, "totalRides", MULTI_RIDE_RIDES, "price", price, "prototype", ticket,
                        "validityText", map("de", validityText("de", type, zones.size()), "en", validityText("en", type, zones.size()),
                                "fr", validityText("fr", type, zones.size())), "sort", (long) orderNumber);
                store(device, map("orderRefNumber", cardOrderId, "tickets", new ArrayList<>(), "multiRideCard", card));
            } else {
                ticket.put("price", price);
                stamp(ticket, orderId, i, now, validTo(type, zones.size(), now));
                tickets.add(ticket);
            }
        }
        if (!multiRide) store(device, map("orderRefNumber", orderId, "tickets", tickets));
        answer.put("orderRefNumber", orderId);
        return answer;
    }

    private static int count(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static List<String> without(List<String> zones, List<String> base) {
        List<String> rest = new ArrayList<>(zones);
        rest.removeAll(base);
        return rest.isEmpty() ? zones : rest;
    }

    private Map<String, Object> ticket(Map<String, String> form, String type, String[] start, List<String> zones, String priceType) {
        Map<String, Object> ticket = map("halfPrice", "HALF".equals(priceType), "child", "CHILD".equals(priceType),
                "ticketClass", form.get("ticketClass"), "ticketType", type, "special", Boolean.parseBoolean(form.get("special")),
                "typeName", type.replace('_', ' ').toLowerCase(), "startStationName", start[1], "startStationPlace", start[2],
                "startStationShortName", start[7]);
        if (TYPE_FACTORS.containsKey(type)) {
            String perAgency = form.get("zonesPerAgency");
            if (form.get("zoneSet") != null) {
                ticket.put("zoneSet", new ArrayList<Object>(Arrays.asList(form.get("zoneSet").split(";"))));
            } else if (perAgency != null && perAgency.contains(",")) {
                ticket.put("zonesPerAgency", perAgency);
            } else {
                ticket.put("zones", zones.size());
            }
        }
        return ticket;
    }

    /** Gives a ticket its validity and an inspection code signed over order, ticket and validity (Base64, as the app decodes it). */
    private static void stamp(Map<String, Object> ticket, String orderId, int index, long from, long to) {
        ticket.put("validFrom", from);
        ticket.put("validTo", to);
        String content = orderId + "|" + index + "|" + from + "|" + to;
        ticket.put("validation", map("type", "qr", "payload",
                Base64.getEncoder().encodeToString((content + "|" + sign(content)).getBytes(StandardCharsets.UTF_8))));
    }

    private static String sign(String content) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(("backend-stand-in|" + content).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(hash, 12));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void store(String device, Map<String, Object> purchase) {
        String id = (String) purchase.get("orderRefNumber");
        purchases.put(id, purchase);
        purchaseOwners.put(id, device);
    }

    // ---- purchases ----

    private Map<String, Object> listTickets(String device, String orderId) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : purchases.entrySet()) {
            // the cards of a multi-ride order are filed under the order id and ORD…-1, -2, …
            if (device.equals(purchaseOwners.get(entry.getKey())) && (orderId == null || orderId.equals(entry.getKey())
                    || entry.getKey().startsWith(orderId + "-"))) {
                list.add(entry.getValue());
            }
        }
        if (orderId != null && list.isEmpty()) return failure("Unknown order " + orderId);
        return purchasesAnswer(list);
    }

    private static Map<String, Object> purchasesAnswer(List<Object> list) {
        return success("serverTime", System.currentTimeMillis(), "purchases", list);
    }

    /** The purchase holding the multi-ride card with this code, or null. */
    private Map<String, Object> cardPurchase(String code) {
        for (Map<String, Object> purchase : purchases.values()) {
            Object card = purchase.get("multiRideCard");
            if (card != null && code != null && code.equals(((Map<?, ?>) card).get("code"))) return purchase;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> activate(String device, Map<String, String> form) {
        Map<String, Object> purchase = cardPurchase(form.get("code"));
        if (purchase == null || !device.equals(purchaseOwners.get(purchase.get("orderRefNumber")))) return failure("Unknown card");
        Map<String, Object> card = (Map<String, Object>) purchase.get("multiRideCard");
        List<Object> rides = (List<Object>) purchase.get("tickets");
        if (rides.size() >= (Integer) card.get("totalRides")) return failure("No rides left on this card");
        long now = System.currentTimeMillis();
        if (now > (Long) card.get("validTo")) return failure("The card has expired");
        if (card.get("transferCode") != null) return failure("The card is being transferred");
        String[] start = stations.get(form.get("startStation"));
        if (start == null) return failure("Unknown start station");
        Map<String, Object> ride = new LinkedHashMap<>((Map<String, Object>) card.get("prototype"));
        ride.put("startStationName", start[1]);
        ride.put("startStationPlace", start[2]);
        ride.put("startStationShortName", start[7]);
        ride.put("price", Math.round((Double) card.get("price") / (Integer) card.get("totalRides") * 100) / 100.0);
        int zones = ride.containsKey("zoneSet") ? ((List<Object>) ride.get("zoneSet")).size() : ride.containsKey("zones") ? (Integer) ride.get("zones") : 1;
        stamp(ride, (String) purchase.get("orderRefNumber"), rides.size(), now, validTo((String) ride.get("ticketType"), zones, now));
        rides.add(ride);
        return purchasesAnswer(List.of(purchase));
    }

    private Map<String, Object> ticketOffer(String device) {
        // Offers the zone ticket to the station the device travelled to last (by its last purchase), else to the main station.
        String endStation = null;
        for (String[] station : stations.values()) if (Boolean.parseBoolean(station[6])) endStation = station[0];
        for (Map.Entry<String, Map<String, Object>> entry : purchases.entrySet()) {
            if (!device.equals(purchaseOwners.get(entry.getKey()))) continue;
            List<?> tickets = (List<?>) entry.getValue().get("tickets");
            if (tickets.isEmpty()) continue;
            Object name = ((Map<?, ?>) tickets.get(0)).get("startStationName");
            for (String[] station : stations.values()) if (station[1].equals(name)) endStation = station[0];
        }
        return success("name", "Zone ticket", "endStation", endStation);
    }

    private Map<String, Object> backgroundDetails(String name) {
        for (String[] background : backgrounds) {
            if (!background[0].equals(name)) continue;
            List<Object> resources = new ArrayList<>();
            for (String resource : background[3].split(",")) {
                String[] parts = resource.split(":", -1);
                resources.add(map("name", parts[0], "parameters", parameters(parts[1].replace('|', ',')), "data", "#" + parts[2]));
            }
            return success("name", background[0], "animationType", background[1], "parameters", parameters(background[2]), "resources", resources);
        }
        return failure("Unknown background " + name);
    }

    private static Map<String, Object> parameters(String text) {
        Map<String, Object> parameters = new LinkedHashMap<>();
        for (String pair : text.split(",")) {
            if (pair.contains("=")) parameters.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return parameters;
    }

    // ---- multi-ride card transfer ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> transferGive(String device, String code, boolean regenerate) {
        Map<String, Object> purchase = cardPurchase(code);
        if (purchase == null || !device.equals(purchaseOwners.get(purchase.get("orderRefNumber")))) return failure("Unknown card");
        Map<String, Object> card = (Map<String, Object>) purchase.get("multiRideCard");
        if (((List<Object>) purchase.get("tickets")).size() >= (Integer) card.get("totalRides")) return failure("No rides left on this card");
        if (card.get("transferCode") == null || regenerate) {
            if (card.get("transferCode") != null) transferCodes.remove(card.get("transferCode"));
            String number = String.format("%07d", random.nextInt(10_000_000));
            String transferCode = number + checkDigit(number);
            card.put("transferCode", transferCode);
            transferCodes.put(transferCode, code);
        }
        return purchasesAnswer(List.of(purchase));
    }

    /** The check digit the app's code scanner verifies as the last character of a transfer code. */
    private static int checkDigit(String number) {
        String s = "qs82" + number;
        int sum = 0;
        for (int i = 0; i < s.length(); i++) sum += i % 2 == 0 ? s.charAt(i) * 2 : s.charAt(i);
        return sum * 9 % 10;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> transferTake(String device, String transferCode) {
        Map<String, Object> purchase = cardPurchase(transferCodes.remove(transferCode));
        if (purchase == null) return failure("Unknown transfer code");
        String id = (String) purchase.get("orderRefNumber");
        if (device.equals(purchaseOwners.get(id))) {
            transferCodes.put(transferCode, (String) ((Map<String, Object>) purchase.get("multiRideCard")).get("code"));
            return failure("The card is already on this device");
        }
        ((Map<String, Object>) purchase.get("multiRideCard")).remove("transferCode");
        purchaseOwners.put(id, device);
        return purchasesAnswer(List.of(purchase));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> transferCancel(String device, String code) {
        Map<String, Object> purchase = cardPurchase(code);
        if (purchase == null || !device.equals(purchaseOwners.get(purchase.get("orderRefNumber")))) return failure("Unknown card");
        Object transferCode = ((Map<String, Object>) purchase.get("multiRideCard")).remove("transferCode");
        if (transferCode == null) return failure("The card is not being transferred");
        transferCodes.remove(transferCode);
        return purchasesAnswer(List.of(purchase));
    }

    // ---- backup and restore ----

    private Map<String, Object> generateOtp(String device, String phone) {
        if (phone == null || !phone.replaceAll("[ +]", "").matches("\\d{9,15}")) return failure("Invalid mobile phone number");
        // four digits: the app's pin field (PinView) takes four
        String otp = String.format("%04d", random.nextInt(10_000));
        otps.put(otp, new String[] {phone, device, "new"});
        System.out.println("One-time code for " + phone + ": " + otp);
        return success("message", "A code was sent to " + phone);
    }

    private Map<String, Object> verifyOtp(String device, String otp) {
        String[] entry = otps.get(otp);
        if (entry == null || !entry[1].equals(device)) return failure("Invalid code");
        entry[2] = "verified";
        String holder = backups.get(entry[0]);
        boolean hasBackup = holder != null;
        // A phone without a backup gets one: this device's tickets are backed up under it.
        if (!hasBackup) backups.put(entry[0], device);
        return success("hasBackup", hasBackup, "restorePossible", hasBackup && !holder.equals(device));
    }

    private Map<String, Object> restoreTickets(String device, String otp) {
        String[] entry = otps.get(otp);
        if (entry == null || !entry[1].equals(device) || !"verified".equals(entry[2])) return failure("Invalid code");
        String holder = backups.get(entry[0]);
        if (holder == null || holder.equals(device)) return failure("No backup to restore");
        int moved = 0;
        for (Map.Entry<String, String> owner : purchaseOwners.entrySet()) {
            if (owner.getValue().equals(holder)) {
                owner.setValue(device);
                moved++;
            }
        }
        backups.put(entry[0], device);
        otps.remove(otp);
        return success("message", moved + " purchases restored");
    }

    // ---- JSON ----

    private static Map<String, Object> success(Object... keysAndValues) {
        Map<String, Object> answer = map("status", "SUCCESS");
        answer.putAll(map(keysAndValues));
        return answer;
    }

    private static Map<String, Object> failure(String message) {
        return map("status", "FAILURE", "message", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            Iterator<? extends Map.Entry<?, ?>> entries = ((Map<?, ?>) value).entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<?, ?> entry = entries.next();
                write(out, entry.getKey().toString());
                out.append(':');
                write(out, entry.getValue());
                if (entries.hasNext()) out.append(',');
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) out.append(',');
                write(out, list.get(i));
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
    }
}

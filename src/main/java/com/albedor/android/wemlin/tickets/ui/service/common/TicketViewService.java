/*
 * Builds the on-screen views of a purchased ticket: a front card with description, class, price
 * and validity, and a rear card that shows either comma-separated text or a QR or Aztec code drawn
 * from the ticket's code payload. createTicketView joins the two into a flip view. createFrontView
 * picks the front layout from the ticket's runtime type. Most types go through buildTicketView,
 * while multi-ride cards go through createMultiCardView, which lays out ride slots with
 * addRideViews and fills them with bindRideView. Sizes, paddings and text sizes come from the
 * application's TileSizer, mostly as fractions of its content width, so the layout scales with the
 * tile. Each instance keeps its own price and date formatters, and the barcode helpers are static.
 */
package com.albedor.android.wemlin.tickets.ui.service.common;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.storage.TicketUtils;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.TicketCode;
import com.albedor.android.wemlin.tickets.model2.TicketCodeDefaults;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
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
import com.albedor.android.wemlin.tickets.core.model.purchase.StationTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;
import com.albedor.android.wemlin.tickets.ui.util.HtmlUtils;
import com.albedor.android.wemlin.tickets.ui.util.UiUtils;
import com.albedor.android.wemlin.tickets.ui.tickets.view.CardFlipView;
import com.albedor.android.wemlin.tickets.ui.tickets.view.QrCodeImageView;
import com.albedor.android.wemlin.tickets.ui.tickets.view.TicketCardFlipView;
import com.albedor.android.wemlin.tickets.ui.tickets.view.TicketRearView;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.io.IOException;

public class TicketViewService {

    // Sample data
    public static final MultiCardTicket sampleMultiCardTicket;
    /**
     * Sample day-pass ticket with an empty code and station, first class, half price. It must be
     * declared above the static block because static initializers run in textual order, and the
     * block below uses it as the multi-card prototype.
     */
    public static final PurchasedTicketBase sampleTicket = new PurchasedDayPassTicket(TicketClass.FIRST,
            PriceType.HALF_PRICE, false, new Date(), new Date(), TicketCodeDefaults.EMPTY, 10, "", new NumberOfZones(1),
            TicketCatalog.EMPTY_STATION);

    static {
        // Empty list of used rides, so the sample card shows all of its slots as unused.
        ArrayList<PurchasedTicketBase> usedRides = new ArrayList<PurchasedTicketBase>();
        // Sample multi-card built from sampleTicket with 6 total rides and no used ones. With 6
        // rides, addRideViews adds no invisible placeholders and numbers the slots 6 down to 1.
        sampleMultiCardTicket = new MultiCardTicket("123", "123", "123", sampleTicket, new Date(), new Date(), 50f, 6,
                usedRides, null, 0, null, null);
    }

    /**
     * Formats prices with two fixed decimals; see the constructor for the separator rule.
     */
    private final DecimalFormat priceFormat;
    /**
     * Long date-time format used for the "valid until" text on the ticket front.
     */
    private final SimpleDateFormat validUntilFormat;
    /**
     * Short date-time format used for the time shown in each used ride row of a multi-card.
     */
    private final SimpleDateFormat rideDateFormat;

    /**
     * Builds the formatters once per instance, so one service should be reused instead of being
     * created per view.
     */
    public TicketViewService() {
        // Keeps the default locale's symbols but forces '.' as the decimal separator. A price of
        // 3.5 therefore always prints as "3.50", even in locales whose separator is a comma.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator('.');
        priceFormat = new DecimalFormat("0.00", symbols);
        // Obtains the shared long date-time format from DateFormats through get(); the short
        // ride-time format below is obtained the same way.
        validUntilFormat = DateFormats.dateTimeLong.get();
        rideDateFormat = DateFormats.dateTimeShort.get();
    }

    /**
     * Builds the complete flip view for one ticket. The front always comes from createFrontView.
     * Multi-cards get a TicketRearView and a TicketCardFlipView, while every other ticket gets the
     * static createRearView and a plain CardFlipView. The same instanceof test is made twice, so
     * the choice of rear view and the choice of flip container always agree.
     */
    public final View createTicketView(LayoutInflater inflater, PurchasedTicketBase purchasedTicket) {
        View frontView = createFrontView(inflater, purchasedTicket);
        View rearView;
        if (purchasedTicket instanceof MultiCardTicket) {
            MultiCardTicket multiCardTicket = (MultiCardTicket) purchasedTicket;
            rearView = new TicketRearView(inflater.getContext(), multiCardTicket);
        } else {
            rearView = createRearView(inflater, purchasedTicket);
        }

        if (purchasedTicket instanceof MultiCardTicket) {
            return new TicketCardFlipView(inflater.getContext(), frontView, rearView);
        } else {
            return new CardFlipView(inflater.getContext(), frontView, rearView);
        }
    }

    /**
     * Picks the front layout for the ticket's runtime type and returns it. The instanceof chain is
     * tested top to bottom and the first match wins, so a subtype must appear above its supertype
     * to get its own branch. If no branch matches, the result is null. The ticket must not be
     * null; the Guava check throws NullPointerException for null.
     */
    protected View createFrontView(LayoutInflater inflater, PurchasedTicketBase purchasedTicket) {
        com.google.common.base.Preconditions.checkNotNull(purchasedTicket);

        // Prerequisites
        String valid = validUntilFormat.format(purchasedTicket.getValidTo());
        String typeName = purchasedTicket.typeName;

        // Maps the price type to a label: HALF_PRICE gives "reduced", CHILD gives "child", and any
        // other value falls back to "adult".
        boolean halfPrice = purchasedTicket.priceType.equals(PriceType.HALF_PRICE);
        boolean isChild = purchasedTicket.priceType.equals(PriceType.CHILD);
        String priceType;
        if (halfPrice) {
            priceType = TicketsApplication.getInstance2().getString(R.string.reduced);
        } else if (isChild) {
            priceType = TicketsApplication.getInstance2().getString(R.string.child);
        } else {
            priceType = TicketsApplication.getInstance2().getString(R.string.adult);
        }

        String classString;
        // Any class other than FIRST, including null, is shown as second class.
        if (TicketClass.FIRST.equals(purchasedTicket.ticketClass)) {
            classString = TicketsApplication.getInstance2().getString(R.string.first_class);
        } else {
            classString = TicketsApplication.getInstance2().getString(R.string.second_class);
        }
        // The numeric price is turned into a string here and parsed back to a double in
        // buildTicketView before formatting. For example, 4.2 becomes "4.2" and then "CHF 4.20".
        String price = String.valueOf(purchasedTicket.price);

        // Joins the two labels, for example "1st class, reduced", with the exact words taken from
        // the string resources.
        String classAndPriceTypeString = classString + ", " + priceType;
        // The type name is passed as the code text shown at the bottom of the ticket.
        String fqTicketCode = typeName;

        String specialTicketStringHinge = null;

        // The ticket's special flag. It decides the special title below, and it is also passed
        // through as the flag that shows the return-ticket image in buildTicketView.
        final boolean special2 = purchasedTicket.special;
        // The special title is only set for station tickets flagged special; every other ticket
        // leaves it null, so no header is added to the bottom description line.
        if (purchasedTicket instanceof StationTicket && special2) {
            specialTicketStringHinge = TicketsApplication.getInstance2().getString(
                    R.string.special_ticket_title);
        }

        View frontView = null;
        // The Basic and ShortTrip branches share createSeasonFrontView. That method takes a
        // PurchasedShortTripTicket, so a PurchasedBasicTicket must be a subtype of it for this
        // call to compile.
        if (purchasedTicket instanceof PurchasedBasicTicket) {
            PurchasedBasicTicket purchasedSingleTicket = (PurchasedBasicTicket) purchasedTicket;
            frontView = createSeasonFrontView(inflater, purchasedSingleTicket, valid, price, classAndPriceTypeString,
                    fqTicketCode, specialTicketStringHinge, special2);
        } else if (purchasedTicket instanceof PurchasedShortTripTicket) {
            PurchasedShortTripTicket purchasedSeasonTicket = (PurchasedShortTripTicket) purchasedTicket;
            frontView = createSeasonFrontView(inflater, purchasedSeasonTicket, valid, price, classAndPriceTypeString,
                    fqTicketCode, specialTicketStringHinge, special2);
        } else if (purchasedTicket instanceof PurchasedZoneTicket) {
            final PurchasedZoneTicket purchasedZoneTicket = (PurchasedZoneTicket) purchasedTicket;
            // Zone, day-pass, night and nine o'clock tickets all follow the same pattern: two
            // description lines from the application's TicketDescriptions, and the cross-border
            // logo when the ticket's zoneDescriptor spans more than one zone according to
            // TicketUtils.hasMultipleZones.
            TicketDescription ticketDescription = TicketsApplication.getInstance2().getTicketDescriptions()
                    .getPurchasedTicketLines(purchasedZoneTicket);
            CharSequence descriptionLineTop = ticketDescription.lineTop;
            CharSequence descriptionLineBottom = ticketDescription.lineBottom;
            TicketsApplication.getInstance2().getTicketUtils();
            frontView = buildTicketView(inflater, descriptionLineTop, descriptionLineBottom, specialTicketStringHinge,
                    classAndPriceTypeString, fqTicketCode, valid, price, special2,
                    TicketUtils.hasMultipleZones(purchasedZoneTicket.zoneDescriptor));
        } else if (purchasedTicket instanceof PurchasedDayPassTicket) {
            final PurchasedDayPassTicket purchasedDayTicket = (PurchasedDayPassTicket) purchasedTicket;
            TicketDescription ticketDescription = TicketsApplication.getInstance2().getTicketDescriptions()
                    .getPurchasedTicketLines(purchasedDayTicket);

            CharSequence descriptionLineTop = ticketDescription.lineTop;
            CharSequence descriptionLineBottom = ticketDescription.lineBottom;
            TicketsApplication.getInstance2().getTicketUtils();
            frontView = buildTicketView(inflater, descriptionLineTop, descriptionLineBottom, specialTicketStringHinge,
                    classAndPriceTypeString, fqTicketCode, valid, price, special2,
                    TicketUtils.hasMultipleZones(purchasedDayTicket.zoneDescriptor));
        } else if (purchasedTicket instanceof MultiCardTicket) {
            // Multi-cards on the front never show the activate button; the false flag hides it.
            MultiCardTicket mcTicket = (MultiCardTicket) purchasedTicket;
            frontView = createMultiCardView(inflater, mcTicket, false);
        } else if (purchasedTicket instanceof PurchasedNightTicket) {
            PurchasedNightTicket purchasedNightTicket = (PurchasedNightTicket) purchasedTicket;
            TicketDescription ticketDescription = TicketsApplication.getInstance2().getTicketDescriptions()
                    .getPurchasedTicketLines(purchasedNightTicket);
            CharSequence descriptionLineTop = ticketDescription.lineTop;
            CharSequence descriptionLineBottom = ticketDescription.lineBottom;

            TicketsApplication.getInstance2().getTicketUtils();
            frontView = buildTicketView(inflater, descriptionLineTop, descriptionLineBottom, specialTicketStringHinge,
                    classAndPriceTypeString, fqTicketCode, valid, price, special2,
                    TicketUtils.hasMultipleZones(purchasedNightTicket.zoneDescriptor));
        } else if (purchasedTicket instanceof PurchasedNineOClockDayPassTicket) {
            PurchasedNineOClockDayPassTicket purchasedNineOClockTicket = (PurchasedNineOClockDayPassTicket) purchasedTicket;

            TicketDescription ticketDescription = TicketsApplication.getInstance2().getTicketDescriptions()
                    .getPurchasedTicketLines(purchasedNineOClockTicket);
            CharSequence descriptionLineTop = ticketDescription.lineTop;
            CharSequence descriptionLineBottom = ticketDescription.lineBottom;
            TicketsApplication.getInstance2().getTicketUtils();
            frontView = buildTicketView(inflater, descriptionLineTop, descriptionLineBottom, specialTicketStringHinge,
                    classAndPriceTypeString, fqTicketCode, valid, price, special2,
                    TicketUtils.hasMultipleZones(purchasedNineOClockTicket.zoneDescriptor));
        } else if (purchasedTicket instanceof PurchasedStandardTicket) {
            PurchasedStandardTicket purchasedStandardTicket = (PurchasedStandardTicket) purchasedTicket;
            TicketDescription ticketDescription = TicketsApplication.getInstance2().getTicketDescriptions()
                    .getPurchasedTicketLines(purchasedStandardTicket);
            CharSequence descriptionLineTop = ticketDescription.lineTop;
            CharSequence descriptionLineBottom = ticketDescription.lineBottom;

            // Standard and TriRegio mini day-pass fronts never use the cross-border logo here,
            // because false is passed.
            frontView = buildTicketView(inflater, descriptionLineTop, descriptionLineBottom, specialTicketStringHinge,
                    classAndPriceTypeString, fqTicketCode, valid, price, special2, false);
        } else if (purchasedTicket instanceof PurchasedTriRegioMiniDayPassTicket) {
            PurchasedTriRegioMiniDayPassTicket purchasedTriRegioMiniDayPassTicket = (PurchasedTriRegioMiniDayPassTicket) purchasedTicket;
            TicketDescription ticketDescription = TicketsApplication.getInstance2().getTicketDescriptions()
                    .getPurchasedTicketLines(purchasedTriRegioMiniDayPassTicket);
            CharSequence descriptionLineTop = ticketDescription.lineTop;
            CharSequence descriptionLineBottom = ticketDescription.lineBottom;

            frontView = buildTicketView(inflater, descriptionLineTop, descriptionLineBottom, specialTicketStringHinge,
                    classAndPriceTypeString, fqTicketCode, valid, price, special2, false);
        } else if (purchasedTicket instanceof PurchasedRegularTicket) {
            PurchasedRegularTicket purchasedRegularTicket = (PurchasedRegularTicket) purchasedTicket;

            TicketDescription ticketDescription = TicketsApplication.getInstance2().getTicketDescriptions()
                    .getPurchasedTicketLines(purchasedRegularTicket);
            CharSequence descriptionLineTop = ticketDescription.lineTop;
            CharSequence descriptionLineBottom = ticketDescription.lineBottom;

            // Regular tickets pass null as the special header, so the special title is never
            // appended for them, even when computed above.
            frontView = createSingleTicketView(inflater, descriptionLineTop, descriptionLineBottom, null,
                    classAndPriceTypeString, fqTicketCode, valid, price, special2);
        }
        return frontView;
    }

    /**
     * Looks up the two description lines for the ticket and hands them to createSingleTicketView,
     * which never uses the cross-border logo.
     */
    private View createSeasonFrontView(LayoutInflater inflater,
            PurchasedShortTripTicket purchasedSeasonTicket, String valid, String price, String classAndPriceTypeString,
            String fqTicketCode, String specialTicketStringHinge, boolean special) {
        TicketDescription ticketDescription = TicketsApplication.getInstance2().getTicketDescriptions()
                .getPurchasedTicketLines(purchasedSeasonTicket);
        return createSingleTicketView(inflater, ticketDescription.lineTop, ticketDescription.lineBottom,
                specialTicketStringHinge, classAndPriceTypeString, fqTicketCode, valid, price, special);
    }

    /**
     * Builds the multi-card front: a top description, a column of ride slots, a bottom
     * description, logos and an optional activate button. When shouldActivate is false the button
     * holder is GONE, so it takes no space. Remote logos, if any, are loaded in the background and
     * replace the ImageView contents when the load succeeds.
     */
    public final View createMultiCardView(LayoutInflater inflater, MultiCardTicket purchasedMultiCardTicket,
            boolean shouldActivate) {
        TicketsApplication.getInstance2().getTicketUtils();
        final TileSizer ticketSizeService = TicketsApplication.getInstance2().getTileSizer();
        // decide whether the cross-border logo is shown
        boolean isCrossBorder;
        PurchasedTicketBase prototypeTicket;
        // The cross-border logo is chosen when the card's prototype is a zone ticket covering
        // several zones; in every other case the default left logo from the layout stays.
        if (purchasedMultiCardTicket instanceof MultiCardTicket
                && (prototypeTicket = purchasedMultiCardTicket.prototype) instanceof PurchasedZoneTicket) {
            PurchasedZoneTicket purchasedZoneTicket = (PurchasedZoneTicket) prototypeTicket;
            isCrossBorder = TicketUtils.hasMultipleZones(purchasedZoneTicket.zoneDescriptor);
        } else if ((Object) purchasedMultiCardTicket instanceof PurchasedTriRegioMiniDayPassTicket
                || (Object) purchasedMultiCardTicket instanceof PurchasedStandardTicket) {
            isCrossBorder = true;
        } else {
            isCrossBorder = false;
        }

        // Inflates with no parent, so the returned layout is detached and the caller must attach
        // it to a container.
        ViewGroup multiCardLayout = (ViewGroup) inflater.inflate(R.layout.multicard_layout, null);
        final ImageView rightMarker = (ImageView) multiCardLayout.findViewById(R.id.multicardRightMarker);

        ViewGroup ridesWrapperHolder = (ViewGroup) multiCardLayout.findViewById(R.id.ridesWrapperHolder);
        ViewGroup ridesHolder = (ViewGroup) multiCardLayout.findViewById(R.id.ridesHolder);
        ImageView leftLogoImageView = (ImageView) multiCardLayout.findViewById(R.id.mfkLogo);
        ImageView rightLogoImageView = (ImageView) multiCardLayout.findViewById(R.id.mfkRightLogo);

        View multicardTopLayout = multiCardLayout.findViewById(R.id.multicardTopHolder);
        // An invisible helper text view whose line breaks reserve a fixed height for the top
        // description area.
        TextView heightEnforcer = (TextView) multiCardLayout
                .findViewById(R.id.multiCardTopDescriptionHeightEnforcer);
        DescriptionBuilder heightAdjustString = DescriptionBuilder.empty();
        TileSizer.getColumnCount();
        // The builder starts with one "<br/>" and the loop adds three more, which gives four HTML
        // line breaks. Html.fromHtml turns them into line breaks, so the enforcer reserves the
        // height of about four text lines.
        StringBuilder sb = new StringBuilder("<br/>");
        for (int i = 0; i < 3; i++) {
            sb.append("<br/>");
        }
        heightAdjustString.text = TextUtils.concat(heightAdjustString.text, Html.fromHtml(sb.toString()));
        heightEnforcer.setText(heightAdjustString.text);

        // Inner padding is one twentieth of the content width; with a content width of 600 px it
        // is 30 px.
        final int mfkInnerPadding = ticketSizeService.getContentWidth() / 20;

        ViewGroup activateButtonHolder = (ViewGroup) multiCardLayout.findViewById(R.id.multicard_button_holder);
        TextView topDescription = (TextView) multiCardLayout.findViewById(R.id.multiCardTopDescription);
        TicketDescription multiCardTicketDescription = TicketsApplication.getInstance2().getTicketDescriptions()
                .describeMultiCardTicket(purchasedMultiCardTicket);

        topDescription.setText(multiCardTicketDescription.lineTop);
        topDescription.setPadding(0, 0, mfkInnerPadding, mfkInnerPadding);
        ticketSizeService.setTextSizeFor(topDescription, TileSizer.TextSizeStep.SIZE_11);

        View bottomDescriptionHolder = multiCardLayout.findViewById(R.id.multicardBottomDescriptionHolder);
        TextView bottomDescription = (TextView) multiCardLayout.findViewById(R.id.multicardBottomDescription);
        bottomDescription.setPadding(mfkInnerPadding, 0, mfkInnerPadding, mfkInnerPadding);
        bottomDescription.setText(multiCardTicketDescription.lineBottom);
        ticketSizeService.setTextSizeFor(bottomDescription, TileSizer.TextSizeStep.SIZE_12);

        // Width of the ride index column, one seventeenth of the content width; with 600 px that
        // is 35 px. The top layout is indented by twice this value, and the ride separator and
        // each used ride row by once.
        int multicardRideIndexWidth = ticketSizeService.getContentWidth() / 17;
        ticketSizeService.setLogoSize(leftLogoImageView, true);

        int multicardTopPadding = ticketSizeService.getContentWidth() / 20;

        multicardTopLayout.setPadding(multicardRideIndexWidth * 2, multicardTopPadding, 0, 0);

        // The right marker is one fifteenth of the content width wide (40 px at 600 px), spans the
        // full height and is pinned to the right.
        int markerWidth = ticketSizeService.getContentWidth() / 15;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(markerWidth,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;
        rightMarker.setLayoutParams(layoutParams);

        bottomDescriptionHolder.setPadding(0, 0, 0, ticketSizeService.getContentWidth() / 15);

        if (!shouldActivate) {
            activateButtonHolder.setVisibility(View.GONE);
        } else {
            activateButtonHolder.setVisibility(View.VISIBLE);
        }
        // The padding is set even when the holder is GONE, so showing it later needs only a
        // visibility change.
        activateButtonHolder.setPadding(mfkInnerPadding, mfkInnerPadding, ticketSizeService.getContentWidth() / 15, 0);

        // Ride slots must be built before the separator padding below, because addRideViews
        // inflates that separator into ridesHolder.
        addRideViews(inflater, purchasedMultiCardTicket, ticketSizeService, ridesHolder, ridesWrapperHolder);
        multiCardLayout.findViewById(R.id.multicardRidesSeparator).setPadding(multicardRideIndexWidth, 0,
                0, 0);

        if (isCrossBorder) {
            leftLogoImageView.setImageResource(R.drawable.logo_cross_border);
        }

        // Background loading only starts when at least one logo URL is present; otherwise the
        // layout's default logos stay.
        if (purchasedMultiCardTicket.leftLogoImageUrl != null
                || purchasedMultiCardTicket.rightLogoImageUrl != null) {

            ticketSizeService.setLogoSize(rightLogoImageView, true);

            final String leftLogoUrl = purchasedMultiCardTicket.leftLogoImageUrl;
            final String rightLogoUrl = purchasedMultiCardTicket.rightLogoImageUrl;

            // Loads both logos off the calling thread. The result is always a two-element array of
            // left and right bitmaps, and a slot is null when its URL is null or its load failed.
            BackgroundExecutor.getInstance().submit(new Callable<Bitmap[]>() {

                @Override
                public Bitmap[] call() throws Exception {
                    TicketsApplication ticketsApp = TicketsApplication.getInstance2();
                    // Creates the application's shared BitmapLoader on first use and reuses it on
                    // later loads.
                    if (ticketsApp.bitmapLoader == null) {
                        ticketsApp.bitmapLoader = new BitmapLoader();
                    }
                    BitmapLoader ticketLogoService = ticketsApp.bitmapLoader;

                    Bitmap leftLogoDrawable = null;
                    if (leftLogoUrl != null) {
                        // Each load is caught on its own, so a failed left logo is logged and left
                        // null while the right logo is still attempted.
                        try {
                            leftLogoDrawable = ticketLogoService.loadBitmap(leftLogoUrl);
                        } catch (RuntimeException e) {
                            Log.e("TicketViewService", "Error downloading MFK logo left", e);
                        } catch (IOException e) {
                            Log.e("TicketViewService", "Error downloading MFK logo left", e);
                        }
                    }
                    Bitmap rightLogoDrawable = null;
                    if (rightLogoUrl != null) {
                        try {
                            rightLogoDrawable = ticketLogoService.loadBitmap(rightLogoUrl);
                        } catch (RuntimeException e) {
                            Log.e("TicketViewService", "Error downloading MFK logo right", e);
                        } catch (IOException e) {
                            Log.e("TicketViewService", "Error downloading MFK logo right", e);
                        }
                    }
                    return new Bitmap[] { leftLogoDrawable, rightLogoDrawable };
                }
            }).addCallback(new com.google.common.util.concurrent.FutureCallback<Bitmap[]>() {

                @Override
                public void onSuccess(Bitmap[] bitmapResults) {
                    // Only replaces a logo whose bitmap arrived; a null slot keeps the image
                    // already in the view, such as the cross-border or default logo.
                    if (bitmapResults != null && bitmapResults.length == 2) {
                        Bitmap leftBitmap = bitmapResults[0];
                        if (leftBitmap != null) {
                            leftLogoImageView.setImageDrawable(new BitmapDrawable(leftLogoImageView.getContext()
                                    .getResources(), leftBitmap));
                        }
                        Bitmap rightBitmap = bitmapResults[1];
                        if (rightBitmap != null) {
                            rightLogoImageView.setImageDrawable(new BitmapDrawable(rightLogoImageView.getContext()
                                    .getResources(), rightBitmap));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // Failures of the background task itself are only logged, and the views keep
                    // their current images.
                    Log.e("TicketViewService", "Error downloading MFK logos", e);
                }
            });
        }

        return multiCardLayout;
    }

    /**
     * Fills ridesHolder with a separator followed by one row per total ride. Used rides fill the
     * first rows, most recent first, and the remaining rows show a countdown number. For example,
     * with 6 total rides and 2 used, row 0 shows the last used ride, row 1 the first, and rows 2
     * to 5 show 4, 3, 2, 1.
     */
    private void addRideViews(LayoutInflater inflater, MultiCardTicket purchasedMultiCardTicket,
            final TileSizer ticketSizeService, ViewGroup ridesHolder, ViewGroup ridesWrapperHolder) {
        // Clears earlier rows so the method can rebuild the same holder without duplicating
        // children.
        ridesHolder.removeAllViews();
        ridesHolder.setPadding(0, 0, ticketSizeService.getContentWidth() / 15, 0);
        List<PurchasedTicketBase> usedTickets = purchasedMultiCardTicket.getUsedRides();
        int usedTickets2 = usedTickets.size();
        // pad with invisible placeholders so that at least 6 ride slots take up space
        int totalRides = purchasedMultiCardTicket.totalRides;
        // Cards with fewer than 6 rides get invisible placeholders sized like rides. INVISIBLE
        // keeps their space, so the card keeps the height of 6 slots: 4 rides add 2 placeholders,
        // while 6 or more add none.
        if (totalRides < 6) {
            int emptyRidesToAdd = 6 - totalRides;
            for (int i = 0; i < emptyRidesToAdd; i++) {
                View complimentaryRide = new View(ridesHolder.getContext());
                ticketSizeService.setRideLayout(complimentaryRide);
                complimentaryRide.setVisibility(View.INVISIBLE);
                // Placeholders go at index 0 of the wrapper, ahead of its existing children.
                ridesWrapperHolder.addView(complimentaryRide, 0);
            }
        }

        // The separator is the holder's first child. fillUsedRides depends on this and reads ride
        // rows from child index 1.
        inflater.inflate(R.layout.partial_ride_separator, ridesHolder, true);
        for (int i = 0; i < totalRides; i++) {
            // Inflated with attachToRoot false so the holder's layout params apply without
            // attaching; the row is added explicitly at the end of the loop.
            View rideView = inflater.inflate(R.layout.partial_ride_info_layout, ridesHolder, false);
            ticketSizeService.setRideLayout(rideView);

            TextView index = (TextView) rideView.findViewById(R.id.muticard_ride_index);
            TextView left = (TextView) rideView.findViewById(R.id.muticard_ride_left_text);
            TextView right = (TextView) rideView.findViewById(R.id.muticard_ride_right_text);

            index.setLayoutParams(new LinearLayout.LayoutParams(ticketSizeService.getContentWidth() / 17,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            ticketSizeService.setTextSizeFor(left, TileSizer.TextSizeStep.SIZE_10);
            ticketSizeService.setTextSizeFor(right, TileSizer.TextSizeStep.SIZE_10);

            final int mfkInnerPadding = ticketSizeService.getContentWidth() / 20;
            left.setPadding((int) (mfkInnerPadding / 2.0f), 0, 0, 0);
            if (i < usedTickets2) {
                // Reads used rides from the end of the list, so the newest ride, assuming rides
                // are stored in order of use, appears in the top row.
                PurchasedTicketBase ticket = usedTickets.get(usedTickets2 - i - 1);
                bindRideView(rideView, index, left, right, ticket);
            } else {
                index.setVisibility(View.VISIBLE);
                // Unused slots count down to 1 at the bottom. With 6 total rides, row 3 shows 6 -
                // 3 = 3.
                index.setText(String.valueOf(totalRides - i));
                ticketSizeService.setTextSizeFor(index, TileSizer.TextSizeStep.SIZE_13);
            }
            ridesHolder.addView(rideView);
        }
    }

    /**
     * Rebinds the used-ride rows of a holder already built by addRideViews, so that method must
     * have run first. Child i + 1 is used because child 0 is the separator. The ride list must not
     * be longer than the existing rows, or getChildAt returns null.
     */
    public final void fillUsedRides(MultiCardTicket purchasedMultiCardTicket, ViewGroup ridesHolder) {
        List<PurchasedTicketBase> usedTickets = purchasedMultiCardTicket.getUsedRides();
        int usedTickets2 = usedTickets.size();
        for (int i = 0; i < usedTickets2; i++) {
            View rideView = ridesHolder.getChildAt(i + 1);
            PurchasedTicketBase ticket = usedTickets.get(usedTickets2 - i - 1);

            TextView index = (TextView) rideView.findViewById(R.id.muticard_ride_index);
            TextView left = (TextView) rideView.findViewById(R.id.muticard_ride_left_text);
            TextView right = (TextView) rideView.findViewById(R.id.muticard_ride_right_text);

            bindRideView(rideView, index, left, right, ticket);
        }
    }

    /**
     * Turns one row into a used-ride entry. The index number is hidden and the row is indented by
     * one index column width. The left text is the start station's short name for station tickets
     * and empty otherwise; the right text is the ride's start time. Rides that are valid right now
     * are bold in the primary text color; all others use the secondary color without bold.
     */
    public final void bindRideView(View rideView, TextView index, TextView left, TextView right,
            PurchasedTicketBase ticket) {
        com.google.common.base.Preconditions.checkNotNull(rideView);
        com.google.common.base.Preconditions.checkNotNull(ticket);

        index.setVisibility(View.GONE);

        // Same width as the index column in addRideViews, one seventeenth of the content width, so
        // used rows line up with the numbered ones.
        int multicardRideIndexWidth = TicketsApplication.getInstance2().getTileSizer().getContentWidth() / 17;
        rideView.setPadding(multicardRideIndexWidth, 0, 0, 0);

        CharSequence originText = null;
        CharSequence timeText;
        if (ticket instanceof StationTicket) {
            StationTicket stationTicket = (StationTicket) ticket;
            originText = stationTicket.startStation.shortName;
        }
        timeText = rideDateFormat.format(ticket.getValidFrom());

        if (originText == null) {
            originText = "";
        }

        // Validity is checked against the current time at bind time, so a row does not change on
        // its own when the ride expires; it is only updated when rebound.
        TicketStatus validity = TicketUtils.getTicketValidity(new Date(), ticket);
        if (TicketStatus.VALID.equals(validity)) {
            final int primaryTextColor = TicketsApplication.getInstance2().getResources()
                    .getColor(R.color.primary_text);
            left.setTextColor(primaryTextColor);
            right.setTextColor(primaryTextColor);
            originText = HtmlUtils.toBoldHtml(originText);
            timeText = HtmlUtils.toBoldHtml(timeText);
        } else {
            final int secondaryTextColor = TicketsApplication.getInstance2().getResources()
                    .getColor(R.color.secondary_text);
            left.setTextColor(secondaryTextColor);
            right.setTextColor(secondaryTextColor);
        }

        left.setText(originText);
        right.setText(timeText);
    }

    /**
     * Builds a standard front without the cross-border logo; the last flag is passed through to
     * buildTicketView's return-ticket image.
     */
    private View createSingleTicketView(LayoutInflater inflater, CharSequence descriptionLineTop,
            CharSequence descriptionLineBottom, CharSequence specialStationHeader, CharSequence classAndPriceType,
            CharSequence fqCode, CharSequence validUntil, CharSequence price, boolean isMultiDay) {
        return buildTicketView(inflater, descriptionLineTop, descriptionLineBottom, specialStationHeader,
                classAndPriceType, fqCode, validUntil, price, isMultiDay, false);
    }

    /**
     * Inflates the standard ticket layout and fills in price, class and price type, validity, code
     * and two description lines, then sizes everything from TileSizer. inflater, validUntil, price
     * and classAndPriceType must not be null. isMultiDay only decides whether the return-ticket
     * image is shown, and useCrossBorderLogo only swaps the logo.
     */
    private View buildTicketView(LayoutInflater inflater, CharSequence descriptionLineTop,
            CharSequence descriptionLineBottom, CharSequence specialStationHeader, CharSequence classAndPriceType,
            CharSequence fqCode, CharSequence validUntil, CharSequence price, boolean isMultiDay,
            boolean useCrossBorderLogo) {
        com.google.common.base.Preconditions.checkNotNull(inflater);
        com.google.common.base.Preconditions.checkNotNull(validUntil);
        com.google.common.base.Preconditions.checkNotNull(price);
        com.google.common.base.Preconditions.checkNotNull(classAndPriceType);

        View ticketLayout = inflater.inflate(R.layout.ticket_layout, null);

        ImageView ticketLayoutLogo = (ImageView) ticketLayout.findViewById(R.id.ticketLogo);
        TextView ticketLayoutPrice = (TextView) ticketLayout.findViewById(R.id.ticketLayoutPrice);
        TextView ticketLayoutValidUntil = (TextView) ticketLayout.findViewById(R.id.ticketLayoutValidUntil);
        TextView ticketLayoutClassAndPriceType = (TextView) ticketLayout
                .findViewById(R.id.ticketLayoutPriceTypeAndClass);
        TextView descriptionLineTopWidget = (TextView) ticketLayout
                .findViewById(R.id.ticketLayoutDescriptionLineTop);
        TextView descriptionLineBottomWidget = (TextView) ticketLayout
                .findViewById(R.id.ticketLayoutDescriptionLineBottom);
        TextView ticketLayoutValidUntilLabel = (TextView) ticketLayout
                .findViewById(R.id.ticketLayoutValidUntilLabel);
        TextView ticketLayoutFqCode = (TextView) ticketLayout.findViewById(R.id.ticketLayoutFqCode);
        ImageView ticketLayoutReturnTicket = (ImageView) ticketLayout
                .findViewById(R.id.ticketLayoutReturnTicket);
        View ticketLayoutTextHolderWithPadding = ticketLayout
                .findViewById(R.id.ticketLayoutTextHolderWithPadding);

        // Text views whose typefaces are set to sans-serif below. Null entries are skipped, so
        // widgets missing from the layout do not fail this step.
        TextView ticketHeaderWidgets[] = new TextView[] { descriptionLineTopWidget, descriptionLineBottomWidget,
                ticketLayoutPrice, ticketLayoutFqCode, ticketLayoutClassAndPriceType, ticketLayoutValidUntil,
                ticketLayoutValidUntilLabel };

        Typeface normalTypeface = Typeface.SANS_SERIF;
        Typeface boldTypeface = Typeface.create(normalTypeface, Typeface.BOLD);

        // Set proper type faces
        for (TextView textView : ticketHeaderWidgets) {
            if (textView != null) {
                Typeface oldTypeface = textView.getTypeface();
                boolean isTextViewBold;
                if (oldTypeface != null) {
                    isTextViewBold = oldTypeface.isBold();
                } else {
                    isTextViewBold = false;
                }
                if (isTextViewBold) {
                    textView.setTypeface(boldTypeface);
                } else {
                    textView.setTypeface(normalTypeface);
                }
            }
        }

        // "CHF " + price
        double priceDouble = Double.valueOf(price.toString());
        ticketLayoutPrice.setText("CHF " + formatPrice(priceDouble));

        ticketLayoutClassAndPriceType.setText(classAndPriceType);

        // common bottom values
        ticketLayoutValidUntil.setText(validUntil);

        ticketLayoutFqCode.setText(fqCode);

        // The image is only ever made visible here and is never hidden, so it keeps whatever
        // visibility the layout gives it when the flag is false.
        if (isMultiDay) {
            ticketLayoutReturnTicket.setVisibility(View.VISIBLE);
        }

        // When a special header is present, the bottom line becomes the old bottom line, a space,
        // then the header. For example, bottom "Zone 10" and header "Special" give "Zone 10
        // Special". A null bottom line gives the header alone.
        String bold = descriptionLineBottom != null ? descriptionLineBottom + " " : "";
        if (!TextUtils.isEmpty(specialStationHeader)) {
            descriptionLineBottom = TextUtils.concat(bold, specialStationHeader);
        }
        setTextOrHide(descriptionLineTopWidget, descriptionLineTop);
        setTextOrHide(descriptionLineBottomWidget, descriptionLineBottom);

        final TileSizer ticketSizeService = TicketsApplication.getInstance2().getTileSizer();
        ticketSizeService.setLogoSize(ticketLayoutLogo, false);

        int widthTicket = ticketSizeService.getContentWidth();
        // The return-ticket image is a tenth of the content width wide and a fifteenth of it high;
        // with 600 px that is 60 by 40 px.
        ticketLayoutReturnTicket.getLayoutParams().width = widthTicket / 10;
        ticketLayoutReturnTicket.getLayoutParams().height = (int) ((widthTicket / 1f) / 15f);

        ticketSizeService.setTextSizeFor(ticketLayoutPrice, TileSizer.TextSizeStep.SIZE_5);
        ticketSizeService.setTextSizeFor(ticketLayoutPrice, TileSizer.TextSizeStep.SIZE_5);
        ticketSizeService.setTextSizeFor(ticketLayoutValidUntil, TileSizer.TextSizeStep.SIZE_6);
        ticketSizeService.setTextSizeFor(ticketLayoutValidUntilLabel, TileSizer.TextSizeStep.SIZE_8);

        ticketSizeService.setTextSizeFor(descriptionLineTopWidget, TileSizer.TextSizeStep.SIZE_2);
        ticketSizeService.setTextSizeFor(ticketLayoutFqCode, TileSizer.TextSizeStep.SIZE_1);
        ticketSizeService.setTextSizeFor(ticketLayoutClassAndPriceType, TileSizer.TextSizeStep.SIZE_4);
        ticketSizeService.setTextSizeFor(descriptionLineBottomWidget, TileSizer.TextSizeStep.SIZE_3);

        if (useCrossBorderLogo) {
            ticketLayoutLogo.setImageResource(R.drawable.logo_cross_border);
        }

        // The text block is given TileSizer's narrow width and its section width as the height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ticketSizeService.getNarrowWidth(),
                ticketSizeService.getSectionWidth());
        ticketLayoutTextHolderWithPadding.setLayoutParams(layoutParams);

        // The left padding is one fifteenth of the content width and the right padding one
        // thirtieth; with 600 px that is 40 and 20 px.
        ticketLayoutTextHolderWithPadding.setPadding(ticketSizeService.getContentWidth() / 15, 0,
                ticketSizeService.getContentWidth() / 30, 0);

        return ticketLayout;
    }

    /**
     * Shows non-empty text and hides an empty or null one. INVISIBLE keeps the line's space, so
     * the other texts do not move up.
     */
    private static void setTextOrHide(TextView textView, CharSequence sequence) {
        if (!TextUtils.isEmpty(sequence)) {
            textView.setVisibility(View.VISIBLE);

            textView.setText(sequence);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Formats with the "0.00" pattern and a '.' separator: 7 becomes "7.00" and 12.345 is rounded
     * to two decimals.
     */
    public final String formatPrice(double price) {
        return priceFormat.format(price);
    }

    /**
     * Builds the ticket's rear side from its code. For the "inmodo" type the payload is split on
     * commas and each piece is shown as a large bold text line: "A,B,C" gives three lines. Any
     * other type is shown as a QR or Aztec code drawn from its payload. The ticket and its code
     * must not be null.
     */
    public static View createRearView(LayoutInflater inflater, PurchasedTicketBase purchasedTicket) {
        View resultView;
        TicketCode ticketCode = purchasedTicket.code;
        if ("inmodo".equals(ticketCode.type)) {
            ViewGroup rearInmodoView = (ViewGroup) inflater.inflate(R.layout.ticket_rear_layout, null);
            String payload = ticketCode.payload;
            String[] split = payload.split(",");
            for (String s : split) {
                TextView textView2 = (TextView) inflater.inflate(R.layout.textview_large, rearInmodoView,
                        false);
                textView2.setText(s);

                TicketsApplication.getInstance2().getTileSizer()
                        .setTextSizeFor(textView2, TileSizer.TextSizeStep.SIZE_7);
                UiUtils.setBoldTypeface(new TextView[] { textView2 });
                rearInmodoView.addView(textView2);
            }
            resultView = rearInmodoView;
        } else {
            BarcodeFormat zxingBarcodeFormat = BarcodeFormat.AZTEC;
            if ("qr".equals(ticketCode.type)) {
                zxingBarcodeFormat = BarcodeFormat.QR_CODE;
            }
            final TileSizer ticketSizeService = TicketsApplication.getInstance2().getTileSizer();

            ViewGroup rearQrCodeView = (ViewGroup) inflater.inflate(R.layout.layout_qr_codes, null);
            QrCodeImageView qrCodeHolder = (QrCodeImageView) rearQrCodeView
                    .findViewById(R.id.qrCodeHolder);

            // The code is square and uses the smaller of the narrow width and the section width,
            // so it fits both sides: 400 by 500 gives 400.
            int width = ticketSizeService.getNarrowWidth();
            int height = ticketSizeService.getSectionWidth();
            int min = height < width ? height : width;

            // The payload is Base64 with default flags, and Base64.decode throws
            // IllegalArgumentException on malformed input. The decoded bytes are read as
            // ISO-8859-1, which maps each byte to one character, so the encoder receives the bytes
            // unchanged.
            byte[] bytes = Base64.decode(ticketCode.payload, 0);
            BitMatrix bitMatrix = null;
            // Only "qr" and "azt" produce a matrix; for any other type bitMatrix stays null when
            // passed to the view.
            if ("qr".equals(ticketCode.type)) {
                String string = new String(bytes, Charset.forName("ISO-8859-1"));
                bitMatrix = encodeBarcode(string, min, min, false, BarcodeFormat.QR_CODE);
            } else if ("azt".equals(ticketCode.type)) {
                String string = new String(bytes, Charset.forName("ISO-8859-1"));
                bitMatrix = encodeBarcode(string, min, min, false, BarcodeFormat.AZTEC);
            }
            qrCodeHolder.setBitMatrix(bitMatrix);
            resultView = rearQrCodeView;
        }
        return resultView;
    }

    /**
     * Encodes content into a barcode matrix of the requested size with ZXing. QR_CODE uses
     * QRCodeWriter and every other format uses AztecWriter. When encode is true the content is
     * first percent-escaped with Uri.encode, with the second argument listing characters to leave
     * unescaped. An encoding error is logged and null is returned.
     */
    public static BitMatrix encodeBarcode(String content, int width, int height, boolean encode,
            BarcodeFormat barcodeFormat) {
        long start = System.currentTimeMillis();
        Writer barcodeWriter;
        if (barcodeFormat.equals(BarcodeFormat.QR_CODE)) {
            barcodeWriter = new QRCodeWriter();
        } else {
            barcodeWriter = new AztecWriter();
        }
        String contentToEncode = content;
        if (encode) {
            contentToEncode = Uri.encode(content, "ISO-8859-1");
        }
        BitMatrix byteMatrix = null;
        try {
            // The requested width and height are passed to the writer, so the matrix is already at
            // display size instead of one cell per module.
            byteMatrix = barcodeWriter.encode(contentToEncode, barcodeFormat, width, height);
        } catch (WriterException wr) {
            Log.e("TicketViewService", "Error generating QR code", wr);
        }
        // Elapsed time in milliseconds since the start of the method.
        long duration = System.currentTimeMillis() - start;
        new StringBuilder("Generating QR code bit matrix took ").append(duration).append(" ms");
        return byteMatrix;
    }

    /**
     * Draws the matrix into a new ARGB_8888 bitmap of the same size, one pixel per cell, so a 400
     * by 400 matrix gives a 400 by 400 bitmap. matrix must not be null. setPixel is called once
     * per cell, so the cost grows with width times height.
     */
    public static Bitmap renderBitmap(BitMatrix matrix) {
        long start = System.currentTimeMillis();
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        Bitmap rectImage = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // black for set bits, white otherwise
                rectImage.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Elapsed rendering time in milliseconds since the start of the method.
        long duration = System.currentTimeMillis() - start;
        new StringBuilder("Creating bitmap from QR code bit matrix took ").append(duration).append(" ms");
        return rectImage;
    }
}

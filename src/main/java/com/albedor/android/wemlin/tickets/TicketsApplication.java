package com.albedor.android.wemlin.tickets;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.girders.core.network.http.HttpConfiguration;
import com.albedor.android.girders.core.network.http.HttpExecutor2;
import com.albedor.android.girders.core.network.http.SslConnectionFactory;
import com.albedor.android.girders.core.network.http.decorator.HttpErrorHandlingDecorator;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.serialization.stream.Serializer2;
import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.girders.offline2.HttpOfflineResources;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.migration.MigrationService;
import com.albedor.android.wemlin.tickets.model.MessageLogger;
import com.albedor.android.wemlin.tickets.model.TicketInfo;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneStorage;
import com.albedor.android.wemlin.tickets.model.applink.OnlineConfigService;
import com.albedor.android.wemlin.tickets.backend.BackendRestService;
import com.albedor.android.wemlin.tickets.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.model.storage.BackupPreferences;
import com.albedor.android.wemlin.tickets.model.storage.TicketUtils;
import com.albedor.android.wemlin.tickets.model.storage.TileConfigurationStore;
import com.albedor.android.wemlin.tickets.serialization.KryoSerializer;
import com.albedor.android.wemlin.tickets.multicard.MultiCardTicketStore;
import com.albedor.android.wemlin.tickets.stations.StationFinder;
import com.albedor.android.wemlin.tickets.stations.StationListService;
import com.albedor.android.wemlin.tickets.stations.StationsWithinReachService;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model2.EncryptedStorage;
import com.albedor.android.wemlin.tickets.model2.FileCache;
import com.albedor.android.wemlin.tickets.model2.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.model2.PurchaseStorage;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.swisspass.SwissPassManager;
import com.albedor.android.wemlin.tickets.service.messaging.MessagesFilter;
import com.albedor.android.wemlin.tickets.service.messaging.MessagesManagementService;
import com.albedor.android.wemlin.tickets.service.messaging.MessagesService;
import com.albedor.android.wemlin.tickets.service.messaging.TextLocalizer;
import com.albedor.android.wemlin.tickets.ui.base.FavoritesButtons;
import com.albedor.android.wemlin.tickets.ui.base.StartStationManager;
import com.albedor.android.wemlin.tickets.ui.base.callback.LoggingFutureCallback;
import com.albedor.android.wemlin.tickets.ui.buy.favorites.FavoriteActionAdapter;
import com.albedor.android.wemlin.tickets.ui.buy.favorites.FavoritesFlowManager;
import com.albedor.android.wemlin.tickets.ui.service.common.BitmapLoader;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketCatalog;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketDescriptions;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketViewService;
import com.albedor.android.wemlin.tickets.ui.service.common.TileConfigurationProvider;
import com.albedor.android.wemlin.tickets.ui.service.common.TileSizer;
import com.albedor.android.wemlin.tickets.ui.service.device.ContextHolder;
import com.albedor.android.wemlin.tickets.ui.service.device.DeviceInfoService;
import com.albedor.android.wemlin.tickets.ui.service.device.LegacyDeviceIdMigration;
import com.albedor.android.wemlin.tickets.ui.service.device.PermissionHelper;
import com.albedor.android.wemlin.tickets.ui.service.device.ServicePlaceholder;
import com.albedor.android.wemlin.tickets.ui.service.messagedialog.MessageDialogBuilder;
import com.albedor.android.wemlin.tickets.ui.service.onboarding.OnboardingPager;
import com.albedor.android.wemlin.tickets.ui.service.payment.PaymentMethodConfig;
import com.albedor.android.wemlin.tickets.ui.service.payment.RegistrationSettings;
import com.albedor.android.wemlin.tickets.ui.service.pdf.OfflineResourceService;
import com.albedor.android.wemlin.tickets.ui.service.security.RequestSigner;
import com.albedor.android.wemlin.tickets.ui.service.sound.SoundPlayer;
import com.albedor.android.wemlin.tickets.ui.service.tracking.AnalyticsTracker;
import com.albedor.android.wemlin.tickets.ui.service.tracking.LogcatLogger;
import com.albedor.android.wemlin.tickets.ui.settings.ZonesInputActivity;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class TicketsApplication extends GirdersApplication {

    private TextLocalizer textLocalizer;

    private MessageLogger messageLogger;

    private ServicePlaceholder servicePlaceholder = null;

    /** Use {@link #getHttpClient()} for an initialized client. */
    private HttpExecutor2 httpExecutor = null;

    private StationListService stationListService;

    private StationFinder stationFinder;

    private StationsWithinReachService stationsWithinReachService;

    private SoundPlayer soundPlayer;

    private RegistrationSettings registrationSettings;

    private BackendRestService backendRestService;

    private MultiCardTicketStore multiCardTicketStore;

    private PaymentMethodStorage paymentMethodStorage;

    private PurchaseStorage purchaseStorage;

    private MessagesService messagesService;

    private OnlineConfigService onlineConfigService;

    private MessagesManagementService messagesManagementService;

    private TileSizer tileSizer;

    private SwissPassManager swissPassManager;

    private TicketViewService ticketViewService;

    private MigrationService migrationService;

    private BackupPreferences backupPreferences;

    private TicketDescriptions ticketDescriptions;

    private FavoritesFlowManager favoritesFlowManager;

    private TicketUtils ticketUtils;

    private StartStationManager startStationManager;

    private AboZoneStorage aboZoneStorage;

    public FavoritesButtons favoritesButtons;

    private OnboardingPager onboardingPager;

    private PermissionHelper permissionHelper;

    public boolean initialized = false;

    private boolean retrieving = false;

    public boolean retrieved = false;

    private AnalyticsTracker analyticsTracker;

    public ContextHolder contextHolder;

    private EncryptedStorage encryptedStorage;

    public PaymentMethodConfig paymentMethodConfig;

    private TicketCatalog ticketCatalog;

    private TileConfigurationProvider tileConfigurationProvider;

    private TileConfigurationStore tileConfigurationStore;

    public StationInfo startStation;

    /** Set when the user picked the start station, so a location fix does not replace it. */
    public boolean startStationChanged;

    public boolean suppressLocationSpinner;

    /** Stations handed over by another app that asked to buy tickets. */
    public String departureDidokNumber;

    public String destinationDidokNumber;

    public OfflineResourceService offlineResourceService;

    public BitmapLoader bitmapLoader;

    private TicketInfo ticketInfo;

    public FileCache fileCache;

    private Serializer2 serializer;

    public MessagesFilter messagesFilter;

    public MessageDialogBuilder messageDialogBuilder;

    public String languageCode;

    public String countryCode;

    public static TicketsApplication getInstance2() {
        // Valid only when the registered application is a TicketsApplication; otherwise the cast
        // throws ClassCastException.
        return (TicketsApplication) (GirdersApplication) BaseApplication.instance;
    }

    /**
     * Gets an instance of the {@link PermissionHelper}.
     * @return <code>PermissionHelper</code>
     */
    public final PermissionHelper getPermissionHelper() {
        // Lazy and not synchronized. Concurrent first calls can each create an instance, and the
        // last one stored wins.
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper();
        }
        return permissionHelper;
    }

    /**
     * Gets an instance of the {@link ServicePlaceholder}.
     * @return <code>ServicePlaceholder</code>
     */
    public final synchronized ServicePlaceholder getServicePlaceholder() {
        if (servicePlaceholder == null) {
            servicePlaceholder = new ServicePlaceholder();
        }
        return servicePlaceholder;
    }

    /**
     * Gets an instance of the {@link DeviceInfoService}.
     * @return <code>DeviceInfoService</code>
     */
    public final synchronized TicketInfo getDeviceInfoService() {
        if (ticketInfo == null) {
            // Uses the application context so the instance can outlive any activity.
            ticketInfo = new DeviceInfoService(getApplicationContext());
        }
        return ticketInfo;
    }

    /**
     * Gets an instance of the {@link HttpExecutor2}.
     * @return <code>HttpExecutor2</code>
     */
    public final synchronized HttpExecutor2 getHttpClient() {
        if (httpExecutor == null) {
            // One configuration is shared by the innermost connection layer and the offline layer,
            // so both see the same settings.
            HttpConfiguration configuration = HttpConfiguration.create(getCache().getConfig("http-config"));
            /*
             * compose HTTP execution chain:
             *   basic part      - handles HTTP
             *   error handling  - wraps the basic part
             *   offline support - wraps the error handling
             */
            httpExecutor = new SslConnectionFactory(configuration);
            // Wrapping order matters: each layer sees only what the layer inside it returns or
            // throws.
            httpExecutor = new HttpErrorHandlingDecorator(httpExecutor);
            // Outermost, so callers of getHttpClient() always go through the offline layer first.
            httpExecutor = new HttpOfflineResources(httpExecutor, configuration);
        }
        return httpExecutor;
    }

    /**
     * Gets the {@link StationListService}, loaded from the configured station list URL on first access.
     * @return The corresponding object.
     * @throws HttpGeneralException Thrown if the service cannot be loaded.
     */
    public final synchronized StationListService getStationListService() throws HttpGeneralException {
        if (stationListService == null) {
            // getHttpClient() is also synchronized on this object. Java monitors are reentrant, so
            // calling it while holding the lock is fine.
            final String stationListUrl = getInstance2().getCache().getString("stationListUrl");
            // If load throws, the field stays null and the next call tries the load again.
            stationListService = StationListService.load(stationListUrl, getHttpClient(), getMessageLogger());
        }
        return stationListService;
    }

    public final synchronized StationFinder getStationSearchService() {
        if (stationFinder == null) {
            stationFinder = new StationFinder(getMessageLogger());
        }
        return stationFinder;
    }

    /**
     * Gets the {@link StationsWithinReachService}, loaded from the configured URL on first access.
     * @return The corresponding object.
     * @throws HttpGeneralException Thrown if the service cannot be loaded.
     */
    public final synchronized StationsWithinReachService getStationsWithinReachService() throws HttpGeneralException {
        if (stationsWithinReachService == null) {
            final String stationsWithinReachUrl = getInstance2().getCache().getString("stationsWithinReachUrl");
            // Same retry-on-failure rule as the station list: nothing is cached after an
            // exception.
            stationsWithinReachService = StationsWithinReachService.load(stationsWithinReachUrl, getHttpClient(), getMessageLogger());
        }
        return stationsWithinReachService;
    }

    /**
     * Gets the {@link BackendRestService}.
     * @return The <code>BackendRestService</code>.
     */
    public final synchronized BackendRestService getTicketsRequestService() {
        if (backendRestService == null) {
            MessageLogger logger = getMessageLogger();
            HttpExecutor2 httpClient = getHttpClient();
            com.typesafe.config.Config cache = getCache();
            ElapsedTimeClock timeSource = new ElapsedTimeClock();
            RequestSigner ts = new RequestSigner(getDeviceInfoService());
            // The initial capacity of 12 covers the at most nine headers added below.
            List<NameValuePair> headers = new ArrayList<NameValuePair>(12);
            TicketsApplication app = TicketsApplication.getInstance2();
            String param = ts.deviceInfoService.getTitle();
            // The device id is sent only in signed form, keyed with getAppName().
            String deviceId = RequestSigner.sign(app.getAppName(), param);
            headers.add(new BasicNameValuePair("deviceId", deviceId));
            String legacyId = ts.deviceInfoService.getSubtitle();
            // The legacy header is added only when this check on the legacy id fails. Otherwise
            // the request carries just the current id.
            if (!StringUtils.isEmpty(legacyId)) {
                String oldDeviceId = RequestSigner.sign(app.getAppName(), legacyId);
                headers.add(new BasicNameValuePair("legacyDeviceId", oldDeviceId));
            }
            headers.add(new BasicNameValuePair("deviceMake", Build.MANUFACTURER));
            headers.add(new BasicNameValuePair("deviceType", Build.MODEL));
            // The language is taken from the app's own string resource, not from the device
            // locale.
            headers.add(new BasicNameValuePair("appLanguage", app.getString(R.string.locale)));
            headers.add(new BasicNameValuePair("appVersion", getAppVersion()));
            headers.add(new BasicNameValuePair("appName", app.getAppName()));
            headers.add(new BasicNameValuePair("osName", "Android"));
            headers.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
            // The header list is built once per instance. Its values stay fixed until
            // resetServices() clears this service.
            backendRestService = new BackendRestService(logger, httpClient, cache, timeSource, headers);
        }
        return backendRestService;
    }

    /**
     * Gets an instance of the {@link KryoSerializer}.
     * @return <code>Serializer2</code>.
     */
    public final Serializer2 getSerializer2() {
        if (serializer == null) {
            serializer = new KryoSerializer(getMessageLogger());
        }
        return serializer;
    }

    /**
     * Gets an instance of the {@link RegistrationSettings}.
     * @return <code>RegistrationSettings</code>
     */
    public final RegistrationSettings getRegistrationSettings() {
        if (registrationSettings == null) {
            registrationSettings = new RegistrationSettings();
        }
        return registrationSettings;
    }

    /**
     * Gets an instance of the {@link SoundPlayer}.
     * @return <code>SoundPlayer</code>
     */
    public final SoundPlayer getSoundPlayer() {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
            soundPlayer.enabled = storage.getBoolean("soundsManagerPlaySounds", true);
        }
        return soundPlayer;
    }

    /**
     * Gets an instance of the {@link StartStationManager}.
     * @return <code>StartStationManager</code>
     */
    public final StartStationManager getStartStationManager() {
        if (startStationManager == null) {
            startStationManager = new StartStationManager(getPermissionHelper());
        }
        return startStationManager;
    }

    /**
     * Checks if MultiRideCard feature is enabled by configuration.
     * @return <code>true</code> if enabled; <code>false</code> otherwise.
     */
    public final boolean isMultiRideCardEnabled() {
        com.typesafe.config.Config config = this.getCache();
        // && short-circuits, so getConfig is only called when the key is present.
        return config.hasPath("multiRideCard") && config.getConfig("multiRideCard").getBoolean("enabled");
    }

    /**
     * Checks if childTicket feature is enabled by configuration.
     * @return <code>true</code> if enabled; <code>false</code> otherwise.
     */
    public final boolean isChildTicketEnabled() {
        com.typesafe.config.Config config = this.getCache();
        return config.hasPath("childTicket") && config.getConfig("childTicket").getBoolean("enabled");
    }

    /**
     * Whether the application runs in debug mode. Subclasses may override this.
     * @return <code>false</code> by default.
     */
    public boolean isDebugMode() {
        return false;
    }

    /**
     * Whether logging is enabled. Subclasses may override this.
     * @return <code>false</code> by default.
     */
    public boolean isLoggingEnabled() {
        return false;
    }

    public TileSizer getTileSizer() {
        if (tileSizer == null) {
            tileSizer = new TileSizer();
        }
        return tileSizer;
    }

    /**
     * Gets an instance of the {@link MultiCardTicketStore}.
     * @return <code>MultiCardTicketStore</code>
     */
    public final MultiCardTicketStore getMultiCardTicketStore() {
        if (multiCardTicketStore == null) {
            // storage is inherited from the base application, and this store is bound to it for
            // the process lifetime.
            multiCardTicketStore = new MultiCardTicketStore(storage);
        }
        return multiCardTicketStore;
    }

    /**
     * Gets an instance of the {@link MigrationService}.
     * @return <code>MigrationService</code>
     */
    public final MigrationService getMigrationService() {
        if (migrationService == null) {
            migrationService = new MigrationService(getMessageLogger());
        }
        return migrationService;
    }

    /**
     * Gathers the required migrations.
     * @return List of {@link MigrationProcedure} objects.
     */
    public List<MigrationProcedure> getMigrations() {
        // add your migrations here for future versions
        List<MigrationProcedure> migrations = new ArrayList<MigrationProcedure>();
        // Added only when needed, so the list can be empty and the migration service then runs
        // nothing.
        if (LegacyDeviceIdMigration.shouldMigrateLegacyDeviceId()) {
            migrations.add(new LegacyDeviceIdMigration());
        }
        return migrations;
    }

    /**
     * Gets an instance of the {@link OnboardingPager}.
     * @return <code>OnboardingPager</code>
     */
    public OnboardingPager getOnboardingPager() {
        if (onboardingPager == null) {
            onboardingPager = new OnboardingPager();
        }
        return onboardingPager;
    }

    public final void clearLocale() {
        countryCode = null;
        languageCode = null;
    }

    /**
     * Gets an instance of the {@link MessageLogger}.
     * @return <code>MessageLogger</code>
     */
    public final MessageLogger getMessageLogger() {
        if (messageLogger == null) {
            messageLogger = new LogcatLogger();
        }
        return messageLogger;
    }

    /**
     * Gets an instance of the {@link TextLocalizer}.
     * @return <code>TextLocalizer</code>
     */
    public final TextLocalizer getTextLocalizer() {
        if (textLocalizer == null) {
            textLocalizer = new TextLocalizer();
        }
        return textLocalizer;
    }

    /**
     * Gets an instance of the {@link MessagesService}.
     * @return <code>MessagesService</code>
     * @throws HttpGeneralException Thrown if the service cannot be loaded.
     */
    public final synchronized MessagesService getMessagesService() throws HttpGeneralException {
        if (messagesService == null) {
            // A failing load leaves the field null, so the next call fetches again.
            final String messagesListUrl = getInstance2().getCache().getString("messagesListUrl");
            messagesService = MessagesService.loadMessages(messagesListUrl, getHttpClient());
        }
        return messagesService;
    }

    /**
     * Gets an instance of the {@link MessagesManagementService}.
     * @return <code>MessagesManagementService</code>
     */
    public final MessagesManagementService getMessagesManagementService() {
        if (messagesManagementService == null) {
            messagesManagementService = new MessagesManagementService(storage);
        }
        return messagesManagementService;
    }

    /**
     * Gets an instance of the {@link OnlineConfigService}.
     * @return <code>OnlineConfigService</code>
     * @throws HttpGeneralException Thrown if the service cannot be created.
     */
    public final synchronized OnlineConfigService getOnlineConfigService() throws HttpGeneralException {
        if (onlineConfigService == null) {
            final String onlineConfigUrl = getInstance2().getCache().getString("onlineConfigUrl");
            onlineConfigService = new OnlineConfigService(getHttpClient(), onlineConfigUrl);
        }
        return onlineConfigService;
    }

    /**
     * Resets the online config. Will require a new request on next access.
     */
    public final synchronized void resetOnlineConfig() {
        TicketsApplication app = TicketsApplication.getInstance2();
        // Removing the stored intent together with nulling the field makes the next
        // getOnlineConfigService() build a fresh service.
        app.storage.remove("appLinkIntent");
        onlineConfigService = null;
    }

    /**
     * Resets the messages. Will require a new request on next access.
     */
    public final synchronized void resetMessages() {
        messagesService = null;
    }

    /**
     * Gets an instance of the {@link AboZoneStorage}.
     * @return <code>AboZoneStorage</code>
     */
    public final AboZoneStorage getAboZoneStorage() {
        if (aboZoneStorage == null) {
            aboZoneStorage = new AboZoneStorage(storage);
        }
        return aboZoneStorage;
    }

    /**
     * Gets an instance of the {@link SwissPassManager}.
     * @return <code>SwissPassManager</code>
     */
    public final synchronized SwissPassManager getSwissPassManager() {
        if (swissPassManager == null) {
            try {
                // getOnlineConfigService() can throw. In that case the error is logged, this
                // method returns null, and the next call tries again.
                swissPassManager = new SwissPassManager(storage, getOnlineConfigService());
            } catch (HttpGeneralException e) {
                Log.e("App", "Error initializing SwissPass service", e);
            }
        }
        return swissPassManager;
    }

    /**
     * Gets an instance of the {@link BackupPreferences}.
     * @return <code>BackupPreferences</code>
     */
    public final BackupPreferences getBackupPreferences() {
        if (backupPreferences == null) {
            backupPreferences = new BackupPreferences(storage, getCache());
        }
        return backupPreferences;
    }

    /**
     * Gets an instance of the {@link AnalyticsTracker}.
     * @return <code>AnalyticsTracker</code>
     */
    public final synchronized AnalyticsTracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            // Resolved by the subclass, and only once: later changes to the id do not reach the
            // cached tracker.
            final String googleAnalyticsTrackerId = this
                    .getGoogleAnalyticsTrackerId();
            analyticsTracker = new AnalyticsTracker(googleAnalyticsTrackerId);
        }
        return analyticsTracker;
    }

    /**
     * @return The google analytics tracker id.
     */
    protected abstract String getGoogleAnalyticsTrackerId();

    /**
     * Gets the splash image resource.
     * @return the resource id.
     */
    public int getSplashLayout() {
        return R.drawable.splash;
    }

    /**
     * This decides how the splash image will be scaled in the splash view.
     * @return A {@link ImageView.ScaleType} enum constant.
     */
    public ImageView.ScaleType getScaleType() {
        return ImageView.ScaleType.CENTER_CROP;
    }

    /**
     * @return A string representing the application name.
     */
    public String getAppName() {
        return "mobile_ticketing";
    }

    /**
     * @return A string representing the test password.
     */
    public String getTestPassword() {
        return "12345678";
    }

    /**
     * @return A string representing the test pin.
     */
    public String getTestPin() {
        return "1234";
    }

    /**
     * @return The zones input activity class.
     */
    public static Class getZonesInputActivity() {
        return ZonesInputActivity.class;
    }

    /**
     * Creates the {@link FavoriteActionAdapter} with center aligned list items.
     * @param activity The activity.
     * @return A {@link FavoriteActionAdapter} object.
     */
    public static FavoriteActionAdapter createListItemAdapter(Activity activity) {
        return new FavoriteActionAdapter(activity, R.layout.list_item_center_aligned);
    }

    private EncryptedStorage getEncryptedStorage() {
        if (encryptedStorage == null) {
            TicketInfo deviceInfoService = getDeviceInfoService();
            // legacy is only used, if already present
            String legacyId = deviceInfoService.getSubtitle();
            String newDeviceId = deviceInfoService.getTitle();
            // The legacy id takes priority whenever this check on it passes, so the encryption key
            // is tied to whichever id the device already used.
            String deviceId = StringUtils.isNotBlank(legacyId) ? legacyId : newDeviceId;
            encryptedStorage = new EncryptedStorage(this.getAppName(), getSerializer2(), deviceId, getMessageLogger());
        }
        return encryptedStorage;
    }

    /**
     * Gets an instance of the {@link PaymentMethodStorage}.
     * @return <code>PaymentMethodStorage</code>
     */
    public final synchronized PaymentMethodStorage getPaymentMethodStorage() {
        if (paymentMethodStorage == null) {
            // Shares the single device-identity storage with PurchaseStorage.
            paymentMethodStorage = new PaymentMethodStorage(this.getEncryptedStorage(), new PreferenceStorage(), getMessageLogger());
        }
        return paymentMethodStorage;
    }

    /**
     * Gets an instance of the {@link PurchaseStorage}.
     * @return <code>PurchaseStorage</code>
     */
    public final PurchaseStorage getPurchaseStorage() {
        if (purchaseStorage == null) {
            // Not synchronized, unlike getPaymentMethodStorage(), although both use
            // getEncryptedStorage().
            purchaseStorage = new PurchaseStorage(this.getEncryptedStorage(), getMessageLogger());
        }
        return purchaseStorage;
    }

    /**
     * Gets an instance of the {@link TicketCatalog}.
     * @return <code>TicketCatalog</code>
     */
    public TicketCatalog getTicketCatalog() {
        if (ticketCatalog == null) {
            ticketCatalog = new TicketCatalog();
        }
        return ticketCatalog;
    }

    /**
     * Gets an instance of the {@link TileConfigurationProvider}.
     * @return <code>TileConfigurationProvider</code>
     */
    public TileConfigurationProvider getTileConfigurationProvider() {
        if (tileConfigurationProvider == null) {
            tileConfigurationProvider = new TileConfigurationProvider();
        }
        return tileConfigurationProvider;
    }

    /**
     * Gets an instance of the {@link TileConfigurationStore}.
     * @return <code>TileConfigurationStore</code>
     */
    public final TileConfigurationStore getTileConfigurationStore() {
        if (tileConfigurationStore == null) {
            tileConfigurationStore = new TileConfigurationStore(getMessageLogger());
        }
        return tileConfigurationStore;
    }

    /**
     * Gets the application's version.
     * @return The version string.
     */
    public static String getAppVersion() {
        String simpleAppVersion = getInstance2().getVersionName().split("-")[0];
        String[] versionElements = simpleAppVersion.split("\\.");
        if (versionElements.length > 3) {
            simpleAppVersion = (String.format("%s.%s.%s", versionElements[0], versionElements[1], versionElements[2]));
        }
        return simpleAppVersion;
    }

    /**
     * Reset the services to make sure they are initialized and up-to-date on next access.
     */
    public final synchronized void resetServices() {
        // Everything cleared here is rebuilt lazily by its getter. The HTTP chain is cleared too,
        // so services rebuilt later also get a fresh client.
        httpExecutor = null;
        stationListService = null;
        stationFinder = null;
        stationsWithinReachService = null;
        backendRestService = null;
        paymentMethodStorage = null;
        purchaseStorage = null;
        messagesService = null;
        onlineConfigService = null;
        // Public field with no lazy getter shown, so readers must handle null after a reset.
        startStation = null;
    }

    /**
     * Reset the station's list within reach to make sure it will be updated on next access.
     */
    public final synchronized void resetStationsWithinReach() {
        this.stationsWithinReachService = null;
    }

    /**
     * Reset the station lists to make sure they will be updated on next access.
     */
    public final synchronized void resetStationsWithinReachAndList() {
        this.stationListService = null;
        this.stationsWithinReachService = null;
        this.stationFinder = null;
    }

    /**
     * Retrieves purchased tickets.
     */
    public final synchronized void retrieveTickets() {
        // The flag is set here, before the task is submitted, so calls until the task ends submit
        // no second task.
        if (!this.retrieving) {
            this.retrieving = true;
            final Intent resultReceivedIntent = new Intent("com.albedor.android.wemlin.tickets.TICKETS_RETRIEVED");
            BackgroundExecutor.getInstance().submit(new Callable() {
                @Override
                public final Object call() throws Exception {
                    // The tickets are stored on the background thread before the callback
                    // broadcasts, so receivers can read the saved purchases.
                    PurchasesResponse response = getTicketsRequestService().listTickets(null);
                    List<Purchase> purchases = response.purchases;
                    // A response with no purchase list leaves stored purchases unchanged.
                    if (purchases != null) {
                        getPurchaseStorage().savePurchases(purchases);
                    }
                    return response;
                }
            }).addCallback(new LoggingFutureCallback() {
                @Override
                public final void onSuccess(final Object result) {
                    PurchasesResponse response = (PurchasesResponse) result;
                    retrieving = false;
                    TicketsApplication app = TicketsApplication.getInstance2();
                    // After a successful fetch, retrieved is set to true.
                    app.retrieved = true;
                    resultReceivedIntent.putExtra("com.albedor.android.wemlin.tickets.TICKETS_RESULT", response);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultReceivedIntent);
                }

                @Override
                public final void handleFailure(Throwable caught) {
                    retrieving = false;
                    // Both outcomes use the same action. Receivers tell them apart by which extra
                    // is present.
                    resultReceivedIntent.putExtra("com.albedor.android.wemlin.tickets.ERROR", caught);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resultReceivedIntent);
                }
            });
        }
    }

    /**
     * Gets an instance of the {@link TicketDescriptions}.
     * @return <code>TicketDescriptions</code>
     */
    public TicketDescriptions getTicketDescriptions() {
        if (ticketDescriptions == null) {
            ticketDescriptions = new TicketDescriptions();
        }
        return ticketDescriptions;
    }

    public TicketViewService getTicketViewService() {
        if (ticketViewService == null) {
            ticketViewService = new TicketViewService();
        }
        return ticketViewService;
    }

    /**
     * Gets an instance of the {@link TicketUtils}.
     * @return <code>TicketUtils</code>
     */
    public final TicketUtils getTicketUtils() {
        if (ticketUtils == null) {
            ticketUtils = new TicketUtils();
        }
        return ticketUtils;
    }

    /**
     * Gets an instance of the {@link FavoritesFlowManager}.
     * @return <code>FavoritesFlowManager</code>
     */
    public final FavoritesFlowManager getFavoritesFlowManager() {
        if (favoritesFlowManager == null) {
            favoritesFlowManager = new FavoritesFlowManager();
        }
        return favoritesFlowManager;
    }

    /**
     * The buttons of the buy screen's cross-border row, made on first use.
     */
    public final FavoritesButtons getFavoritesButtons() {
        if (favoritesButtons == null) {
            favoritesButtons = new FavoritesButtons(getFavoritesFlowManager());
        }
        return favoritesButtons;
    }

    /**
     * Forgets the stations of a route another app handed over; the start station the user picked
     * stays, as the multi-ride screens show it.
     */
    public final void resetRouteStations() {
        departureDidokNumber = null;
        destinationDidokNumber = null;
    }
}

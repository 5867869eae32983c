/*
 * Configures the ticketing application by answering the hooks of TicketsApplication, from fixed
 * settings values to the services that drive tickets, tiles and onboarding. Each service getter
 * creates its object on the first call and returns that same object afterward, so one App holds at
 * most one of each. getMigrations builds a new list on every call, with the local conditional
 * migrations first and the inherited ones after them. getAppInstance exposes the running
 * application through BaseApplication.instance.
 */
package ch.libero.mobile.android.ticketing;

import android.widget.ImageView;

import ch.libero.mobile.android.ticketing.dayPass.DayPassOptions;
import ch.libero.mobile.android.ticketing.dayPass.DayPassTicketConfig;
import ch.libero.mobile.android.ticketing.dayPass.DayPassTileProvider;
import ch.libero.mobile.android.ticketing.dayPass.OnboardingAdapterFactory;
import ch.libero.mobile.android.ticketing.dayPass.TicketDescriptionFormatter;
import ch.libero.mobile.android.ticketing.dayPass.TileWidthCalculator;
import ch.libero.mobile.android.ticketing.migration.DayPassAllZoneMigration;
import ch.libero.mobile.android.ticketing.migration.PurchaseMigrationProcedure;

import com.albedor.android.girders.core.app.BaseApplication;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketCatalog;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketDescriptions;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketViewService;
import com.albedor.android.wemlin.tickets.ui.service.common.TileConfigurationProvider;
import com.albedor.android.wemlin.tickets.ui.service.common.TileSizer;
import com.albedor.android.wemlin.tickets.ui.service.onboarding.OnboardingPager;

import java.util.ArrayList;
import java.util.List;

public class App extends TicketsApplication {

	/**
	 * Each of these fields caches one service. It stays null until the first call of its getter
	 * and is reused from then on.
	 */
	private DayPassOptions ticketViewService;
	private TicketDescriptionFormatter ticketStore;
	private TileWidthCalculator tileSizer;
	private DayPassTicketConfig ticketCatalog;
	private DayPassTileProvider tileConfigurationProvider;
	private OnboardingAdapterFactory onboardingAdapterFactory;

	/**
	 * Casts the shared BaseApplication instance, so the call throws ClassCastException if that
	 * instance is not an App.
	 */
	public static App getAppInstance() {
		return (App) BaseApplication.instance;
	}

	@Override
	public final String getAppName() {
		return "libero_mt";
	}

	@Override
	public final int getSplashLayout() {
		return R.drawable.splash_jpg;
	}

	@Override
	public final ImageView.ScaleType getScaleType() {
		return ImageView.ScaleType.CENTER_INSIDE;
	}

	@Override
	public final String getTestPassword() {
		return "TEST_PASSWORD_PLACEHOLDER";
	}

	@Override
	public final String getTestPin() {
		return "TEST_PIN_PLACEHOLDER";
	}

	@Override
	public final TileConfigurationProvider getTileConfigurationProvider() {
		if (this.tileConfigurationProvider == null) {
			this.tileConfigurationProvider = new DayPassTileProvider();
		}
		return this.tileConfigurationProvider;
	}

	@Override
	public final TicketCatalog getTicketCatalog() {
		if (this.ticketCatalog == null) {
			this.ticketCatalog = new DayPassTicketConfig();
		}
		return this.ticketCatalog;
	}

	@Override
	public final boolean isLoggingEnabled() {
		return true;
	}

	@Override
	public final boolean isDebugMode() {
		return true;
	}

	/**
	 * Not an override. It returns the concrete formatter type, and getTicketDescriptions hands out
	 * this same cached instance.
	 */
	public final TicketDescriptionFormatter getTicketDescriptionFormatter() {
		if (this.ticketStore == null) {
			this.ticketStore = new TicketDescriptionFormatter();
		}
		return this.ticketStore;
	}

	@Override
	public final TicketDescriptions getTicketDescriptions() {
		return this.getTicketDescriptionFormatter();
	}

	@Override
	public final TicketViewService getTicketViewService() {
		if (this.ticketViewService == null) {
			this.ticketViewService = new DayPassOptions();
		}
		return this.ticketViewService;
	}

	@Override
	public final TileSizer getTileSizer() {
		if (this.tileSizer == null) {
			this.tileSizer = new TileWidthCalculator();
		}
		return this.tileSizer;
	}

	@Override
	public final List<MigrationProcedure> getMigrations() {
		// The capacity of 3 is only a starting size, and the list grows if the inherited
		// migrations add more. Both checks below are evaluated again on each call.
		final List<MigrationProcedure> migrations = new ArrayList<>(3);
		if (PurchaseMigrationProcedure.shouldPreformMigration()) {
			migrations.add(new PurchaseMigrationProcedure());
		}
		if (DayPassAllZoneMigration.isMigrationNeeded()) {
			migrations.add(new DayPassAllZoneMigration());
		}
		// Inherited migrations go after the local ones. For example, if only
		// DayPassAllZoneMigration is needed and super returns two entries, the result is that
		// migration followed by those two.
		migrations.addAll(super.getMigrations());
		return migrations;
	}

	@Override protected final String getGoogleAnalyticsTrackerId() {
		return "UA-XXXXXXXX-X";
	}

	@Override
	public final OnboardingPager getOnboardingPager() {
		if (this.onboardingAdapterFactory == null) {
			this.onboardingAdapterFactory = new OnboardingAdapterFactory();
		}
		return this.onboardingAdapterFactory;
	}
}

/*
 * Settings screen for the three "home" tiles. It shows each tile's label on a button and lets the
 * user choose a ticket for a tile through the favourites flow, rename it, or reset all tiles.
 * loadTiles reads the stored configurations into tileConfigs and relabels the buttons; it runs
 * again after a reset and after a tile is reconfigured, so the screen follows the stored state.
 * Tile indexes are 1-based: button n uses tileConfigs.get(n - 1). Analytics events are sent on
 * screen view, tile selection, reset and label change.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.albedor.android.girders.core.io.persistence.FileStorage;
import com.albedor.android.girders.core.io.persistence.FileStorageException;
import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.model.storage.TileConfigurationStore;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.buy.favorites.FavoritesFlowManager;
import com.albedor.android.wemlin.tickets.ui.buy.favorites.TileSelectionListener;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketDescriptions;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

import java.util.List;

public class TileSettingsActivity extends HomeUpActivity {

	/**
	 * Field initialisers run when the activity is constructed, before onCreate, so the application
	 * object must already exist.
	 */
	private TicketDescriptions tileService = TicketsApplication.getInstance2().getTicketDescriptions();
	private FavoritesFlowManager tileOrderHelper = TicketsApplication.getInstance2().getFavoritesFlowManager();
	private Button tile1Button;
	private Button tile2Button;
	private Button tile3Button;
	/**
	 * Filled by loadTiles; list position i maps to tile button i + 1.
	 */
	private List<TileConfiguration> tileConfigs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_settings);

		tile1Button = (Button) findViewById(R.id.tileSettingsTile1);
		tile2Button = (Button) findViewById(R.id.tileSettingsTile2);
		tile3Button = (Button) findViewById(R.id.tileSettingsTile3);
		loadTiles();
	}

	private void loadTiles() {
		// At most three configurations are expected, because getTileButton has buttons only for
		// indexes 1 to 3.
		tileConfigs = TicketsApplication.getInstance2().getTileConfigurationProvider().getTileConfigurations("home");
		int i = 0;
		for (TileConfiguration tileConfiguration : tileConfigs) {
			// Incremented before use, so the first configuration labels tile 1.
			i++;
			getTileButton(i).setText(tileConfiguration.label);
		}
	}

	/**
	 * @param tileIndex 1..3
	 */
	private Button getTileButton(int tileIndex) {
		// Any index other than 1, 2 or 3 returns null.
		Button button = null;
		switch (tileIndex) {
			case 1:
				button = tile1Button;
				break;
			case 2:
				button = tile2Button;
				break;
			case 3:
				button = tile3Button;
				break;
		}
		return button;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Google Analytics
		TicketsApplication app = TicketsApplication.getInstance2();
		app.getAnalyticsTracker().trackScreen("Buttons");
	}

	public void onTileClick(View view) {
		int id = view.getId();

		// Stays 0 unless the view is one of the three tile buttons, so this handler is meant only
		// for those buttons.
		int tileIndex = 0;
		if (id == R.id.tileSettingsTile1) {
			tileIndex = 1;
		}
		if (id == R.id.tileSettingsTile2) {
			tileIndex = 2;
		}
		if (id == R.id.tileSettingsTile3) {
			tileIndex = 3;
		}

		// Example: tapping the second tile button gives tileIndex 2 and uses tileConfigs.get(1).
		TileConfiguration tileConfiguration = tileConfigs.get(tileIndex - 1);
		FavoritesFlowManager.startFavoriteSelection(null, this, tileIndex, tileConfiguration);

		// Google Analytics
		TicketsApplication app = TicketsApplication.getInstance2();
        // The event label is the 1-based tile index as text, for example "2".
        app.getAnalyticsTracker().tracker.send(new HitBuilders.EventBuilder()
            .setCategory("Buttons")
            .setAction("buttons-tile-select")
            .setLabel(String.valueOf(tileIndex))
            .build());

	}

	public void onResetClick(View view) {
		MessageUtils.createResourceDialog(this, -1, R.string.reset_favorite_tickets_confirm, R.string.reset, R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					try {
						TicketsApplication.getInstance2().getTileConfigurationStore();
						// Deletes the stored file for the "home" section. A storage failure is
						// rethrown as a StoreException so that one handler shows the message.
						String storageKey = TileConfigurationStore.fileNameFor("home");
						try {
							FileStorage.delete(storageKey);
						} catch (FileStorageException e) {
							throw new StoreException("Error removing tile configuration for section " + "home");
						}
					} catch (StoreException e) {
						MessageUtils.showMessage(TileSettingsActivity.this, null, "Error reseting buttons.");
						Log.e("TicketSettingsActivity", "Error saving tile configuration");
					}

					// Runs after both success and failure, so the buttons show whatever
					// configurations the provider now returns.
					loadTiles();

					// Google Analytics
					TicketsApplication app = TicketsApplication.getInstance2();
					app.getAnalyticsTracker().tracker.send(new HitBuilders.EventBuilder()
							.setCategory("Buttons")
							.setAction("reset-to-default-settings-select")
							.build());
				}
			},
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult only handles request code 987 with RESULT_OK; any other result or a
		// cancellation is ignored.
		if (requestCode != 987) {
			return;
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		Ticket orderTicket = FavoritesFlowManager.getTicketFromResult(data);
		// The tile index comes back inside the result intent, so it is final here for use by the
		// listeners below.
		final int tileIndex = FavoritesFlowManager.getTileIndex(data);

		tileOrderHelper.showRenameFavoriteDialog(this, "home", tileIndex, orderTicket, new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Updates the button text live as the user types in the rename dialog.
				getTileButton(tileIndex).setText(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Google Analytics
				TicketsApplication app = TicketsApplication.getInstance2();
	            app.getAnalyticsTracker().tracker.send(new HitBuilders.EventBuilder()
	                .setCategory("Buttons")
	                .setAction("button-label-change")
	                .build());
			}
		}, new TileSelectionListener() {

			@Override
			public void onTileSelected(TileConfiguration tileConfiguration) {
				// Reloads every tile once a configuration is confirmed, so all button labels match
				// the stored state again.
				loadTiles();
			}
		});
	}
}

package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Intent;
import android.view.View;

import com.albedor.android.wemlin.tickets.TicketsApplication;

/**
 * Opens the zone input when the link is enabled, with the same request code 2341 as
 * openZonesInput.
 */
public final class ZoneSettingsPresenter$1 implements View.OnClickListener {
    final ZoneSettingsPresenter presenter;

    public ZoneSettingsPresenter$1(final ZoneSettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        if (presenter.linkEnabled) {
            Intent intent = new Intent(presenter.activity, TicketsApplication.getZonesInputActivity());
            presenter.activity.startActivityForResult(intent, 2341);
        }
    }
}

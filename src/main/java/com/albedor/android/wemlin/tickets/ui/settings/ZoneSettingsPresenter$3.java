package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Intent;
import android.view.View;

import com.albedor.android.wemlin.tickets.TicketsApplication;

/**
 * Same action as the other zone input listeners; it keeps request code 2341 so one result handler
 * serves all of them.
 */
public final class ZoneSettingsPresenter$3 implements View.OnClickListener {
    final ZoneSettingsPresenter presenter;

    public ZoneSettingsPresenter$3(final ZoneSettingsPresenter presenter) {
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

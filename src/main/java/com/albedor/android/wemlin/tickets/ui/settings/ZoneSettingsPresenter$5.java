package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.DialogInterface;

/**
 * Cancelling only closes the dialog and leaves the stored subscription unchanged.
 */
final class ZoneSettingsPresenter$5 implements DialogInterface.OnClickListener {
    final ZoneSettingsPresenter presenter;

    ZoneSettingsPresenter$5(final ZoneSettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}

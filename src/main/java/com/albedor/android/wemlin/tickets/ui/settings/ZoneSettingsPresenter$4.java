package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.DialogInterface;

/**
 * Confirms the reset: it clears the stored subscription and the in-memory registration before
 * notifying the listener. The listener is skipped while the activity is finishing, but the view is
 * still refreshed.
 */
final class ZoneSettingsPresenter$4 implements DialogInterface.OnClickListener {
    final ZoneSettingsPresenter presenter;

    ZoneSettingsPresenter$4(final ZoneSettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        presenter.aboStorage.save(null);
        presenter.registration = null;

        if (presenter.listener != null && presenter.activity != null && !presenter.activity.isFinishing()) {
            presenter.listener.onAboReset();
        }

        presenter.updateView();
    }
}

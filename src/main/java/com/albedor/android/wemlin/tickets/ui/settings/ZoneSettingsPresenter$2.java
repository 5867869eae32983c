package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.res.Resources;
import android.support.v7.widget.ListPopupWindow;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;

/**
 * Shows a 150 dp wide modal menu below the anchor: item 0 edits the zones and item 1 asks for
 * confirmation before resetting the subscription.
 */
public final class ZoneSettingsPresenter$2 implements View.OnClickListener {
    final ZoneSettingsPresenter presenter;

    public ZoneSettingsPresenter$2(final ZoneSettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View view) {
        final ListPopupWindow listPopupWindow = new ListPopupWindow(presenter.activity);

        ListAdapter adapter = TicketsApplication.createListItemAdapter(presenter.activity);
        listPopupWindow.setAdapter(adapter);

        listPopupWindow.setAnchorView(presenter.anchorView);
        float pixels = 150;
        Resources r = presenter.activity.getResources();
        // Converts 150 dp to pixels for this screen, for example 300 px at density 2.0.
        float px = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, r.getDisplayMetrics());
        listPopupWindow.setWidth((int) px);
        listPopupWindow.setModal(true);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                listPopupWindow.dismiss();

                if (position == 0) {
                    ZoneSettingsPresenter.openZonesInput(presenter);
                } else if (position == 1) {
                    MessageUtils.createDialog(presenter.activity,
                            R.string.reset_abo,
                            R.string.reset_abo_confirmation, android.R.string.ok,
                            R.string.cancel, new ZoneSettingsPresenter$4(presenter),
                            new ZoneSettingsPresenter$5(presenter)).show();
                }

            }
        });

        listPopupWindow.show();
    }
}

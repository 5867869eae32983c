/*
 * Applies the same "Extended" class redirect as ExtendedRedirectActivity to activities started
 * from a fragment, using the host activity as the context for the new component name.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class ExtendedRedirectFragment extends Fragment {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ExtendedRedirectActivity.redirectIntent(getActivity(), intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        ExtendedRedirectActivity.redirectIntent(getActivity(), intent);
        super.startActivity(intent);
    }

}

/*
 * Turns navigation drawer selections into either a fragment shown in the main container or a
 * separate activity, and keeps the action bar title in step with the visible section.
 * onNavigationDrawerItemSelected maps the list position to a section, puts fragment sections on
 * the back stack under a per-position tag and sets the title. onBackStackChanged restores the
 * title of the topmost titled fragment after back navigation. pendingTicketId and
 * pendingMulticardId can be set to preselect an order or card, which the next tickets or
 * multi-ride card selection consumes.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.buy.SelectTicketFragment;
import com.albedor.android.wemlin.tickets.ui.multicard.MultiCardFragment;
import com.albedor.android.wemlin.tickets.ui.settings.AboutActivity;
import com.albedor.android.wemlin.tickets.ui.settings.SettingsFragment;
import com.albedor.android.wemlin.tickets.ui.settings.TermsActivity;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MultiCardChooserActivity;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MulticardTakeActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.TicketsFragment;

import java.util.List;

/**
 * Base activity that handles the navigation drawer selections: buy, tickets, multi-ride card,
 * settings and about.
 * 
 * @see BaseAppActivity
 * @see NavigationDrawerFragment
 */
public abstract class MainActivity2 extends StationsActivity2 implements
        FragmentManager.OnBackStackChangedListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Set in onCreate and read by the selection, back and back stack handlers, so those need
     * onCreate to have run first.
     */
    public FragmentManager fragmentManager;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public NavigationDrawerFragment navigationDrawer;

    /**
     * Title text of the current section, resolved from a string resource by setTitleRes.
     */
    public CharSequence title;

    /**
     * Each pending id is used once, by the next selection of position 1 or 2, and then cleared.
     * When both are set the ticket id wins, and the card id waits for a later selection.
     */
    public String pendingTicketId = null;
    public String pendingMulticardId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();
        // Registers this activity so that onBackStackChanged runs after every pop or commit.
        fragmentManager.addOnBackStackChangedListener(this);
    }

    @Override
    public final void onNavigationDrawerItemSelected(int unfixedPosition) {
        Fragment fragment = null;
        Intent intent = null;

        int position = unfixedPosition;

        // when multi-ride cards are disabled, their three items are not in the list
        if (!TicketsApplication.getInstance2().isMultiRideCardEnabled() && position >= 2) {
            // With cards enabled the positions are 0 buy, 1 tickets, 2 cards, 3 give, 4 take, 5
            // settings, 6 about and 7 terms. With cards disabled the list has five rows, so row 2
            // (settings) becomes 5 and row 4 (terms) becomes 7. This order must match the list
            // built in NavigationDrawerFragment.
            position += 3;
        }

        switch (position) {
        case 0: {
            fragment = new SelectTicketFragment();
            break;
        }
        case 1: {
            if (pendingTicketId != null) {
                fragment = TicketsFragment.createForOrder(pendingTicketId);
                pendingTicketId = null;
            } else if (pendingMulticardId != null) {
                fragment = TicketsFragment.createForMfk(pendingMulticardId);
                pendingMulticardId = null;
            } else {
                fragment = TicketsFragment.createEmpty();
            }
            break;
        }
        case 2: {
            if (pendingTicketId != null) {
                fragment = MultiCardFragment.newInstanceForOrder(pendingTicketId);
                pendingTicketId = null;
            } else if (pendingMulticardId != null) {
                fragment = MultiCardFragment.newInstanceForMfk(pendingMulticardId);
                pendingMulticardId = null;
            } else {
                fragment = MultiCardFragment.newInstance();
            }
            break;
        }
        case 3:
            intent = new Intent(this, MultiCardChooserActivity.class);
            break;
        case 4:
            intent = new Intent(this, MulticardTakeActivity.class);
            break;
        case 5:
            fragment = SettingsFragment.newInstance();
            break;
        case 6:
            intent = new Intent(this, AboutActivity.class);
            break;
        case 7:
            intent = new Intent(this, TermsActivity.class);
            break;
        default:
            break;
        }

        // Activity sections leave the back stack and the title untouched. setFlags replaces any
        // flags the intent had, and CLEAR_TOP closes activities above an existing instance of the
        // target.
        if (intent != null) {
            // clear top
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (fragment != null) {
            Integer title = titleForFragment(fragment);
            if (title != null) {
                setTitleRes(title);
                updateTitle(this.title);
            }

            // The tag uses the raw row index, so within one run a section always gets the same
            // tag, and the inclusive pop below leaves at most one entry per section. For example,
            // a stack of buy, tickets, settings becomes buy, tickets when tickets is selected
            // again.
            String tag = "mbtFragment" + unfixedPosition;

            // pop the back stack up to and including an earlier entry with this tag
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container,
                    fragment,
                    tag);
            // Each shown section is one back stack entry, which onBackPressed counts.
            transaction.addToBackStack(tag);
            transaction.commit();
        }
    }

    private void setTitleRes(int resid) {
        this.title = getString(resid);
    }

    /**
     * Returns null for fragments outside the four known sections, and callers then keep the
     * current title.
     */
    private static Integer titleForFragment(Fragment fragment) {
        Integer title = null;
        if (fragment instanceof SelectTicketFragment) {
            title = R.string.tab_buy;
        } else if (fragment instanceof TicketsFragment) {
            title = R.string.current_ticket;
        } else if (fragment instanceof MultiCardFragment) {
            title = R.string.mfk;
        } else if (fragment instanceof SettingsFragment) {
            title = R.string.settings;
        }
        return title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        // With no drawer, or with the drawer open, the default menu handling runs. Otherwise the
        // section title is shown again, and returning true lets the menu appear.
        if (navigationDrawer == null || navigationDrawer.isDrawerOpen()) {
            result = super.onCreateOptionsMenu(menu);
        } else {
            updateTitle(this.title);
            result = true;
        }
        return result;
    }

    /**
     * Every section is on the back stack: back from the last one leaves the main screen.
     */
    @Override
    public void onBackPressed() {
        // A count of 1 means only the first section shown remains, and finishing here avoids
        // popping it and leaving the container empty.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackStackChanged() {
        // The instanceof check is false only for null, so it skips null slots in the list. When no
        // fragment has a known title, the title stays as it was.
        List<Fragment> frags = fragmentManager.getFragments();
        // iterate in reversed order to find the topmost fragment that has a title
        for (int i = frags.size() - 1; i >= 0; i--) {
            Fragment fragment = frags.get(i);
            if (fragment instanceof Fragment) {
                Integer title = titleForFragment(fragment);
                if (title != null) {
                    setTitleRes(title);
                    updateTitle(this.title);
                    return;
                }
            }
        }
    }

}

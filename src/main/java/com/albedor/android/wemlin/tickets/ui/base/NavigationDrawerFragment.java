/*
 * Builds and runs the navigation drawer list. On a click it marks the row as checked, closes the
 * drawer and reports the row position to the host activity through NavigationDrawerCallbacks. The
 * host is bound in onAttach and released in onDetach. drawerLayout, drawerView and drawerToggle
 * are public and only read here, so they must be assigned from outside before the drawer is used.
 * The toggle handles the action bar home button and configuration changes, and while the drawer is
 * open the action bar shows the app name.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment controlling navigation drawer action.
 */
public class NavigationDrawerFragment extends Fragment {

    private NavigationDrawerCallbacks callbacks;

    private ListView drawerList;

    public DrawerLayout drawerLayout;

    public View drawerView;

    public ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // get the list view with the options
        drawerList = (ListView) layoutInflater.inflate(
                R.layout.fragment_navigation_drawer, viewGroup, false);
        // The reported position is the raw row index. The host maps it back to a section, because
        // the row count depends on whether cards are enabled.
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // when something is selected, update the choice
                if (drawerList != null) {
                    drawerList.setItemChecked(position, true);
                }
                // close drawer
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(drawerView);
                }
                // notify callback
                if (callbacks != null) {
                    callbacks.onNavigationDrawerItemSelected(position);
                }
            }
        });

        // build up the list items based on the current configuration
        List<TextIconPair> items = new ArrayList<TextIconPair>(10);
        items.add(new TextIconPair(R.string.tab_buy,
                R.drawable.ic_tab_buy));
        items.add(new TextIconPair(R.string.tab_tickets,
                R.drawable.ic_tab_tickets));

        // multi-ride-card settings
        if (TicketsApplication.getInstance2().isMultiRideCardEnabled()) {
            items.add(new TextIconPair(R.string.mfk,
                    R.drawable.ic_multicard));
            items.add(new TextIconPair(R.string.mfk_give,
                    R.drawable.ic_arrow_give));
            items.add(new TextIconPair(R.string.mfk_take,
                    R.drawable.ic_arrow_take));
        }

        items.add(new TextIconPair(R.string.settings,
                R.drawable.ic_tab_settings));
        items.add(new TextIconPair(R.string.about_this_app,
                R.drawable.ic_about));
        items.add(new TextIconPair(R.string.terms_and_conditions,
                R.drawable.ic_terms));
        // The action bar's themed context makes the inflated rows follow the action bar theme.
        // getActionBar requires the host to be an AppCompatActivity.
        NavigationAdapter adapter = new NavigationAdapter(getActionBar().getThemedContext(),
                items);
        drawerList.setAdapter(adapter);
        return drawerList;
    }

    public final boolean isDrawerOpen() {
        // don't bother when the drawer layout is not initialized
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // activity needs to implement the interface so we can communicate options
        try {
            // Failing here, at attach time, reports a host without the interface at once rather
            // than on the first click.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps clicks after detach from reaching the old activity and lets
        // that activity be released.
        callbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike the click path, this has no null check, so drawerToggle must be set before a
        // configuration change can arrive.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // While the drawer is open the action bar shows the app name instead of the section title.
        // NavigationDrawerToggle rebuilds the menu on every open and close so this runs again.
        if (drawerLayout != null && isDrawerOpen()) {
            getActionBar().setTitle(R.string.in_app_name);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer and returns true in that
        // case; other items go on to the default handling. drawerToggle must be set here too.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Interface implemented by activities containing this fragment to support interaction.
     */
    public static interface NavigationDrawerCallbacks {

        /**
         * Called when an item of the navigation drawer is selected.
         * 
         * @param itemIndex is the index of the selected item.
         */
        void onNavigationDrawerItemSelected(int itemIndex);
    }

}

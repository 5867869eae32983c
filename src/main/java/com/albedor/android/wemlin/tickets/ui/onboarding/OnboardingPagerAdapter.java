package com.albedor.android.wemlin.tickets.ui.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The onboarding pages. This one has none: an app lists its pages by overriding getCount and
 * createPageData.
 */
public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

    public OnboardingPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 0;
    }

    public OnboardingPageData createPageData(int index) {
        return null;
    }

    @Override
    public Fragment getItem(int index) {
        return OnboardingPageFragment.newInstance(createPageData(index));
    }
}

/*
 * Creates an OnboardingPagerAdapter over the given FragmentManager and keeps a flag read once from
 * the application instance when the object is built.
 */
package com.albedor.android.wemlin.tickets.ui.service.onboarding;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.onboarding.OnboardingPagerAdapter;

public class OnboardingPager {
	public boolean onboardingEnabled = TicketsApplication.getInstance2().isLoggingEnabled();

    public PagerAdapter createPagerAdapter(FragmentManager fm) {
		return new OnboardingPagerAdapter(fm);
	}
}

/*
 * Supplies the onboarding pager with the day-pass OnboardingPagerAdapter, built on the given child
 * fragment manager, in place of the parent's adapter.
 */
package ch.libero.mobile.android.ticketing.dayPass;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;

import com.albedor.android.wemlin.tickets.ui.service.onboarding.OnboardingPager;

public final class OnboardingAdapterFactory extends OnboardingPager {

  @Override
  public PagerAdapter createPagerAdapter(FragmentManager childFragmentManager) {
    return new OnboardingPagerAdapter(childFragmentManager);
  }
}

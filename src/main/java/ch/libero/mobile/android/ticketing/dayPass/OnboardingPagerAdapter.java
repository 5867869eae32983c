/*
 * Describes two onboarding pages on one fixed background colour. Each page combines a drawable, a
 * text and a title resource taken at the same index from three parallel arrays.
 */
package ch.libero.mobile.android.ticketing.dayPass;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;

import ch.libero.mobile.android.ticketing.R;

import com.albedor.android.wemlin.tickets.ui.onboarding.OnboardingPageData;

public final class OnboardingPagerAdapter extends com.albedor.android.wemlin.tickets.ui.onboarding.OnboardingPagerAdapter {

  private int[] drawableIds = new int[] { R.drawable.onboarding_1, R.drawable.onboarding_3 };
  private int[] labelIds    = new int[] { R.string.onboarding_1, R.string.onboarding_3_ios };
  private int[] titleIds    = new int[] { R.string.onboarding_1_title, R.string.onboarding_3_title_ios };

  /**
   * Must not exceed the length of the three arrays, since createPageData indexes all of them with
   * positions below this count.
   */
  private int pageCount2 = 2;

  public OnboardingPagerAdapter(FragmentManager supportFragmentManager) {
    super(supportFragmentManager);
  }

  @Override
  public int getCount() {
    return pageCount2;
  }

  @Override
  public OnboardingPageData createPageData(int index) {
    return new OnboardingPageData(Color.parseColor("#ADC90E"), drawableIds[index], labelIds[index], titleIds[index], -1);
  }
}

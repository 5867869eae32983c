package com.albedor.android.wemlin.tickets.ui.onboarding;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.base.BaseAppActivity;

/**
 * The onboarding pages of the app. Leaving them records the app version as seen
 * ("hasSeenOnBoardingVersion"), so they show again only after an update.
 */
public class OnboardingActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        ViewPager pager = (ViewPager) findViewById(R.id.onboardingPager);
        pager.setAdapter(TicketsApplication.getInstance2().getOnboardingPager()
                .createPagerAdapter(getSupportFragmentManager()));
        findViewById(R.id.onboardingDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        TicketsApplication.getInstance().storage.putString("hasSeenOnBoardingVersion",
                TicketsApplication.getInstance().getVersionName());
        super.finish();
    }
}

package com.albedor.android.wemlin.tickets.ui.onboarding;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;

/**
 * Shows the onboarding pages of the app. Once it closes, it is marked as seen for this version of
 * the app ("hasSeenOnBoardingVersion"), so the buy screen opens it again only after an update.
 */
public class OnboardingActivity extends HomeUpActivity {

    private ViewPager pager;
    private PagerAdapter adapter;
    private Button nextButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        adapter = TicketsApplication.getInstance2().getOnboardingPager()
                .createPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        layout.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (pager.getCurrentItem() < adapter.getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    finish();
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                updateNextButton();
            }
        });
        layout.addView(nextButton);
        setContentView(layout);
        updateNextButton();
    }

    final void updateNextButton() {
        nextButton.setText(pager.getCurrentItem() < adapter.getCount() - 1 ? R.string.continue_btn : android.R.string.ok);
    }

    @Override
    public void finish() {
        final TicketsApplication app = TicketsApplication.getInstance2();
        app.storage.putString("hasSeenOnBoardingVersion", app.getVersionName());
        super.finish();
    }
}

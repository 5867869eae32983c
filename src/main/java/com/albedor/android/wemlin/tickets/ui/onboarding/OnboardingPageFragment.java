package com.albedor.android.wemlin.tickets.ui.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;

/**
 * Shows one onboarding page: image, title and text (and the extra text if any) on the page's
 * background colour.
 */
public class OnboardingPageFragment extends Fragment {

    public static OnboardingPageFragment newInstance(OnboardingPageData page) {
        OnboardingPageFragment fragment = new OnboardingPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OnboardingPageData page = (OnboardingPageData) getArguments().getSerializable("page");
        View view = inflater.inflate(R.layout.fragment_onboarding_page, container, false);
        view.setBackgroundColor(page.backgroundColor);
        ((ImageView) view.findViewById(R.id.onboardingImage)).setImageResource(page.drawableRes);
        ((TextView) view.findViewById(R.id.onboardingTitle)).setText(page.titleRes);
        ((TextView) view.findViewById(R.id.onboardingText)).setText(page.textRes);
        TextView extra = (TextView) view.findViewById(R.id.onboardingExtra);
        if (page.extraRes == -1) {
            extra.setVisibility(View.GONE);
        } else {
            extra.setText(page.extraRes);
        }
        return view;
    }
}

package com.albedor.android.wemlin.tickets.ui.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The onboarding pages: one page for each {@link OnboardingPageData} that {@link #createPageData(int)}
 * gives. The app's adapter names its pages; this one has none.
 */
public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {

    public OnboardingPagerAdapter(final FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * @param index 0 to getCount() - 1
     * @return what the page at the index shows
     */
    public OnboardingPageData createPageData(final int index) {
        throw new IndexOutOfBoundsException("No onboarding page " + index);
    }

    @Override
    public Fragment getItem(final int position) {
        final OnboardingPageData data = createPageData(position);
        final Bundle arguments = new Bundle();
        arguments.putIntArray(PageFragment.PAGE_DATA,
                new int[] { data.backgroundColor, data.drawableId, data.labelId, data.titleId, data.noteId });
        final PageFragment fragment = new PageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Shows one page: title, picture, label and note on the page's colour.
     */
    public static final class PageFragment extends Fragment {

        static final String PAGE_DATA = "pageData";

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState) {
            final int[] data = getArguments().getIntArray(PAGE_DATA);
            final LinearLayout page = new LinearLayout(inflater.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.setBackgroundColor(data[0]);
            addText(page, data[3]);
            if (data[1] != -1) {
                final ImageView image = new ImageView(inflater.getContext());
                image.setImageResource(data[1]);
                page.addView(image);
            }
            addText(page, data[2]);
            addText(page, data[4]);
            return page;
        }

        private static void addText(final ViewGroup page, final int textId) {
            if (textId != -1) {
                final TextView text = new TextView(page.getContext());
                text.setGravity(Gravity.CENTER);
                text.setText(textId);
                page.addView(text);
            }
        }
    }
}

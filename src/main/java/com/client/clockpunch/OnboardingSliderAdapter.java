/*
 * Pager adapter that builds one onboarding slide per OnboardingItem. For each page it inflates the
 * slide layout, fills in the title, image and description, and attaches the page to the pager
 * container. The inflated root serves as the page key, and both isViewFromObject and destroyItem
 * cast it to ScrollView, so the slide layout's root must be a ScrollView.
 */
package com.client.clockpunch;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class OnboardingSliderAdapter extends PagerAdapter {

    Context mContext;
    List<OnboardingItem> mSlideOnboardingItemsL;
    LayoutInflater mLayoutInflater;

    public OnboardingSliderAdapter(Context context, List<OnboardingItem> slidesOnboardingItemsL) {
        mContext = context;
        mSlideOnboardingItemsL = slidesOnboardingItemsL;
    }

    @Override
    public int getCount() {
        return mSlideOnboardingItemsL.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Pages are keyed by their own root view, so a view matches only the object that
        // instantiateItem returned for it.
        return view == (ScrollView)o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.onboarding_slide, container, false);
        Resources resources = mContext.getResources();
        // When the right-to-left boolean resource is true, the whole slide is mirrored around its
        // vertical axis.
        boolean isRTL = resources.getBoolean(R.bool.is_right_to_left);
        if (isRTL){
            view.setRotationY(180f);
        }

        TextView slideTextTV = view.findViewById(R.id.slideTitleTV);
        ImageView slideImageIV = view.findViewById(R.id.slideImageIV);
        TextView slideDescriptionTV = view.findViewById(R.id.slideDescriptionTV);

        OnboardingItem onboardingItem = mSlideOnboardingItemsL.get(position);

        slideTextTV.setText(onboardingItem.getTitleResourceId());
        slideImageIV.setImageResource(onboardingItem.getImageResourceId());

        // Set the description with the icon in the middle, if it's needed
        String description = mContext.getString(onboardingItem.getDescriptionResourceId());
        // Only the first '@' in the description is swapped for the menu icon. For "Tap @ to open",
        // index is 4 and the span covers characters 4 to 5.
        int index = description.indexOf('@');

        if (index != -1) {
            try {
                ImageSpan moreVertIS = new ImageSpan(mContext, R.drawable.ic_more_vert_menu);
                SpannableString ss = new SpannableString(description);
                ss.setSpan(moreVertIS, index, index + 1, 2);
                slideDescriptionTV.setText(ss);
            } catch (Exception e) {
                // If building the icon span fails, the description is still shown, with the '@'
                // left as plain text.
                e.printStackTrace();

                // Set the text regular without the icon if an error occurred
                slideDescriptionTV.setText(description);
            }
        } else {
            // Set the text regular
            slideDescriptionTV.setText(description);
        }

        // Under the PagerAdapter contract, instantiateItem itself must add the page to the
        // container.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((ScrollView) object);
    }
}

/*
 * Shows a series of intro slides in a ViewPager with one dot indicator per slide and Next, Skip,
 * Back and Get started buttons. mCurrentSlideIdx is kept in step both by the page change listener
 * on swipes and by the button handlers. setSelectedOnboardingIndicator highlights the current dot
 * and, on the last slide, swaps Next and Skip for Get started and Back. Skip or Get started marks
 * onboarding as viewed and closes the screen without animation. The system back key steps back one
 * slide instead of leaving.
 */
package com.client.clockpunch.Activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.client.clockpunch.OnboardingManager;
import com.client.clockpunch.OnboardingSliderAdapter;
import com.client.clockpunch.R;

public class OnboardingActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager mSlideVP;
    private OnboardingSliderAdapter mOnboardingSliderAdapter;
    private LinearLayout mNavigationSectionLL;
    private Button mNextB;
    private Button mSkipB;
    private Button mBackB;
    private Button mGetStartedB;

    /**
     * Set from the adapter in initOnboarding and used to detect the last slide; for 4 slides the
     * last index is 3.
     */
    private int mNumOfSlides = 0;
    private int mCurrentSlideIdx = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        mSlideVP = findViewById(R.id.slideVP);
        mNavigationSectionLL = findViewById(R.id.navigationSectionLL);
        mNextB = findViewById(R.id.nextB);
        mSkipB = findViewById(R.id.skipB);
        mBackB = findViewById(R.id.backB);
        mGetStartedB = findViewById(R.id.getStartedB);

        mNextB.setOnClickListener(this);
        mSkipB.setOnClickListener(this);
        mBackB.setOnClickListener(this);
        mGetStartedB.setOnClickListener(this);

        initOnboarding();
    }

    public void initOnboarding(){
        mOnboardingSliderAdapter = new OnboardingSliderAdapter(this, OnboardingManager.getOnboardingItemsVersion1());
        mSlideVP.setAdapter(mOnboardingSliderAdapter);

        if(getResources().getBoolean(R.bool.is_right_to_left)){
            // A 180-degree Y rotation mirrors the pager for right-to-left layouts.
            mSlideVP.setRotationY(180);
        }

        mNumOfSlides = mOnboardingSliderAdapter.getCount();
        // The indicators must exist before setSelectedOnboardingIndicator runs, because it
        // iterates the children of the navigation section.
        addOnboardingIndicators();
        setSelectedOnboardingIndicator(0);
        mCurrentSlideIdx = 0;

        mSlideVP.addOnPageChangeListener(mPageChangeListener);
    }

    public void addOnboardingIndicators(){
        Resources resources = getResources();
        int indicatorMargin = resources.getDimensionPixelSize(R.dimen.onboarding_indicator_margin);
        int indicatorSize = resources.getDimensionPixelSize(R.dimen.onboarding_indicator_size);

        // One ImageView per slide, all sharing a single LayoutParams object with equal side
        // margins.
        ImageView[] indicators = new ImageView[mOnboardingSliderAdapter.getCount()];
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
        layoutParams.setMargins(indicatorMargin, 0, indicatorMargin, 0);
        for(int i = 0; i < indicators.length; i++){
            indicators[i] = new ImageView(this);
            indicators[i].setImageDrawable(getDrawable(R.drawable.ic_bullet));
            indicators[i].setLayoutParams(layoutParams);
            mNavigationSectionLL.addView(indicators[i]);
        }
    }

    public void setSelectedOnboardingIndicator(int position) {
        int childCount = mNavigationSectionLL.getChildCount();
        for (int i = 0; i < childCount; i++){
            // The cast requires the navigation section to hold only indicator ImageViews.
            ImageView imageView = (ImageView) mNavigationSectionLL.getChildAt(i);
            if (i == position) {
                imageView.setImageResource(R.drawable.ic_bullet);
            } else{
                imageView.setImageResource(R.drawable.ic_bullet_light);
            }
        }

        // Configure the last slide - includes switching the buttons state.
        if(position == (mNumOfSlides - 1)){
            mSkipB.setVisibility(View.GONE);
            mNextB.setVisibility(View.GONE);
            mNavigationSectionLL.setVisibility(View.GONE);
            mGetStartedB.setVisibility(View.VISIBLE);
            mBackB.setVisibility(View.VISIBLE);
        } else {
            mSkipB.setVisibility(View.VISIBLE);
            mNextB.setVisibility(View.VISIBLE);
            mNavigationSectionLL.setVisibility(View.VISIBLE);
            mGetStartedB.setVisibility(View.GONE);
            mBackB.setVisibility(View.GONE);
        }
    }

    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            setSelectedOnboardingIndicator(position);
            // Keeps the index in step after a swipe, so Next and Back move from the slide actually
            // shown.
            mCurrentSlideIdx = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    public void performBack(){
        // On the first slide nothing happens.
        if(mCurrentSlideIdx > 0){
            mCurrentSlideIdx = mCurrentSlideIdx - 1;
            mSlideVP.setCurrentItem(mCurrentSlideIdx);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextB:
                // On the last slide Next does nothing; the button is hidden there anyway.
                if(mCurrentSlideIdx < (mNumOfSlides - 1)){
                    mCurrentSlideIdx = mCurrentSlideIdx + 1;
                    mSlideVP.setCurrentItem(mCurrentSlideIdx);
                }
                break;

            case R.id.backB:
                performBack();
                break;

            case R.id.skipB:
            case R.id.getStartedB:
                // Skipping and finishing both record onboarding as viewed.
                OnboardingManager.markOnboardingAsViewed();
                finish();
                // Close without a transition animation.
                overridePendingTransition(0, 0);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this activity; it only moves one slide back, so leaving requires
        // Skip or Get started.
        performBack();
    }
}

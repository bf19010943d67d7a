/*
 * Immutable holder for one onboarding slide's title, description and image resource ids, which the
 * slider adapter reads. The no-argument constructor leaves all three ids at 0.
 */
package com.client.clockpunch;

public class OnboardingItem {

    private int mTitleResourceId;
    private int mDescriptionResourceId;
    private int mImageResourceId;


    public OnboardingItem() {}

    public OnboardingItem(int titleResourceId, int descriptionResourceId, int imageResourceId) {
        mTitleResourceId = titleResourceId;
        mDescriptionResourceId = descriptionResourceId;
        mImageResourceId = imageResourceId;
    }

    public int getTitleResourceId() {
        return mTitleResourceId;
    }

    public int getDescriptionResourceId() {
        return mDescriptionResourceId;
    }

    public int getImageResourceId() {
        return mImageResourceId;
    }
}

package com.client.clockpunch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.core.content.ContextCompat;

public class AnimationManager {

    /**
     * Animates the background from white to the highlight colour and back to white over 1500 ms,
     * played once. ArgbEvaluator blends each colour channel separately; without it the packed ints
     * would be interpolated as plain numbers.
     */
    public static void showOneTimeBlinkEffect(Context context, View v) {
        ObjectAnimator gradientBackgroundAnimation =
                ObjectAnimator.ofInt(v, "backgroundColor",
                        Color.WHITE, ContextCompat.getColor(context, R.color.highlightColor), Color.WHITE);

        gradientBackgroundAnimation.setDuration(1500);
        gradientBackgroundAnimation.setEvaluator(new ArgbEvaluator());
        gradientBackgroundAnimation.setRepeatMode(ValueAnimator.REVERSE);
        gradientBackgroundAnimation.setRepeatCount(0);
        gradientBackgroundAnimation.start();
    }

    public static void expand(final View v) {
        try {
            View parentView = (View) v.getParent();

            // Measure at exactly the parent's width, with an unconstrained height.
            final int widthMeasureSpec =
                    View.MeasureSpec.makeMeasureSpec(parentView.getWidth(), View.MeasureSpec.EXACTLY);
            final int heightMeasureSpec =
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            // The view needs to be measured using the width of the parent,
            // while height is UNSPECIFIED
            // This is used to calculate the "unconstrained" height
            // -----
            // If it was measured using MATCH_PARENT,
            // the height would constrained by itself
            v.measure(widthMeasureSpec, heightMeasureSpec);
            // The full height the view wants at the parent's width. Expanding animates from 1 up
            // to this value.
            final int targetHeight = v.getMeasuredHeight();

            // Make sure the height 1 at the beginning
            v.getLayoutParams().height = 1;

            // Make sure the view is visible
            v.setVisibility(View.VISIBLE);

            // Grows the height in step with the animation. willChangeBounds returning true tells
            // the framework the view's bounds change on each frame.
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // On the final frame the height becomes WRAP_CONTENT rather than the fixed
                    // target, so the view can still resize to later content changes.
                    v.getLayoutParams().height =
                            interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT :
                                    (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Set the animation to always play 1 dp per ms
            final float densityOfScreen = v.getContext().getResources().getDisplayMetrics().density;
            // The duration works out to 1 ms per dp of height. For example, 300 px at density 2.0
            // gives 150 ms. A zero height gives a zero duration.
            a.setDuration((int) (targetHeight / densityOfScreen));

            // Animation will start
            v.startAnimation(a);
        }
        catch(Exception ignored) {
            // Any failure, such as a parent that is not a View or a null parent, still leaves the
            // view shown, just without animation.
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks the view from its last measured height to nothing, then sets it to GONE.
     */
    public static void collapse(final View v) {
        try {
            final int initialHeight = v.getMeasuredHeight();

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // On the final frame the view is hidden instead of given a height of 0.
                    if (interpolatedTime == 1) {
                        v.setVisibility(View.GONE);
                    } else {
                        v.getLayoutParams().height =
                                initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Set the animation to always play 1 dp per ms
            // This accounts for screen density
            final float densityOfScreen = v.getContext().getResources().getDisplayMetrics().density;
            // Uses the same 1 ms per dp rate as expand. For example, 300 px at density 3.0 gives
            // 100 ms.
            a.setDuration((int) (initialHeight / densityOfScreen));

            // Animation will start
            v.startAnimation(a);
        }
        catch(Exception ignored) {
            // Any failure still leaves the view gone, just without animation.
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Fades in, holds for holdTime, fades out, then sets the view to GONE, so the total time is 2
     * × fadeInFadeOutTime + holdTime. The fade-in sets a start delay of 0 because v.animate()
     * reuses one animator per view, and holdTime would otherwise carry over from an earlier call.
     */
    public static void doToastAnimation(final View v,
                                        long fadeInFadeOutTime,
                                        long holdTime) {
        // Runs only after the fade-out.
        final AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Make the view gone at the end of the FadeOut animation
                v.setVisibility(View.GONE);
            }
        };

        // The visibility needs to be set to VISIBLE so the view can be shown
        v.setVisibility(View.VISIBLE);

        // Make the view 100% invisible
        // The reason this exists is so FadeIn can be done when the view starts to be made visible
        v.setAlpha(0);

        // Make the view visible with a FadeIn.
        // After FadeIn, it will pause the specified amount of time and wait before doing FadeOut.
        // After FadeOut, it will use the animatorListenerAdapter to make the view gone
        v.animate()
                .alpha(1)
                .setDuration(fadeInFadeOutTime)
                .setStartDelay(0)
                .setListener(new AnimatorListenerAdapter() {
                    // Starts the fade-out from the fade-in's end callback. Setting the GONE
                    // listener here replaces this one, so this callback does not fire again after
                    // the fade-out.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // After FadeIn, pause for the hold time specified, then do FadeOut and
                        // eventually make the view gone
                        v.animate()
                                .alpha(0)
                                .setDuration(fadeInFadeOutTime)
                                .setStartDelay(holdTime)
                                .setListener(animatorListenerAdapter);
                    }
                });
    }
}

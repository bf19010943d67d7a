package com.client.clockpunch.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.client.clockpunch.AnimationManager;
import com.client.clockpunch.CustomToolbar;
import com.client.clockpunch.GoogleUtils;
import com.client.clockpunch.ProManager;
import com.client.clockpunch.R;

import java.util.HashMap;

/**
 * Shows a fixed list of questions whose answers expand and collapse on tap, with a banner ad
 * unless pro is active.
 */
public class FaqsActivity extends AppCompatActivity {
    /**
     * The HashMap that holds the collapsed state of each question of the list of questions and answers.
     */
    private HashMap<Integer, Boolean> mCollapsedQuestionsHM;
    /**
     * The HashMap that holds the answer indexed by the question view id.
     */
    private HashMap<Integer, View> mQuestionsToAnswersHM;
    /**
     * The question elements containers.
     */
    private int[] mQuestionsRLIds = {R.id.question1RL, R.id.question2RL,
            R.id.question3RL, R.id.question4RL,
            R.id.question5RL, R.id.question6RL,
            R.id.question7RL, R.id.question8RL,
            R.id.question9RL, R.id.question10RL,
            R.id.question11RL};
    /**
     * The answers elements.
     */
    private int[] mAnswersTVIds = {R.id.answer1TV, R.id.answer2TV, R.id.answer3TV,
            R.id.answer4TV, R.id.answer5TV, R.id.answer6TV,
            R.id.answer7TV, R.id.answer8TV, R.id.answer9TV,
            R.id.answer10TV, R.id.answer11TV};

    /**
     * The app's ads banner place holder.
     */
    private FrameLayout mAdsContainerFaqFL;

    /**
     * Read once at construction. Pro changes while the screen is open do not affect it.
     */
    private boolean mIsProActive = ProManager.isProActive();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);
        new CustomToolbar(this, getString(R.string.faqs_title), true);
        initControls();
    }

    public void initControls() {
        mAdsContainerFaqFL = findViewById(R.id.adsContainerFaqFL);
        if (mIsProActive)
            mAdsContainerFaqFL.setVisibility(View.GONE);
        else {
            mAdsContainerFaqFL.setVisibility(View.VISIBLE);
            GoogleUtils.loadGoogleBannerAds(this, mAdsContainerFaqFL, R.string.banner8_faq_ad_unit_id);
        }

        // Initialize the collapsed state of each question and answer of the list of questions and answers.
        mCollapsedQuestionsHM = new HashMap<>();
        mQuestionsToAnswersHM = new HashMap<>();
        // The question and answer id arrays are paired by index. The answer array must be at least
        // as long as the question array, or this loop throws.
        for (int i = 0; i < mQuestionsRLIds.length; i++) {
            // Add the initial state of each question and answer of the list of questions and answers.
            mCollapsedQuestionsHM.put(mQuestionsRLIds[i], true);
            // An answer id missing from the layout stores null, and the click handler then ignores
            // that question.
            mQuestionsToAnswersHM.put(mQuestionsRLIds[i], findViewById(mAnswersTVIds[i]));
        }

    }

    /**
     * Every question starts collapsed (true). Each tap flips that state and animates the paired
     * answer. Views whose id was not registered in initControls do nothing.
     */
    public void onQuestionAnswerClick(View questionRL) {
        // Get the clicked question RelativeLayout id.
        int questionRLId = questionRL.getId();
        // Get the question state.
        Boolean questionState = mCollapsedQuestionsHM.get(questionRLId);
        // Get the answer associated with the clicked question.
        View answerTV = mQuestionsToAnswersHM.get(questionRLId);

        // If the question state and the answer are not null.
        if ((questionState != null) && (answerTV != null)) {
            try {
                // If the question state is collapsed.
                if (questionState) {
                    // Expand the current item answer.
                    AnimationManager.expand(answerTV);
                    // Set the current question answer HashMap value to open (false).
                    mCollapsedQuestionsHM.put(questionRLId, false);
                    // Change the icon of the expand / collapse image view to collapse.
                    ((ImageView) ((RelativeLayout) questionRL).getChildAt(0)).setImageResource(R.drawable.ic_collapse);
                }
                // Else, the question state is open.
                else {
                    // Collapse the current item answer.
                    AnimationManager.collapse(answerTV);
                    // Set the current question answer HashMap value to close (true).
                    mCollapsedQuestionsHM.put(questionRLId, true);
                    // Change the icon of the expand / collapse image view to expand.
                    ((ImageView) ((RelativeLayout) questionRL).getChildAt(0)).setImageResource(R.drawable.ic_expand);
                }
            } catch (Exception e) {
                // Animation or cast failures are only logged, so a bad question row does not crash
                // the screen.
                e.printStackTrace();

            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}

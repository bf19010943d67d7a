/*
 * Shows the user's tags in a list backed by a database cursor. New tags come from a dialog, a tap
 * opens a tag for editing, and a long press offers edit or delete. tagsCursor and tagsCAdapter are
 * shared: displayList re-queries the tags and either swaps the cursor into the existing adapter or
 * builds the adapter through populateTagsList. The database is obtained in onResume and closed in
 * onPause, and the list is refreshed on each resume after the first. The screen also reacts to
 * billing purchase events and shows a banner ad unless pro is active.
 */
package com.client.clockpunch.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.client.clockpunch.ActivityOriginEnum;
import com.client.clockpunch.AddTagDialog;
import com.client.clockpunch.BillingClientLifecycle;
import com.client.clockpunch.BillingUtils;
import com.client.clockpunch.CustomToolbar;
import com.client.clockpunch.GoogleUtils;
import com.client.clockpunch.PTApplication;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.ProManager;
import com.client.clockpunch.R;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagDataSource;
import com.client.clockpunch.TagsCursorAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ManageTagsActivity extends AppCompatActivity {

    private TagsCursorAdapter tagsCAdapter;
    private ListView tagsListView;
    private TextView noTagsLabel;
    private TextView explanationBubbleTV;
    private FloatingActionButton addTagFab;
    private FrameLayout adsContainerManageTagsFL;

    /**
     * Extra key under which openTagForEdit passes the chosen tag id to EditSingleTagActivity.
     */
    public static final String TAG_ID = "TAG_ID";

    /**
     * Latest cursor from displayList; it is closed in onDestroy.
     */
    private Cursor tagsCursor;
    private Long selectedTagId = null;
    private String selectedTagName = null;

    /**
     * Stays true until the first onResume, so that resume does not repeat the load onCreate just
     * did.
     */
    private boolean firstCreation = true;
    private boolean mAdsLoaded = false;
    /**
     * Pro status is read once, when this activity instance is created.
     */
    private boolean mIsProActive = ProManager.isProActive();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_tags);
        new CustomToolbar(this, getString(R.string.manage_tags_action), true);

        addTagFab = findViewById(R.id.addTagFab);
        noTagsLabel = findViewById(R.id.noTagsLabel);
        explanationBubbleTV = findViewById(R.id.explanationBubbleTV);
        tagsListView = findViewById(R.id.tagsList);
        adsContainerManageTagsFL = findViewById(R.id.adsContainerManageTagsFL);

        Bundle extras = getIntent().getExtras();
        int actionOrigin = extras.getInt(ActivityOriginEnum.ACTIVITY_ORIGIN);
        // Hide the explanation bubble for this action origin.
        if(actionOrigin == ActivityOriginEnum.MAIN_ACT){
            explanationBubbleTV.setVisibility(View.GONE);
        }

        tagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tag id is read from the view tag of a text view in the row, not from the
                // position or id parameters.
                TextView tagIdTV = view.findViewById(R.id.tagIdLsTV);

                Long tagId = Long.parseLong(tagIdTV.getTag().toString());
                openTagForEdit(tagId);
            }
        });

        registerForContextMenu(tagsListView);

        addTagFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTagDialog addTagDialog = new AddTagDialog(ManageTagsActivity.this);
                addTagDialog.setAddTagDialogListener(new AddTagDialog.IAddTagDialogListener() {
                    @Override
                    public void addTagDialogTagSet(String tagName, PTUtils.TagColor tagColor, PTUtils.BreakMethod tagBreakMethod, int tagBreakDuration) {
                        // An empty name or a missing color means the dialog result is ignored and
                        // nothing is saved.
                        if(tagName.isEmpty() || tagColor == null){
                            return;
                        }

                        Tag newTag = new Tag();
                        newTag.setName(tagName);
                        newTag.setColor(tagColor);
                        newTag.setBreakMethod(tagBreakMethod);
                        newTag.setBreakDuration(tagBreakDuration);
                        TagDataSource.saveTag(newTag);

                        // A non-null cursor means displayList has already run, so the new row is
                        // shown by swapping a fresh cursor into the existing adapter rather than
                        // building a new one.
                        boolean shouldNotify = tagsCursor != null;
                        displayList(shouldNotify);
                    }
                });

                addTagDialog.show();
            }
        });

        // Registered as a lifecycle observer, so the billing client receives this activity's
        // lifecycle events.
        BillingClientLifecycle billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        getLifecycle().addObserver(billingClientLifecycle);

        // Both purchase events go to the same dialog helper and differ only in the product id
        // string passed.
        billingClientLifecycle.subsPurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(BillingUtils.PurchaseState purchaseState) {
                ProManager.displayPurchaseStatusChangedDialogIfNeeded(ManageTagsActivity.this, purchaseState, null, "clockpunch_monthly_pro");
            }
        });

        billingClientLifecycle.oneTimePurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(BillingUtils.PurchaseState purchaseState) {
                ProManager.displayPurchaseStatusChangedDialogIfNeeded(ManageTagsActivity.this, purchaseState, null, "clockpunch_one_time_pro");
            }
        });

        if(mIsProActive){
            adsContainerManageTagsFL.setVisibility(View.GONE);
        } else {
            adsContainerManageTagsFL.setVisibility(View.VISIBLE);
            // The flag keeps the banner from being loaded more than once per activity instance.
            if(!mAdsLoaded){
                GoogleUtils.loadGoogleBannerAds(this, adsContainerManageTagsFL, R.string.banner4_manage_tags_ad_unit_id);
                mAdsLoaded = true;
            }
        }

        displayList(false);
    }

    private void displayList(boolean shouldNotify){
        // Only a null cursor shows the no-tags label; any non-null cursor makes the list visible.
        tagsCursor = TagDataSource.getAllUserTagsAsCursor();
        if(tagsCursor != null)
        {
            noTagsLabel.setVisibility(View.INVISIBLE);
            tagsListView.setVisibility(View.VISIBLE);
            if(shouldNotify){
                // Refresh path: the existing adapter gets the new cursor and redraws its rows.
                tagsCAdapter.changeCursor(tagsCursor);
                tagsCAdapter.notifyDataSetChanged();
            } else {
                populateTagsList(tagsCursor, false);
            }

        } else {
            tagsListView.setVisibility(View.INVISIBLE);
            noTagsLabel.setVisibility(View.VISIBLE);
        }
    }

    private void openTagForEdit(Long tagId) {
        Bundle bundle = new Bundle();
        bundle.putLong(ManageTagsActivity.TAG_ID, tagId);

        Intent intent = new Intent(ManageTagsActivity.this, EditSingleTagActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The adapter is created inside a Runnable posted to a Handler on the current (main) thread,
     * so tagsCAdapter stays null until that message runs after the current call returns.
     */
    private void populateTagsList(Cursor tagsCursor, boolean shouldNotify)
    {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(tagsCursor != null)
                {
                    tagsCAdapter = new TagsCursorAdapter(ManageTagsActivity.this, tagsCursor, false);
                    tagsListView.setAdapter(tagsCAdapter);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Closing here and calling getDB in onResume keeps the database open only while the screen
        // is in the foreground.
        PTApplication.closeDB();
    }

    @Override
    protected void onDestroy (){
        super.onDestroy();
        // The cursor is closed only once the activity is destroyed.
        if(tagsCursor != null) tagsCursor.close();
    }

    @Override protected void onResume(){
        super.onResume();
        PTApplication.getDB();

        // An existing adapter means a return from another screen, such as the tag editor, so rows
        // are refreshed. If no adapter exists after the first resume, the list is built from
        // scratch. The first resume does nothing because onCreate already loaded the list.
        if(tagsCAdapter != null)
        {
            displayList(true);
        }
        else if(!firstCreation)
        {
            displayList(false);
        }

        firstCreation = false;
    }


    // List item long click actions.

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.list_tag_menu, menu);

        // Both delete options are shown in the danger color.
        PTUtils.setDangerColorToOptionsMenuItem(menu, R.id.tag_list_menu_delete);
        PTUtils.setDangerColorToOptionsMenuItem(menu, R.id.tag_list_menu_delete_with_cpunches);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.position indexes the adapter, whose item is the cursor placed on that row;
        // cursorToTag turns it into a Tag.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Cursor cursor = (Cursor) tagsCAdapter.getItem(info.position);

        Tag tag =  TagDataSource.cursorToTag(cursor);

        // Called after a deletion, so the list is re-queried and redrawn.
        EditSingleTagActivity.IOnTagDeletedListener onTagDeletedListener = new EditSingleTagActivity.IOnTagDeletedListener() {
            @Override
            public void tagDeleted() {
                // Update list
                if(tagsCAdapter != null)
                {
                    displayList(true);
                }
            }
        };

        switch (item.getItemId()) {

            case R.id.tag_list_menu_edit:
                openTagForEdit(tag.getId());
                break;

            case R.id.tag_list_menu_delete:
                // The boolean third argument is the only difference between the two delete
                // options: false here and true for the punches option. The fourth argument tells
                // whether the tag's break method is AUTOMATIC.
                EditSingleTagActivity.showDeleteTagConfirmDialog(
                        this,
                        tag.getId(),
                        false,
                        tag.getBreakMethod().equals(PTUtils.BreakMethod.AUTOMATIC),
                        onTagDeletedListener);
                break;

            case R.id.tag_list_menu_delete_with_cpunches:
                EditSingleTagActivity.showDeleteTagConfirmDialog(
                        this,
                        tag.getId(),
                        true,
                        tag.getBreakMethod().equals(PTUtils.BreakMethod.AUTOMATIC),
                        onTagDeletedListener);
                break;

            default:
                break;
        }

        // Returns true for every item, so the selection is always handled here.
        return true;
    }
}

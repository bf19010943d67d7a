/*
 * Shows the clock punches for a period taken from the launching intent's extras: a month, a date
 * range, everything, or the ids of just-imported punches, optionally narrowed to one tag. It sums
 * worked time, time net of breaks and absence time into the header. onCreate wires the views and
 * purchase observers, then calls displayList. displayList queries a cursor, hands it to the list
 * adapter through a posted runnable, and computes totals with updateTotalsFromCursor before
 * updateTotalsDisplay renders them. onResume refreshes the list after edits elsewhere, and onPause
 * closes the shared database. The pro status decides whether absence totals, the net total and
 * add-absence are usable, and whether ads and an interstitial before Excel sharing appear.
 */
package com.client.clockpunch.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.ActivityOriginEnum;
import com.client.clockpunch.BillingClientLifecycle;
import com.client.clockpunch.BillingUtils;
import com.client.clockpunch.ClockPunch;
import com.client.clockpunch.ClockPunchDataSource;
import com.client.clockpunch.ClockTimeUtils;
import com.client.clockpunch.CustomToolbar;
import com.client.clockpunch.GoogleUtils;
import com.client.clockpunch.ImportSummaryDialog;
import com.client.clockpunch.PTApplication;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.ProManager;
import com.client.clockpunch.PunchingsCursorAdapter;
import com.client.clockpunch.R;
import com.client.clockpunch.SQLiteDBHelper;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagDataSource;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.HashMap;

/**
 * Activity holding the punch list plus totals header; most of its state is the current query
 * parameters and the totals derived from the current cursor.
 */
public class DisplayPunchingsActivity extends AppCompatActivity {
	
	private TextView mPeriodTV;
	private TextView mPeriodTagTV;
	private TextView mTotalTimeTV;	
	private TextView mTotalTimeWithBreaksTV;
	private TextView mTotalTimeLabelTV;
	private TextView mNoClockPunchesLabel;
	private TextView mTotalVacationTV;	
	private TextView mTotalSickTV;
	private TextView mTotalOtherTV;
	private ImageView mVacationAbsenceProIV;
	private ImageView mSickAbsenceProIV;
	private ImageView mOtherAbsenceProIV;
	private ImageView mBreaksSummaryProIV;
	
	private ListView listView;
	private int mSelectedActionMode; // indicator which action was requested, by month/ by dates/ all or displaying records just after import
	private int mSelectedMonth;
	private int mSelectedYear;
	private Long mSelectedFromDateMillis;
	private Long mSelectedToDateMillis;
	/**
	 * Tag filter passed to the queries; null means all tags. The -1 from the extras is turned into
	 * null in displayList.
	 */
	private Long mSelectedTagId;
	
	private PunchingsCursorAdapter punchingCAdapter;
	/**
	 * Cursor currently shown by the adapter; replaced on each displayList call and closed in
	 * onDestroy.
	 */
	private Cursor punchingsCursor;
	/**
	 * True until the first onResume, which is skipped because onCreate already started the initial
	 * load.
	 */
	private boolean firstCreation = true;
	
	/**
	 * Every tag keyed by its id, used to look up each row's break method and break duration when
	 * computing totals.
	 */
	private HashMap<Long,Tag> mTagsHM;
	/**
	 * Sum of shift minutes for non-absence rows, breaks included; set to -1 when there is no
	 * cursor.
	 */
	private long mTotalPeriodMinutes;
	/**
	 * Sum of shift minutes minus breaks for non-absence rows; only rows with a positive net time
	 * are counted.
	 */
	private long mTotalPeriodMinutesWithBreaks;
	/**
	 * Absence totals hold minutes from the shift column and are turned into day text only when
	 * displayed.
	 */
	private long mTotalVacationDays;
	private long mTotalSickDays;
	private long mTotalOtherDays;


	// ads related
	private FrameLayout mAdsContainerDisplayPunchingsFL;
	/**
	 * Keeps the banner ad from being loaded again each time the content is refreshed for a non-pro
	 * user.
	 */
	private boolean mAdsLoaded = false;

	// pro status
	private boolean mIsProActive = ProManager.isProActive();
	/**
	 * Cleared in imported mode so the main option group is hidden by onPrepareOptionsMenu.
	 */
	private boolean mShouldDisplayMenu = true;
	/**
	 * Interstitial shown before sharing; null until loaded and again after it is closed.
	 */
	InterstitialAd mShareAsExcelInterstitialAd;

    /**
     * Extra keys shared with the edit and add screens.
     */
    public final static String PUNCHING_ID = "PUNCHING_ID";
    public final static String ABSENCE_REASON_ID = "ABSENCE_REASON";
    public final static String TAG_ID = "TAG_ID";
    /**
     * Ids of the imported punches, read from the extras only in imported mode.
     */
    private long[] mCPsIds;
	
	protected static final String TAG = "Display Punching Activity";
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_display_punchings);		 
		  
		 // Set Toolbar
		 new CustomToolbar(this, getString(R.string.punches), true);
		 
		// Components
		 LinearLayout breakTotalSectionLL = (LinearLayout)findViewById(R.id.breakTotalSectionLL);
		 LinearLayout vacationAbsenceSectionLL = (LinearLayout)findViewById(R.id.vacationAbsenceSectionLL);
		 LinearLayout sickAbsenceSectionLL = (LinearLayout)findViewById(R.id.sickAbsenceSectionLL);
		 LinearLayout otherAbsenceSectionLL = (LinearLayout)findViewById(R.id.otherAbsenceSectionLL);
		 
		 mPeriodTV = (TextView)findViewById(R.id.periodTV);
		 mPeriodTagTV = (TextView)findViewById(R.id.periodTagTV);
		 mNoClockPunchesLabel = (TextView)findViewById(R.id.noClockPunchesLabel);
		 mTotalTimeLabelTV = (TextView)findViewById(R.id.totalTimeLabelTV);
		 mTotalTimeTV = (TextView)findViewById(R.id.totalTimeTV);
		 mTotalVacationTV = (TextView)findViewById(R.id.totalVacationTV);
		 mTotalSickTV = (TextView)findViewById(R.id.totalSickTV);
        mTotalOtherTV = (TextView)findViewById(R.id.totalOtherTV);
        mTotalTimeWithBreaksTV = (TextView)findViewById(R.id.totalTimeWithBreaksTV);
        mVacationAbsenceProIV = (ImageView)findViewById(R.id.vacationAbsenceProIV);
        mSickAbsenceProIV = (ImageView)findViewById(R.id.sickAbsenceProIV);
        mOtherAbsenceProIV = (ImageView)findViewById(R.id.otherAbsenceProIV);
        mBreaksSummaryProIV = (ImageView)findViewById(R.id.breaksSummaryProIV);
        mAdsContainerDisplayPunchingsFL = (FrameLayout)findViewById(R.id.adsContainerDisplayPunchingsFL);
			 
		 listView = (ListView) findViewById(R.id.punchingsList);		 
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
					// The punch id is stored as the tag of the row's id view by the adapter, so it
					// is parsed back from its string form.
					Long punchingId = Long.parseLong(((TextView)v.findViewById(R.id.punchingIdTV)).getTag().toString());
                    openPunchingForEdit(punchingId);
				}				        	  
		   });
		
		 // Long-press on a row opens the edit/delete context menu handled in
		 // onContextItemSelected.
		 registerForContextMenu(listView);

        // Loaded before any totals are computed, because updateTotalsFromCursor looks up every
        // row's tag in this map.
        mTagsHM = TagDataSource.getAllAsHashMap();

        // Set purchase lifecycle events
		BillingClientLifecycle billingClientLifecycle = BillingClientLifecycle.getInstance(this.getApplication());
		// Adding the billing lifecycle as an observer ties its connection to this activity's
		// lifecycle; the two LiveData observers below are removed automatically when the activity
		// is destroyed.
		getLifecycle().addObserver(billingClientLifecycle);
        // Subscription and one-time purchase changes are handled alike: show the status dialog for
        // that product identifier, then switch the screen's content if the pro state flipped.
        billingClientLifecycle.subsPurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(BillingUtils.PurchaseState purchaseState) {
                ProManager.displayPurchaseStatusChangedDialogIfNeeded(DisplayPunchingsActivity.this, purchaseState, null, "clockpunch_monthly_pro");
                updateRelevantContentIfNeeded(purchaseState);
            }
        });
        billingClientLifecycle.oneTimePurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(BillingUtils.PurchaseState purchaseState) {
                ProManager.displayPurchaseStatusChangedDialogIfNeeded(DisplayPunchingsActivity.this, purchaseState, null, "clockpunch_one_time_pro");
                updateRelevantContentIfNeeded(purchaseState);
            }
        });

        // Set the relevant content due to purchase status
        displayRelevantContent();

        // Tapping any locked summary section sends a non-pro user to the get-pro screen; for pro
        // users the tap does nothing.
        View.OnClickListener sectionLLCallback = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsProActive){
                    PTUtils.openGetProActivity(DisplayPunchingsActivity.this);
                }
            }
        };

        breakTotalSectionLL.setOnClickListener(sectionLLCallback);
        vacationAbsenceSectionLL.setOnClickListener(sectionLLCallback);
        sickAbsenceSectionLL.setOnClickListener(sectionLLCallback);
        otherAbsenceSectionLL.setOnClickListener(sectionLLCallback);

		 // Initial load; false means a new adapter is built rather than swapping the cursor of an
		 // existing one.
		 displayList(false);
	 }

    /**
     * Treats the user as pro if this event reports a purchase or the pro manager still reports pro
     * active, so losing one purchase kind does not lock features the other still grants. The
     * content is rebuilt only when the computed state differs from mIsProActive; for example,
     * false with a PURCHASED event gives purchased true, the test false == !true holds, and the
     * screen switches to pro.
     */
    private void updateRelevantContentIfNeeded(BillingUtils.PurchaseState purchaseState){
        boolean purchased = (purchaseState.equals(BillingUtils.PurchaseState.PURCHASED) || ProManager.isProActive())? true : false;
        if (mIsProActive == !purchased) {
            mIsProActive = purchased;
            displayRelevantContent();
        }
    }

    /**
     * Switches every pro-gated view between its unlocked form and its lock icon, and shows or
     * hides the ad container to match mIsProActive.
     */
    private void displayRelevantContent(){
        if (mIsProActive){
            mAdsContainerDisplayPunchingsFL.setVisibility(View.GONE);
            mTotalVacationTV.setVisibility(View.VISIBLE);
            mTotalSickTV.setVisibility(View.VISIBLE);
            mTotalOtherTV.setVisibility(View.VISIBLE);
            mVacationAbsenceProIV.setVisibility(View.GONE);
            mSickAbsenceProIV.setVisibility(View.GONE);
            mOtherAbsenceProIV.setVisibility(View.GONE);
            mBreaksSummaryProIV.setVisibility(View.GONE);
            mTotalTimeWithBreaksTV.setVisibility(View.VISIBLE);
        } else {
            mAdsContainerDisplayPunchingsFL.setVisibility(View.VISIBLE);
            if (!mAdsLoaded) {
                GoogleUtils.loadGoogleBannerAds(this, mAdsContainerDisplayPunchingsFL, R.string.banner5_display_punchings_ad_unit_id);
                mAdsLoaded = true;
            }
            // A fresh interstitial is requested on every non-pro refresh; the listener stores it
            // for the next share request.
            GoogleUtils.loadGoogleInterstitialAds(this, R.string.interstitial3_display_to_share_excel_ad_unit_id, onShareAsExcelInterstitialAdLoadedListener);
            mTotalVacationTV.setVisibility(View.GONE);
            mTotalSickTV.setVisibility(View.GONE);
            mTotalOtherTV.setVisibility(View.GONE);
            mVacationAbsenceProIV.setVisibility(View.VISIBLE);
            mSickAbsenceProIV.setVisibility(View.VISIBLE);
            mOtherAbsenceProIV.setVisibility(View.VISIBLE);
            mBreaksSummaryProIV.setVisibility(View.VISIBLE);
            mTotalTimeWithBreaksTV.setVisibility(View.GONE);
        }

        // Forces onPrepareOptionsMenu to run again so the add-absence item's disabled colour
        // follows the new pro state.
        invalidateOptionsMenu();
    }

    /**
     * Opens the edit screen for one punch and tells it which screen it came from; onResume
     * refreshes the list when the user returns.
     */
    private void openPunchingForEdit(Long punchingId){
        Bundle paramsBundle = new Bundle();
        // The origin value lets the edit screen know it was opened from this list.
        paramsBundle.putInt(ActivityOriginEnum.ACTIVITY_ORIGIN, ActivityOriginEnum.DISPLAY_PUNCHINGS_ACT);
        paramsBundle.putLong(PUNCHING_ID, punchingId);
        Intent singlePunchingActivityIntent = new Intent(this, EditSinglePunchingActivity.class);
        singlePunchingActivityIntent.putExtras(paramsBundle);
        startActivity(singlePunchingActivityIntent);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.display_punchings, menu);    
	    return true;
	  }

    @Override
     public boolean onPrepareOptionsMenu(Menu menu) {
         super.onPrepareOptionsMenu(menu);

        // Update menu items
        menu.setGroupVisible(R.id.main_group, mShouldDisplayMenu);
        // The main group is hidden after an import; for non-pro users add-absence stays visible
        // but is coloured as disabled and leads to the get-pro screen.
        if (!mIsProActive){
            PTUtils.setDisabledColorToOptionsMenuItem(menu, R.id.menu_add_absence);
        }
        return true;
     }

	 /**
	  * The home button is handled before the superclass call and returns at once; every other item
	  * is routed after super, whose result is ignored, and the method always reports the item as
	  * handled.
	  */
	 @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		 final int itemId = item.getItemId();
		 Activity activity = this;

		  switch (itemId){
		  
		  case android.R.id.home:
			  onBackPressed();
			  return true;
		  }
		  
		  super.onOptionsItemSelected(item);
		  		  		  
		  switch (itemId) {		  
		  case R.id.menu_add_shift_manually:
			  // New manual shifts get no absence reason and inherit the current tag filter, which
			  // may be null.
			  PTUtils.openAddNewSinglePunching(activity, 2, PTUtils.AbsenceReason.NONE.getValue(), mSelectedTagId);
			  break;
		  // Absence entry is a pro feature; non-pro users are sent to the get-pro screen instead.
		  case R.id.menu_add_absence:
		      if (!mIsProActive){
		          PTUtils.openGetProActivity(this);
                  break;
              }
		      PTUtils.openAddNewSinglePunching(activity, 2, PTUtils.AbsenceReason.VACATION.getValue(), mSelectedTagId);
			  break;
		  // Non-pro users see the interstitial first when one is loaded, and the share runs from
		  // its close callback; without a loaded ad, or for pro users, sharing starts immediately.
		  case R.id.menu_share_as_excel:
              if (!mIsProActive){
                  if (mShareAsExcelInterstitialAd != null) {
                      mShareAsExcelInterstitialAd.show(this);
                  } else {
                      // No ad available so let the user share without ads
                      sharePunchingsAsExcel(activity);
                  }
              } else {
                  // No ads involved so share right away
                  sharePunchingsAsExcel(activity);
              }
			  break;
		  }
		  
		  return true;
	  }

	/**
	 * Stores each newly loaded interstitial and attaches a close callback so the share runs only
	 * after the ad is dismissed.
	 */
	GoogleUtils.IOnInterstitialAdLoadedListener onShareAsExcelInterstitialAdLoadedListener = new GoogleUtils.IOnInterstitialAdLoadedListener() {
        @Override
        public void onInterstitialAdLoaded(InterstitialAd interstitialAd) {
            mShareAsExcelInterstitialAd = interstitialAd;
            if (mShareAsExcelInterstitialAd != null) {
                mShareAsExcelInterstitialAd.setFullScreenContentCallback(   GoogleUtils.getFullScreenContentCallbackForInterstitialAd(
                       new GoogleUtils.IOnInterstitialAdClosedListener() {
                           @Override
                           public void onInterstitialAdClosed(boolean isAdShowed) {
                               // Close current ad and clean up
                               mShareAsExcelInterstitialAd = null;
                               // The share is run whether or not the ad was actually shown, so a
                               // failed show still lets the user export.
                               sharePunchingsAsExcel(DisplayPunchingsActivity.this);
                           }
                       }));
            }
        }
	};

	 /**
	  * Builds the row context menu and marks the delete item with the danger colour.
	  */
	 @Override
	  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	     super.onCreateContextMenu(menu, v, menuInfo);
	     MenuInflater inflater = getMenuInflater();
	     inflater.inflate(R.menu.list_punching_menu, menu);
	    	PTUtils.setDangerColorToOptionsMenuItem(menu, R.id.punching_list_menu_delete);
	  }

	 @Override
	 public boolean onContextItemSelected(MenuItem menuItem) {		  
	     AdapterView.AdapterContextMenuInfo listItemInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
	     // The adapter's getItem returns the shared cursor positioned on the long-pressed row, so
	     // the punch is read from that position.
	     Cursor cursor = (Cursor) punchingCAdapter.getItem(listItemInfo.position);

	     // Create a punching instance
	     ClockPunch punching = ClockPunchDataSource.cursorToClockPunch(cursor);
		 
		 // A punch with no out time is still open, so its total minutes are zeroed before it is
		 // handed on.
		 if (punching.getPunchingOutTime()==null){
			 punching.setTotalDayMinutes(0L);
		 }
	
	     switch (menuItem.getItemId()) {		 

	        case R.id.punching_list_menu_edit: 
	        	openPunchingForEdit(punching.getId());
	            break;

	        case R.id.punching_list_menu_delete:
	        	// After a confirmed delete the list is reloaded through the refresh path, which
	        	// requeries, recomputes totals and swaps the adapter's cursor.
	        	EditSinglePunchingActivity.showDeletePunchingConfirmDialog(this, punching, new EditSinglePunchingActivity.IOnPunchingDeletedListener() {
                    @Override
                    public void punchingDeleted() {
                        if (punchingCAdapter != null) {
                            displayList(true);
                        }
                    }
                });
	           
	    	}
		 return true;
	  }
		  
	  /**
	   * Posts adapter creation to the current thread's handler so it runs after the current
	   * message finishes; until then punchingCAdapter stays null, which onResume relies on
	   * together with firstCreation.
	   */
	  private void populatePunchingsList(final Cursor punchingsCursor, boolean isNotifyDataSetChanged){
	      Handler handler = new Handler();
	      handler.post(new Runnable() {
	          @Override
	          public void run() {
	              // A null cursor leaves the list without an adapter.
	              if (punchingsCursor != null) {
	                  // Create the adapter to convert the array to views
	                  punchingCAdapter = new PunchingsCursorAdapter(DisplayPunchingsActivity.this, punchingsCursor, false);
	                  // Attach the adapter to a ListView
	                  listView.setAdapter(punchingCAdapter);

	                  // Totals are computed from the same cursor the adapter now holds.
	                  updateTotalsFromCursor();
	                  updateTotalsDisplay(false);
	              }
	          }
	      });
	  }

    /**
     * Resets and recomputes every total by walking punchingsCursor from its current position to
     * after the last row, leaving the cursor past the end. Rows with a null shift total are
     * skipped. Rows with no absence reason add to the worked totals, and absence rows add their
     * shift minutes to the matching absence total.
     */
    private void updateTotalsFromCursor(){
	    mTotalPeriodMinutes = 0;
        mTotalPeriodMinutesWithBreaks = 0;
        mTotalVacationDays = 0;
        mTotalSickDays = 0;
        mTotalOtherDays = 0;
        Long totalShiftMinutesL = 0l;
        Long totalBreaksMinutesL = 0l;
        Integer absenceReasonId = 0;
        int absenceReasonNone = PTUtils.AbsenceReason.NONE.getValue();
        int absenceReasonVacation = PTUtils.AbsenceReason.VACATION.getValue();
        int absenceReasonSick = PTUtils.AbsenceReason.SICK.getValue();
        int absenceReasonOther = PTUtils.AbsenceReason.OTHER.getValue();


        if (punchingsCursor != null) {
            // Starts at the cursor's current position rather than moving to the first row.
            while (!punchingsCursor.isAfterLast()) {
                totalShiftMinutesL = SQLiteDBHelper.readLong(punchingsCursor, punchingsCursor.getColumnIndexOrThrow("totatl_shift_minutes"));
                absenceReasonId = SQLiteDBHelper.readInt(punchingsCursor, punchingsCursor.getColumnIndexOrThrow("absence_reason_id"));
                int totalBreaksMinutesI = SQLiteDBHelper.readInt(punchingsCursor, punchingsCursor.getColumnIndexOrThrow("break_duration"));
                Long tagId = SQLiteDBHelper.readLong(punchingsCursor, punchingsCursor.getColumnIndexOrThrow("tag_id"));

                // Rows without a shift total, such as open punches, add nothing to any total.
                if (totalShiftMinutesL != null) {
                    // A null or NONE absence reason marks an ordinary worked shift.
                    if (absenceReasonId == null || absenceReasonId == absenceReasonNone) {
                        mTotalPeriodMinutes += totalShiftMinutesL;

                        // Every tag_id in the cursor must be in mTagsHM. It is loaded in
                        // onCreate and again on each refresh.
                        Tag tag = mTagsHM.get(tagId);
                        // A row's tag must be in mTagsHM; a missing tag id would make tag null
                        // here.
                        PTUtils.BreakMethod breakMethod = tag.getBreakMethod();
                        int breakDuration = tag.getBreakDuration();
                        long punchingSpentTime = 0;

                        // With automatic breaks the row's break_duration column is used, and a
                        // sentinel value there means the tag's own duration applies.
                        if (breakMethod.equals(PTUtils.BreakMethod.AUTOMATIC)) {
                            // A tag duration of -1 counts as no break. Example: shift 480, row
                            // holds the sentinel, tag duration 30 gives 480 - 30 = 450 net
                            // minutes.
                            if (totalBreaksMinutesI == PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE) {
                                totalBreaksMinutesI = (breakDuration == -1) ? 0 : breakDuration;
                            }
                            punchingSpentTime = totalShiftMinutesL - totalBreaksMinutesI;
                        } else {
                            // Other break methods subtract the summed break column, with null
                            // counted as 0; for example 480 shift and 45 break minutes give 435.
                            totalBreaksMinutesL = SQLiteDBHelper.readLong(punchingsCursor, punchingsCursor.getColumnIndexOrThrow("total_breaks_minutes"));
                            totalBreaksMinutesL = (totalBreaksMinutesL == null) ? 0 : totalBreaksMinutesL;
                            punchingSpentTime = totalShiftMinutesL - totalBreaksMinutesL;
                        }

                        // Zero or negative net time, e.g. breaks longer than the shift, is left
                        // out of the net total rather than lowering it.
                        if (punchingSpentTime > 0) {
                            mTotalPeriodMinutesWithBreaks += punchingSpentTime;
                        }
                    } else {
                        // Each absence reason feeds its own total; any other reason value adds to
                        // none of them.
                        if (absenceReasonId == absenceReasonVacation) {
                            mTotalVacationDays += totalShiftMinutesL;
                        }
                        if (absenceReasonId == absenceReasonSick) {
                            mTotalSickDays += totalShiftMinutesL;
                        }
                        if (absenceReasonId == absenceReasonOther) {
                            mTotalOtherDays += totalShiftMinutesL;
                        }
                    }
                }
                // Advancing here is what ends the loop once the cursor passes the last row.
                punchingsCursor.moveToNext();
            }
        } else {
        	// No cursor so mark the totals as unavailable
            mTotalPeriodMinutes = -1;
            mTotalVacationDays = -1;
            mTotalSickDays = -1;
            mTotalOtherDays = -1;
        }	
	  }

    /**
     * Rebuilds the query from the intent extras on every call, updates the header labels, and then
     * either swaps the cursor into the existing adapter (true) or builds a new adapter (false).
     */
    private void displayList(final boolean isNotifyDataSetChanged){
		Bundle paramsBundle = this.getIntent().getExtras();

		// The action mode selects which query runs below; a mode matching no case leaves the
		// previous cursor in place.
		mSelectedActionMode = paramsBundle.getInt(ChoosePeriodActivity.ACTION_MODE);
        mSelectedTagId = paramsBundle.getLong(TAG_ID);

        // A tag id of -1 from the extras means all tags and is turned into null for the queries.
        if (mSelectedTagId != -1) {
            Tag selectedTag = TagDataSource.getTagById(mSelectedTagId);
            mPeriodTagTV.setText(selectedTag.getName());
        } else {
            mPeriodTagTV.setText(getString(R.string.all_tags));
            mSelectedTagId = null;
        }
		
		switch (mSelectedActionMode){
			
			// filter by month and year
			case ChoosePeriodActivity.BY_MONTH:
				mSelectedMonth = paramsBundle.getInt(ChoosePeriodActivity.MONTH);
				mSelectedYear = paramsBundle.getInt(ChoosePeriodActivity.YEAR);
				// The header shows the period as month/year using the numbers exactly as passed
				// in.
				punchingsCursor = ClockPunchDataSource.getClockPunchesAndBreaksByMonthAsCursor(mSelectedMonth, mSelectedYear, mSelectedTagId);
				String periodDisplay = mSelectedMonth + "/" + mSelectedYear;
				mPeriodTV.setText(periodDisplay);
				break;
				
			// filter by dates
			case ChoosePeriodActivity.BY_DATES:
				mSelectedFromDateMillis = paramsBundle.getLong(ChoosePeriodActivity.FROM_DATE_MILLIS);
				mSelectedToDateMillis = paramsBundle.getLong(ChoosePeriodActivity.TO_DATE_MILLIS);
				// The header shows both dates formatted by the time utilities, joined by a dash.
				punchingsCursor = ClockPunchDataSource.getClockPunchesAndBreaksByDatesAsCursor(mSelectedFromDateMillis, mSelectedToDateMillis, mSelectedTagId);
				periodDisplay = ClockTimeUtils.convertMillisToDateString(mSelectedFromDateMillis) + " - " + ClockTimeUtils.convertMillisToDateString(mSelectedToDateMillis);
				mPeriodTV.setText(periodDisplay);
				break;

			// display all
			case ChoosePeriodActivity.BY_ALL:
				// Every punch is loaded regardless of the tag filter, and the period text is not
				// updated.
				punchingsCursor = ClockPunchDataSource.getAllClockPunchesAndBreaksAsCursor();
				break;
			
			// display just after import
			case ChoosePeriodActivity.BY_IMPORTED_CPS:
			    // Hide the menu after import
                mShouldDisplayMenu = false;
				// Without the imported ids no query runs, the cursor stays as it was, and only the
				// tag label is changed.
				mCPsIds = paramsBundle.getLongArray(ChoosePeriodActivity.CPS_IDS);				
				if (mCPsIds != null) {
					punchingsCursor = ClockPunchDataSource.getClockPunchesAndBreaksByCPsIdsAsCursor(mCPsIds);
                    // The import summary appears only on the initial load, so later refreshes from
                    // onResume or a delete do not show it again.
                    if (!isNotifyDataSetChanged) {
                        // Show import summary
                        ImportSummaryDialog importSummaryDialog = new ImportSummaryDialog(DisplayPunchingsActivity.this);
                        importSummaryDialog.setNumOfImportedCPs(paramsBundle.getInt("NUM_OF_IMPORTED_CPS", 0));
                        importSummaryDialog.setNumOfSkippedCPs(paramsBundle.getInt("NUM_OF_SKIPPED_CPS", 0));
                        importSummaryDialog.setNumOfCPsWithErrors(paramsBundle.getInt("NUM_OF_CPS_WITH_ERRORS", 0));
                        importSummaryDialog.setPartialCPSkipped(paramsBundle.getBoolean("PARTIAL_CP_SKIPPED", false));
                        importSummaryDialog.displayImportedTagsList(paramsBundle.getStringArrayList("IMPORTED_NEW_TAG_NAMES"));
                        importSummaryDialog.showDialog();
                    }

                    // Display dates
                    long displayStartDateInMillis = paramsBundle.getLong("PERIOD_START_MILLIS", 0);
                    long displayEndDateInMillis = paramsBundle.getLong("PERIOD_END_MILLIS", 0);
                    // The date range is shown only when both bounds are present; a missing extra
                    // reads as 0 and leaves the period text unchanged.
                    if (displayStartDateInMillis != 0 && displayEndDateInMillis != 0) {
                        String datesDisplay = ClockTimeUtils.convertMillisToDateString(displayStartDateInMillis) + " - " + ClockTimeUtils.convertMillisToDateString(displayEndDateInMillis);
                        mPeriodTV.setText(datesDisplay);
                    }
                }
                // In imported mode the tag label is always replaced by the import label,
                // overriding what was set above.
                mPeriodTagTV.setText(R.string.import_new_punches);
				break;			
		}		
		
		// A query result shows the list and totals; a null result shows dashes and the empty
		// label.
		if (punchingsCursor!=null){
            mNoClockPunchesLabel.setVisibility(View.INVISIBLE);
            mTotalTimeTV.setVisibility(View.VISIBLE);
            mTotalTimeLabelTV.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

			// Totals are recomputed before changeCursor, which also closes the adapter's previous
			// cursor.
			if (isNotifyDataSetChanged){
			    // Tags created since onCreate may be in the new cursor.
			    mTagsHM = TagDataSource.getAllAsHashMap();
			    updateTotalsFromCursor();
			    updateTotalsDisplay(false);
				punchingCAdapter.changeCursor(punchingsCursor);
				punchingCAdapter.notifyDataSetChanged();
			}
			else {
				// The first load goes through the posted runnable, which builds the adapter and
				// computes totals.
				populatePunchingsList(punchingsCursor, isNotifyDataSetChanged);
			}		
		} else {			
			// The totals are not recomputed here, so earlier values stay in the fields while
			// dashes are shown.
			updateTotalsDisplay(true);
		}			
	}

	/**
	 * Writes the stored totals into the header, hours for worked time and days for absences, or
	 * puts dashes everywhere and swaps the list for the empty label.
	 */
	public void updateTotalsDisplay(boolean isdisplayDashes){
		String displayText = "";
		// The conversion helpers receive the raw minute totals, including -1 when no cursor was
		// available.
		if (!isdisplayDashes){
            displayText = ClockTimeUtils.convertMinutesToHoursDisplayText(mTotalPeriodMinutes);
            mTotalTimeTV.setText(displayText);
            displayText = ClockTimeUtils.convertMinutesToHoursDisplayText(mTotalPeriodMinutesWithBreaks);
            mTotalTimeWithBreaksTV.setText(displayText);
            displayText = ClockTimeUtils.convertMinutesToDaysDisplayText(mTotalVacationDays);
            mTotalVacationTV.setText(displayText);
            displayText = ClockTimeUtils.convertMinutesToDaysDisplayText(mTotalSickDays);
            mTotalSickTV.setText(displayText);
            displayText = ClockTimeUtils.convertMinutesToDaysDisplayText(mTotalOtherDays);
            mTotalOtherTV.setText(displayText);
        }
        else{
            // Dashes replace every total and the list is hidden behind the no-punches label.
            displayText = getString(R.string.dash);
            listView.setVisibility(View.INVISIBLE);
            mNoClockPunchesLabel.setVisibility(View.VISIBLE);
            mTotalTimeTV.setText(displayText);
            mTotalTimeWithBreaksTV.setText(displayText);
            mTotalVacationTV.setText(displayText);
            mTotalSickTV.setText(displayText);
            mTotalOtherTV.setText(displayText);
        }
	}

	/**
	 * Exports through the action manager for month or date-range mode only; other modes do
	 * nothing. The prepared dialog is shown only when the export throws.
	 */
	private void sharePunchingsAsExcel(Activity activity) {
        AlertDialog choiceDisplayDialog = new AlertDialog.Builder(activity).create();
        choiceDisplayDialog.setTitle(activity.getResources().getString(R.string.share_as_excel_action));
        // Not cancelable, so the message stays until the OK button is pressed.
        choiceDisplayDialog.setCancelable(false);
        DialogInterface.OnClickListener dialogButtonsHandler = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button only closes the dialog
            }
        };
        // The OK button only dismisses the dialog.
        choiceDisplayDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getResources().getString(R.string.ok_tou), dialogButtonsHandler);

        try {
            // Month and tag filter, or date range and tag filter, are passed on exactly as used
            // for the list query.
            if (mSelectedActionMode == ChoosePeriodActivity.BY_MONTH) {
                ActionManager.shareClockPunchesByMonthAsExcelFile(this, null, mSelectedMonth, mSelectedYear, mSelectedTagId);
            } else if (mSelectedActionMode == ChoosePeriodActivity.BY_DATES) {
                ActionManager.shareClockPunchesByDatesAsExcelFile(this, null, mSelectedFromDateMillis, mSelectedToDateMillis, mSelectedTagId);
            }
        } catch (ActionManager.NoPunchesForMonthException noPunchesForMonthException) {
            // The no-punches case gets an info icon and its own message; its catch must stay
            // before the general one.
            choiceDisplayDialog.setMessage(getResources().getString(R.string.month_without_punches_error));
            choiceDisplayDialog.setIcon(android.R.drawable.ic_dialog_info);
            choiceDisplayDialog.show();
        } catch (Exception e) {
            // Any other failure shows a generic export error with an alert icon.
            choiceDisplayDialog.setMessage(getResources().getString(R.string.export_error));
            choiceDisplayDialog.setIcon(android.R.drawable.ic_dialog_alert);
            choiceDisplayDialog.show();
        } 
       
    }

	 @Override
	 protected void onPause() {
	 	super.onPause();
	 	// The shared database is closed while the screen is in the background and reopened in
	 	// onResume before any query.
	 	PTApplication.closeDB();
	 }

	 @Override
	 protected void onDestroy() {
	 	super.onDestroy();
	 	// Closes whichever cursor is current; earlier cursors were closed when the adapter's
	 	// cursor was changed.
	 	if (punchingsCursor!=null) punchingsCursor.close();
	 }
		 
	 @Override
	 protected void onResume() {
	 	super.onResume();
		// Reopens the database, then refreshes. An existing adapter gets a cursor swap; without
		// one, a full rebuild runs except on the first resume after onCreate, whose own posted
		// load may not have created the adapter yet.
		boolean notifyAdapterOnly = false; 
		PTApplication.getDB();
		if (punchingCAdapter != null){
			notifyAdapterOnly = true;
			displayList(notifyAdapterOnly);
		} else {
			if (!firstCreation){
				notifyAdapterOnly = false;
				displayList(notifyAdapterOnly);
			}
		}
		// From here on, every resume refreshes the list.
		firstCreation = false;
	 }	
}

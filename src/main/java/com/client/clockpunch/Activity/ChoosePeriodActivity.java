/*
 * Lets the user choose a period, either a calendar month or a from/to date range, plus a tag, and
 * then opens DisplayPunchingsActivity with those choices or exports the matching punches as an
 * Excel file through ActionManager. The ACTIVITY_TARGET extra of the launching intent decides
 * which of the two the OK button does, and it also sets the titles. Two toggles switch actionMode
 * between BY_MONTH and BY_DATES and swap the visible input section. Date fields are filled by
 * dialog listeners that store millis in fromDateMillis and toDateMillis and then re-check the
 * range. Pro status, read from ProManager and updated by billing LiveData events, decides whether
 * a banner shows and whether an interstitial ad runs before sharing.
 */
package com.client.clockpunch.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.ActionManager.NoPunchesForMonthException;
import com.client.clockpunch.BillingClientLifecycle;
import com.client.clockpunch.BillingUtils;
import com.client.clockpunch.BillingUtils.PurchaseState;
import com.client.clockpunch.ClockTimeUtils;
import com.client.clockpunch.CustomConfirmationDialog;
import com.client.clockpunch.CustomPeriodPickerToggle;
import com.client.clockpunch.CustomToolbar;
import com.client.clockpunch.DateDialogFragment;
import com.client.clockpunch.GoogleUtils;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.PTUtils.TagColor;
import com.client.clockpunch.ProManager;
import com.client.clockpunch.R;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagDataSource;
import com.client.clockpunch.TagSpinner;
import com.client.clockpunch.TagsAdapter;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChoosePeriodActivity extends AppCompatActivity implements
		OnClickListener {	
	
	/**
	 * Intent extra keys: TAG_ID and ACTIVITY_TARGET are read here when the screen starts, and
	 * TAG_ID, ACTION_MODE, MONTH, YEAR and the two millis keys are written into the extras for
	 * DisplayPunchingsActivity.
	 */
	public static final String TAG_ID = "TAG_ID";
	
	public static final String CPS_IDS = "CPS_IDS";

	public static final String ACTIVITY_TARGET = "ACTIVITY_TARGET";

	public static final int DISPLAY_PUNCHINGS = 1;
	public static final int SHARE_AS_EXCEL = 2;

	public static final String ACTION_MODE = "ACTION_MODE";
	public static final String MONTH = "MONTH";
	public static final String YEAR = "YEAR";

	public static final String FROM_DATE_MILLIS = "FROM_DATE_MILLIS";
	public static final String TO_DATE_MILLIS = "TO_DATE_MILLIS";

	/**
	 * Period modes sent under ACTION_MODE; this screen only ever sets actionMode to BY_MONTH or
	 * BY_DATES.
	 */
	public final static int BY_MONTH = 1;
	public final static int BY_DATES = 2;
	public final static int BY_ALL = 3;
	public final static int BY_IMPORTED_CPS = 4;
	
	
	final static int FROM_DATE_DIALOG_ID = 0;
	final static int TO_DATE_DIALOG_ID = 1;
	final static String TAG = "ChooseDatePeriod";

	/**
	 * The year spinner lists startYear + 1 through startYear + numOfYears - 1, which is 2001 to
	 * 2029 (29 entries).
	 */
	private final int startYear = 2000;
	private final int numOfYears = 30;
	private final int numOfMonths = 12;

	/**
	 * Set only by the date dialog listeners, and read when sending or sharing by dates; they stay
	 * 0 until a date is picked.
	 */
	private long fromDateMillis;
	private long toDateMillis;

	private int activityTarget;
	private int actionMode = BY_MONTH;

	private CustomPeriodPickerToggle byMonthCPPT;
	private CustomPeriodPickerToggle byDatesCPPT;

	private LinearLayout byMonthSectionLL;
	private LinearLayout byDatesSectionLL;

	private TextView choosePeriodTitleTV;

	private EditText fromDateET;
	private EditText toDateET;

	private TagSpinner chooseTagSpinner;
	private Spinner chooseMonthSpinner;
	private Spinner chooseYearSpinner;

	private Button okB;
	
	private CustomToolbar mCPToolbar;
	
	private FrameLayout adsContainerChoosePeriodFL;
	
	/**
	 * Captured once when the activity is constructed, then changed only by
	 * updateRelevantContentIfNeeded when a billing event flips the status.
	 */
	private boolean mIsProActive = ProManager.isProActive(), mAdsLoaded= false;
	
	private Typeface mSemiBoldFont = null;
	
	InterstitialAd mShareAsExcelInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_period);
		
		mCPToolbar = new CustomToolbar(this, "", true);
		adsContainerChoosePeriodFL = (FrameLayout) findViewById(R.id.adsContainerChoosePeriodFL);

		initControls();

		addItemsToMonthAndYearSpinners();

		// Keep the keyboard hidden when the screen opens
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Observe the LiveData object in the Activity's onCreate() method.
        BillingClientLifecycle billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        // Registering the billing client as a lifecycle observer lets it follow this activity's
        // lifecycle events.
        getLifecycle().addObserver(billingClientLifecycle);

        billingClientLifecycle.subsPurchaseChangedEvent.observe(ChoosePeriodActivity.this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(@Nullable PurchaseState purchaseState) {
				// Each purchase event may show a status dialog for its own product id and then
				// re-evaluate whether ads should be shown.
				ProManager.displayPurchaseStatusChangedDialogIfNeeded(ChoosePeriodActivity.this, purchaseState, null, "clockpunch_monthly_pro");
            	updateRelevantContentIfNeeded(purchaseState);
            }
        });

        billingClientLifecycle.oneTimePurchaseChangedEvent.observe(ChoosePeriodActivity.this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(@Nullable PurchaseState purchaseState) {
				ProManager.displayPurchaseStatusChangedDialogIfNeeded(ChoosePeriodActivity.this, purchaseState, null, "clockpunch_one_time_pro");
				updateRelevantContentIfNeeded(purchaseState);
            }
        });

        // Runs after the observers are registered, so the banner state first reflects the status
        // captured at construction.
        displayRelevantContent();

		// Loaded last; it is only used by the date listeners, which run after the user taps a date
		// field.
		mSemiBoldFont = PTUtils.getAssistantSemiBoldFont(this);
	}

	/**
	 * Counts the user as pro if this event reports PURCHASED or ProManager already says so, and
	 * redraws the ad area only when that differs from the cached flag, so repeated events with the
	 * same outcome do nothing.
	 */
	private void updateRelevantContentIfNeeded(PurchaseState purchaseState) {
		boolean isProActive = purchaseState.equals(PurchaseState.PURCHASED) || ProManager.isProActive();
		if (mIsProActive != isProActive) {
			mIsProActive = isProActive;
			displayRelevantContent();
		}
	}

	/**
	 * Looks up the views and wires the listeners, then reads the launch extras. The intent must
	 * carry extras, because extras is used without a null check. The tag spinner is filled before
	 * updateDisplayType sets the texts for the target.
	 */
	private void initControls() {
		
		chooseMonthSpinner = (Spinner) findViewById(R.id.chooseMonthSP);
		chooseYearSpinner = (Spinner) findViewById(R.id.chooseYearSP);
		chooseTagSpinner = (TagSpinner) findViewById(R.id.chooseTagCSP);
		byMonthCPPT = (CustomPeriodPickerToggle) findViewById(R.id.byMonthCPPT);
		byDatesCPPT = (CustomPeriodPickerToggle) findViewById(R.id.byDatesCPPT);
		byMonthSectionLL = (LinearLayout) findViewById(R.id.byMonthSectionLL);
		byDatesSectionLL = (LinearLayout) findViewById(R.id.byDatesSectionLL);
		choosePeriodTitleTV = (TextView) findViewById(R.id.choosePeriodTitleTV);
		okB = (Button) findViewById(R.id.okB);
		fromDateET = (EditText) findViewById(R.id.fromDateET);
		toDateET = (EditText) findViewById(R.id.toDateET);

		byMonthCPPT.setOnClickListener(this);
		byDatesCPPT.setOnClickListener(this);
		okB.setOnClickListener(this);
		
		chooseTagSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position,
		            long id) {
		        Tag tag = (Tag) chooseTagSpinner.getSelectedItem(); 
		        // Every selection, including the one the adapter makes at start, recolours the
		        // thin bar of both period toggles to the chosen tag's colour.
		        setByPeriodButtonsColorByTag(tag.getColor());
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		        Log.d("CLOCK PUNCH", "Nothing Pressed!");
		    }
		});

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		activityTarget = extras.getInt(ACTIVITY_TARGET);
		
		// With no TAG_ID extra this is -1, so no tag gets preselected unless a tag really has id
		// -1.
		Long tagId = extras.getLong(TAG_ID, -1);

		fillChooseTagSpinnerFromDB(tagId);

		updateDisplayType();

		fromDateET.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == fromDateET) {
					// The dialog opens on this field's own date if it has one, otherwise on the
					// other field's date, otherwise on today. For example, if only the to-date is
					// set, the from-date picker starts on that same day.
					Calendar dateToInit = fromDateET.getText().length() != 0 ?
							ClockTimeUtils.convertMillisToCalendar(fromDateMillis) :
								(toDateET.getText().length() != 0 ? 
										ClockTimeUtils.convertMillisToCalendar(toDateMillis) :
										Calendar.getInstance());
					DateDialogFragment newFragment = DateDialogFragment.newInstance(
							ChoosePeriodActivity.this,
							FROM_DATE_DIALOG_ID,
							dateToInit);
					newFragment.setDateDialogFragmentListener(mFromDateSetListener);
					newFragment.show(getSupportFragmentManager(), "from date dialog");
				}
			}
		});

		toDateET.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == toDateET) {
					Calendar dateToInit = toDateET.getText().length() != 0 ?
							ClockTimeUtils.convertMillisToCalendar(toDateMillis) : 
							(fromDateET.getText().length() != 0 ? 
									ClockTimeUtils.convertMillisToCalendar(fromDateMillis) :
									Calendar.getInstance());
					DateDialogFragment newFragment = DateDialogFragment.newInstance(
							ChoosePeriodActivity.this,
							TO_DATE_DIALOG_ID,
							dateToInit);
					newFragment.setDateDialogFragmentListener(mToDateSetListener);
					newFragment.show(getSupportFragmentManager(), "to date dialog");
				}
			}
		});
	}

	/**
	 * Pro users get the ad container hidden with INVISIBLE, which keeps its layout space. Non-pro
	 * users load the banner only once per activity instance through mAdsLoaded, so a later switch
	 * back to non-pro just shows the banner that is already loaded.
	 */
	private void displayRelevantContent() {
		if (mIsProActive) {
			adsContainerChoosePeriodFL.setVisibility(View.INVISIBLE);
		} else {
			adsContainerChoosePeriodFL.setVisibility(View.VISIBLE);
			if (!mAdsLoaded) {
				GoogleUtils.loadGoogleBannerAds(this, adsContainerChoosePeriodFL, R.string.banner2_choose_peroid_ad_unit_id);
				mAdsLoaded = true;
			}
		}
	}

	private void updateDisplayType() {
		switch (this.activityTarget) {
		case DISPLAY_PUNCHINGS:
			choosePeriodTitleTV.setText(getString(R.string.display_clock_punches_title));
			okB.setText(getResources().getString(R.string.show));
			mCPToolbar.setTitle(getString(R.string.view_punches));
			break;
		case SHARE_AS_EXCEL:
			// The share interstitial is requested only here, at start, for non-pro users; if it
			// never loads, the OK button shares directly.
			if (!mIsProActive) {
				GoogleUtils.loadGoogleInterstitialAds(this, R.string.interstitial1_choose_to_share_excel_ad_unit_id,
						onShareAsExcelInterstitialAdLoadedListener);
			}
			choosePeriodTitleTV.setText(getString(R.string.share_clock_punches_title));
			okB.setText(getResources().getString(R.string.share));
			mCPToolbar.setTitle(getString(R.string.share_punches));
			
			break;
		}

	}
	
	/**
	 * Fills the month spinner with "1" to "12" and the year spinner with 2001 to 2029, and
	 * preselects today's month and year. Calendar.MONTH is zero-based, so March gives 2,
	 * currentMonth is 3 and the index is 2, which is the "3" entry. For the year 2024 the loop
	 * hits year = 24, so the index is 23, which is years[23] = "2024". If the current year is
	 * outside the list, the index stays 1, which shows "2002".
	 */
	private void addItemsToMonthAndYearSpinners() {

		Calendar currentDate = Calendar.getInstance();

		int currentYear = currentDate.get(Calendar.YEAR);
		int currentMonth = currentDate.get(Calendar.MONTH) + 1;

		int monthToSelect = 1;

		List<String> months = new ArrayList<String>();

		for (int month = 1 ; month < numOfMonths + 1 ; month++) {
			if (month == currentMonth) {
				monthToSelect = month - 1;
			}
			months.add(String.valueOf(month));
		}

		ArrayAdapter<String> monthsAdapter = new ArrayAdapter<String>(this,
				R.layout.month_year_spinner_item,
				months);

		monthsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		chooseMonthSpinner.setAdapter(monthsAdapter);
		chooseMonthSpinner.setSelection(monthToSelect);

		int yearToSelect = 1;

		List<String> years = new ArrayList<String>();

		for (int year = 1 ; year < numOfYears ; year++) {
			int yearAfterStartIndex = startYear + year;
			if (yearAfterStartIndex == currentYear) {
				yearToSelect = year - 1;
			}
			years.add(String.valueOf(yearAfterStartIndex));
		}

		ArrayAdapter<String> yearsAdapter = new ArrayAdapter<String>(this,
				R.layout.month_year_spinner_item,
				years);

		yearsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		chooseYearSpinner.setAdapter(yearsAdapter);
		chooseYearSpinner.setSelection(yearToSelect);
	}

	/**
	 * Shows all tags from TagDataSource in the spinner and preselects the one whose id matches. If
	 * several tags match, the last one wins; if none matches, the spinner keeps the adapter's
	 * default first item.
	 */
	private void fillChooseTagSpinnerFromDB(Long tagIdToPreSelect) {
		List<Tag> allTags = TagDataSource.getAllTags(false, true);
		ArrayList<Tag> allTagsForSpinner = new ArrayList<Tag>();
		int i = 0, positionToSelect = -1;
		for (Tag tag : allTags) {
			allTagsForSpinner.add(tag);
			if (tagIdToPreSelect != null &&
					tagIdToPreSelect == tag.getId()) {
				positionToSelect = i;
			}
			i++;
		}
		TagsAdapter adapter = new TagsAdapter(this, allTagsForSpinner);

		chooseTagSpinner.setAdapter(adapter);

		if (tagIdToPreSelect != null &&
				positionToSelect != -1) {
			chooseTagSpinner.setSelection(positionToSelect);
		}

	}

	/**
	 * Returns null both when nothing is selected and when the "no tag" entry is selected. The
	 * display path turns null into -1, while the share path passes null on to ActionManager.
	 */
	private Long getSelectedTagId() {
		Tag selectedTag = (Tag)chooseTagSpinner.getSelectedItem();
		if (selectedTag != null) {
			// Tag id 1 stands for no specific tag
			if (selectedTag.getId() != PTUtils.NO_TAG_ID) {
				return selectedTag.getId();
			}
		}

		return null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
            	return super.onOptionsItemSelected(item);
        }
	}

	@Override
	public void onClick(View v) {
		// The period toggles only swap section visibility, the mode and the checked state; the
		// date and month inputs keep their values across switches.
		switch (v.getId()) {
		case R.id.byMonthCPPT:
			byMonthSectionLL.setVisibility(View.VISIBLE);
			byDatesSectionLL.setVisibility(View.INVISIBLE);
			actionMode = BY_MONTH;
			choosePeriodButton(byMonthCPPT, byDatesCPPT);
			break;
		case R.id.byDatesCPPT:
			byMonthSectionLL.setVisibility(View.INVISIBLE);
			byDatesSectionLL.setVisibility(View.VISIBLE);
			actionMode = BY_DATES;
			choosePeriodButton(byDatesCPPT, byMonthCPPT);
			break;
		case R.id.okB:
			switch (this.activityTarget) {
			case DISPLAY_PUNCHINGS:
				sendToDisplayPunchingsActivity();
				break;
			case SHARE_AS_EXCEL:
				// For non-pro users with an interstitial already loaded, the ad is shown and
				// sharing is left to its close callback. Otherwise sharing runs at once.
				if (!mIsProActive && mShareAsExcelInterstitialAd != null) {
					mShareAsExcelInterstitialAd.show(this);
				} else {
					sharePunchingsAsExcel(ChoosePeriodActivity.this);
				}
				break;
			}
			break;
		}
	}

	/**
	 * BY_MONTH always sends month (1 to 12) and year, parsed from the spinner strings. BY_DATES
	 * sends the stored millis only after validateDates passes, so an incomplete or reversed range
	 * starts nothing and just leaves the fields marked in the error colour.
	 */
	private void sendToDisplayPunchingsActivity() {
		Bundle extras = new Bundle();
		
		Long tagId = getSelectedTagId();
		// Turns null into -1 so the TAG_ID extra is always present for DisplayPunchingsActivity.
		if (tagId == null) tagId = -1l;
		
		switch (actionMode) {
		case BY_MONTH:
			extras.putInt(ACTION_MODE, BY_MONTH);

			String month = chooseMonthSpinner.getSelectedItem().toString();
			String year = chooseYearSpinner.getSelectedItem().toString();

			extras.putInt(MONTH, Integer.valueOf(month));
			extras.putInt(YEAR, Integer.valueOf(year));
			extras.putLong(TAG_ID, tagId);

			Intent showPunchingsIntent = new Intent(this, DisplayPunchingsActivity.class);
			showPunchingsIntent.putExtras(extras);
			startActivity(showPunchingsIntent);
			break;
		case BY_DATES:
			if (validateDates()) {
				extras.putInt(ACTION_MODE, BY_DATES);
				extras.putLong(FROM_DATE_MILLIS, fromDateMillis);
				extras.putLong(TO_DATE_MILLIS, toDateMillis);
				extras.putLong(TAG_ID, tagId);

				Intent showPunchingsIntent2 = new Intent(this, DisplayPunchingsActivity.class);
				showPunchingsIntent2.putExtras(extras);
				startActivity(showPunchingsIntent2);
			}
			break;
		}
	}

	/**
	 * The dialog is built up front but only shown when the export throws.
	 * NoPunchesForMonthException is caught before the general Exception, so an empty month gets
	 * its own message. An invalid date range exports nothing and shows no dialog.
	 */
	private void sharePunchingsAsExcel(Activity activity) {
		Resources res = getResources();
		final CustomConfirmationDialog confirmationDialog = new CustomConfirmationDialog(this,
				res.getString(R.string.share_as_excel_action), "",
				false, res.getString(R.string.ok_tou), null, false, false);
		confirmationDialog.setPositiveButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmationDialog.getDialog().dismiss();
			}
		});
		confirmationDialog.setCancelable(true);

		Long tagId = getSelectedTagId();

		try {
			switch (actionMode) {
			case BY_MONTH:
				String month = chooseMonthSpinner.getSelectedItem().toString();
				String year = chooseYearSpinner.getSelectedItem().toString();
				ActionManager.shareClockPunchesByMonthAsExcelFile(this, 
						null, Integer.valueOf(month), Integer.valueOf(year), tagId);
				break;
			case BY_DATES:
				if (validateDates()) {
					ActionManager.shareClockPunchesByDatesAsExcelFile(this, 
							null, fromDateMillis, toDateMillis, tagId);
				}
				break;
			}

		} catch (NoPunchesForMonthException e) {
			confirmationDialog.setMessage(res.getString(R.string.month_without_punches_error));
			confirmationDialog.showDialog();
		} catch (Exception e) {
			confirmationDialog.setMessage(res.getString(R.string.export_error));
			confirmationDialog.showDialog();
		}
	}

	private void choosePeriodButton(CustomPeriodPickerToggle selectedCPPT, CustomPeriodPickerToggle notSelectedCPPT) {
		selectedCPPT.setIsChecked(true);
		notSelectedCPPT.setIsChecked(false);
	}

	/**
	 * Checks the text shown in both fields rather than the stored millis. An empty field fails and
	 * gets the error hint colour. Two filled fields fail only if the from-date parses later than
	 * the to-date, so equal dates pass.
	 */
	private boolean validateDates() {
		boolean isValid = true;
		Date fromDate = null;
		Date toDate = null;

		String fromDateString = fromDateET.getText().toString();
		String toDateString = toDateET.getText().toString();

		if (fromDateString.length() == 0) {
			isValid = false;
			fromDateET.setHintTextColor(PTUtils.ERROR_COLOR);
		} else {
			fromDate = ClockTimeUtils.convertStringToDate(fromDateString);
		}

		if (toDateString.length() == 0) {
			isValid = false;
			toDateET.setHintTextColor(PTUtils.ERROR_COLOR);
		} else {
			toDate = ClockTimeUtils.convertStringToDate(toDateString);
		}

		if (isValid && (fromDate != null && toDate != null)) {
			if (fromDate.compareTo(toDate) > 0) {
				fromDateET.setTextColor(PTUtils.ERROR_COLOR);
				toDateET.setTextColor(PTUtils.ERROR_COLOR);
				isValid = false;
			}
		} else {
			// This branch also runs when a field is empty, not only when a date string can't be
			// parsed.
			Log.w(TAG, "Couldn't covert String to Date");
		}

		return isValid;
	}
	
	/**
	 * Maps the tag colour value to a drawable resource and applies it to both toggles, so they
	 * always match.
	 */
	public void setByPeriodButtonsColorByTag(TagColor color) {
		 final int colorDrawable = TagColor
		            .getTagColorDrawableByColor(color.getValue());
		 
		 byMonthCPPT.setThinColorBarBackgroundResource(colorDrawable);
		 byDatesCPPT.setThinColorBarBackgroundResource(colorDrawable);
	}

	/**
	 * Keeps the loaded ad, which may be null, so the OK button can show it. When the ad closes,
	 * whether or not it was shown, the reference is cleared so it can't be shown again, and the
	 * export runs.
	 */
	GoogleUtils.IOnInterstitialAdLoadedListener onShareAsExcelInterstitialAdLoadedListener = new GoogleUtils.IOnInterstitialAdLoadedListener() {
		@Override
		public void onInterstitialAdLoaded(InterstitialAd ad) {
			mShareAsExcelInterstitialAd = ad;
			if (mShareAsExcelInterstitialAd != null) {
				mShareAsExcelInterstitialAd.setFullScreenContentCallback(GoogleUtils.getFullScreenContentCallbackForInterstitialAd(
						new GoogleUtils.IOnInterstitialAdClosedListener() {
					@Override
					public void onInterstitialAdClosed(boolean wasAdShown) {
						mShareAsExcelInterstitialAd = null;
						sharePunchingsAsExcel(ChoosePeriodActivity.this);
					}
				}));
			}
		}
	};

	/**
	 * Stores the value from convertToStartDateMillis, passing Calendar's zero-based month as is.
	 * Both fields are reset to black before revalidating, so an earlier reversed-range mark clears
	 * once the order is fixed.
	 */
	private DateDialogFragment.DateDialogFragmentListener mFromDateSetListener = new DateDialogFragment.DateDialogFragmentListener() {
		@Override
		public void dateDialogFragmentDateSet(Calendar date) {
			Long dateMillis = ClockTimeUtils
					.convertToStartDateMillis(
							date.get(Calendar.YEAR), 
							date.get(Calendar.MONTH), 
							date.get(Calendar.DAY_OF_MONTH));
			fromDateMillis = dateMillis;
			fromDateET.setTypeface(mSemiBoldFont);
			fromDateET.setText(ClockTimeUtils.convertMillisToDateString(dateMillis));
			fromDateET.setTextColor(Color.BLACK);
			toDateET.setTextColor(Color.BLACK);
			validateDates();
		}
	};

	/**
	 * Mirrors the from-date listener but stores the value from convertToEndDateMillis as the range
	 * end.
	 */
	private DateDialogFragment.DateDialogFragmentListener mToDateSetListener = new DateDialogFragment.DateDialogFragmentListener() {
		@Override
		public void dateDialogFragmentDateSet(Calendar date) {
			Long dateMillis = ClockTimeUtils
					.convertToEndDateMillis(
							date.get(Calendar.YEAR), 
							date.get(Calendar.MONTH), 
							date.get(Calendar.DAY_OF_MONTH));
			toDateMillis = dateMillis;
			toDateET.setTypeface(mSemiBoldFont);
			toDateET.setText(ClockTimeUtils.convertMillisToDateString(dateMillis));
			toDateET.setTextColor(Color.BLACK);
			fromDateET.setTextColor(Color.BLACK);
			validateDates();
		}
	};
}

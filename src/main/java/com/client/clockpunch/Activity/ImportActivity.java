/*
 * Lets the user pick a spreadsheet document and imports clock punches from it on a background
 * thread. Either import button goes to checkFilePermissionAndImport. Below API 33 that may first
 * request storage permission, and then the system document picker opens. The picked Uri comes back
 * through onActivityResult into startImporting. startImporting swaps in the loading panel, blocks
 * back navigation, runs the import on a worker thread and posts the result to the UI thread for
 * showImportResults. On failure the pre-import view returns with an error dialog. If punches were
 * saved, their ids and counts go in a Bundle to DisplayPunchingsActivity. Otherwise a summary
 * dialog is shown.
 */
package com.client.clockpunch.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.CPImportResults;
import com.client.clockpunch.CustomActionButton;
import com.client.clockpunch.CustomIconButton;
import com.client.clockpunch.CustomToolbar;
import com.client.clockpunch.DialogsManager;
import com.client.clockpunch.ImportSummaryDialog;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.R;
import com.client.clockpunch.Tag;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImportActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; a
     * result with any other code is ignored there.
     */
    private static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 1001;

    private RelativeLayout mImportMainRL;
    private RelativeLayout mLoadingPanelRL;
    private RelativeLayout mPreImportContentRL;
    private LinearLayout mImportPermissionErrorSectionLL;

    /**
     * Extra keys under which showImportResults hands the counts, the new tag names and the period
     * bounds to the punch list screen.
     */
    public static final String NUM_OF_IMPORTED_CPS = "NUM_OF_IMPORTED_CPS";
    public static final String NUM_OF_SKIPPED_CPS = "NUM_OF_SKIPPED_CPS";
    public static final String NUM_OF_CPS_WITH_ERRORS = "NUM_OF_CPS_WITH_ERRORS";
    public static final String PARTIAL_CP_SKIPPED = "PARTIAL_CP_SKIPPED";
    public static final String IMPORTED_NEW_TAG_NAMES = "IMPORTED_NEW_TAG_NAMES";
    public static final String PERIOD_START_MILLIS = "PERIOD_START_MILLIS";
    public static final String PERIOD_END_MILLIS = "PERIOD_END_MILLIS";


    // Custom back button pressed
    private boolean mShouldAllowBackBtn = true;
    /**
     * Cleared after the first onResume, so the permission recheck in onResume runs only when the
     * user returns to this screen, for example from device settings.
     */
    private boolean mIsFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);

        new CustomToolbar(this, getString(R.string.import_excel), true);

        initControls();
    }

    private void initControls(){
        mLoadingPanelRL = findViewById(R.id.loadingPanelRL);
        mImportMainRL = findViewById(R.id.importMainRL);
        mPreImportContentRL = findViewById(R.id.preImportContentRL);
        mImportPermissionErrorSectionLL = findViewById(R.id.importPermissionErrorSectionLL);
        CustomIconButton importCIB = findViewById(R.id.importCIB);
        CustomActionButton importCAB = findViewById(R.id.importCAB);

        // One listener is shared by both import buttons, so they behave identically.
        View.OnClickListener importOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFilePermissionAndImport();
            }
        };
        importCIB.setOnClickListener(importOnClickListener);
        importCAB.setOnClickListener(importOnClickListener);

        // This button sits in the permission error section and opens the app's device settings
        // page, the only remaining way to grant permission once it was denied with "don't ask
        // again".
        Button openDeviceSettingsB = findViewById(R.id.openDeviceSettingsB);
        openDeviceSettingsB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PTUtils.openAppDeviceSettings(ImportActivity.this);
            }
        });
    }

    /**
     * True only when READ_EXTERNAL_STORAGE is granted; checked before opening the picker below API
     * 33 and again in onResume.
     */
    private boolean gotPermissionToImport() {
        return ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
    }

    private void checkFilePermissionAndImport() {
        // Below API 33 a runtime permission is needed. The request is asynchronous, so when it is
        // missing the picker is opened later from onRequestPermissionsResult rather than here.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            if(!gotPermissionToImport()){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                openFileManager();
            }
        } else {
            // We don't check permissions from TIRAMISU on.
            openFileManager();
        }
    }

    /**
     * Used when a denial can still be reversed by asking again, so an explanation dialog is
     * enough.
     */
    public void showRequestPermissionRationaleDialog() {
        DialogsManager.showErrorDialog(this,
                getResources().getString(R.string.import_action),
                getResources().getString(R.string.import_request_permission_explanation));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_READ_EXTERNAL_STORAGE) {
            // An empty grantResults array, as after an interrupted request, is handled as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileManager();
            } else {
                // The rationale check returns false after a permanent denial, so the in-layout
                // error section with its settings button is shown instead of a dialog.
                if(ActivityCompat.shouldShowRequestPermissionRationale(ImportActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                    showRequestPermissionRationaleDialog();
                } else {
                    // This code runs when the permission was denied with the "don't ask again" checkbox.
                    mImportPermissionErrorSectionLL.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void openFileManager() {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a content Uri that can be opened as
        // a stream through the ContentResolver, and the MIME type limits which files the picker
        // offers.
        Intent openFileManagerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        openFileManagerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openFileManagerIntent.setType("application/vnd.ms-excel");
        startActivityForResult(openFileManagerIntent, OPEN_FILE_REQUEST_CODE);
    }

    private static final int OPEN_FILE_REQUEST_CODE = 41;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling the picker gives a non-OK result, so nothing changes and the pre-import
        // content stays visible.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            startImporting(uri);
        }
    }

    /**
     * These steps run on the UI thread before the worker starts, so the loading panel is visible
     * and back is blocked for the whole import.
     */
    public void startImporting(Uri fileUri) {
        mPreImportContentRL.setVisibility(View.GONE);
        mLoadingPanelRL.setVisibility(View.VISIBLE);
        mShouldAllowBackBtn = false;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = getApplicationContext().getContentResolver();
                CPImportResults impRes = null;
                // try-with-resources closes the stream whether importFromExcel returns or throws.
                try(InputStream is = contentResolver.openInputStream(fileUri)) {
                    impRes = ActionManager.importFromExcel(is);
                }catch (Exception e){
                    Log.d("CLOCK PUNCH - IMPORT", "Exception while importing clock punches from excel");
                }

                // An effectively final copy is needed for the inner Runnable to capture the
                // result.
                CPImportResults finalImpRes = impRes;
                // post runs the block on the UI thread, where views may be changed; back is
                // re-enabled before the results are shown.
                mImportMainRL.post(new Runnable() {
                    @Override
                    public void run() {
                        mShouldAllowBackBtn = true;
                        showImportResults(finalImpRes);
                    }
                });
            }
        };

        new Thread(runnable).start();
    }

    public void showImportResults(CPImportResults impRes) {
        mLoadingPanelRL.setVisibility(View.GONE);

        // A null result maps to the general error; otherwise a non-null failed reason from the
        // import marks a failure and stops here.
        String failedReason = impRes == null ? getString(R.string.import_general_error) : impRes.getFailedReason();

        // If failed, show an error dialog
        if(failedReason != null){
            mPreImportContentRL.setVisibility(View.VISIBLE);
            DialogsManager.showErrorDialog(this,
                    getResources().getString(R.string.import_error_title),
                    failedReason);
            return;
        }

        List<Long> savedCPsIds = impRes.getSavedCPsIds();
        // A null id list counts as zero saved punches.
        int numOfSavedCPs = savedCPsIds != null ? savedCPsIds.size() : 0;

        int numOfImportedClockPunches = impRes.getNumOfOriginalImportedClockPunches();
        int numOfSkippedCPs = impRes.getNumOfExistingClockPunches();
        // Punches read but neither saved nor already existing count as errors. For example, 10
        // read, 6 saved and 3 existing give 1 with errors.
        int numOfCPsWithErrors = numOfImportedClockPunches - numOfSavedCPs - numOfSkippedCPs;

        HashMap<Long, Tag> newSavedTagsHM = impRes.getNewSavedTagsHM();
        int numOfNewSavedTags = newSavedTagsHM != null ? newSavedTagsHM.size() : 0;
        // The same name list goes to the next screen or to the summary dialog, whichever branch
        // runs.
        ArrayList<String> newTagsNames = new ArrayList<>();

        if(numOfNewSavedTags > 0){
            for(Tag tag : newSavedTagsHM.values()){
                newTagsNames.add(tag.getName());
            }
        }

        // Open the list of the imported clock punches
        if(numOfSavedCPs > 0){
            // putLongArray needs a primitive array. A null id is skipped, which leaves 0 at that
            // index.
            long[] cpIds = new long[numOfSavedCPs];
            for(int i = 0; i < numOfSavedCPs; i++){
                if(savedCPsIds.get(i) == null) continue;
                cpIds[i] = savedCPsIds.get(i);
            }


            Bundle bundle = new Bundle();
            bundle.putInt(ChoosePeriodActivity.ACTION_MODE, ChoosePeriodActivity.BY_IMPORTED_CPS);
            bundle.putLongArray(ChoosePeriodActivity.CPS_IDS, cpIds);
            bundle.putLong("TAG_ID", -1L);
            bundle.putInt(NUM_OF_IMPORTED_CPS, numOfSavedCPs);
            bundle.putInt(NUM_OF_SKIPPED_CPS, numOfSkippedCPs);
            bundle.putInt(NUM_OF_CPS_WITH_ERRORS, numOfCPsWithErrors);
            bundle.putBoolean(PARTIAL_CP_SKIPPED, impRes.getIsPartialClockPunchFound());
            bundle.putStringArrayList(IMPORTED_NEW_TAG_NAMES, newTagsNames);
            bundle.putLong(PERIOD_START_MILLIS, impRes.getPeriodStartMillis());
            bundle.putLong(PERIOD_END_MILLIS, impRes.getPeriodEndMillis());

            Intent intent = new Intent(ImportActivity.this, DisplayPunchingsActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing removes the import screen from the back stack, so back from the punch list
            // does not return here.
            finish();
        } else {
            // Don't open an empty list
            mPreImportContentRL.setVisibility(View.VISIBLE);

            // No punch was saved, so the dialog reports the skipped and failed counts, whether a
            // partial punch was found, and any new tags.
            ImportSummaryDialog importSummaryDialog = new ImportSummaryDialog(this);
            importSummaryDialog.setNumOfSkippedCPs(numOfSkippedCPs);
            importSummaryDialog.setNumOfCPsWithErrors(numOfCPsWithErrors);
            importSummaryDialog.setPartialCPSkipped(impRes.getIsPartialClockPunchFound());
            importSummaryDialog.displayImportedTagsList(newTagsNames);
            importSummaryDialog.showDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Handle permission
        // If the user gave permission before getting back to the current activity we hide the warning message
        if(!mIsFirstLoad){
            if(gotPermissionToImport()){
                // INVISIBLE hides the section but keeps its space in the layout.
                mImportPermissionErrorSectionLL.setVisibility(View.INVISIBLE);
            }
        }

        mIsFirstLoad = false;
    }

    // Custom implementation of back button required for the import activity so we can inhibit it when importing is in progress.
    @Override
    public void onBackPressed() {
        // While an import runs the flag is false and the press is ignored.
        if(mShouldAllowBackBtn){
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow is routed through onBackPressed, so it is also blocked during an
        // import.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

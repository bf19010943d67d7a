/*
 * Wraps a Dialog that reports import results: counts of imported, skipped and erroneous CPs, a
 * partial-skip flag, and a list of newly created tags. The constructor inflates the layout, looks
 * up each value TextView and the LinearLayout row around it, and wires the single button to
 * dismiss. Each setter fills its TextView and sets its row VISIBLE only for a positive count or a
 * true flag; otherwise the row keeps whatever visibility the layout gave it. Callers fill it
 * through the setters and then call showDialog.
 */
package com.client.clockpunch;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ImportSummaryDialog {

    private Dialog mDialog;
    private TextView mNumOfImportedCPsTV;
    private LinearLayout mNumOfImportedCPsLL;
    private TextView mNumOfSkippedCPsTV;
    private LinearLayout mNumOfSkippedCPsLL;
    private TextView mNumOfCPsWithErrorsTV;
    private LinearLayout mNumOfCPsWithErrorsLL;
    private TextView mPartialCPSkippedTV;
    private LinearLayout mPartialCPSkippedLL;
    private TextView mNumOfImportedNewTagsTV;
    private LinearLayout mNumOfImportedNewTagsLL;
    private ListView mNewImportedTagsL;
    private LinearLayout mListHeaderDividerLL;
    /**
     * Kept so displayImportedTagsList can build its adapter with the same context the dialog was
     * created with.
     */
    private Context mCtx;

    public ImportSummaryDialog(final Context ctx) {
        mDialog = new Dialog(ctx);
        mCtx = ctx;
        mDialog.setContentView(R.layout.import_summary_dialog);
        mNumOfImportedCPsTV = (TextView) mDialog.findViewById(R.id.numOfImportedCPsTV);
        mNumOfSkippedCPsTV = (TextView) mDialog.findViewById(R.id.numOfSkippedCPsTV);
        mNumOfCPsWithErrorsTV = (TextView) mDialog.findViewById(R.id.numOfCPsWithErrorsTV);
        mPartialCPSkippedTV = (TextView) mDialog.findViewById(R.id.partialCPSkippedTV);
        mNumOfImportedNewTagsTV = (TextView) mDialog.findViewById(R.id.numOfImportedNewTagsTV);
        mNumOfImportedCPsLL = (LinearLayout) mDialog.findViewById(R.id.numOfImportedCPsLL);
        mNumOfSkippedCPsLL = (LinearLayout) mDialog.findViewById(R.id.numOfSkippedCPsLL);
        mNumOfCPsWithErrorsLL = (LinearLayout) mDialog.findViewById(R.id.numOfCPsWithErrorsLL);
        mPartialCPSkippedLL = (LinearLayout) mDialog.findViewById(R.id.partialCPSkippedLL);
        mNumOfImportedNewTagsLL = (LinearLayout) mDialog.findViewById(R.id.numOfImportedNewTagsLL);
        mListHeaderDividerLL = (LinearLayout) mDialog.findViewById(R.id.listHeaderDividerLL);
        mNewImportedTagsL = (ListView) mDialog.findViewById(R.id.newImportedTagsL);
        Button positiveB = (Button) mDialog.findViewById(R.id.dialogPositiveB);

        positiveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // The dialog starts non-cancelable, so only the button closes it unless
        // setCancelable(true) is called later.
        mDialog.setCancelable(false);
    }

    public void setCancelable(boolean flag){
        mDialog.setCancelable(flag);
    }

    public void setNumOfImportedCPs(int numOfImportedCPs) {
        // Zero or negative leaves the row untouched. Calling again with 0 after a positive value
        // does not hide it, because visibility is only ever set to VISIBLE.
        if (numOfImportedCPs > 0) {
            mNumOfImportedCPsTV.setText(String.valueOf(numOfImportedCPs));
            mNumOfImportedCPsLL.setVisibility(View.VISIBLE);
        }
    }

    public void setNumOfSkippedCPs(int numOfSkippedCPs) {
        if (numOfSkippedCPs > 0) {
            mNumOfSkippedCPsTV.setText(String.valueOf(numOfSkippedCPs));
            mNumOfSkippedCPsLL.setVisibility(View.VISIBLE);
        }
    }

    public void setNumOfCPsWithErrors(int numOfCPsWithErrors) {
        if (numOfCPsWithErrors > 0) {
            mNumOfCPsWithErrorsTV.setText(String.valueOf(numOfCPsWithErrors));
            mNumOfCPsWithErrorsLL.setVisibility(View.VISIBLE);
        }
    }

    public void setPartialCPSkipped(boolean partialCPSkipped) {
        if (partialCPSkipped) {
            // A true flag is shown as the count "1", and false changes nothing.
            mPartialCPSkippedTV.setText("1");
            mPartialCPSkippedLL.setVisibility(View.VISIBLE);
        }
    }

    public void displayImportedTagsList(ArrayList<String> importedTagsList) {
        int numOfImportedTags = 0;
        // A null list is treated as empty, so neither the count row nor the list is revealed.
        if (importedTagsList != null) numOfImportedTags = importedTagsList.size();
        if (numOfImportedTags > 0) {
            mNumOfImportedNewTagsTV.setText(String.valueOf(numOfImportedTags));
            mNumOfImportedNewTagsLL.setVisibility(View.VISIBLE);
            mNewImportedTagsL.setVisibility(View.VISIBLE);
            mListHeaderDividerLL.setVisibility(View.VISIBLE);
            // A new adapter is built on each call, reading the caller's list directly and
            // replacing any adapter set earlier.
            ImportedTagsArrayAdapter importedTagAA = new ImportedTagsArrayAdapter(mCtx, R.layout.imported_tag_list_item, importedTagsList);
            mNewImportedTagsL.setAdapter(importedTagAA);
        }
    }

    public void showDialog() {
        mDialog.show();
    }

    /**
     * Exposes the underlying Dialog for anything this wrapper does not cover.
     */
    public Dialog getDialog() {
        return mDialog;
    }

}

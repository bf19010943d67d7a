/*
 * Dialog that collects a new tag's name, color, break method and paid break duration and hands
 * them to a listener. The constructor inflates the layout, looks up the views and wires the
 * listeners. Pro mode decides whether the break method can be chosen. The name is validated when
 * the field loses focus and again when the add button is pressed. setAddTagDialogListener must be
 * called before the user confirms, since the add handler calls the listener directly.
 */
package com.client.clockpunch;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class AddTagDialog extends Dialog {

    /**
     * Identifier string for this dialog.
     */
    public static String TAG = "AddTagDialog";

    /**
     * Each dialog holds its own context and listener.
     */
    Context mContext;

    // Interface for callbacks
    IAddTagDialogListener mListener;

    CustomEditText mTagNameCET;
    CustomTimePicker mBreakDurationCTP;
    LinearLayout mAddTagPaidSectionLL;
    LinearLayout mAddTagAutoBreakSectionLL;
    RadioGroup mBreakMethodRG;
    RadioButton mBreakManualRB;
    RadioButton mBreakAutoRB;
    LinearLayout mBreakMethodProLL;
    Button addTagBtn;
    Button cancelAddTagBtn;

    TagColorPicker mTagColorPicker;
    GridView mColorsGV;

    public AddTagDialog(Context context) {
        super(context);
        mContext = context;

        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.add_tag_dialog);
        setTitle(R.string.add_tag_title);
        setCancelable(true);

        mColorsGV = (GridView) findViewById(R.id.chooseColorsGV);
        mTagNameCET = (CustomEditText) findViewById(R.id.tagNameCET);
        mBreakDurationCTP = (CustomTimePicker) findViewById(R.id.breakDurationCTPAT);
        mAddTagPaidSectionLL = (LinearLayout) findViewById(R.id.addTagPaidSectionLL);
        mAddTagAutoBreakSectionLL = (LinearLayout) findViewById(R.id.addTagAutoBreakSectionLL);
        mBreakMethodRG = (RadioGroup) findViewById(R.id.breakMethodRG);
        mBreakManualRB = (RadioButton) findViewById(R.id.manualBreakR);
        mBreakAutoRB = (RadioButton) findViewById(R.id.automaticBreakR);
        mBreakMethodProLL = (LinearLayout) findViewById(R.id.breakMethodProLL);
        addTagBtn = (Button) findViewById(R.id.addTagB);
        cancelAddTagBtn = (Button) findViewById(R.id.cancelAddTagB);

        addTagBtn.setOnClickListener(addTagSetListener);
        cancelAddTagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTagDialog.this.dismiss();
            }
        });

        // The color grid starts on the default tag color.
        this.mTagColorPicker = new TagColorPicker(mColorsGV, mContext, PTUtils.TagColor.DEFAULT);

        // Validate the tag name when the field loses focus
        mTagNameCET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when the field loses focus.
                if (!hasFocus) {
                    TagUtils.validateTagName(mTagNameCET);
                }
            }
        });

        if (ProManager.isProActive()) { // If in pro mode
            // In pro mode the paid break duration starts at 0.
            mBreakDurationCTP.setValue(0);
            mBreakMethodRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int selectedButtonId) {
                    PTUtils.hideKeyboard(mContext, mTagNameCET);
                    // Clearing focus, when the field had it, also triggers the focus listener
                    // above, so the name is validated.
                    mTagNameCET.clearFocus();

                    // The paid-break section is shown only while automatic break is selected.
                    if (selectedButtonId == R.id.automaticBreakR) {
                        mAddTagAutoBreakSectionLL.setVisibility(View.VISIBLE);
                    } else {
                        mAddTagAutoBreakSectionLL.setVisibility(View.GONE);
                    }
                }
            });
        } else { // Not pro mode
            // Without pro the pro notice is shown, both break radios are disabled and the paid
            // section is dimmed.
            mBreakMethodProLL.setVisibility(View.VISIBLE);
            mBreakManualRB.setEnabled(false);
            mBreakAutoRB.setEnabled(false);
            mAddTagPaidSectionLL.setAlpha(PTUtils.DISABLED_ALPHA_VALUE);
        }
    }

    /**
     * Must be called before the add button is pressed.
     */
    public void setAddTagDialogListener(IAddTagDialogListener iListener) {
        this.mListener = iListener;
    }

    // Callback interface notified when a tag is set in the dialog
    public interface IAddTagDialogListener {
        /**
         * paidBreakDuration is 0 unless automatic break was chosen in pro mode.
         */
        void addTagDialogTagSet(String tagName, PTUtils.TagColor tagColor, PTUtils.BreakMethod breakMethod, int paidBreakDuration);
    }

    // When the "add tag" button is clicked then the tag name validation and the interface invocation takes place
    private View.OnClickListener addTagSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An invalid name keeps the dialog open.
            if (!TagUtils.validateTagName(mTagNameCET)) { return; }

            // Defaults used without pro, or when manual break is selected.
            PTUtils.BreakMethod breakMethod = PTUtils.BreakMethod.MANUAL;
            int paidBreakDuration = 0;

            if (ProManager.isProActive()) {
                if (mBreakMethodRG.getCheckedRadioButtonId() == R.id.automaticBreakR) {
                    breakMethod = PTUtils.BreakMethod.AUTOMATIC;
                    paidBreakDuration = mBreakDurationCTP.getValue();
                }
            }

            // The picker's current color is read at confirm time.
            mListener.addTagDialogTagSet(mTagNameCET.getText(), mTagColorPicker.getSelectedTagColor(), breakMethod, paidBreakDuration);

            // The dialog closes only after the listener has returned.
            AddTagDialog.this.dismiss();
        }
    };

}

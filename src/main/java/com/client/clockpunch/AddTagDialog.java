package com.client.clockpunch;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Collects a new tag's name, color and break settings and hands them to the listener. The dialog
 * saves nothing itself.
 */
public class AddTagDialog extends Dialog {

    public static String TAG = "AddTagDialog";

    /**
     * Each dialog holds its own context and listener.
     */
    Context sContext;

    // Interface for callbacks
    IAddTagDialogListener sListener;

    CustomEditText sTagNameCET;
    CustomTimePicker sBreakDurationCTP;
    LinearLayout sAddTagPaidSectionLL;
    LinearLayout sAddTagAutoBreakSectionLL;
    RadioGroup sBreakMethodRG;
    RadioButton sBreakManualRB;
    RadioButton sBreakAutoRB;
    LinearLayout sBreakMethodProLL;
    Button addTagBtn;
    Button cancelAddTagBtn;

    TagColorPicker sTagColorPicker;
    GridView sColorsGV;

    public AddTagDialog(Context appContext) {
        super(appContext);
        sContext = appContext;

        setContentView(R.layout.add_tag_dialog);
        setTitle(R.string.add_tag_title);
        setCancelable(true);

        sColorsGV = (GridView) findViewById(R.id.chooseColorsGV);
        sTagNameCET = (CustomEditText) findViewById(R.id.tagNameCET);
        sBreakDurationCTP = (CustomTimePicker) findViewById(R.id.breakDurationCTPAT);
        sAddTagPaidSectionLL = (LinearLayout) findViewById(R.id.addTagPaidSectionLL);
        sAddTagAutoBreakSectionLL = (LinearLayout) findViewById(R.id.addTagAutoBreakSectionLL);
        sBreakMethodRG = (RadioGroup) findViewById(R.id.breakMethodRG);
        sBreakManualRB = (RadioButton) findViewById(R.id.manualBreakR);
        sBreakAutoRB = (RadioButton) findViewById(R.id.automaticBreakR);
        sBreakMethodProLL = (LinearLayout) findViewById(R.id.breakMethodProLL);
        addTagBtn = (Button) findViewById(R.id.addTagB);
        cancelAddTagBtn = (Button) findViewById(R.id.cancelAddTagB);

        addTagBtn.setOnClickListener(addTagSetListener);
        cancelAddTagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTagDialog.this.dismiss();
            }
        });

        this.sTagColorPicker = new TagColorPicker(sColorsGV, sContext, PTUtils.TagColor.DEFAULT);

        // Validate the tag name when the field loses focus
        sTagNameCET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    TagUtils.validateTagName(sTagNameCET);
                }
            }
        });

        // In pro mode the break duration starts at 0, and its section shows only while automatic
        // is selected.
        if (ProManager.isProActive()) { // If in pro mode
            sBreakDurationCTP.setValue(0);
            sBreakMethodRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int selectedButtonId) {
                    PTUtils.hideKeyboard(sContext, sTagNameCET);
                    // Clearing focus fires the focus listener, so changing the break method also
                    // validates the name.
                    sTagNameCET.clearFocus();

                    if (selectedButtonId == R.id.automaticBreakR) {
                        sAddTagAutoBreakSectionLL.setVisibility(View.VISIBLE);
                    } else {
                        sAddTagAutoBreakSectionLL.setVisibility(View.GONE);
                    }
                }
            });
        } else { // Not pro mode
            // Outside pro mode the break controls are shown but disabled, and the paid section is
            // dimmed to 40% opacity.
            sBreakMethodProLL.setVisibility(View.VISIBLE);
            sBreakManualRB.setEnabled(false);
            sBreakAutoRB.setEnabled(false);
            sAddTagPaidSectionLL.setAlpha(PTUtils.DISABLED_ALPHA_VALUE);
        }
    }

    public void setAddTagDialogListener(IAddTagDialogListener iListener) {
        this.sListener = iListener;
    }

    // Callback interface notified when a tag is set in the dialog
    public interface IAddTagDialogListener {
        void addTagDialogTagSet(String tagName, PTUtils.TagColor tagColor, PTUtils.BreakMethod breakMethod, int paidBreakDuration);
    }

    // When the "add tag" button is clicked then the tag name validation and the interface invocation takes place
    private View.OnClickListener addTagSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An invalid name keeps the dialog open.
            if (!TagUtils.validateTagName(sTagNameCET)) { return; }

            // Outside pro mode, or with manual selected, the tag is always manual with a 0
            // duration.
            PTUtils.BreakMethod breakMethod = PTUtils.BreakMethod.MANUAL;
            int paidBreakDuration = 0;

            if (ProManager.isProActive()) {
                if (sBreakMethodRG.getCheckedRadioButtonId() == R.id.automaticBreakR) {
                    breakMethod = PTUtils.BreakMethod.AUTOMATIC;
                    paidBreakDuration = sBreakDurationCTP.getValue();
                }
            }

            // A listener must be set before this button is clicked.
            sListener.addTagDialogTagSet(sTagNameCET.getText(), sTagColorPicker.getSelectedTagColor(), breakMethod, paidBreakDuration);

            AddTagDialog.this.dismiss();
        }
    };

}

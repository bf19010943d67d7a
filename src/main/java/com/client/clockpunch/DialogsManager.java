/*
 * Static helpers that build and show the app's modal prompts for unsaved changes, errors, a pro
 * requirement, a rate request and an import suggestion. The first three configure a
 * CustomConfirmationDialog through constructor arguments, attach click listeners that close it via
 * getDialog().dismiss(), make it cancelable and show it. The last two inflate a layout into a
 * plain Dialog, wire buttons looked up by id, and turn cancelation off. Each call creates a new
 * dialog, and no state is kept between calls.
 */
package com.client.clockpunch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class DialogsManager {

    /**
     * Only the positive button gets a listener here. It dismisses the dialog first so its window
     * is gone before the activity finishes, which discards the unsaved changes.
     */
    public static void showUnsavedChangesDialog(final Activity activity) {
        final CustomConfirmationDialog unsavedChangesDialog = new CustomConfirmationDialog(activity,
                activity.getString(R.string.unsaved_changes),
                activity.getString(R.string.unsaved_changes_warning),
                true,
                activity.getString(R.string.leave),
                activity.getString(R.string.cancel_tou),
                false,
                true);
        unsavedChangesDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unsavedChangesDialog.getDialog().dismiss();
                activity.finish();
            }
        });
        unsavedChangesDialog.setCancelable(true);
        unsavedChangesDialog.showDialog();
    }

    public static void showErrorDialog(Context ctx, String title, String msg) {
        // The OK listener only dismisses, so the error dialog has no side effect beyond being
        // shown.
        final CustomConfirmationDialog errorConfirDialog = new CustomConfirmationDialog(ctx,
                title,
                msg,
                false,
                ctx.getString(R.string.ok_tou),
                "",
                false,
                false);
        errorConfirDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorConfirDialog.getDialog().dismiss();
            }
        });
        errorConfirDialog.setCancelable(true);
        errorConfirDialog.showDialog();
    }

    public static void showProRequiredDialog(Context ctx, String msg) {
        final CustomConfirmationDialog proSubscriptionRequiredDialog = new CustomConfirmationDialog(ctx,
                ctx.getString(R.string.pro_required),
                msg,
                true,
                ctx.getString(R.string.get_pro),
                ctx.getString(R.string.close_text),
                true,
                false);
        proSubscriptionRequiredDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The get-pro screen is opened with the same ctx the dialog was built with, and
                // then the dialog is dismissed. The negative listener only dismisses.
                PTUtils.openGetProActivity(ctx);
                proSubscriptionRequiredDialog.getDialog().dismiss();
            }
        });
        proSubscriptionRequiredDialog.setNegativeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proSubscriptionRequiredDialog.getDialog().dismiss();
            }
        });
        proSubscriptionRequiredDialog.setCancelable(true);
        proSubscriptionRequiredDialog.showDialog();
    }

    public static void showRateRequestDialog(final Context ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.rate_request_dialog);

        Button rateButton = (Button) dialog.findViewById(R.id.rateB);
        Button laterButton = (Button) dialog.findViewById(R.id.laterB);
        Button closeButton = (Button) dialog.findViewById(R.id.closeB);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleUtils.rateOnGoogle(ctx);
                dialog.dismiss();
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Later" resets the saved app-use counter to 0, while the close button leaves the
                // counter untouched. That reset is the only difference between the two buttons.
                SharedPreferencesManager.saveAppUseCounter(0);
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // With cancelation off, back presses and outside taps do not close the dialog, so one of
        // the three buttons must be pressed.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showImportSuggestionDialog(Context ctx) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.import_suggestion_dialog);

        Button okB = (Button) dialog.findViewById(R.id.okB);

        okB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // As in the rate dialog, cancelation is off, so the OK button is what closes it.
        dialog.setCancelable(false);
        dialog.show();
    }
}

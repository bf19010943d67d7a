/*
 * Builds ACTION_SEND intents for three cases. One sends plain or HTML text, one attaches an
 * exported spreadsheet through a FileProvider content URI, and one sends feedback pre-filled with
 * system details. sendFeedbackEmail assembles its body in a StringBuilder and passes it to
 * sendEmail as plain text.
 */
package com.client.clockpunch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class EmailManager {

    // constants
    private static String mNewLine = "\n";
    private static String mSpace = " ";
    private static String mLineDividerHTML = "____________________________________________________";
    private static String mNewLineHTML = "<br>";
    private static String mSpacesHTML = "&nbsp;&nbsp;&nbsp;&nbsp;";
    private static String mDividerHTML = " | ";
    /**
     * Static initializers run in textual order, so mSpacesHTML is already set here, and this
     * string is four copies of it, which is sixteen non-breaking spaces.
     */
    private static String mColumnSpacesHTML = mSpacesHTML + mSpacesHTML + mSpacesHTML + mSpacesHTML;

    public static void sendEmail(Context ctx,
                                 String[] to,
                                 String subject,
                                 String message,
                                 boolean isHtml) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, to);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (isHtml) {
            email.setType("text/html");
            // Html.fromHtml turns the markup into styled Spanned text, so the extra carries
            // formatting rather than raw tags.
            email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
        } else {
            email.setType("plain/text");
            email.putExtra(Intent.EXTRA_TEXT, message);
        }
        // Unlike the spreadsheet variant, the intent is started directly without a chooser.
        ctx.startActivity(email);
    }

    public static void sendEmailWithExcelFile(Context ctx, String[] to, String subject, String message, String fileName) {
        String rootDest = PTApplication.getFilePath(fileName);

        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, to);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.setType("application/excel");
        email.putExtra(Intent.EXTRA_TEXT, message);
        File filePath = new File(rootDest);
        Uri uri = FileProvider.getUriForFile(PTApplication.getAppContext(), BuildConfig.FILE_PROVIDER_AUTH, filePath);

        // When the file is missing nothing is shared, and only an error line is logged.
        if (filePath.exists()) {
            email.putExtra(Intent.EXTRA_STREAM, uri);
            ctx.startActivity(Intent.createChooser(email, "Share your clock punches"));
        } else {
            Log.e(EmailManager.class.getName(), "excel file not found");
        }
    }

    public static void sendFeedbackEmail(Context ctx) {
        Resources res = ctx.getResources();
        String[] to = {ctx.getResources().getString(R.string.feedback_email)};
        StringBuilder sb = new StringBuilder();
        String appVersion = "";
        sb.append(mNewLine);
        sb.append("--------");
        sb.append(mNewLine);
        sb.append("System Information:");
        sb.append(mNewLine);
        try {
            // If the package lookup fails, appVersion keeps its initial empty value, so that line
            // ends after the app name and a space.
            appVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append(ctx.getResources().getString(R.string.app_name));
        sb.append(mSpace);
        sb.append(appVersion);

        // Pro users get a suffix that tells a subscription apart from a one-time purchase, chosen
        // by AppSettings.isUserSubscribed().
        if (ProManager.isProActive()) {
            sb.append(mSpace);
            String extra = AppSettings.getInstance().isUserSubscribed() ? res.getString(R.string.feedback_pro_user_subscription) :
                    res.getString(R.string.feedback_pro_user_one_time);
            sb.append(extra);
        }

        sb.append(mNewLine);
        sb.append(Build.MODEL);
        sb.append(" runs on OS: ");
        sb.append(Build.VERSION.RELEASE);
        // The body comes out as a newline, "--------", "System Information:", then "<app name>
        // <version>[ <pro note>]" and "<model> runs on OS: <release>", each on its own line.
        sendEmail(ctx, to, res.getString(R.string.my_feedback), sb.toString(), false);
    }


}

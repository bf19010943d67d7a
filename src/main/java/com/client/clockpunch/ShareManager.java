/*
 * Shares an exported spreadsheet through the system share sheet. It turns filename into a path
 * through PTApplication, then into a content URI from the FileProvider whose authority is
 * BuildConfig.FILE_PROVIDER_AUTH. The URI goes into an ACTION_SEND intent with the subject and
 * body text. If the file is missing, it only logs an error and opens no chooser.
 */
package com.client.clockpunch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

 public class ShareManager {

     public static void ShareAnExcelFile(Context context, String subject, String shareBody, String filename)
     {
         String filepath = PTApplication.getFilePath(filename);

         Intent intent = new Intent(android.content.Intent.ACTION_SEND);
         intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
         intent.setType("application/vnd.ms-excel");
         intent.putExtra(Intent.EXTRA_TEXT, shareBody);

         File file = new File(filepath);
         // A content URI lets the receiving app read the file without direct file-system access.
         Uri filepathUri = FileProvider.getUriForFile(PTApplication.getAppContext(), BuildConfig.FILE_PROVIDER_AUTH, file);

         if (file.exists()) {
             intent.putExtra(Intent.EXTRA_STREAM, filepathUri);
             context.startActivity(Intent.createChooser(intent, "Share your clock punches"));
         } else {
             Log.e(ShareManager.class.getName(), "excel file not found");
         }
         
     }

 }

/*
 * Configuration screen shown when the widget is placed. It reads the widget id and sets a canceled
 * result up front, so leaving without confirming cancels the placement. It closes at once if no
 * valid id arrived. confirmConfigurtion returns an OK result for the same id and refreshes the
 * widgets.
 */
package com.client.clockpunch.Activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.client.clockpunch.PTUtils;
import com.client.clockpunch.R;

public class ClockInOutWidgetConfigActivity extends AppCompatActivity {

    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_in_out_widget_config);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Missing extras or a missing key leave the id at INVALID_APPWIDGET_ID, which triggers
            // the early finish below.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    public void confirmConfigurtion(View view) {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        // The host sends no first update after a configure screen, so ask for it here.
        PTUtils.updateWidgets(this);

        finish();
    }
}

package com.melmemex.batterypercentage;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

public class WBatteryPercentageOne extends AppWidgetProvider {
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Intent intent = new Intent(context, SWidgetOne.class);
        context.stopService(intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Intent intent = new Intent(context, SWidgetOne.class);
        // Widget broadcasts come while the app may be in the background, where Android 8 on
        // allows only a foreground service to start.
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Intent intent = new Intent(context, SWidgetOne.class);
        // Widget broadcasts come while the app may be in the background, where Android 8 on
        // allows only a foreground service to start.
        ContextCompat.startForegroundService(context, intent);
    }
}

/*
 * Keeps the first battery widget in step with the battery from a long-running service.
 * onStartCommand goes to the foreground on Android 8 and later, registers a receiver for battery
 * broadcasts and draws the widget once from the last known state. Each later broadcast passes
 * through the receiver to updateWidget, which turns level and scale into a whole percent, builds
 * the views and pushes them to every WBatteryPercentageOne instance; onDestroy removes the
 * receiver.
 */
package com.melmemex.batterypercentage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.melmemex.batterypercentage1.R;

public class SWidgetOne extends Service {
    int level, scale, plugged;
    float percentage;

    private RemoteViews buildViews(int percent, int pluggedStatus) {
        Intent intent = new Intent(this, AMain.class);
        // One pending intent is attached to the container, bar, icon and text, so a tap anywhere
        // on the widget opens AMain.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_battery_percentage_one);

        updateViews.setOnClickPendingIntent(R.id.container, pendingIntent);
        updateViews.setOnClickPendingIntent(R.id.progress_bar, pendingIntent);
        updateViews.setOnClickPendingIntent(R.id.imageView, pendingIntent);
        updateViews.setOnClickPendingIntent(R.id.textView, pendingIntent);

        updateViews.setTextViewText(R.id.textView, percent + "%");
        updateViews.setProgressBar(R.id.progress_bar, 100, percent, false);

        // The charging icon shows only for AC, USB or wireless; 0 for on battery, the -1 default
        // and any other value hide it.
        if ((pluggedStatus == BatteryManager.BATTERY_PLUGGED_AC) ||
                (pluggedStatus == BatteryManager.BATTERY_PLUGGED_USB) ||
                (pluggedStatus == BatteryManager.BATTERY_PLUGGED_WIRELESS))
            updateViews.setViewVisibility(R.id.imageView, View.VISIBLE);
        else
            updateViews.setViewVisibility(R.id.imageView, View.GONE);

        return updateViews;
    }

    private void updateWidget(Intent intent) {
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The cast in the next call truncates: level 1 of scale 3 gives 33.33 and shows 33. With
        // neither extra present, both default to -1, giving 100%.
        percentage = ((float) level / (float) scale) * 100;

        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        RemoteViews updateViews = buildViews((int) percentage, plugged);

        ComponentName componentName = new ComponentName(this, WBatteryPercentageOne.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Updating by component name replaces the views of every placed instance of this provider
        // at once.
        appWidgetManager.updateAppWidget(componentName, updateViews);
    }

    final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                updateWidget(intent);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onStartCommand.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The widget starts this service as a foreground service, which from Android 8 must show a
        // notification soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.melmemex.batterypercentage.WIDGET", "Battery widget", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            // Notification id 2 differs from the 3 in SWidgetTwo, so both services can run in the
            // foreground at once.
            startForeground(2, new Notification.Builder(this, channel.getId())
                    .setSmallIcon(R.drawable.ic_battery_std_24dp).setContentTitle("Battery widget").build());
        }
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the last battery state, which
        // also reaches the receiver soon after. Only with no state yet is an empty intent used.
        Intent battery = registerReceiver(batteryReceiver, batteryFilter);

        updateWidget(battery != null ? battery : new Intent(Intent.ACTION_BATTERY_CHANGED));

        // The system recreates a killed sticky service and calls this again with a null intent,
        // which is never read here, so the receiver and widget are set up anew.
        return START_STICKY;
    }
}

/*
 * Keeps a set of static fields in step with the battery state and pushes the readings into static
 * views on AMain. On start it registers a receiver for battery-change broadcasts and applies the
 * current state at once. Each later broadcast runs the same update. The static fields are
 * overwritten on every update and can be read by any class. The AMain views must exist before an
 * update runs, because every update writes to them. The receiver stays registered until the
 * service is destroyed.
 */
package com.melmemex.batterypercentage;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import com.melmemex.batterypercentage1.R;

import java.util.Locale;

public class SBattery extends Service {
    /**
     * These are raw extras from the latest intent, or -1 where an extra is missing. Temperature
     * stays in tenths of a degree, as received.
     */
    public static int voltage, temperature, level, scale, status, health, plugged, iconSmall;
    public static float percentage;
    public static boolean present;
    /**
     * Readable labels for status, health and plug state, written by updateFromIntent.
     */
    public static String technology, statusText, healthText, pluggedText;

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only battery-change broadcasts lead to an update. Any other action delivered here is
            // ignored.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED))
                updateFromIntent(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null leaves the service unbindable, so it runs only through start calls.
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering assumes that onStartCommand registered the receiver earlier.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The battery broadcast is sticky, so registering returns the current state and also
        // delivers it to the receiver.
        Intent battery = registerReceiver(receiver, filter);
        // Only with no state yet is an intent without extras used: the first pass then stores
        // every default. Level -1 and scale -1 give a percentage of 100.
        updateFromIntent(battery != null ? battery : new Intent(Intent.ACTION_BATTERY_CHANGED));
        // With START_STICKY the system may recreate the service after killing it. The new start
        // then registers again and refreshes.
        return START_STICKY;
    }

    private void updateFromIntent(Intent intent) {

        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Status
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A status outside these five cases leaves statusText as it was, which is null before the
        // first match.
        switch (status) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                statusText = "Unknown";
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                statusText = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                statusText = "Discharging";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                statusText = "Not charging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                statusText = "Full";
                break;
        }

        // Health
        health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        // As with status, a health value outside these cases keeps the previous healthText, null
        // at first.
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthText = "Unknown";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText = "Overheat";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText = "Over voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText = "Unspecified failure";
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText = "Cold";
                break;
        }

        // Are we plugged in
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // The wireless case is matched only from API 17. Below that, and on every level for any
        // value other than those listed, including -1 when the extra is missing, the text is "No".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    pluggedText = "Yes, AC";
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    pluggedText = "Yes, USB";
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    pluggedText = "Yes, wireless";
                    break;
                default:
                    pluggedText = "No";
            }
        } else {
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    pluggedText = "Yes, AC";
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    pluggedText = "Yes, USB";
                    break;
                default:
                    pluggedText = "No";
            }
        }

        // Rest of the other info
        present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, -1);

        // Float division keeps the fraction. For example, level 45 and scale 50 give 90.0, so the
        // progress is 90 and the text reads "90%".
        percentage = (float) level / (float) scale * 100;
        AMain.progressBar.setProgress((int) percentage);
        AMain.progressBar.setText((int) percentage + "%");
        AMain.batteryTitle.setText(technology == null ? "Battery" : "Battery " + "(" + technology + ")");
        // If setting the reported icon id throws, the bundled battery drawable is shown instead.
        // getDrawable with a theme exists from API 21, so older releases use the one-argument
        // form.
        try {
            AMain.batteryIcon.setImageResource(iconSmall);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AMain.batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_battery_std_24dp, null));
            } else {
                AMain.batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_battery_std_24dp));
            }
        }
        // Locale.US keeps the digits ASCII whatever the device locale. For example, voltage 4123
        // and temperature 287 give "4123mV 28°C", because the integer division drops the fraction.
        AMain.batteryContent.setText(String.format(Locale.US, "%dmV %d\u00B0C", voltage, (temperature / 10)));
    }
}

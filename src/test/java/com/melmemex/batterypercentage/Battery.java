/*
 * Builds battery intents and drives broadcasts and service starts for the Robolectric tests, as
 * Android would hand them to the app.
 */
package com.melmemex.batterypercentage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Battery broadcasts and started services, as Android hands them to the app. */
class Battery {
    static Intent changed(int level, int scale, int status, int plugged) {
        // Voltage 4123 mV, temperature 312 and Li-ion are fixed for every intent. The screens show
        // a temperature of 312 as 31°C.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_ICON_SMALL, android.R.drawable.ic_lock_idle_charging);
    }

    static Intent charging57() {
        return changed(57, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
    }

    static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper lets every registered receiver run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the first start of this service that the app has asked Android for and not yet had. */
    static <T extends Service> ServiceController<T> runStarted(Class<T> type) {
        Intent intent;
        do {
            // Each pass takes the next recorded start off the queue. Starts of other services that
            // come before the match are consumed and lost to later calls.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null)
                throw new AssertionError("the app asked for no start of " + type.getName());
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        // The start id is always 1, so this runs one start per built service.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }
}

package com.melmemex.batterypercentage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melmemex.batterypercentage1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's start, with Robolectric as its Android host: mvn test -Dtest=Start. It does the host's
 * part and no more: it reports this machine's memory as the system would, opens the launcher
 * activity that the manifest names and runs each service that the app asks to start. The battery
 * is a device this machine lacks, so a stand-in battery state, sent as the sticky
 * ACTION_BATTERY_CHANGED broadcast, takes its place. Then it lets the main looper run past AMain's
 * one-second memory update and prints what the main screen shows.
 * It is not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            final String[] field = line.split("\\s+");
            if (field[0].equals("MemTotal:"))
                memory.totalMem = Long.parseLong(field[1]) * 1024;
            else if (field[0].equals("MemAvailable:"))
                memory.availMem = Long.parseLong(field[1]) * 1024;
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        // The battery state is there before the app starts, as on a device.
        app.sendStickyBroadcast(Battery.charging57());

        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        // A service started again gets another onStartCommand, as on Android.
        final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        int startId = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            final String name = intent.getComponent().getClassName();
            if (!services.containsKey(name))
                services.put(name, Robolectric.buildService(
                        Class.forName(name).asSubclass(Service.class), intent).create());
            services.get(name).withIntent(intent).startCommand(0, ++startId);
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        final View screen = activity.getWindow().getDecorView();
        print("Battery: ", activity.findViewById(R.id.progress_bar), R.id.textView);
        print("", screen, R.id.title1);
        print("  ", screen, R.id.content1);
        print("", screen, R.id.title2);
        print("  ", screen, R.id.content2);
        for (int option : new int[]{R.id.turnBatteryNotificationOnOff, R.id.theme}) {
            print("", activity.findViewById(option), R.id.content);
            print("  ", activity.findViewById(option), R.id.description);
        }
    }

    private static void print(String prefix, View parent, int id) {
        System.out.println(prefix + ((TextView) parent.findViewById(id)).getText());
    }
}

/*
 * Runs a foreground service that shows the battery state in an ongoing notification and records a
 * reading on each battery change. onStartCommand opens the database, registers a battery-change
 * receiver and handles the current state at once. Each broadcast then runs updateNotification,
 * which calls readBattery to refresh the instance fields and insert a record, then builds and
 * posts the notification. The static running flag is true from the start command until onDestroy.
 * onDestroy closes the database, cancels the notification and unregisters the receiver.
 */
package com.melmemex.batterypercentage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.melmemex.batterypercentage1.R;

public class SNotification extends Service {
    /**
     * The flag is set in onStartCommand and cleared in onDestroy, so other classes in the package
     * can see whether the service has been started and not yet destroyed.
     */
    static boolean running;
    /**
     * These hold readings from the latest intent. readBattery is the only method that writes them,
     * and updateNotification reads them right after it returns.
     */
    int voltage, temperature, status, level, scale, plugged;
    /**
     * Both start as empty strings so they are never null when the title is built. After
     * readBattery runs, "False" in pluggedText means no power source was matched.
     */
    String statusText = "", pluggedText = "";
    float percentage;
    /**
     * builder and manager are replaced on every update. onDestroy uses the last manager to cancel
     * the notification.
     */
    NotificationCompat.Builder builder;
    NotificationManager manager;
    BatteryDatabase database;

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only battery-change broadcasts rebuild the notification. Other actions are ignored.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED))
                updateNotification(intent);
        }
    };

    /**
     * Tapping the notification opens AMain. The same intent with request code 0 and flags 0 is
     * asked for on every update, so each build gets an equivalent pending intent.
     */
    private PendingIntent contentIntent() {
        Intent intent = new Intent(this, AMain.class);
        return PendingIntent.getActivity(this, 0, intent, 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null makes the service unbindable, so it runs only while started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Relies on onStartCommand having run, since database, manager and the receiver
        // registration all come from it. Id 1 must match the id given to startForeground.
        database.close();
        manager.cancel(1);
        running = false;
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag is raised before any setup, so it reads true from the moment a start command
        // begins.
        running = true;
        // database must exist before the receiver is registered and before the first update,
        // because readBattery writes to it on every call.
        database = new BatteryDatabase(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering returns the sticky battery state. Only with no state yet is an intent
        // without extras used: the first pass then uses the defaults. Percentage is -1 / -1 * 100
        // = 100, and insertRecord receives (100, 0, -1).
        Intent battery = registerReceiver(receiver, filter);
        updateNotification(battery != null ? battery : new Intent(Intent.ACTION_BATTERY_CHANGED));
        // START_STICKY lets the system recreate the service after killing it. That restart runs
        // this method again, opening the database and registering anew.
        return START_STICKY;
    }

    /**
     * The manager is passed in rather than read from the field, but updateNotification assigns the
     * field just before calling this, so both refer to the same service.
     */
    private void createChannel(NotificationManager manager) {
        // Notification channels exist only from API 26. Older releases skip channel creation, and
        // NotificationCompat ignores the channel id there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.melmemex.batterypercentage.BATTERY_STATS";
            // The channel uses default importance with its sound cleared, so the repeated updates
            // post without a sound. It also bypasses Do Not Disturb, shows no launcher badge and
            // shows full content on the lock screen.
            NotificationChannel nChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Battery stats", NotificationManager.IMPORTANCE_DEFAULT);
            nChannel.setDescription("Shows battery percentage, voltage and temperature");
            nChannel.setBypassDnd(true);
            nChannel.setShowBadge(false);
            nChannel.setSound(null, null);
            nChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Creating a channel with an id that already exists adds no second channel, so calling
            // this on every update leaves a single channel.
            manager.createNotificationChannel(nChannel);
        }
    }

    /**
     * Each call rebuilds the whole notification from fresh readings. readBattery must run first
     * because the title, text and icon all use the fields it sets.
     */
    private void updateNotification(Intent intent) {
        readBattery(intent);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(manager);
        // This id must match the one in createChannel. On API 26 and later, a notification posted
        // to a channel id that was never created is not shown.
        String NOTIFICATION_CHANNEL_ID = "com.melmemex.batterypercentage.BATTERY_STATS";
        builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle("Battery Percentage: " + (int) percentage + "%");
        // Temperature 312 shows as 31 because integer division truncates.
        builder.setContentText("Voltage: " + voltage + "mV " + "Temperature: " + (temperature / 10) + "\u00B0" + " Celsius");
        // Priority only affects releases before API 26. From then on, the channel's importance
        // decides.
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setContentIntent(contentIntent());
        // An ongoing notification cannot be swiped away by the user while the service runs.
        builder.setOngoing(true);
        // Each whole percentage from 0 to 100 maps to its own numbered icon. The cast truncates,
        // so 56.9 picks the icon for 56.
        switch ((int) percentage) {
            case 0:
                builder.setSmallIcon(R.mipmap.zero);
                break;
            case 1:
                builder.setSmallIcon(R.mipmap.one);
                break;
            case 2:
                builder.setSmallIcon(R.mipmap.two);
                break;
            case 3:
                builder.setSmallIcon(R.mipmap.three);
                break;
            case 4:
                builder.setSmallIcon(R.mipmap.four);
                break;
            case 5:
                builder.setSmallIcon(R.mipmap.five);
                break;
            case 6:
                builder.setSmallIcon(R.mipmap.six);
                break;
            case 7:
                builder.setSmallIcon(R.mipmap.seven);
                break;
            case 8:
                builder.setSmallIcon(R.mipmap.eight);
                break;
            case 9:
                builder.setSmallIcon(R.mipmap.nine);
                break;
            case 10:
                builder.setSmallIcon(R.mipmap.ten);
                break;
            case 11:
                builder.setSmallIcon(R.mipmap.eleven);
                break;
            case 12:
                builder.setSmallIcon(R.mipmap.twelve);
                break;
            case 13:
                builder.setSmallIcon(R.mipmap.thirteen);
                break;
            case 14:
                builder.setSmallIcon(R.mipmap.fourteen);
                break;
            case 15:
                builder.setSmallIcon(R.mipmap.fifteen);
                break;
            case 16:
                builder.setSmallIcon(R.mipmap.sixteen);
                break;
            case 17:
                builder.setSmallIcon(R.mipmap.seventeen);
                break;
            case 18:
                builder.setSmallIcon(R.mipmap.eighteen);
                break;
            case 19:
                builder.setSmallIcon(R.mipmap.nineteen);
                break;
            case 20:
                builder.setSmallIcon(R.mipmap.twenty);
                break;
            case 21:
                builder.setSmallIcon(R.mipmap.twenty_one);
                break;
            case 22:
                builder.setSmallIcon(R.mipmap.twenty_two);
                break;
            case 23:
                builder.setSmallIcon(R.mipmap.twenty_three);
                break;
            case 24:
                builder.setSmallIcon(R.mipmap.twenty_four);
                break;
            case 25:
                builder.setSmallIcon(R.mipmap.twenty_five);
                break;
            case 26:
                builder.setSmallIcon(R.mipmap.twenty_six);
                break;
            case 27:
                builder.setSmallIcon(R.mipmap.twenty_seven);
                break;
            case 28:
                builder.setSmallIcon(R.mipmap.twenty_eight);
                break;
            case 29:
                builder.setSmallIcon(R.mipmap.twenty_nine);
                break;
            case 30:
                builder.setSmallIcon(R.mipmap.thirty);
                break;
            case 31:
                builder.setSmallIcon(R.mipmap.thirty_one);
                break;
            case 32:
                builder.setSmallIcon(R.mipmap.thirty_two);
                break;
            case 33:
                builder.setSmallIcon(R.mipmap.thirty_three);
                break;
            case 34:
                builder.setSmallIcon(R.mipmap.thirty_four);
                break;
            case 35:
                builder.setSmallIcon(R.mipmap.thirty_five);
                break;
            case 36:
                builder.setSmallIcon(R.mipmap.thirty_six);
                break;
            case 37:
                builder.setSmallIcon(R.mipmap.thirty_seven);
                break;
            case 38:
                builder.setSmallIcon(R.mipmap.thirty_eight);
                break;
            case 39:
                builder.setSmallIcon(R.mipmap.thirty_nine);
                break;
            case 40:
                builder.setSmallIcon(R.mipmap.forty);
                break;
            case 41:
                builder.setSmallIcon(R.mipmap.forty_one);
                break;
            case 42:
                builder.setSmallIcon(R.mipmap.forty_two);
                break;
            case 43:
                builder.setSmallIcon(R.mipmap.forty_three);
                break;
            case 44:
                builder.setSmallIcon(R.mipmap.forty_four);
                break;
            case 45:
                builder.setSmallIcon(R.mipmap.forty_five);
                break;
            case 46:
                builder.setSmallIcon(R.mipmap.forty_six);
                break;
            case 47:
                builder.setSmallIcon(R.mipmap.forty_seven);
                break;
            case 48:
                builder.setSmallIcon(R.mipmap.forty_eight);
                break;
            case 49:
                builder.setSmallIcon(R.mipmap.forty_nine);
                break;
            case 50:
                builder.setSmallIcon(R.mipmap.fifty);
                break;
            case 51:
                builder.setSmallIcon(R.mipmap.fifty_one);
                break;
            case 52:
                builder.setSmallIcon(R.mipmap.fifty_two);
                break;
            case 53:
                builder.setSmallIcon(R.mipmap.fifty_three);
                break;
            case 54:
                builder.setSmallIcon(R.mipmap.fifty_four);
                break;
            case 55:
                builder.setSmallIcon(R.mipmap.fifty_five);
                break;
            case 56:
                builder.setSmallIcon(R.mipmap.fifty_six);
                break;
            case 57:
                builder.setSmallIcon(R.mipmap.fifty_seven);
                break;
            case 58:
                builder.setSmallIcon(R.mipmap.fifty_eight);
                break;
            case 59:
                builder.setSmallIcon(R.mipmap.fifty_nine);
                break;
            case 60:
                builder.setSmallIcon(R.mipmap.sixty);
                break;
            case 61:
                builder.setSmallIcon(R.mipmap.sixty_one);
                break;
            case 62:
                builder.setSmallIcon(R.mipmap.sixty_two);
                break;
            case 63:
                builder.setSmallIcon(R.mipmap.sixty_three);
                break;
            case 64:
                builder.setSmallIcon(R.mipmap.sixty_four);
                break;
            case 65:
                builder.setSmallIcon(R.mipmap.sixty_five);
                break;
            case 66:
                builder.setSmallIcon(R.mipmap.sixty_six);
                break;
            case 67:
                builder.setSmallIcon(R.mipmap.sixty_seven);
                break;
            case 68:
                builder.setSmallIcon(R.mipmap.sixty_eight);
                break;
            case 69:
                builder.setSmallIcon(R.mipmap.sixty_nine);
                break;
            case 70:
                builder.setSmallIcon(R.mipmap.seventy);
                break;
            case 71:
                builder.setSmallIcon(R.mipmap.seventy_one);
                break;
            case 72:
                builder.setSmallIcon(R.mipmap.seventy_two);
                break;
            case 73:
                builder.setSmallIcon(R.mipmap.seventy_three);
                break;
            case 74:
                builder.setSmallIcon(R.mipmap.seventy_four);
                break;
            case 75:
                builder.setSmallIcon(R.mipmap.seventy_five);
                break;
            case 76:
                builder.setSmallIcon(R.mipmap.seventy_six);
                break;
            case 77:
                builder.setSmallIcon(R.mipmap.seventy_seven);
                break;
            case 78:
                builder.setSmallIcon(R.mipmap.seventy_eight);
                break;
            case 79:
                builder.setSmallIcon(R.mipmap.seventy_nine);
                break;
            case 80:
                builder.setSmallIcon(R.mipmap.eighty);
                break;
            case 81:
                builder.setSmallIcon(R.mipmap.eighty_one);
                break;
            case 82:
                builder.setSmallIcon(R.mipmap.eighty_two);
                break;
            case 83:
                builder.setSmallIcon(R.mipmap.eighty_three);
                break;
            case 84:
                builder.setSmallIcon(R.mipmap.eighty_four);
                break;
            case 85:
                builder.setSmallIcon(R.mipmap.eighty_five);
                break;
            case 86:
                builder.setSmallIcon(R.mipmap.eighty_six);
                break;
            case 87:
                builder.setSmallIcon(R.mipmap.eighty_seven);
                break;
            case 88:
                builder.setSmallIcon(R.mipmap.eighty_eight);
                break;
            case 89:
                builder.setSmallIcon(R.mipmap.eighty_nine);
                break;
            case 90:
                builder.setSmallIcon(R.mipmap.ninety);
                break;
            case 91:
                builder.setSmallIcon(R.mipmap.ninety_one);
                break;
            case 92:
                builder.setSmallIcon(R.mipmap.ninety_two);
                break;
            case 93:
                builder.setSmallIcon(R.mipmap.ninety_three);
                break;
            case 94:
                builder.setSmallIcon(R.mipmap.ninety_four);
                break;
            case 95:
                builder.setSmallIcon(R.mipmap.ninety_five);
                break;
            case 96:
                builder.setSmallIcon(R.mipmap.ninety_six);
                break;
            case 97:
                builder.setSmallIcon(R.mipmap.ninety_seven);
                break;
            case 98:
                builder.setSmallIcon(R.mipmap.ninety_eight);
                break;
            case 99:
                builder.setSmallIcon(R.mipmap.ninety_nine);
                break;
            case 100:
                builder.setSmallIcon(R.mipmap.one_hundred);
                break;
        }
        // "False" is the sentinel from readBattery for no power source. For example, 57 percent
        // while discharging gives "Percentage: 57% Discharging", and 57 percent charging over USB
        // gives "Percentage: 57% Charging(USB)", with no space before the bracket.
        if (pluggedText.equals("False"))
            builder.setContentTitle("Percentage: " + (int) percentage + "% " + statusText);
        else
            builder.setContentTitle("Percentage: " + (int) percentage + "% " + statusText + "(" + pluggedText + ")");
        Notification notification = builder.build();
        // Reusing id 1 on every call replaces the same notification and keeps the service in the
        // foreground. onDestroy cancels this same id.
        startForeground(1, notification);
    }

    /**
     * Copies the intent's extras into the fields and inserts one database record per call. That
     * means every battery broadcast adds a record, and so does every start command, through its
     * immediate update.
     */
    private void readBattery(Intent intent) {
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Status
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // With no matching case, statusText keeps its previous value, or "" before the first
        // match.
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
        // Are we plugged in
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Any value not listed, including -1 when the extra is missing, falls to "False".
        // updateNotification checks for that exact string to leave the source out of the title.
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                pluggedText = "AC";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                pluggedText = "USB";
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                pluggedText = "wireless";
                break;
            default:
                pluggedText = "False";
                break;
        }
        // For example, level 57 and scale 100 give 57.0. A scale other than 100 is normalised the
        // same way, so level 30 with scale 60 gives 50.0.
        percentage = (float) level / (float) scale * 100;
        // The record receives the truncated percentage, the temperature divided by ten and the
        // voltage. The float division is cast back to int, which truncates toward zero: -15
        // becomes -1.
        database.insertRecord((int) percentage, (int) (temperature / 10f), voltage);
    }
}

/*
 * Tests SNotification and BatteryDatabase. The main screen's switch starts and stops the service,
 * and the service posts a foreground notification from battery broadcasts and writes a row per
 * broadcast. Trimming keeps the newest rows. rows and store are also used by GraphsTest to read
 * the table and fill it with rows one second apart.
 */
package com.melmemex.batterypercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.widget.TextView;

import com.melmemex.batterypercentage1.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void serviceStateIsStatic() {
        // SNotification.running is static. A value left true would make the switch read on when
        // the next test creates AMain.
        SNotification.running = false;
    }

    private CVSwitchOption notificationSwitch(AMain main) {
        return main.findViewById(R.id.turnBatteryNotificationOnOff);
    }

    private static String description(CVSwitchOption option) {
        return ((TextView) option.findViewById(R.id.description)).getText().toString();
    }

    /** Rows as (percentage, temperature, voltage), oldest first. */
    static String rows(Context context) {
        final StringBuilder rows = new StringBuilder();
        final BatteryDatabase database = new BatteryDatabase(context);
        // Column 0 holds the time; columns 1 to 3 are percentage, temperature and voltage.
        try (Cursor cursor = database.loadRecords()) {
            while (cursor.moveToNext())
                rows.append(String.format("(%d,%d,%d)", cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)));
        } finally {
            // Closed in finally so that a failing read still releases the database.
            database.close();
        }
        return rows.toString();
    }

    /** Stores rows with times a second apart, as the service would over time. */
    static void store(Context context, int count, int percentage) {
        // Opening through BatteryDatabase first means the table exists before the raw inserts
        // below.
        rows(context);
        final SQLiteDatabase db = context.openOrCreateDatabase("db_battery_percentage", 0, null);
        // All rows are committed in one transaction, even for counts such as 10003.
        db.beginTransaction();
        for (int i = 0; i < count; i++)
            db.execSQL("INSERT INTO battery_percentage (time, percentage, temperature, voltage) "
                    + "VALUES (datetime('2026-01-01', ? || ' seconds'), ?, 30, 4000)", new Object[]{i, percentage});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    @Test
    public void switchStartsAndStopsTheNotificationService() {
        final AMain main = Robolectric.buildActivity(AMain.class).setup().get();
        final CVSwitchOption option = notificationSwitch(main);
        assertFalse(option.isChecked());
        option.findViewById(R.id.relativeLayout).performClick();
        // This fails unless the click asked Android for an SNotification start.
        Battery.runStarted(SNotification.class);
        assertTrue(option.isChecked());
        assertEquals("Battery notification is on. Click to turn off.", description(option));
        option.findViewById(R.id.relativeLayout).performClick();
        // Turning the switch off asks Android to stop the service.
        assertEquals(SNotification.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(option.isChecked());
        assertEquals("Battery notification is off. Click to turn on.", description(option));

        // A freshly created AMain shows the switch on from the static flag alone, with no service
        // started.
        SNotification.running = true;
        assertTrue(notificationSwitch(Robolectric.buildActivity(AMain.class).setup().get()).isChecked());
    }

    @Test
    public void notificationShowsTheBatteryAndGoesWithTheService() {
        app.startService(new Intent(app, SNotification.class));
        final ServiceController<SNotification> controller = Battery.runStarted(SNotification.class);
        final SNotification service = controller.get();
        Battery.send(Battery.charging57());

        // SNotification uses foreground id 1; the widget services in WidgetTest use 2 and 3.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("com.melmemex.batterypercentage.BATTERY_STATS", notification.getChannelId());
        // The title joins the percentage, the status and the plug type in brackets.
        assertEquals("Percentage: 57% Charging(AC)", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Voltage: 4123mV Temperature: 31\u00B0 Celsius", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is the mipmap for the current percentage, 57 here.
        assertEquals(R.mipmap.fifty_seven, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(AMain.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Battery.send(Battery.changed(57, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        // With no plug, the title has no bracketed suffix.
        assertEquals("Percentage: 57% Discharging",
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        controller.destroy();
        assertFalse(SNotification.running);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
        // After destroy the service's database is closed, so reading from it throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, service.database::loadRecords);
    }

    @Test
    public void eachBroadcastWritesOneRow() throws InterruptedException {
        app.startService(new Intent(app, SNotification.class));
        Battery.runStarted(SNotification.class);
        // The first pass, without extras, is stored; time is the key, at one-second resolution.
        assertEquals("(100,0,-1)", rows(app));
        // Sleeps to 50 ms past the next whole second so the second row gets a new time key. At
        // 12.300 s it sleeps 750 ms and wakes at 13.050 s.
        Thread.sleep(1050 - System.currentTimeMillis() % 1000);
        Battery.send(Battery.charging57());
        assertEquals("(100,0,-1)(57,31,4123)", rows(app));
    }

    @Test
    public void trimKeepsTheNewest10000Rows() {
        // 10003 rows sit at seconds 0 to 10002. Trimming to 10000 drops the oldest three, so the
        // first kept time is 00:00:03.
        store(app, 10003, 40);
        final BatteryDatabase database = new BatteryDatabase(app);
        database.trimRecords();
        try (Cursor cursor = database.loadRecords()) {
            assertEquals(10000, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("2026-01-01 00:00:03", cursor.getString(0));
        } finally {
            database.close();
        }
    }
}

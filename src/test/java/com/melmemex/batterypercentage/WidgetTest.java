/*
 * Tests the two home-screen widgets. Each provider is checked against its manifest metadata and
 * layout, and an enable or update broadcast must start its foreground widget service. Battery
 * broadcasts must push views showing the level and the charging icon, and disabling must stop the
 * service. One shadow keeps the pushed RemoteViews so the test can inflate them. Another makes
 * plain service starts fail as they do for an app in the background.
 */
package com.melmemex.batterypercentage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melmemex.batterypercentage1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetTest.CapturingAppWidgetManager.class, WidgetTest.BackgroundApp.class})
public class WidgetTest {
    /** Keeps what the app pushes to a provider, which reaches no widget host under Robolectric. */
    @Implements(AppWidgetManager.class)
    public static class CapturingAppWidgetManager extends ShadowAppWidgetManager {
        /**
         * Keyed by provider, so each widget's newest push replaces its previous one.
         */
        static final Map<ComponentName, RemoteViews> pushed = new HashMap<>();

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // super is not called, so the views are only kept in this map.
            pushed.put(provider, views);
        }
    }

    /** Widget broadcasts reach the app in the background, where Android 8 on refuses a plain service start. */
    @Implements(className = "android.app.ContextImpl")
    public static class BackgroundApp extends ShadowContextImpl {
        @Implementation
        protected ComponentName startService(Intent service) {
            // Every plain startService fails, so the widget code passes only if it starts its
            // service with startForegroundService.
            throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
        }

        @Implementation
        protected ComponentName startForegroundService(Intent service) {
            // Foreground starts go through the normal start path, so runStarted can find them in
            // the started-service queue.
            return super.startService(service);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the home screen shows of the views the service last pushed for this provider. */
    private View shown(Class<? extends AppWidgetProvider> provider) {
        // Applying the RemoteViews into a fresh FrameLayout inflates real views to inspect and
        // click. A provider with no push gives NullPointerException.
        return CapturingAppWidgetManager.pushed.get(new ComponentName(app, provider))
                .apply(app, new FrameLayout(app));
    }

    private void assertRegistered(Class<? extends AppWidgetProvider> provider, int info, int layout) throws Exception {
        // The manifest receiver's metadata must name the expected provider info XML.
        assertEquals(info, app.getPackageManager().getReceiverInfo(new ComponentName(app, provider),
                PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        final XmlResourceParser xml = app.getResources().getXml(info);
        while (xml.next() != XmlResourceParser.START_TAG) ;
        assertEquals(layout, xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "initialLayout", 0));
    }

    /** The service shows the battery on its provider's widget, and a tap anywhere opens AMain. */
    private void assertWidgetShowsTheBattery(Class<? extends AppWidgetProvider> provider) {
        // Level 45 of scale 50 reads 90%, and a USB plug makes the charging icon visible.
        Battery.send(Battery.changed(45, 50, BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_PLUGGED_USB));
        final View widget = shown(provider);
        assertEquals("90%", ((TextView) widget.findViewById(R.id.textView)).getText().toString());
        final ProgressBar bar = widget.findViewById(R.id.progress_bar);
        assertEquals(100, bar.getMax());
        assertEquals(90, bar.getProgress());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.imageView).getVisibility());
        for (int id : new int[]{R.id.container, R.id.progress_bar, R.id.imageView, R.id.textView}) {
            // Each of the four views must carry a click that starts AMain.
            widget.findViewById(id).performClick();
            assertEquals(AMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private void assertDisablingStops(AppWidgetProvider provider, Class<?> service) {
        // Calling onReceive directly delivers the disable broadcast to the provider.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void widgetOneEnabledShowsTheBatteryUntilDisabled() throws Exception {
        assertRegistered(WBatteryPercentageOne.class, R.xml.widget_battery_percentage_one_info,
                R.layout.widget_battery_percentage_one);
        final WBatteryPercentageOne provider = new WBatteryPercentageOne();
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // Widget one's service runs in the foreground with notification id 2.
        assertEquals(2, shadowOf(Battery.runStarted(SWidgetOne.class).get()).getLastForegroundNotificationId());
        assertWidgetShowsTheBattery(WBatteryPercentageOne.class);
        assertDisablingStops(provider, SWidgetOne.class);
    }

    @Test
    public void widgetTwoUpdatedShowsTheBatteryUntilDisabled() throws Exception {
        assertRegistered(WBatteryPercentageTwo.class, R.xml.widget_battery_percentage_two_info,
                R.layout.widget_battery_percentage_two);
        // An update broadcast is aimed at the provider with widget id 7.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, WBatteryPercentageTwo.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        // Idling lets the broadcast reach the provider before its service start is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // Widget two's service uses notification id 3.
        assertEquals(3, shadowOf(Battery.runStarted(SWidgetTwo.class).get()).getLastForegroundNotificationId());
        assertWidgetShowsTheBattery(WBatteryPercentageTwo.class);
        assertDisablingStops(new WBatteryPercentageTwo(), SWidgetTwo.class);
    }

    @Test
    public void unpluggedHidesTheChargingIcon() {
        new WBatteryPercentageOne().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        Battery.runStarted(SWidgetOne.class);
        // With plugged 0 the charging icon is hidden with GONE.
        Battery.send(Battery.changed(45, 50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        assertEquals(View.GONE, shown(WBatteryPercentageOne.class).findViewById(R.id.imageView).getVisibility());
    }
}

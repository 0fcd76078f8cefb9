package com.melmemex.batterypercentage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.melmemex.batterypercentage1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AMain launch() {
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AMain.class.getName(), intent.getComponent().getClassName());
        final AMain main = Robolectric.buildActivity(AMain.class, intent).setup().get();
        Battery.runStarted(SBattery.class);
        return main;
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensMainWithTheBatteryOnItsCards() {
        final AMain main = launch();
        Battery.send(Battery.charging57());
        assertEquals("57%", text(main.findViewById(R.id.progress_bar), R.id.textView));
        assertEquals("Battery (Li-ion)", text(main.getWindow().getDecorView(), R.id.title1));
        assertEquals("4123mV 31\u00B0C", text(main.getWindow().getDecorView(), R.id.content1));
        assertEquals("Memory", text(main.getWindow().getDecorView(), R.id.title2));
        assertEquals("0% used", text(main.getWindow().getDecorView(), R.id.content2));
        assertEquals("Battery notification is off. Click to turn on.",
                text(main.findViewById(R.id.turnBatteryNotificationOnOff), R.id.description));
        assertEquals("Light", text(main.findViewById(R.id.theme), R.id.description));
    }
}

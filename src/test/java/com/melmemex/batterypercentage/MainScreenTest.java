/*
 * Drives AMain as a user would under Robolectric. It launches the manifest's launcher activity and
 * runs the SBattery start that the app requests. It then sends battery broadcasts and memory
 * figures and reads the card texts, the bottom sheets opened by taps, the theme colours, the
 * toasts, and the share and about intents. Helpers click through CV* options' inner layouts, fetch
 * the latest dialog and test whether a context's theme is light.
 */
package com.melmemex.batterypercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmemex.batterypercentage1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by launch and read by chooseTheme, so launch must come first in any test that changes
     * the theme.
     */
    private ActivityController<AMain> controller;

    private AMain launch() {
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent comes from the manifest, so this also checks that AMain is the entry
        // point.
        assertEquals(AMain.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(AMain.class, intent).setup();
        // This fails the test unless AMain asked for an SBattery start, and it runs that start.
        Battery.runStarted(SBattery.class);
        return controller.get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(AMain main, int id) {
        // Searches the whole window, so ids inside included card layouts are found.
        return text(main.getWindow().getDecorView(), id);
    }

    /** Clicks a card, or a CV* option through the inner layout that holds its listener. */
    private static void click(View view) {
        // A view with no relativeLayout descendant is clicked directly.
        final View inner = view.findViewById(R.id.relativeLayout);
        (inner != null ? inner : view).performClick();
        // Idling lets work posted by the click, such as showing a sheet, run before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View sheet() {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // This fails if the latest dialog is no longer showing. With no dialog at all it throws
        // NullPointerException.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static boolean isLight(Context context) {
        final TypedValue value = new TypedValue();
        // True only when the theme defines isLightTheme and its value is non-zero. A theme without
        // the attribute counts as dark here.
        return context.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true)
                && value.data != 0;
    }

    @Test
    public void launcherOpensMainWithTheBatteryOnItsCards() {
        final AMain main = launch();
        Battery.send(Battery.charging57());
        assertEquals("57%", text(main.findViewById(R.id.progress_bar), R.id.textView));
        assertEquals("Battery (Li-ion)", text(main, R.id.title1));
        // 4123 mV and a temperature of 312 show as 4123mV 31°C.
        assertEquals("4123mV 31\u00B0C", text(main, R.id.content1));
        assertEquals("Memory", text(main, R.id.title2));
        // Memory reads 0% until AMain's one-second update has run.
        assertEquals("0% used", text(main, R.id.content2));
        // With nothing stored, the notification reads off and the theme reads Light.
        assertEquals("Battery notification is off. Click to turn on.",
                text(main.findViewById(R.id.turnBatteryNotificationOnOff), R.id.description));
        assertEquals("Light", text(main.findViewById(R.id.theme), R.id.description));
    }

    @Test
    public void liveBatteryReplacesTheShownValuesOnEachBroadcast() {
        final AMain main = launch();
        Battery.send(Battery.charging57());
        // The card shares its id with the bar inside it.
        final ProgressBar bar = ((ViewGroup) main.findViewById(R.id.progress_bar)).getChildAt(0)
                .findViewById(R.id.progress_bar);
        assertEquals(57, bar.getProgress());
        // Level 45 of scale 50 is 90%. A temperature of 255 shows as 25°C.
        Battery.send(Battery.changed(45, 50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_TEMPERATURE, 255)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-poly"));
        assertEquals(90, bar.getProgress());
        assertEquals("90%", text(main.findViewById(R.id.progress_bar), R.id.textView));
        assertEquals("Battery (Li-poly)", text(main, R.id.title1));
        assertEquals("3900mV 25\u00B0C", text(main, R.id.content1));
    }

    @Test
    public void batteryCardOpensTheDetailsSheetInTheStoredTheme() {
        final AMain main = launch();
        Battery.send(Battery.charging57());
        // relativeLayout1 is the battery card, whose tap opens the details sheet.
        click(main.findViewById(R.id.relativeLayout1));
        final View sheet = sheet();
        assertEquals("Level: 57", text(sheet, R.id.textView1));
        assertEquals("Scale: 100", text(sheet, R.id.textView2));
        assertEquals("Status: Charging", text(sheet, R.id.textView3));
        assertEquals("Health: Good", text(sheet, R.id.textView4));
        assertEquals("Plugged: Yes, AC", text(sheet, R.id.textView5));
        assertEquals("Present: Yes", text(sheet, R.id.textView6));
        assertEquals("Icon small: " + android.R.drawable.ic_lock_idle_charging, text(sheet, R.id.textView7));
        assertTrue(isLight(sheet.getContext()));
    }

    @Test
    public void unlistedStatusKeepsThePreviousTextAndUnlistedPlugReadsNo() {
        final AMain main = launch();
        Battery.send(Battery.charging57());
        // Status 99 and plugged 99 match no BatteryManager constant used here.
        Battery.send(Battery.changed(57, 100, 99, 99));
        click(main.findViewById(R.id.relativeLayout1));
        // The status keeps the last known text, Charging, while the unmatched plug reads No.
        assertEquals("Status: Charging", text(sheet(), R.id.textView3));
        assertEquals("Plugged: No", text(sheet(), R.id.textView5));
    }

    @Test
    public void memoryCardShowsUsageAfterASecondAndItsSheetOnTap() {
        final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000000000L;
        memory.availMem = 1000000000L;
        memory.threshold = 500000000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        final AMain main = launch();
        // Total 4,000,000,000 and available 1,000,000,000 leave 3,000,000,000 used. That is 75%,
        // shown only after the one-second update.
        assertEquals("0% used", text(main, R.id.content2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("75% used", text(main, R.id.content2));
        click(main.findViewById(R.id.relativeLayout2));
        final View sheet = sheet();
        // Sizes use powers of 1024: 4e9 / 1024³ = 3.73GB and 3e9 gives 2.79GB. 1e9 / 1024² = 953.7
        // gives 954MB, and 5e8 gives 476.8, shown as 477MB.
        assertEquals("Total: 3.73GB", text(sheet, R.id.textView1));
        assertEquals("Used: 2.79GB", text(sheet, R.id.textView2));
        assertEquals("Available: 954MB", text(sheet, R.id.textView3));
        assertEquals("Low memory threshold: 477MB", text(sheet, R.id.textView4));
        assertEquals("Low memory: No", text(sheet, R.id.textView5));
    }

    @Test
    public void formatBytesPicksTheUnitBySize() {
        final AMain main = new AMain();
        // Values below 1024 stay in bytes, and 1536 / 1024 = 1.5KB at one digit. 3145728 = 3 ×
        // 1024² gives 3MB at zero digits. 2³¹ gives 2GB, written with two decimals although zero
        // digits were passed.
        assertEquals("1023B", main.formatBytes(1023, 1));
        assertEquals("1.5KB", main.formatBytes(1536, 1));
        assertEquals("3MB", main.formatBytes(3145728, 0));
        assertEquals("2.00GB", main.formatBytes(2147483648L, 0));
    }

    private void chooseTheme(int position, String expected) {
        click(controller.get().findViewById(R.id.theme));
        // Inside the bottom sheet, the first child of design_bottom_sheet holds the ListView as
        // its second child.
        final ListView list = (ListView) ((ViewGroup) ((ViewGroup) sheet()
                .findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0)).getChildAt(1);
        // Three entries: position 0 is Light, 1 is Dark and 2 is System dependent.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(expected, list.getAdapter().getItem(position));
        // The item click and the idle that follows let the choice be stored and the screen rebuilt
        // before the checks.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, new ThemeStore(app).getTheme());
        assertEquals(expected, text(controller.get().findViewById(R.id.theme), R.id.description));
    }

    private void assertColours(AMain main, int background, int title, int content) {
        assertEquals(main.getColor(background),
                ((ColorDrawable) main.findViewById(R.id.activity_main).getBackground()).getColor());
        assertEquals(main.getColor(title), ((TextView) main.findViewById(R.id.title1)).getCurrentTextColor());
        assertEquals(main.getColor(content), ((TextView) main.findViewById(R.id.content2)).getCurrentTextColor());
    }

    @Test
    public void themeChoiceIsStoredAndRecreatesTheScreenInItsColours() {
        launch();
        // With no stored choice, the Light colours apply.
        assertColours(controller.get(), R.color.colorPrimaryDark, R.color.colorTextMedium, R.color.colorTextSmall);
        chooseTheme(1, "Dark");
        assertColours(controller.get(), R.color.colorPrimaryDarkD, R.color.colorTextMediumD, R.color.colorTextSmallD);
        click(controller.get().findViewById(R.id.relativeLayout1));
        // The battery sheet opened after choosing Dark uses a dark theme too.
        assertFalse(isLight(sheet().getContext()));
        chooseTheme(0, "Light");
        assertColours(controller.get(), R.color.colorPrimaryDark, R.color.colorTextMedium, R.color.colorTextSmall);
    }

    @Test
    public void systemDependentThemeFollowsTheNightMode() {
        // The night qualifier must be set before launch so that System dependent resolves to the
        // dark colours.
        RuntimeEnvironment.setQualifiers("+night");
        launch();
        chooseTheme(2, "System dependent");
        assertColours(controller.get(), R.color.colorPrimaryDarkD, R.color.colorTextMediumD, R.color.colorTextSmallD);
        click(controller.get().findViewById(R.id.relativeLayout2));
        assertFalse(isLight(sheet().getContext()));
    }

    @Test
    public void shareOpensAChooserForTheInstallText() {
        final AMain main = launch();
        main.findViewById(R.id.share_button).performClick();
        final Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Battery Percentage", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Click the link below to install"));
    }

    @Test
    public void aboutOpensAAboutInTheStoredTheme() {
        // Dark is stored before launch, so AAbout must read the store when it is created.
        new ThemeStore(app).setTheme(app.getString(R.string.dark));
        final AMain main = launch();
        main.findViewById(R.id.about_button).performClick();
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AAbout.class.getName(), intent.getComponent().getClassName());
        final AAbout about = Robolectric.buildActivity(AAbout.class, intent).setup().get();
        assertEquals("Battery Percentage", ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertFalse(isLight(about));
    }

    @Test
    public void longPressesShowTheButtonsHints() {
        final AMain main = launch();
        // Each long press shows that button's hint as a toast.
        main.findViewById(R.id.about_button).performLongClick();
        assertEquals("About", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.share_button).performLongClick();
        assertEquals("Share this app", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.graphs_button).performLongClick();
        assertEquals("Battery graphs", ShadowToast.getTextOfLatestToast());
    }
}

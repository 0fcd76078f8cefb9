/*
 * Main screen activity: it reads the saved theme choice and applies it before inflating the
 * layout. It then wires the header buttons, a switch that starts or stops the SNotification
 * service, a theme picker, and two cards that open bottom sheets with battery and memory details.
 * The theme string read once in onCreate drives three parallel decisions: the window theme
 * (applyAppTheme), the view colors (applyTheme) and each bottom sheet's style. In each of them a
 * mode that is neither light nor dark falls back to the platform default or to
 * ThemeUtil.isDarkMode. Picking a new theme stores it and calls recreate(), so onCreate runs again
 * and reads the new value. SBattery is started on create and resume and stopped on pause and stop;
 * memory figures come from a fresh ActivityManager.MemoryInfo each time they are shown.
 */
package com.melmemex.batterypercentage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melmemex.batterypercentage1.R;

import java.util.Locale;

public class AMain extends AppCompatActivity {
    ImageButton aboutButton, shareButton, graphsButton;
    CVSwitchOption notificationSwitch;
    CVClickOption themeOption;
    /**
     * Static, so these view references live at class level rather than per instance; each onCreate
     * reassigns them to the views of the newly inflated layout.
     */
    static CVProgressBar progressBar;
    static ImageView batteryIcon, memoryIcon;
    static TextView batteryTitle, memoryTitle, batteryContent, memoryContent;
    RelativeLayout batteryLayout, memoryLayout;
    ThemeStore themeStore;
    /**
     * Snapshot of the stored theme name, compared against the light and dark string resources,
     * with any other value treated as system-dependent. It is read once per onCreate and never
     * changed afterwards, because a new pick recreates the activity instead.
     */
    String themeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeStore = new ThemeStore(this);
        themeMode = themeStore.getTheme();
        // The theme must be set before setContentView, because views inflated from the layout take
        // their attributes from the theme active at inflation time.
        applyAppTheme();
        setContentView(R.layout.activity_main);

        // Let the window draw the system bar backgrounds (API 21+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setNavigationBarColor, called later in applyDarkColors and applyLightColors, only
            // takes effect while this flag is set.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // get the references of views
        aboutButton = findViewById(R.id.about_button);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AMain.this, AAbout.class));
            }
        });
        // Returning true consumes the long press, so the click listener does not also fire. The
        // toast is pinned to the top-end corner, offset 50 px from the end edge and 100 px from
        // the top.
        aboutButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(AMain.this, "About", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.END, 50, 100);
                toast.show();
                return true;
            }
        });
        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appName = getResources().getString(R.string.app_name);
                final String messageBody = "Click the link below to install Battery Info\nhttps://play.google.com/store/apps/details?id=com.example.batteryinfo\n";
                Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, appName)
                        .putExtra(Intent.EXTRA_TEXT, messageBody);
                // createChooser shows the app picker every time, even if the user has set a
                // default app for ACTION_SEND; the subject carries the app name and the body
                // carries the fixed install message.
                startActivity(Intent.createChooser(shareIntent, "Share this app"));
            }
        });
        shareButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(AMain.this, "Share this app", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.END, 100, 100);
                toast.show();
                return true;
            }
        });

        graphsButton = findViewById(R.id.graphs_button);
        graphsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AMain.this, ABatteryGraphs.class));
            }
        });
        // Same hint pattern as the other header buttons; only the text and the 200 px horizontal
        // offset differ.
        graphsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast toast = Toast.makeText(AMain.this, "Battery graphs", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.END, 200, 100);
                toast.show();
                return true;
            }
        });

        // Ids ending in 1 belong to the battery card and ids ending in 2 to the memory card;
        // applyDarkColors and applyLightColors look several of these ids up again by themselves.
        notificationSwitch = findViewById(R.id.turnBatteryNotificationOnOff);
        progressBar = findViewById(R.id.progress_bar);
        batteryIcon = findViewById(R.id.imageView1);
        memoryIcon = findViewById(R.id.imageView2);
        batteryTitle = findViewById(R.id.title1);
        memoryTitle = findViewById(R.id.title2);
        batteryContent = findViewById(R.id.content1);
        memoryContent = findViewById(R.id.content2);
        batteryLayout = findViewById(R.id.relativeLayout1);
        memoryLayout = findViewById(R.id.relativeLayout2);

        // set the initial values for the notification switch
        if (SNotification.running) {
            // SNotification.running is read only here, so the switch shows the service state at
            // the moment this activity is created.
            notificationSwitch.setChecked(true);
            notificationSwitch.setDescriptionText("Battery notification is on. Click to turn off.");
        } else {
            notificationSwitch.setChecked(false);
            notificationSwitch.setDescriptionText("Battery notification is off. Click to turn on.");
        }

        // toggle the notification service on click
        notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked still holds the state from before the tap. Checked means the service
                // is on, so it is stopped. For example, checked then tap: the service stops, the
                // text says off, and the flip below makes the switch unchecked.
                if (notificationSwitch.isChecked()) {
                    stopService(new Intent(AMain.this, SNotification.class));
                    notificationSwitch.setDescriptionText("Battery notification is off. Click to turn on.");
                } else {
                    startService(new Intent(AMain.this, SNotification.class));
                    notificationSwitch.setDescriptionText("Battery notification is on. Click to turn off.");
                }
                // The flip must come after the branch, because the branch needs the pre-tap state;
                // moving it first would invert which service call is made.
                notificationSwitch.setChecked(!notificationSwitch.isChecked());
            }
        });
        batteryTitle.setText(getResources().getString(R.string.battery));
        memoryTitle.setText(getResources().getString(R.string.memory));
        // Placeholder readings shown until live values arrive; the memory line is replaced by
        // updateMemoryUsage about one second later. Locale.US keeps the digits ASCII whatever the
        // device locale is.
        batteryContent.setText(String.format(Locale.US, "%dmV %d\u00B0C", 0, 0));
        memoryContent.setText(String.format(Locale.US, "%d%% used", 0));
        // Resources.getDrawable(int, Theme) exists only from API 21; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_battery_std_24dp, null));
        } else {
            batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_battery_std_24dp));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            memoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_memory_24dp, null));
        } else {
            memoryIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_memory_24dp));
        }

        // Each tap builds a new dialog filled with the values current at that moment.
        batteryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBatteryInfo();
            }
        });

        memoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMemoryInfo();
            }
        });

        themeOption = findViewById(R.id.theme);
        themeOption.setDescriptionText(themeStore.getTheme());
        themeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet content is built in code: a vertical layout with 50 px spaces above
                // and below the list.
                final LinearLayout layout = new LinearLayout(AMain.this);
                final Space space1 = new Space(AMain.this);
                final Space space2 = new Space(AMain.this);
                final ListView listView = new ListView(AMain.this);
                final BottomSheetDialog bottomSheetDialog;
                // Same style choice as in showBatteryInfo and showMemoryInfo: an explicit light or
                // dark setting wins, otherwise the system's night mode decides.
                if (themeMode.equals(getResources().getString(R.string.light)))
                    bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogTheme);
                else if (themeMode.equals(getResources().getString(R.string.dark)))
                    bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogThemeDark);
                else if (ThemeUtil.isDarkMode(AMain.this))
                    bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogThemeDark);
                else
                    bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogTheme);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(space1);
                layout.addView(listView);
                layout.addView(space2);
                space1.setMinimumHeight(50);
                space2.setMinimumHeight(50);
                // Back press and taps outside both dismiss the sheet without changing the stored
                // theme.
                bottomSheetDialog.setCancelable(true);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                bottomSheetDialog.setContentView(layout);
                // The system-dependent option is offered only from API 29 (Q). Below that the list
                // has two rows, so position 2 can never be clicked there.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    final ArrayAdapter adapter = new ArrayAdapter<>(AMain.this,
                            R.layout.list_text_centered_simple, new String[]{getResources().getString(R.string.light),
                            getResources().getString(R.string.dark),
                            getResources().getString(R.string.system_dependent)});
                    listView.setAdapter(adapter);
                } else {
                    final ArrayAdapter adapter = new ArrayAdapter<>(AMain.this,
                            R.layout.list_text_centered_simple, new String[]{getResources().getString(R.string.light),
                            getResources().getString(R.string.dark)});
                    listView.setAdapter(adapter);
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Positions follow the array order above: 0 is light, 1 is dark and 2 is
                        // system-dependent.
                        switch (position) {
                            case 0:
                                themeStore.setTheme(getResources().getString(R.string.light));
                                break;
                            case 1:
                                themeStore.setTheme(getResources().getString(R.string.dark));
                                break;
                            case 2:
                                themeStore.setTheme(getResources().getString(R.string.system_dependent));
                                break;
                        }
                        themeOption.setDescriptionText(themeStore.getTheme());
                        bottomSheetDialog.dismiss();
                        // recreate() reruns onCreate, which reads the newly stored theme into
                        // themeMode and applies it before inflation. Without it only the
                        // description text would change, because themeMode still holds the old
                        // value.
                        recreate();
                    }
                });

                bottomSheetDialog.show();
            }
        });

        // Colors are applied only after every field above is assigned, since both color methods
        // use notificationSwitch, themeOption, progressBar and the header buttons.
        applyTheme();
        startService(new Intent(this, SBattery.class));
        // Handler() binds to the current thread's looper, so the runnable runs on the UI thread.
        // It runs once, one second after creation, and does not repeat.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMemoryUsage();
            }
        }, 1000);
    }

    /**
     * Chooses the window theme. Anything other than the light or dark string, including
     * system-dependent, gets the system-dependent style. This must run before setContentView.
     */
    private void applyAppTheme() {
        if (themeMode.equals(getResources().getString(R.string.light)))
            setTheme(R.style.AppTheme_NoActionBar);
        else if (themeMode.equals(getResources().getString(R.string.dark)))
            setTheme(R.style.AppThemeDark_NoActionBar);
        else
            setTheme(R.style.AppThemeSystemDependent_NoActionBar);
    }

    /**
     * Picks the color set. For a mode that is neither light nor dark, ThemeUtil.isDarkMode
     * decides; for example, system-dependent with night mode on leads to applyDarkColors.
     */
    private void applyTheme() {
        if (themeMode.equals(getResources().getString(R.string.light)))
            applyLightColors();
        else if (themeMode.equals(getResources().getString(R.string.dark)))
            applyDarkColors();
        else if (ThemeUtil.isDarkMode(this))
            applyDarkColors();
        else
            applyLightColors();
    }

    /**
     * Recolors the screen for dark mode. The CV* views are passed color resource ids, while
     * TextView, RelativeLayout and ImageButton need resolved color ints from
     * getResources().getColor.
     */
    private void applyDarkColors() {
        final RelativeLayout main = findViewById(R.id.activity_main);
        final TextView title = findViewById(R.id.title);
        final CVCardView cardView1 = findViewById(R.id.cardView1);
        final CVCardView cardView2 = findViewById(R.id.cardView2);
        final TextView title1 = findViewById(R.id.title1);
        final TextView content1 = findViewById(R.id.content1);
        final TextView title2 = findViewById(R.id.title2);
        final TextView content2 = findViewById(R.id.content2);
        final ImageView imageView2 = findViewById(R.id.imageView2);

        // setNavigationBarColor exists from API 21 and relies on the system-bar flag set in
        // onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDarkD));
        progressBar.setBackgroundColour(R.color.colorPrimaryDarkD);
        notificationSwitch.setBackgroundColour(R.color.colorPrimaryDarkD);
        themeOption.setBackgroundColour(R.color.colorPrimaryDarkD);
        cardView1.setBackgroundColour(R.color.colorPrimaryDarkD);
        cardView2.setBackgroundColour(R.color.colorPrimaryDarkD);

        notificationSwitch.setContentColour(R.color.colorTextMediumD);
        themeOption.setContentColour(R.color.colorTextMediumD);
        notificationSwitch.setDescriptionColour(R.color.colorTextSmallD);
        themeOption.setDescriptionColour(R.color.colorTextSmallD);

        // getColor(int, Theme) was added in API 23, and older versions use the one-argument
        // overload; both branches set the same colors.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            title1.setTextColor(getResources().getColor(R.color.colorTextMediumD, null));
            title2.setTextColor(getResources().getColor(R.color.colorTextMediumD, null));
            content1.setTextColor(getResources().getColor(R.color.colorTextSmallD, null));
            content2.setTextColor(getResources().getColor(R.color.colorTextSmallD, null));
            main.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkD, null));
            title.setTextColor(getResources().getColor(R.color.colorTextLargeD, null));
            aboutButton.setColorFilter(getResources().getColor(R.color.colorTextLargeD, null));
            shareButton.setColorFilter(getResources().getColor(R.color.colorTextLargeD, null));
            graphsButton.setColorFilter(getResources().getColor(R.color.colorTextLargeD, null));
            imageView2.setColorFilter(getResources().getColor(R.color.colorTextLargeD, null));
        } else {
            title1.setTextColor(getResources().getColor(R.color.colorTextMediumD));
            title2.setTextColor(getResources().getColor(R.color.colorTextMediumD));
            content1.setTextColor(getResources().getColor(R.color.colorTextSmallD));
            content2.setTextColor(getResources().getColor(R.color.colorTextSmallD));
            main.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDarkD));
            title.setTextColor(getResources().getColor(R.color.colorTextLargeD));
            aboutButton.setColorFilter(getResources().getColor(R.color.colorTextLargeD));
            shareButton.setColorFilter(getResources().getColor(R.color.colorTextLargeD));
            graphsButton.setColorFilter(getResources().getColor(R.color.colorTextLargeD));
            imageView2.setColorFilter(getResources().getColor(R.color.colorTextLargeD));
        }
    }

    /**
     * Mirror of applyDarkColors using the light color resources. Any view recolored in one should
     * also be recolored in the other, so switching themes updates it both ways.
     */
    private void applyLightColors() {
        final RelativeLayout main = findViewById(R.id.activity_main);
        final TextView title = findViewById(R.id.title);
        final CVCardView cardView1 = findViewById(R.id.cardView1);
        final CVCardView cardView2 = findViewById(R.id.cardView2);
        final TextView title1 = findViewById(R.id.title1);
        final TextView content1 = findViewById(R.id.content1);
        final TextView title2 = findViewById(R.id.title2);
        final TextView content2 = findViewById(R.id.content2);
        final ImageView imageView2 = findViewById(R.id.imageView2);

        // Same API gates as in applyDarkColors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        progressBar.setBackgroundColour(R.color.colorPrimaryDark);
        notificationSwitch.setBackgroundColour(R.color.colorPrimaryDark);
        themeOption.setBackgroundColour(R.color.colorPrimaryDark);
        cardView1.setBackgroundColour(R.color.colorPrimaryDark);
        cardView2.setBackgroundColour(R.color.colorPrimaryDark);

        notificationSwitch.setContentColour(R.color.colorTextMedium);
        themeOption.setContentColour(R.color.colorTextMedium);
        notificationSwitch.setDescriptionColour(R.color.colorTextSmall);
        themeOption.setDescriptionColour(R.color.colorTextSmall);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            title1.setTextColor(getResources().getColor(R.color.colorTextMedium, null));
            title2.setTextColor(getResources().getColor(R.color.colorTextMedium, null));
            content1.setTextColor(getResources().getColor(R.color.colorTextSmall, null));
            content2.setTextColor(getResources().getColor(R.color.colorTextSmall, null));
            main.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark, null));
            title.setTextColor(getResources().getColor(R.color.colorTextLarge, null));
            aboutButton.setColorFilter(getResources().getColor(R.color.colorTextLarge, null));
            shareButton.setColorFilter(getResources().getColor(R.color.colorTextLarge, null));
            graphsButton.setColorFilter(getResources().getColor(R.color.colorTextLarge, null));
            imageView2.setColorFilter(getResources().getColor(R.color.colorTextLarge, null));
        } else {
            title1.setTextColor(getResources().getColor(R.color.colorTextMedium));
            title2.setTextColor(getResources().getColor(R.color.colorTextMedium));
            content1.setTextColor(getResources().getColor(R.color.colorTextSmall));
            content2.setTextColor(getResources().getColor(R.color.colorTextSmall));
            main.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            title.setTextColor(getResources().getColor(R.color.colorTextLarge));
            aboutButton.setColorFilter(getResources().getColor(R.color.colorTextLarge));
            shareButton.setColorFilter(getResources().getColor(R.color.colorTextLarge));
            graphsButton.setColorFilter(getResources().getColor(R.color.colorTextLarge));
            imageView2.setColorFilter(getResources().getColor(R.color.colorTextLarge));
        }
    }

    /**
     * Formats a byte count with binary units: plain bytes below 1024, KB below 1024², MB below
     * 1024³, and GB otherwise. For example, 1536 with decimalPlaces 1 gives 1536/1024 = 1.5, so
     * "1.5KB", and 500 gives "500B". A negative count falls into the first branch, and the KB and
     * MB branches format with the device's default locale.
     */
    public String formatBytes(long bytes, final int decimalPlaces) {
        if (1024 > bytes)
            return bytes + "B";
        else if (1048576 > bytes)
            return String.format("%." + decimalPlaces + "f", (float) bytes / 1024) + "KB";
        else if (1073741824 > bytes)
            return String.format("%." + decimalPlaces + "f", (float) bytes / 1048576) + "MB";
        // The GB branch ignores decimalPlaces, always prints two decimals in the UK locale, and
        // divides by a float constant rather than an integer literal.
        return String.format(Locale.UK, "%.2f", (float) bytes / 1.073742E09F) + "GB";
    }

    /**
     * Refreshes only the memory card's summary line, from a new MemoryInfo snapshot.
     */
    private void updateMemoryUsage() {
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        // MemoryInfo.totalMem was added in API 16, so only from there can a used percentage be
        // computed; older devices show the available amount instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            long availableMemory = memoryInfo.availMem;
            final long totalMemory = memoryInfo.totalMem;
            final long usedMemory = totalMemory - availableMemory;
            // The cast truncates: total 4000 MB and available 1000 MB give used 3000, and
            // 3000/4000*100 = 75, shown as "75% used". A result of 74.9 would show 74, and a total
            // of 0 gives NaN, which casts to 0.
            final int percentage = (int) (((float) usedMemory / (float) totalMemory) * 100);
            memoryContent.setText(String.format(Locale.US, "%d%% used", percentage));
        } else {
            final long availableMemory = memoryInfo.availMem;
            // With 0 decimals, 805306368 bytes becomes 805306368/1048576 = 768, shown as "768MB
            // available".
            memoryContent.setText(String.format("%s available", formatBytes(availableMemory, 0)));
        }
    }

    /**
     * Opens a sheet listing the static battery fields of SBattery, showing whatever values those
     * fields hold when the sheet opens.
     */
    private void showBatteryInfo() {
        final BottomSheetDialog bottomSheetDialog;
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the dialog becomes its container through
        // setContentView below.
        final View view = layoutInflater.inflate(R.layout.extra_battery_info, null);
        if (themeMode.equals(getResources().getString(R.string.light)))
            bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogTheme);
        else if (themeMode.equals(getResources().getString(R.string.dark)))
            bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogThemeDark);
        else if (ThemeUtil.isDarkMode(this))
            bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogThemeDark);
        else
            bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogTheme);

        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(view);
        ((TextView) view.findViewById(R.id.textView1)).setText(String.format(Locale.US, "Level: %d", SBattery.level));
        ((TextView) view.findViewById(R.id.textView2)).setText(String.format(Locale.US, "Scale: %d", SBattery.scale));
        ((TextView) view.findViewById(R.id.textView3)).setText(String.format("Status: %s", SBattery.statusText));
        ((TextView) view.findViewById(R.id.textView4)).setText(String.format("Health: %s", SBattery.healthText));
        ((TextView) view.findViewById(R.id.textView5)).setText(String.format("Plugged: %s", SBattery.pluggedText));
        ((TextView) view.findViewById(R.id.textView6)).setText(String.format("Present: %s", SBattery.present ? "Yes" : "No"));
        ((TextView) view.findViewById(R.id.textView7)).setText(String.format(Locale.US, "Icon small: %d", SBattery.iconSmall));

        bottomSheetDialog.show();
    }

    /**
     * Uses one MemoryInfo snapshot for both the sheet and the memory card's summary line, so
     * opening the sheet also refreshes the card.
     */
    private void showMemoryInfo() {
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.extra_memory_info, null);
        final BottomSheetDialog bottomSheetDialog;
        if (themeMode.equals(getResources().getString(R.string.light)))
            bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogTheme);
        else if (themeMode.equals(getResources().getString(R.string.dark)))
            bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogThemeDark);
        else if (ThemeUtil.isDarkMode(this))
            bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogThemeDark);
        else
            bottomSheetDialog = new BottomSheetDialog(AMain.this, R.style.BottomSheetDialogTheme);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(view);

        // Same API 16 split as in updateMemoryUsage. threshold is the availMem level at which the
        // system considers memory low, and lowMemory reports whether that level has been reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final long minLevel = memoryInfo.threshold;
            final boolean isLow = memoryInfo.lowMemory;
            final long availableMemory = memoryInfo.availMem;
            final long totalMemory = memoryInfo.totalMem;
            final long usedMemory = totalMemory - availableMemory;
            // Same truncating percentage as in updateMemoryUsage.
            final int percentage = (int) (((float) usedMemory / (float) totalMemory) * 100);
            memoryContent.setText(String.format(Locale.US, "%d%% used", percentage));
            ((TextView) view.findViewById(R.id.textView1)).setText(String.format("Total: %s", formatBytes(totalMemory, 0)));
            ((TextView) view.findViewById(R.id.textView2)).setText(String.format("Used: %s", formatBytes(usedMemory, 0)));
            ((TextView) view.findViewById(R.id.textView3)).setText(String.format("Available: %s", formatBytes(availableMemory, 0)));
            ((TextView) view.findViewById(R.id.textView4)).setText(String.format("Low memory threshold: %s", formatBytes(minLevel, 0)));
            ((TextView) view.findViewById(R.id.textView5)).setText(String.format("Low memory: %s", isLow ? "Yes" : "No"));
        } else {
            final long minLevel = memoryInfo.threshold;
            final boolean isLow = memoryInfo.lowMemory;
            final long availableMemory = memoryInfo.availMem;
            memoryContent.setText(String.format("%s available", formatBytes(availableMemory, 0)));
            // Below API 16 the total and used figures are not available, so their rows are hidden
            // rather than left showing their layout text.
            view.findViewById(R.id.textView1).setVisibility(View.GONE);
            view.findViewById(R.id.textView2).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.textView3)).setText(String.format("Available: %s", formatBytes(availableMemory, 0)));
            ((TextView) view.findViewById(R.id.textView4)).setText(String.format("Low memory threshold: %s", formatBytes(minLevel, 0)));
            ((TextView) view.findViewById(R.id.textView5)).setText(String.format("Low memory: %s", isLow ? "Yes" : "No"));
        }
        bottomSheetDialog.show();
    }

    /**
     * SBattery runs only while this screen is visible: it is started in onCreate and onResume and
     * stopped in onPause and onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopService(new Intent(AMain.this, SBattery.class));
    }

    /**
     * Restarts SBattery after onPause stopped it, so the battery readings resume when the screen
     * returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startService(new Intent(AMain.this, SBattery.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopService(new Intent(AMain.this, SBattery.class));
    }
}

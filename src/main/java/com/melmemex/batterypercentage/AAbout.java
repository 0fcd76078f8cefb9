package com.melmemex.batterypercentage;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melmemex.batterypercentage1.R;

/**
 * About screen: the app's name and a line of what it does, in the stored theme.
 */
public class AAbout extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String theme = new ThemeStore(this).getTheme();
        // As in AMain and ABatteryGraphs, the theme is set before the layout is inflated.
        if (theme.equals(getResources().getString(R.string.light)))
            setTheme(R.style.AppTheme_NoActionBar);
        else if (theme.equals(getResources().getString(R.string.dark)))
            setTheme(R.style.AppThemeDark_NoActionBar);
        else
            setTheme(R.style.AppThemeSystemDependent_NoActionBar);
        setContentView(R.layout.activity_about);
    }
}

/*
 * Persists the chosen theme name under the key theme in private preferences, returning the light
 * string resource while nothing is saved; setTheme writes asynchronously through apply.
 */
package com.melmemex.batterypercentage;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmemex.batterypercentage1.R;

class ThemeStore {
    private SharedPreferences prefs;
    private Context context;

    ThemeStore(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("STORED_VALUES", Context.MODE_PRIVATE);
    }

    String getTheme() {
        return prefs.getString("theme",
                context.getResources().getString(R.string.light));
    }

    void setTheme(String theme) {
        prefs.edit().putString("theme", theme).apply();
    }
}

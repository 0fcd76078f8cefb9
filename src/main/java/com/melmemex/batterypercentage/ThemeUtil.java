/*
 * Reports whether the current configuration has night mode on, masking uiMode so only its night
 * bits are compared.
 */
package com.melmemex.batterypercentage;

import android.content.Context;
import android.content.res.Configuration;

class ThemeUtil {
    static boolean isDarkMode(Context context){
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }
}

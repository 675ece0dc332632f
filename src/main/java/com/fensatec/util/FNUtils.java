/*
 * Reads one manifest meta-data value of the game's application, reached through the activity given
 * to FNContext.init.
 */
package com.fensatec.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.fensatec.FNContext;

public class FNUtils {
    /**
     * The application's manifest meta-data under key, as a string; null when absent.
     */
    public static String getApplicationMetaData(String key) {
        // Needs FNContext.init to have run; the activity is only used to reach the package
        // manager.
        Activity activity = FNContext.getInstance().getGameActivity();
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // String.valueOf turns numeric or boolean meta-data into text.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("FNUtils", "no application info: " + e.getMessage());
            return null;
        }
    }
}

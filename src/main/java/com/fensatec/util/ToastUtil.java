/*
 * Shows short toasts on the activity given to FNContext.init.
 */
package com.fensatec.util;

import android.app.Activity;
import android.widget.Toast;

import com.fensatec.FNContext;

public class ToastUtil {
    /**
     * Shows msg over the game activity; safe from any thread.
     */
    public static void toast(final String msg) {
        final Activity activity = FNContext.getInstance().getGameActivity();
        // runOnUiThread runs at once when already on the UI thread and otherwise posts there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

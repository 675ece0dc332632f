/*
 * Builds one behaviour event for the anti-addiction screens and passes it to the analysis object
 * held by FNContext. Callers choose one of the three scene names and an action. progress carries a
 * step code, such as the form's error number or the returned minor level; a JSONException drops
 * the event.
 */
package com.fensatec.libbase;

import android.util.Log;

import com.fensatec.FNContext;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmReport {
    final static String TAG = FcmReport.class.getSimpleName();
    final static String activity_id = "app_fcm";
    final static String platform = "APP";
    final static String scene_tips = "fcm_tips";
    final static String scene_form = "fcm_form";
    final static String scene_confirm = "fcm_confirm";

    public static void report(String scene, String action, int progress) {
        JSONObject param = new JSONObject();
        try {
            param.put("activity_id", activity_id);
            param.put("scene", scene);
            param.put("activity_action", action);
            param.put("progress", progress);
            param.put("gamePlatform", platform);
            // This is whole seconds since the epoch, truncated: 12,345 ms becomes 12.
            param.put("event_time", Calendar.getInstance().getTimeInMillis() / 1000);
            Log.d(TAG, param.toString());
            FNContext.getInstance().getAnalysis().reportActivityBehavior(param);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }
}

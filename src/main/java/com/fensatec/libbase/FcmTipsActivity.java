package com.fensatec.libbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fensatec.util.ResourceUtil;

/**
 * Tells the player that real-name verification is needed; its button opens the real-name form.
 */
public class FcmTipsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_tips"));
        FcmReport.report(FcmReport.scene_tips, "show", 0);
    }

    public void onVerify(View view) {
        FcmReport.report(FcmReport.scene_tips, "verify", 0);
        finish();
        AntiAddiction.showFcmDailog(null, null);
    }
}

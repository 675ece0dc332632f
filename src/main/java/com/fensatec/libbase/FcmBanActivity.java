package com.fensatec.libbase;

import android.app.Activity;
import android.os.Bundle;

import com.fensatec.util.ResourceUtil;

/**
 * Tells the player that play is not allowed now.
 */
public class FcmBanActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_ban"));
    }
}

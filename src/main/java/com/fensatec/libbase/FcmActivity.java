/*
 * Shows the name and ID entry form and checks the input before passing it on to the confirm
 * screen. onCreate fills the two fields from the name and id extras, keeps itself in a static
 * instance so AntiAddiction.hideFcmDialog can close it, and reports a show event. onSubmit runs
 * three checks in order and reports the first one that fails; on success it replaces itself with
 * FcmConfirmActivity.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.fensatec.conf.GameConf;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

public class FcmActivity extends Activity {
    private static String Tag = FcmConfirmActivity.class.getSimpleName();
    private static FcmActivity instance;
    private EditText inputName;
    private EditText inputId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_dialog"));
        instance = this;
        inputName = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_name"));
        inputId = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_id"));
        Intent it = getIntent();
        String name = it.getStringExtra("name");
        String id = it.getStringExtra("id");
        Log.d(Tag, "姓名：" + name + "，身份证：" + id);
        if (!TextUtils.isEmpty(name)) {
            inputName.setText(name);
        }
        if (!TextUtils.isEmpty(id)) {
            inputId.setText(id);
        }
        FcmReport.report(FcmReport.scene_form, "show", 0);
    }

    public void onClose(View view) {
        // The form can be dismissed unless fcmStich is 1 and a real name is required. In that case
        // the close button does nothing and the user has to submit.
        if (GameConf.fcmStich != 1 || !GameConf.needRealName) {
            FcmReport.report(FcmReport.scene_form, "close", 0);
            finish();
        }
    }

    public void onSubmit(View view) {
        String name = inputName.getText().toString().trim();
        // Upper-casing turns a trailing lower-case x in the ID into X before the checks run.
        String id = inputId.getText().toString().toUpperCase().trim();
        // Progress codes tell the checks apart: 1 for a name outside 2 to 25 characters after
        // trimming, 2 for an ID whose length is neither 15 nor 18, and 3 for one that fails
        // IdCardUtil. A 16-character ID stops at code 2.
        if (name.length() < 2 || name.length() > 25) {
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fcm_name_error")));
            FcmReport.report(FcmReport.scene_form, "submit_error", 1);
            return;
        }
        if (id.length() != 15 && id.length() != 18) {
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fcm_id_error")));
            FcmReport.report(FcmReport.scene_form, "submit_error", 2);
            return;
        }
        if (!IdCardUtil.isValidCard(id)) {
            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(this, "string", "fcm_id_error")));
            FcmReport.report(FcmReport.scene_form, "submit_error", 3);
            return;
        }
        FcmReport.report(FcmReport.scene_form, "submit", 0);
        // The form is finished before the confirm screen opens. The user returns to it only
        // through the confirm screen's fill-again button, which reopens it with these values.
        AntiAddiction.hideFcmDialog();
        AntiAddiction.showConfirmDialog(name, id);
    }

    @Override
    public void finish() {
        instance = null;
        super.finish();
        overridePendingTransition(0, 0);
    }

    public static void hide() {
        Log.d(Tag, "hide");
        if (instance != null) {
            instance.finish();
        } else {
            Log.d(Tag, "hide instance null");
        }

    }
}

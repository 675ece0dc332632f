/*
 * Shows the entered name and ID for a last check and sends them for verification. onFillAgain
 * closes this screen and reopens the form with the same values; onConfirm calls submit, which
 * builds the request and passes it to AntiAddiction.query. The reply arrives on query's worker
 * thread. A ret of 0 stores the returned settings in GameConf, closes this screen when
 * verification is complete or not required, and then applies the login ban and the countdown. Any
 * other ret shows the reply's msg and leaves the screen open for another try.
 */
package com.fensatec.libbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.conf.GameConf;
import com.fensatec.util.FNUtils;
import com.fensatec.util.ResourceUtil;
import com.fensatec.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmConfirmActivity extends Activity {
    private static String Tag = FcmConfirmActivity.class.getSimpleName();
    private static FcmConfirmActivity instance;
    private String name;
    private String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourcesIdByName(this, "layout", "fn_fcm_confirm"));
        instance = this;
        Intent it = getIntent();
        // The extras are kept in fields because both the fill-again button and submit reuse them.
        name = it.getStringExtra("name");
        id = it.getStringExtra("id");
        if (!TextUtils.isEmpty(name)) {
            TextView inputName = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_name"));
            inputName.setText(name);
        }
        if (!TextUtils.isEmpty(id)) {
            TextView inputId = findViewById(ResourceUtil.getResourcesIdByName(this, "id", "fcm_con_id"));
            inputId.setText(id);
        }
        FcmReport.report(FcmReport.scene_confirm, "show", 0);
    }

    public void onFillAgain(View view) {
        Log.d(Tag, "fcm_con_img_fill_again clicked");
        FcmReport.report(FcmReport.scene_confirm, "modify", 0);
        finish();

        AntiAddiction.showFcmDailog(name, id);
    }

    public void onConfirm(View view) {
        Log.d(Tag, "fcm_con_img_submit clicked");
        FcmReport.report(FcmReport.scene_confirm, "submit", 0);
        submit(name, id);
    }

    @Override
    public void finish() {
        // Finishing this screen resets the ban guard, so a later showFcmBanDialog opens the ban
        // screen again. The instance is cleared so a later hide() logs instead of finishing this
        // activity again.
        instance = null;
        AntiAddiction.isBanShow = false;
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

    public void submit(String name, String id) {
        AntiAddiction anti = new AntiAddiction();

        // query adds the shared base parameters to this object before sending it.
        JSONObject json = new JSONObject();
        try {
            json.put("appid", FNUtils.getApplicationMetaData("FN_APP_ID"));
            json.put("name", name);
            json.put("os", "android");
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        anti.query(json, new AntiAddiction.VerifyCallback() {
            @Override
            public void verifyResult(JSONObject json) {
                Log.d(Tag, "verifyResult: " + json.toString());
                try {
                    //返回0时验证成功，非0时验证失败，msg为失败提示内容
                    int ret = json.getInt("ret");
                    // The local failure from query, ret -10000 with a msg, takes the else branch,
                    // and that msg is shown as the toast.
                    if (ret == 0) {
                        JSONObject jsonInfo = json.getJSONObject("data");
                        // GameConf is updated from the data object before the flags below are
                        // read. If data lacks minor_level, getInt throws after this update, and
                        // the toast, ban check, timer and broadcast are all skipped.
                        GameConf.initFcmCnf(jsonInfo);
                        int minorLevel = jsonInfo.getInt("minor_level");
                        FcmReport.report(FcmReport.scene_confirm, "result_suc", minorLevel);
                        // When a real name is required and isRealNamed is false, the screen stays
                        // open, but the ban check and countdown below still run.
                        if (GameConf.isRealNamed || !GameConf.needRealName) {
                            ToastUtil.toast(getString(ResourceUtil.getResourcesIdByName(FcmConfirmActivity.this, "string", "fcm_suc")));
                            Log.d(Tag, "实名认证成功");
                            // hide() runs before the ban check, and its finish clears isBanShow,
                            // so the ban screen can open right after.
                            hide();
                        }
                        if (!GameConf.canLogin) {
                            AntiAddiction.showFcmBanDialog();
                        }
                        AntiAddiction.startCountTimer();
                        FNLifecycleBroadcast.getInstance().onFcmFinished();
                        Log.d(Tag, "verify Success");
                    } else {
                        ToastUtil.toast(json.getString("msg"));
                        FcmReport.report(FcmReport.scene_confirm, "result_fail", 0);
                        Log.d(Tag, "verify fail");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Sends a verification request to the server and drives the screens and countdown that follow it.
 * query posts the caller's JSON, merged with the shared base parameters, to the FN_CGI_PREFIX
 * meta-data value plus /box/fcm on a worker thread, and hands the parsed reply to a
 * VerifyCallback. The static show methods open the form, confirm, tips and ban activities from the
 * game activity held by FNContext, and pass name and id as extras where a screen needs them. The
 * public isBanShow flag is shared with FcmConfirmActivity, whose finish clears it, and it keeps
 * repeated ban requests from stacking ban screens.
 */
package com.fensatec.libbase;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.conf.GameConf;
import com.fensatec.missions.FNMissions;
import com.fensatec.util.FNUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddiction {
    static final String TAG = AntiAddiction.class.getSimpleName();
    /**
     * This counts attempts, not extra retries: with 3 the loop runs i = 0, 1, 2 and reports
     * failure only after the third.
     */
    static final int retryTimes = 3;
    /**
     * showFcmBanDialog sets this when it opens the ban screen and checks it first on each call.
     * FcmConfirmActivity.finish sets it back to false, which lets the next call open the screen
     * again.
     */
    public static boolean isBanShow = false;

    /**
     * Runs on a new thread, so the callback fires on that thread, not the UI thread. The callback
     * runs at most once: on an HTTP 200, or after the last attempt fails, with ret -10000.
     */
    public void query(JSONObject json, VerifyCallback callback) {
        Log.d(TAG, "query start");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String urlString = FNUtils.getApplicationMetaData("FN_CGI_PREFIX") + "/box/fcm";
                String response = "{}";
                // Attempts follow one another with no pause. Each can wait up to 10 s to connect
                // and 10 s to read before throwing into the catch below.
                for (int i = 0; i < retryTimes; i++) {
                    HttpURLConnection conn = null;
                    try {
                        URL url = new URL(urlString);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setConnectTimeout(1000 * 10);
                        conn.setReadTimeout(1000 * 10);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-type", "application/json");
                        conn.setRequestProperty("Cache-Control", "no-cache");
                        conn.setInstanceFollowRedirects(true);

                        // The base parameters are written into the caller's own JSONObject, so the
                        // caller sees them afterwards. put replaces an existing key, so a repeated
                        // attempt overwrites rather than duplicates them, and a base key with the
                        // same name as a request field would replace that field.
                        Map<String, String> baseParam = FNMissions.createBaseParaMap();
                        Iterator<Map.Entry<String, String>> iterator = baseParam.entrySet().iterator();
                        while (iterator.hasNext()) {
                            final Map.Entry<String, String> entry = iterator.next();
                            json.put(entry.getKey(), entry.getValue());
                        }
                        OutputStream out = conn.getOutputStream();
                        out.write(json.toString().getBytes("UTF-8"));
                        out.flush();

                        JSONObject data = new JSONObject();
                        StringBuffer buffer = new StringBuffer();
                        // Any status other than 200 counts as a failed attempt; for example, a 500
                        // on the first try leads straight to a second try.
                        int code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = conn.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                            String line = null;
                            while ((line = br.readLine()) != null) {
                                buffer.append(line);
                            }
                            response = buffer.toString();
                            Log.d(TAG, "result: " + response);
                            // A 200 whose body is not a JSON object throws here, before the
                            // callback runs. It is then handled like a network error and the
                            // request is repeated.
                            JSONObject result = new JSONObject(response);
                            callback.verifyResult(result);
                            break;
                        } else {
                            Log.d(TAG, "http request status code:" + code);
                            // Only the last attempt reports. With retryTimes 3, a failure at i = 2
                            // gives i + 1 = 3 and the callback receives ret -10000; failures at i
                            // = 0 and 1 are only logged.
                            if (i + 1 >= retryTimes) {
                                data.put("ret", -10000);
                                data.put("msg", "bad netwrok status!");
                                callback.verifyResult(data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, e.getMessage());
                        // Thrown errors follow the same last-attempt rule, so a mix of bad
                        // statuses and exceptions still ends in the same -10000 reply.
                        if (i + 1 >= retryTimes) {
                            try {
                                callback.verifyResult(new JSONObject().put("ret", -10000).put("msg", "bad netwrok status!"));
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        }
                    } finally {
                        // The connection is released after every attempt, whether it returned,
                        // failed or left the loop through break.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Unlike showFcmBanDialog, this has no flag, so each call starts the tips activity again.
     */
    public static void showFcmTipsDailog() {
        Log.d(TAG, "showFcmTipsDailog");
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmTipsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * The form calls this after its checks pass. FcmConfirmActivity.onCreate reads the extras back
     * for display and for the request it sends.
     */
    public static void showConfirmDialog(String name, String id) {
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * This opens the input form, prefilled from name and id when they are not empty.
     * FcmConfirmActivity calls it so the user can edit what was entered.
     */
    public static void showFcmDailog(String name, String id) {
        Log.d(TAG, "showFcmDailog,姓名：" + name + ",身份证：" + id);
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * This finishes the form only if one is open, through the static instance that FcmActivity
     * keeps.
     */
    public static void hideFcmDialog() {
        Log.d(TAG, "hideFcmDialog");
        FcmActivity.hide();
    }

    public static void showFcmBanDialog() {
        Log.d(TAG, "showFcmBanDialog");
        // A second call while the flag is set returns without starting another ban screen.
        if(isBanShow){
            Log.d(TAG, "showFcmBanDialog isBanShow");
            return;
        }
        Log.d(TAG, "showFcmBanDialog 111");
        isBanShow = true;
        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FcmBanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }

    /**
     * GameConf.cutdown is in seconds: 90 gives a 90000 ms timer ticking each second. Zero finishes
     * at once and shows the ban screen; a negative value starts no timer. Each call starts a
     * separate timer, on the UI thread, since the verification reply calls this from its own.
     */
    public static void startCountTimer() {
        Log.d(TAG, "startCountTimer:" + GameConf.cutdown);
        if (GameConf.cutdown >= 0) {
            FNContext.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // GameConf.cutdown is read again when the runnable runs on the UI thread, not
                    // when startCountTimer was called.
                    new CountDownTimer(GameConf.cutdown * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Each tick logs the configured total rather than millisUntilFinished,
                            // so the logged value does not count down.
                            Log.d(TAG, "onTick:" + GameConf.cutdown);
                        }

                        @Override
                        public void onFinish() {
                            Log.d(TAG, "timer finished");
                            // Expiry goes through the same isBanShow guard, so it opens nothing if
                            // the ban screen is already up.
                            showFcmBanDialog();
                        }
                    }.start();
                }
            });
        }
    }

    /**
     * FcmConfirmActivity.submit implements this. It receives either the server's parsed JSON reply
     * or a local object with ret -10000 and a msg.
     */
    public interface VerifyCallback {
        void verifyResult(JSONObject data);
    }
}

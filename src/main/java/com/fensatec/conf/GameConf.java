package com.fensatec.conf;

import org.json.JSONObject;

/**
 * The anti-addiction settings from the verification service's reply.
 */
public class GameConf {
    /** Seconds until the ban screen; negative starts no timer. */
    public static int cutdown = -1;
    public static int fcmStich = 0;
    public static boolean needRealName = false;
    public static boolean isRealNamed = false;
    public static boolean canLogin = true;

    /**
     * Reads the reply's data; a key that is absent keeps its current value.
     */
    public static void initFcmCnf(JSONObject data) {
        cutdown = data.optInt("cutdown", cutdown);
        fcmStich = data.optInt("fcmStich", fcmStich);
        needRealName = data.optBoolean("needRealName", needRealName);
        isRealNamed = data.optBoolean("isRealNamed", isRealNamed);
        canLogin = data.optBoolean("canLogin", canLogin);
    }
}

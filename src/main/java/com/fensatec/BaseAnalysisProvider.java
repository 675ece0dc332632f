package com.fensatec;

import android.util.Log;

import org.json.JSONObject;

/**
 * The hooks the SDK calls on its analysis provider. reportActivityBehavior only logs the event:
 * the log stands in for the analytics services that the full SDK forwards events to.
 */
public abstract class BaseAnalysisProvider {
    public BaseAnalysisProvider(FNContext fnCtx) {
    }

    public abstract void onLifecycleApplicationCreate();

    public abstract void onPlayerRegister(String loginType, String playerID);

    public abstract void onPlayerLevelUp(int level);

    public abstract void onAntiAddictBan();

    public abstract void onAntiAddict();

    public abstract void onAntiAddictCountDown();

    public void reportActivityBehavior(JSONObject param) {
        Log.i("BaseAnalysisProvider", "reportActivityBehavior: " + param);
    }
}

/*
 * Connects the anti-addiction screens to the analysis provider hooks that FNContext drives. The
 * ban, tips and countdown events are forwarded to AntiAddiction's static methods, while the
 * application-create, register and level-up hooks only log.
 */
package com.fensatec.libbase;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;

public class AntiAddictionProvider extends BaseAnalysisProvider {
    final static String TAG = AntiAddictionProvider.class.getSimpleName();

    public AntiAddictionProvider(FNContext fnCtx) {
        super(fnCtx);
    }

    @Override
    public void onLifecycleApplicationCreate() {
        Log.d(TAG, "onLifecycleApplicationCreate");
    }

    @Override
    public void onPlayerRegister(String loginType, String playerID) {
        Log.d(TAG, "onPlayerRegister");
    }

    @Override
    public void onPlayerLevelUp(int level) {
        Log.d(TAG, "onPlayerLevelUp");
    }

    @Override
    public void onAntiAddictBan() {
        AntiAddiction.showFcmBanDialog();
    }

    @Override
    public void onAntiAddict() {
        Log.d(TAG, "onAntiAddict");
        AntiAddiction.showFcmTipsDailog();
    }

    @Override
    public void onAntiAddictCountDown() {
        // The timer length comes from GameConf.cutdown when the timer is created on the UI thread.
        AntiAddiction.startCountTimer();
    }
}

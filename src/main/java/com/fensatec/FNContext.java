package com.fensatec;

import android.app.Activity;

import com.fensatec.libbase.AntiAddictionProvider;

/**
 * The SDK's single context: the game calls init once with its activity; the SDK then reaches the
 * anti-addiction hooks through getAnalysis().
 */
public class FNContext {
    private static final FNContext instance = new FNContext();
    private Activity gameActivity;
    private BaseAnalysisProvider analysis;

    public static FNContext getInstance() {
        return instance;
    }

    public void init(Activity gameActivity) {
        this.gameActivity = gameActivity;
        this.analysis = new AntiAddictionProvider(this);
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public BaseAnalysisProvider getAnalysis() {
        return analysis;
    }
}

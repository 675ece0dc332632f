package com.fensatec;

/**
 * Tells the game of SDK lifecycle events through the listener it sets.
 */
public class FNLifecycleBroadcast {
    private static final FNLifecycleBroadcast instance = new FNLifecycleBroadcast();
    private FcmListener listener;

    public static FNLifecycleBroadcast getInstance() {
        return instance;
    }

    public void setFcmListener(FcmListener listener) {
        this.listener = listener;
    }

    /**
     * Called on the verification query's thread after a successful real-name check.
     */
    public void onFcmFinished() {
        if (listener != null) {
            listener.onFcmFinished();
        }
    }

    public interface FcmListener {
        void onFcmFinished();
    }
}

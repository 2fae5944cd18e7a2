/* Stand-in for the AdMob SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers a request on the main thread a second later, as a network would. */
public final class StandIn {
    public static final long NETWORK_DELAY_MS = 1000;

    private StandIn() {
    }

    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).postDelayed(answer, NETWORK_DELAY_MS);
    }

    /** A full-screen ad shows, then the user closes it. */
    public static void showFullScreen(FullScreenContentCallback callback) {
        if (callback == null)
            return;
        callback.onAdShowedFullScreenContent();
        later(callback::onAdDismissedFullScreenContent);
    }
}

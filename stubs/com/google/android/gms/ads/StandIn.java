/* Stand-in for the AdMob SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.ads;

import android.app.Activity;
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

    /** An interstitial or app-open ad: it shows, then the user closes it. */
    public static class FullScreenAd {
        private FullScreenContentCallback callback;

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        public void show(Activity activity) {
            if (callback == null)
                return;
            callback.onAdShowedFullScreenContent();
            later(callback::onAdDismissedFullScreenContent);
        }
    }
}

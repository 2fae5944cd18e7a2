/* Stand-in for the AdMob SDK, which no registry here serves: only the members this app calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;

/** Delivers plain test native ads one at a time; isLoading() is false by the last delivery. */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener listener;
    private int pending;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return pending > 0;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    public void loadAds(AdRequest request, int count) {
        pending += count;
        for (int i = 1; i <= count; i++) {
            NativeAd ad = new NativeAd("Test ad " + i, "Open");
            StandIn.later(() -> {
                pending--;
                if (listener != null)
                    listener.onNativeAdLoaded(ad);
            });
        }
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * In this stub the listener is dropped, so it never hears a load or a failure, unlike the
         * SDK's loader, which calls it.
         */
        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}

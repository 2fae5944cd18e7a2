/*
 * Keeps one loaded app-open ad and the activity in front, each filled by a callback: the SDK's
 * load callback sets the ad field, and the lifecycle callbacks track the activity.
 * showAdIfAvailable takes the ad out of the field before showing it. The full-screen callback it
 * installs then reports to the caller's AppOpenInterface and starts the next load once the ad is
 * gone. isShowingAd is static, so other classes read it without a reference to the manager.
 */
package com.dalridex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads an app-open ad when the app starts and shows it on the activity in front when asked. After
 * each dismissal the next ad is loaded.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Set only by the full-screen callback; while it is true, showAdIfAvailable returns at once,
     * so two show requests never overlap.
     */
    public static boolean isShowingAd = false;
    private final Application application;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;

    public AppOpenManager(Application application) {
        this.application = application;
        // From here on every started or resumed activity becomes currentActivity; an activity
        // already in front is picked up only when it starts or resumes again.
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    private void fetchAd() {
        AppOpenAd.load(application, application.getString(R.string.appOpenId), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves no ad and schedules no retry; only a dismissal or a
                        // failed show calls fetchAd again.
                        appOpenAd = null;
                    }
                });
    }

    /**
     * Shows the loaded ad on the current activity. isShowingAd stays true from its showing until
     * its dismissal, and each ad is shown once.
     */
    public void showAdIfAvailable(AppOpenInterface appOpenInterface) {
        if (isShowingAd || !isAdAvailable() || currentActivity == null)
            return;
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
                appOpenInterface.appOpenShowed();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                isShowingAd = false;
                appOpenInterface.appOpenDismissed();
                fetchAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // This path leaves isShowingAd unchanged, and the caller still gets
                // appOpenDismissed, the same call a closed ad gives.
                appOpenInterface.appOpenDismissed();
                fetchAd();
            }
        });
        // The field is cleared before show, so isAdAvailable turns false and the same ad object is
        // never handed to show twice.
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        ad.show(currentActivity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the field; destroying an activity behind it leaves the
        // front one in place.
        if (currentActivity == activity)
            currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public interface AppOpenInterface {
        void appOpenDismissed();

        void appOpenShowed();
    }
}

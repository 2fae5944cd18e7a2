/*
 * Drives a splash overlay inside a given FrameLayout: a row of dot images fills in as a
 * CountDownTimer runs, after which either an app-open ad from MyApplication.appOpenManager is
 * shown or the overlay is removed. The constructor inflates the layout and builds the empty dots,
 * so startLoadingScreen is the call that begins the flow. isLoadingScreenActive is shared by the
 * timer, the ad callbacks and removeLoadingScreen, and it gates removal so repeated calls tear
 * down and notify only once. The listener is the activity itself, and only when it implements
 * LoadingScreenListener.
 */
package com.dalridex

import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

class LoadingScreen(val activity: Activity, private val layoutId: Int, var loadingScreenContainer: FrameLayout) {
    var isLoadingScreenActive = false
    var loadingScreenTimer: CountDownTimer? = null
    private var listener: LoadingScreenListener? = null
    private lateinit var llLoadingBarContainer: LinearLayout
    /**
     * Count of dots switched to full by showProgress; the non-default-duration branch of onTick
     * spreads its progress over the dots beyond this count.
     */
    private var currentActiveDots = 0

    init {
        currentActiveDots = 0
        if (activity is LoadingScreenListener) setListener(activity)
        initSplash()
    }

    private fun setListener(loadingScreenListener: LoadingScreenListener) {
        listener = loadingScreenListener
    }

    fun startLoadingScreen() {
        // The flag is set first because removeLoadingScreen does nothing while it is false; with
        // an ad ready and none on screen, the overlay is torn down at once and the listener
        // notified.
        if (!AppOpenManager.isShowingAd && MyApplication.appOpenManager.isAdAvailable()) {
            isLoadingScreenActive = true
            removeLoadingScreen()
        } else {
            showLoadingScreen(activity.resources.getInteger(R.integer.splashDuration), 100)
        }
    }

    private fun initSplash() {
        val splash = activity.layoutInflater.inflate(layoutId, null)
        loadingScreenContainer.addView(splash)

        llLoadingBarContainer = loadingScreenContainer.findViewById(R.id.llLoadingBarContainer)

        val numberOfDotsLoadingBar = activity.resources.getInteger(R.integer.numberOfDotsLoadingBar)

        for (i in 1..numberOfDotsLoadingBar) {
            val dot = ImageView(activity)
            dot.setImageResource(R.drawable.loader_8_empty)
            // The tag marks the dot as still empty; showProgress flips it to true when it draws
            // the full image, so each dot is counted once in currentActiveDots.
            dot.tag = false
            llLoadingBarContainer.addView(dot)
        }
    }

    private fun showLoadingScreen(duration: Int, interval: Int) {
        loadingScreenContainer.visibility = View.VISIBLE
        isLoadingScreenActive = true

        loadingScreenTimer = object : CountDownTimer(duration.toLong(), interval.toLong()) {
            override fun onFinish() {
                // Availability is checked again at the end because an ad may have loaded during
                // the countdown.
                if (MyApplication.appOpenManager.isAdAvailable()) {
                    showAppOpenAd()
                } else {
                    removeLoadingScreen()
                }
            }
            override fun onTick(millisUntilFinished: Long) {

                val numberOfDotsLoadingBar = activity.resources.getInteger(R.integer.numberOfDotsLoadingBar)
                 // Progress follows remaining time: with 8 dots and 1500 ms left of 3000, i = 0.5
                 // * 8 + 1 = 5, so showProgress(3) fills dots 0 to 3; at the first tick i is about
                 // 9, giving -1 and no dots.
                 if (duration == activity.resources.getInteger(R.integer.splashDuration)) {
                    val i = (((millisUntilFinished.toFloat() / activity.resources.getInteger(R.integer.splashDuration)) * numberOfDotsLoadingBar + 1)).toInt()
                    showProgress(numberOfDotsLoadingBar - i)
                } else {
                    // For other durations only the dots not yet filled are spread over the time,
                    // so a shorter run finishes the bar from where it stands.
                    val i = (((millisUntilFinished.toFloat() / duration) * (numberOfDotsLoadingBar - currentActiveDots) + 1)).toInt()
                    showProgress(numberOfDotsLoadingBar - i)
                }

            }
        }.start()
    }


    private fun showProgress(dotToShow: Int) {
        if (::llLoadingBarContainer.isInitialized) {
            // A negative target draws nothing; otherwise every empty dot from index 0 through
            // dotToShow is filled, catching up any dots skipped between ticks.
            if (dotToShow >= 0) {
              var i = 0
                while (true) {
                    if (!(llLoadingBarContainer.getChildAt(i).tag as Boolean)) {
                        (llLoadingBarContainer.getChildAt(i) as ImageView).setImageResource(R.drawable.loader_8_full)
                        llLoadingBarContainer.getChildAt(i).tag = true;
                        currentActiveDots++
                    }
                    if (i == dotToShow) {
                        break
                    } else {
                        i++
                    }
                }
            }
        }
    }

    fun stopLoadingScreenTimer() {
        loadingScreenTimer?.cancel()
        loadingScreenTimer = null
    }

    private fun showFastLoading() {
        stopLoadingScreenTimer()
        showLoadingScreen(activity.resources.getInteger(R.integer.showInterstitialAfter), 10)
    }

    private fun showAppOpenAd() {
        if (MyApplication.appOpenManager.isAdAvailable()) {
            MyApplication.appOpenManager.showAdIfAvailable(object : AppOpenManager.AppOpenInterface {
                // If the delayed removal from appOpenShowed already ran, the flag is false and the
                // listener is notified here; otherwise removeLoadingScreen does both the teardown
                // and the notification.
                override fun appOpenDismissed() {
                    if (!isLoadingScreenActive) {
                        listener?.onLoadingScreenOrADRemoved()
                    } else {
                        removeLoadingScreen()
                    }
                }

                override fun appOpenShowed() {
                    removeLoadingScreenAfterTime()
                }
            })
        } else {
            listener?.onLoadingScreenOrADRemoved()
            Log.d("Splash7ActivityLOG", "The interstitial wasn't loaded yet.")
        }
    }

    fun removeLoadingScreen() {
        // Stopping the timer first keeps a pending onTick or onFinish from running against the
        // removed views.
        if (isLoadingScreenActive) {
            stopLoadingScreenTimer()
            loadingScreenContainer.visibility = View.GONE
            loadingScreenContainer.removeAllViews()
            isLoadingScreenActive = false
            listener?.onLoadingScreenOrADRemoved()
        }
    }

    private fun removeLoadingScreenAfterTime() {
        // After 500 ms on the main looper the overlay under the ad is cleared without calling the
        // listener; that call comes when the ad is dismissed.
        Handler(Looper.getMainLooper()).postDelayed({
            loadingScreenContainer.visibility = View.GONE
            loadingScreenContainer.removeAllViews()
            isLoadingScreenActive = false
        }, 500)
    }

    interface LoadingScreenListener {
        fun onLoadingScreenOrADRemoved()
    }
}

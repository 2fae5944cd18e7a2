/*
 * Two helpers for the banner holder: one sizes the adaptive banner from the holder's width, the
 * other animates the holder's height.
 */
package com.dalridex.helpers

import android.animation.ValueAnimator
import android.content.Context
import android.widget.RelativeLayout
import com.dalridex.MyApplication
import com.google.android.gms.ads.AdSize

/**
 * The adaptive banner size for the holder's width in dp. Before the first layout the holder has
 * no width yet, so the screen's width is used.
 */
fun getBannerAdSize(holder: RelativeLayout): AdSize {
    val metrics = holder.resources.displayMetrics
    val widthPixels = if (holder.width > 0) holder.width else metrics.widthPixels
    // Pixels become dp by dividing by density and truncating; e.g. 1080 px at density 2.625 is
    // 411.4, giving a 411 dp wide banner.
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(holder.context, (widthPixels / metrics.density).toInt())
}

/** Animates the holder's height from its current height to heightDp. */
fun scaleAnim(context: Context, holder: RelativeLayout, heightDp: Int) {
    // The target is converted to pixels first, e.g. 50 dp at density 3 is 150 px.
    val target = MyApplication.convertDpToPixel(heightDp.toFloat(), context).toInt()
    ValueAnimator.ofInt(holder.height, target).apply {
        duration = 300
        addUpdateListener {
            // Each frame writes layoutParams.height, so the holder must already have layout params
            // when the animation starts.
            holder.layoutParams.height = it.animatedValue as Int
            holder.requestLayout()
        }
        start()
    }
}

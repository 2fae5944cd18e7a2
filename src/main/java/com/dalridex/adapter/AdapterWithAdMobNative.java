/*
 * Splits one mixed list between two kinds of row: NativeAd and EmptyItem entries get the native ad
 * layout, and any other entry is handed by position to the subclass's three content hooks. The
 * list is the caller's own object. A caller that replaces an EmptyItem with a loaded NativeAd and
 * notifies the adapter therefore makes that slot rebind from spinner to ad. The NativeAdSettings
 * passed in are read on every native bind, so they style each ad as it is shown.
 */
package com.dalridex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalridex.MyApplication;
import com.dalridex.R;
import com.dalridex.model.RingtoneItem;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

/**
 * Base adapter for lists with native ads. A slot holds an EmptyItem, shown as a spinner, until a
 * loaded NativeAd takes its place. Every other item is left to the subclass.
 */
public abstract class AdapterWithAdMobNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from RingtoneItem.State, the same range the ringtone adapter returns as content types;
     * getContentViewType must never return this value, or onCreateViewHolder would build a native
     * holder for a content row.
     */
    public static final int NATIVE_AD_VIEW_TYPE = RingtoneItem.State.NATIVE_AD.getValue();
    protected final Activity activity;
    /**
     * Positions passed to the hooks index this list with the ad slots included, so subclasses read
     * items.get(position) directly.
     */
    protected final ArrayList<Object> items;
    private final NativeAdSettings nativeAdSettings;

    protected AdapterWithAdMobNative(Activity activity, ArrayList<Object> items, NativeAdSettings nativeAdSettings) {
        this.activity = activity;
        this.items = items;
        this.nativeAdSettings = nativeAdSettings;
    }

    /**
     * Called only for positions whose item is neither a NativeAd nor an EmptyItem.
     */
    protected abstract int getContentViewType(int position);

    protected abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // A placeholder and a loaded ad share one view type, so when the ad replaces the
        // placeholder the slot keeps its holder and is only rebound.
        if (item instanceof NativeAd || item instanceof EmptyItem)
            return NATIVE_AD_VIEW_TYPE;
        return getContentViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NATIVE_AD_VIEW_TYPE)
            return new NativeViewHolder(LayoutInflater.from(activity).inflate(R.layout.native_ad_item_admob, parent, false));
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, not view type: every holder the subclass creates reaches
        // onBindContentViewHolder.
        if (holder instanceof NativeViewHolder)
            bindNative((NativeViewHolder) holder, items.get(position));
        else
            onBindContentViewHolder(holder, position);
    }

    private void bindNative(NativeViewHolder holder, Object item) {
        boolean loaded = item instanceof NativeAd;
        // Both visibilities are set on every bind because a holder can be recycled from a loaded
        // slot to an empty one and back; INVISIBLE keeps the ad view's space in the layout while
        // the spinner shows.
        holder.progressBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
        holder.nativeAdView.setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
        if (!loaded)
            return;
        NativeAd nativeAd = (NativeAd) item;

        // A fresh drawable per bind keeps recycled holders from sharing one; with both flags false
        // the button gets square corners and no border.
        GradientDrawable ctaShape = new GradientDrawable();
        if (nativeAdSettings.isRadius())
            ctaShape.setCornerRadius(MyApplication.convertDpToPixel(5, activity));
        ctaShape.setColor(nativeAdSettings.getCtaBgdColor());
        // setStroke takes whole pixels, so the converted width is truncated, e.g. 3 dp at density
        // 2.75 is 8.25 px, drawn as 8.
        if (nativeAdSettings.isStroke())
            ctaShape.setStroke((int) MyApplication.convertDpToPixel(3, activity), nativeAdSettings.getCtaStrokeColor());
        holder.cta.setBackground(ctaShape);
        holder.cta.setTextColor(nativeAdSettings.getCtaTextColor());
        holder.title.setTextColor(nativeAdSettings.getTitleColor());
        holder.nativeAdView.setBackgroundColor(nativeAdSettings.getBgdColor());

        TextView adLabel = new TextView(activity);
        adLabel.setText("AD");
        adLabel.setTextColor(Color.WHITE);
        adLabel.setBackgroundColor(Color.parseColor("#77000000"));
        // The container is emptied first because a recycled holder still holds the label from its
        // last bind; this keeps exactly one label.
        holder.adLabelContainer.removeAllViews();
        holder.adLabelContainer.addView(adLabel);

        holder.title.setText(nativeAd.getHeadline());
        holder.cta.setText(nativeAd.getCallToAction());
        // The headline, button and media views are registered before setNativeAd, so the ad is
        // attached with its asset views already known to the ad view.
        holder.nativeAdView.setHeadlineView(holder.title);
        holder.nativeAdView.setCallToActionView(holder.cta);
        holder.nativeAdView.setMediaView(holder.mediaView);
        holder.nativeAdView.setNativeAd(nativeAd);
    }

    static class NativeViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final NativeAdView nativeAdView;
        final MediaView mediaView;
        final TextView title;
        final TextView cta;
        final RelativeLayout adLabelContainer;

        NativeViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused on every later bind.
            progressBar = itemView.findViewById(R.id.progressBarP);
            nativeAdView = itemView.findViewById(R.id.nativeContainer);
            mediaView = itemView.findViewById(R.id.mediaContainer);
            title = itemView.findViewById(R.id.nativeTitle);
            cta = itemView.findViewById(R.id.nativeCTA);
            adLabelContainer = itemView.findViewById(R.id.nativeAdLabelContainer);
        }
    }

    /** The placeholder of a native ad slot until an ad is loaded into it. */
    public static class EmptyItem {
    }

    /** Colours of a native ad and the shape of its call-to-action button. */
    public static class NativeAdSettings {
        /**
         * Colours are packed ARGB ints passed straight to setColor and setTextColor; fields never
         * set stay 0, which is fully transparent, and the flags stay false.
         */
        private int bgdColor;
        private int titleColor;
        private int ctaBgdColor;
        private int ctaStrokeColor;
        private int ctaTextColor;
        private boolean radius;
        private boolean stroke;

        public int getBgdColor() {
            return bgdColor;
        }

        public void setBgdColor(int bgdColor) {
            this.bgdColor = bgdColor;
        }

        public int getTitleColor() {
            return titleColor;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public int getCtaBgdColor() {
            return ctaBgdColor;
        }

        public void setCtaBgdColor(int ctaBgdColor) {
            this.ctaBgdColor = ctaBgdColor;
        }

        public int getCtaStrokeColor() {
            return ctaStrokeColor;
        }

        public void setCtaStrokeColor(int ctaStrokeColor) {
            this.ctaStrokeColor = ctaStrokeColor;
        }

        public int getCtaTextColor() {
            return ctaTextColor;
        }

        public void setCtaTextColor(int ctaTextColor) {
            this.ctaTextColor = ctaTextColor;
        }

        public boolean isRadius() {
            return radius;
        }

        public void setRadius(boolean radius) {
            this.radius = radius;
        }

        public boolean isStroke() {
            return stroke;
        }

        public void setStroke(boolean stroke) {
            this.stroke = stroke;
        }
    }
}

/*
 * Applies one bundled sound, named by the "ringtoneNameWithExtension" intent extra, as the default
 * ringtone, notification or alarm sound, or as one contact's ringtone. It also offers share,
 * more-apps and privacy-policy links, and shows banner, native and interstitial ads. A tap goes
 * through onClick to setRingtone, which checks write-settings access and copies the sound out of
 * the assets. createRingtoneUri then registers it in MediaStore, and setRingtone either sets a
 * system default or opens the contact picker, whose result onActivityResult applies.
 * currentRingtoneType carries the chosen type across permission prompts, and the back button and
 * ad callbacks share interstitialAd and isBackPressed.
 */
package com.dalridex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class SettingsActivity extends Activity implements View.OnClickListener {

    LayoutInflater mInflater;
    ScrollView scrollView;
    LinearLayout llContent;

    TextView txtPrivacyPolicy;

    /**
     * Full file name of the sound, for example "bell.mp3", read from the launching intent; it
     * stays null when the intent carries no extras. The display name is made by dropping its last
     * four characters.
     */
    String ringtoneNameWithExtension;

    RelativeLayout rlAdViewHolder;
    RelativeLayout rlFirstNative;

    /**
     * Tag set on the wrapper that holds the native ad inside llContent.
     */
    final String FIRST_NATIVE_TAG = "first_native_tag";

    ImageView backI;

    /**
     * Request code for the WRITE_CONTACTS runtime permission, matched in
     * onRequestPermissionsResult.
     */
    static final int REQUEST_WRITE_CONTACTS_CODE = 101;
    /**
     * Request code for the system write-settings screen; its return is handled in onActivityResult
     * by checking the permission again.
     */
    static final int REQUEST_WRITE_SETTINGS_CODE = 103;
    /**
     * Last type passed to setRingtone, one of the RingtoneType values, kept so a granted
     * WRITE_CONTACTS permission can replay the same request.
     */
    int currentRingtoneType = 0;

    AlertDialog.Builder builder; // alert dialog builder
    AlertDialog mAlertDialog; // alert dialog

    /**
     * Loaded interstitial ready to show, or null while none is loaded, after a failed load, or
     * once one has been shown; the back button and the set-as flows read it.
     */
    InterstitialAd interstitialAd;

    /**
     * Set only by the back button just before it shows an interstitial, so that the ad's dismissal
     * or show failure finishes the screen instead of loading the next ad.
     */
    boolean isBackPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //findView
        rlAdViewHolder = findViewById(R.id.rlAdViewHolder);
        llContent = findViewById(R.id.llContent);
        scrollView = findViewById(R.id.scrollView);
        txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);

        backI = findViewById(R.id.backI);
        backI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The integer resource works as a percentage: nextInt(100) gives 0 to 99, so a
                // value of 30 shows the ad when the draw is 0 to 29, about 30% of presses; 0 never
                // shows it and 100 always does.
                if(getResources().getInteger(R.integer.backInterstitialFrequency) > new Random().nextInt(100)){
                    if(interstitialAd != null){
                        // finish is deferred to the ad callbacks, which read this flag once the ad
                        // is dismissed or fails to show.
                        isBackPressed = true;
                        interstitialAd.show(SettingsActivity.this);
                    }
                    else{
                        // No ad is loaded, so the screen closes at once.
                        finish();
                    }
                }
                else{
                    finish();
                }
            }
        });

        // Small screens get shorter action rows; taller screens keep the heights from the layout.
        if (MyApplication.screenHeight <= 800) {
            // Runs after a layout pass, when the rows' layout params exist, and removes itself at
            // the end so the heights are set only once.
            rlAdViewHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Heights are raw pixel values: a screen height from 481 to 800 gives 80, and
                    // 480 or less gives 50.
                    int height;
                    if (MyApplication.screenHeight > 480 && MyApplication.screenHeight <= 800)
                        height = 80;
                    else
                        height = 50;

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.rlSetAsRingtone).getLayoutParams();
                    lp.height = height;

                    lp = (LinearLayout.LayoutParams) findViewById(R.id.rlSetAsContact).getLayoutParams();
                    lp.height = height;

                    lp = (LinearLayout.LayoutParams) findViewById(R.id.rlSetAsNotification).getLayoutParams();
                    lp.height = height;

                    lp = (LinearLayout.LayoutParams) findViewById(R.id.rlSetAsAlarm).getLayoutParams();
                    lp.height = height;

                    lp = (LinearLayout.LayoutParams) findViewById(R.id.rlShareApp).getLayoutParams();
                    lp.height = height;

                    lp = (LinearLayout.LayoutParams) findViewById(R.id.rlMoreApps).getLayoutParams();
                    lp.height = height;

                    rlAdViewHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }


        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        Intent intent = getIntent();
        // Both checks guard against a launch without extras; in that case the name stays null.
        if (intent != null) {
            if (intent.getExtras() != null) {
                ringtoneNameWithExtension = intent.getExtras().getString("ringtoneNameWithExtension");
            }
        }

        txtPrivacyPolicy.setText(R.string.privacyPolicyText);
        // ORs the underline flag into the existing paint flags so the other flags are kept and the
        // text reads as a link.
        txtPrivacyPolicy.setPaintFlags(txtPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtPrivacyPolicy.setTextColor(getResources().getColor(R.color.privacyPolicyTextColorSettings));

        // Every action title gets the app's custom typeface in italic style.
        int[] txtIds = {R.id.txtSetAsRingtone, R.id.txtSetAsContact, R.id.txtSetAsNotification, R.id.txtShareApp, R.id.txtSetAsAlarm, R.id.txtMoreApps};
        for (int i = 0; i < txtIds.length; i++) {
            ((TextView) findViewById(txtIds[i])).setTypeface(MyApplication.customTitle, Typeface.ITALIC);
        }

        // The six action rows and the privacy-policy text all route their taps to this activity's
        // onClick.
        int[] rlIds = {R.id.rlSetAsRingtone, R.id.rlSetAsContact, R.id.rlSetAsNotification, R.id.rlSetAsAlarm, R.id.rlShareApp, R.id.rlMoreApps, R.id.txtPrivacyPolicy};
        for (int i = 0; i < rlIds.length; i++) {
            findViewById(rlIds[i]).setOnClickListener(this);
        }

        //admob
        MyApplication.initAdMobBanner(this, rlAdViewHolder, getString(R.string.adMob_banner_settings_activity));

        //NativeAd
        if (getResources().getBoolean(R.bool.nativesSettings)) {
            // The native ad is loaded only when the boolean resource enables it for this screen.
            initNativeAd();
        }

        // An interstitial is requested on every creation so one may be ready for a back press or a
        // successful set-as action.
        initInterstitialAd();

    }

    /**
     * Requests one interstitial. On success it stores the ad and attaches callbacks that either
     * finish the screen after a back press or load a replacement. On failure it leaves the field
     * null so callers skip showing.
     */
    private void initInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        InterstitialAd.load(this, getString(R.string.interstitialId), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                SettingsActivity.this.interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        // A back press ends with the screen closing; any other dismissal starts a
                        // new load so the next trigger has an ad.
                        if(isBackPressed){
                            finish();
                        }
                        else {
                            initInterstitialAd();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show. Back still closes the
                        // screen.
                        Log.d("TAG", "The ad failed to show.");
                        // The ad never appeared, so a pending back press still has to close the
                        // screen here.
                        if(isBackPressed){
                            finish();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        SettingsActivity.this.interstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With the field cleared, the back button finishes directly and the set-as flows
                // skip the ad.
                interstitialAd = null;
            }
        });
    }

    /**
     * Builds a loader for one native ad; each ad it loads is handed to setNative, which places it
     * in the content list.
     */
    private void initNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.nativeAdId))
                .forNativeAd(this::setNative).withAdListener(new AdListener() {
        })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Inflates the ad layout and adds it to llContent right away, with a spinner showing. After a
     * one-second delay on this thread's looper, it hides the spinner and styles and binds the
     * headline, call-to-action and media views with the settings colors and flags.
     */
    private void setNative(NativeAd nativeAd) {

        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; it is attached further down through rlFirstNative.
        View adView = inflater.inflate(R.layout.native_ad_item_admob, null);

        NativeAdView nv = adView.findViewById(R.id.nativeContainer);

        ProgressBar pb = adView.findViewById(R.id.progressBarP);
        pb.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the ad's space reserved while the spinner shows.
        nv.setVisibility(View.INVISIBLE);

        new Handler().postDelayed(() -> {
            pb.setVisibility(View.GONE);
            nv.setVisibility(View.VISIBLE);

            // Collects the color and shape choices from resources so the styling below reads them
            // from one object.
            NativeAdSettingsHelper nsh = new NativeAdSettingsHelper();
            nsh.setBgdColor(getResources().getColor(R.color.settings_native_background_color));
            nsh.setTitleColor(getResources().getColor(R.color.settings_native_title_text_color));
            nsh.setCtaBgdColor(getResources().getColor(R.color.settings_cta_background_color));
            nsh.setCtaStrokeColor(getResources().getColor(R.color.settings_cta_stroke_color));
            nsh.setCtaTextColor(getResources().getColor(R.color.settings_cta_text_color));
            nsh.setStroke(getResources().getBoolean(R.bool.nativesSettingsCtaStroke));
            nsh.setRadius(getResources().getBoolean(R.bool.nativesSettingsCtaRadius));

            MediaView mediaView = nv.findViewById(R.id.mediaContainer);
            TextView titleTextView = nv.findViewById(R.id.nativeTitle);
            TextView ctaTextView = nv.findViewById(R.id.nativeCTA);
            RelativeLayout adLabelContainer = nv.findViewById(R.id.nativeAdLabelContainer);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            // With the radius flag on, all four corners get 5 dp, given as eight values: an x and
            // a y radius per corner.
            if (nsh.isRadius())
                shape.setCornerRadii(new float[]{MyApplication.convertDpToPixel(5, getApplicationContext()), MyApplication.convertDpToPixel(5, getApplicationContext()), MyApplication.convertDpToPixel(5, getApplicationContext()),
                        MyApplication.convertDpToPixel(5, getApplicationContext()), MyApplication.convertDpToPixel(5, getApplicationContext()), MyApplication.convertDpToPixel(5, getApplicationContext()),
                        MyApplication.convertDpToPixel(5, getApplicationContext()), MyApplication.convertDpToPixel(5, getApplicationContext())});
            shape.setColor(nsh.getCtaBgdColor());
            if (nsh.isStroke()) {
                // A 3 dp outline, converted to pixels, is drawn in the CTA stroke color only when
                // the stroke flag is on.
                int strokeWidth = (int) MyApplication.convertDpToPixel(3, getApplicationContext());
                int strokeColor = nsh.getCtaStrokeColor();
                shape.setStroke(strokeWidth, strokeColor);
            }
            ctaTextView.setBackground(shape);
            ctaTextView.setTextColor(nsh.getCtaTextColor());
            titleTextView.setTextColor(nsh.getTitleColor());
            nv.setBackgroundColor(nsh.getBgdColor());

            // Registering the headline, call-to-action and media views lets the ad SDK handle
            // interaction with them.
            nv.setHeadlineView(titleTextView);
            nv.setCallToActionView(ctaTextView);
            nv.setMediaView(mediaView);

            TextView adLabel = new TextView(getApplicationContext());
            adLabel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            adLabel.setText("AD");
            int adLabelPadding = (int) MyApplication.convertDpToPixel(5, getApplicationContext());
            adLabel.setPadding(adLabelPadding, adLabelPadding, adLabelPadding, adLabelPadding);
            adLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            adLabel.setTypeface(null, Typeface.BOLD);
            GradientDrawable shapeAdLabel = new GradientDrawable();
            shapeAdLabel.setShape(GradientDrawable.RECTANGLE);
            shapeAdLabel.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
            shapeAdLabel.setColor(Color.parseColor("#77000000"));
            adLabelContainer.setBackground(shapeAdLabel);
            adLabel.setTextColor(Color.WHITE);
            // Clearing the container first leaves exactly one label in it.
            adLabelContainer.removeAllViews();
            adLabelContainer.addView(adLabel);

            titleTextView.setText(nativeAd.getHeadline());
            ctaTextView.setText(nativeAd.getCallToAction());

            // Called after the views are registered and filled, so the ad binds to views that
            // already hold its content.
            nv.setNativeAd(nativeAd);

        }, 1000);

        rlFirstNative = new RelativeLayout(this);
        rlFirstNative.addView(adView);
        rlFirstNative.setTag(FIRST_NATIVE_TAG);
        // Inserts the ad at the middle of the current children: with six children it goes to index
        // 3.
        llContent.addView(rlFirstNative, llContent.getChildCount() / 2);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id falls to the default case and does nothing.
        switch (v.getId()) {
            case R.id.rlSetAsRingtone:
                setRingtone(RingtoneType.RINGTONE.getValue());
                break;

            case R.id.rlSetAsNotification:
                setRingtone(RingtoneType.NOTIFICATION.getValue());
                break;

            case R.id.rlSetAsAlarm:
                setRingtone(RingtoneType.ALARM.getValue());
                break;

            case R.id.rlSetAsContact:
                setRingtone(RingtoneType.CONTACT.getValue());

                break;

            // Shares a store link built from this app's package name through a chooser; if it
            // cannot be started, an error toast appears.
            case R.id.rlShareApp:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                try {
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_txt)));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.share_error), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rlMoreApps:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Tries the store app's market scheme first. If starting it throws, the same
                // search is retried as a web link, and an error toast appears only if that also
                // fails.
                intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.moreAppsChannel)));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.moreAppsChannel)));
                        startActivity(intent);
                    } catch (Exception ev) {
                        Toast.makeText(getApplicationContext(), getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.txtPrivacyPolicy:
                String privacyPolicyUrl = getString(R.string.privacyPolicyUrl);
                // An empty URL resource makes the link do nothing, and a failure to open the URL
                // is ignored.
                if (privacyPolicyUrl.length() > 0) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)));
                    } catch (Exception e) {

                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Publishes the copied sound in MediaStore and returns its content URI, or null when insertion
     * or copying fails. The source is always ringtoneNameWithExtension in the app's external
     * ringtones folder, which doCopy fills. ringtoneName only sets the display name and title.
     */
    private Uri createRingtoneUri(String ringtoneName) {
        // Fichier source
        File ringtoneFile = new File(getExternalFilesDir(Environment.DIRECTORY_RINGTONES), ringtoneNameWithExtension);

        // Contenu à insérer dans la MediaStore
        ContentValues content = new ContentValues();
        content.put(MediaStore.Audio.Media.DISPLAY_NAME, ringtoneName);
        content.put(MediaStore.Audio.Media.TITLE, ringtoneName);
        content.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        content.put(MediaStore.Audio.Media.SIZE, ringtoneFile.length());
        content.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        // All three flags are set, so the one entry is usable as a ringtone, a notification or an
        // alarm.
        content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        content.put(MediaStore.Audio.Media.IS_ALARM, true);

        // Retour de la méthode
        Uri newUri = null;

        // On Android 10 and later the bytes are written through the resolver into a new entry;
        // older versions register the existing file path directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The entry stays pending until the flag is cleared after the copy.
            content.put(MediaStore.Audio.Media.IS_PENDING, 1);
            Uri uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            newUri = getContentResolver().insert(uri, content);

            if (newUri != null) {
                OutputStream out = null;
                FileInputStream fis = null;
                try {
                    // Fichier de destination
                    out = getContentResolver().openOutputStream(newUri);
                    // Envoi des données
                    if (out != null) {
                        fis = new FileInputStream(ringtoneFile);
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies in 1 KB chunks until read returns -1 at end of file.
                        while ((len = fis.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        closeQuietly(fis);
                        closeQuietly(out);
                    }
                    // Mise à jour de la MediaStore pour déclarer le fichier comme prêt.
                    content.clear();
                    // Clearing the values first means the update sends only the pending flag,
                    // which marks the finished entry as ready.
                    content.put(MediaStore.Audio.Media.IS_PENDING, 0);
                    getContentResolver().update(newUri, content, null, null);
                } catch (Exception ex) {
                    // Any failure while copying or publishing closes the streams and returns null,
                    // which setRingtone reports with an error toast.
                    closeQuietly(fis);
                    closeQuietly(out);
                    newUri = null; // Erreur
                }
            }
        } else {
            try {
                // The DATA column points the entry at the file on disk instead of copying its
                // bytes.
                content.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                Uri insertUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                if (insertUri != null) {
                    // Removes any earlier row for the same path, so repeated taps leave a single
                    // entry, then inserts a fresh one.
                    this.getContentResolver().delete(
                            insertUri,
                            MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()}
                    );
                    newUri = this.getContentResolver().insert(insertUri, content);
                }
            } catch (Exception ex) {
                // Erreur
            }
        }
        // null is the failure signal for both callers.
        return newUri;
    }


    /**
     * Entry point for the four set-as actions. It stops early when write-settings access is
     * missing, copies the sound out of the assets, and asks for WRITE_CONTACTS for the contact
     * type. It then sets a system default or opens the contact picker. Whenever a permission
     * prompt is shown it returns without further work, and the result callbacks decide what runs
     * next.
     */
    void setRingtone(int ringtoneType) {
        // Stored before any permission check so a later grant callback knows which action to
        // repeat.
        currentRingtoneType = ringtoneType;
        boolean granted = checkPermissionAndRun();
        // checkPermissionAndRun has already shown its dialog, so the user must tap again after
        // granting.
        if (!granted)
            return;

        // Runs before the contact-permission check, so the file is copied whatever that check
        // decides.
        doCopy(ringtoneNameWithExtension);

        if (currentRingtoneType == RingtoneType.CONTACT.getValue()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_WRITE_CONTACTS_CODE);
                // If the permission is granted, onRequestPermissionsResult calls this method again
                // with currentRingtoneType.
                return;
            }
        }

        // Drops the last four characters, so "bell.mp3" becomes "bell"; a name shorter than four
        // characters throws here.
        String ringtoneName = ringtoneNameWithExtension.substring(0, ringtoneNameWithExtension.length() - 4);

        // Types 0 to 2 map to a system default sound. Type 3 (CONTACT) opens the contact picker,
        // whose result arrives in onActivityResult under CONTACT_CHOOSER_ACTIVITY_CODE.
        if (ringtoneType >= RingtoneType.RINGTONE.getValue() && ringtoneType <= RingtoneType.ALARM.getValue()) {
            String message;
            int objectType = 0;
            Uri newUri = createRingtoneUri(ringtoneName);

            if (ringtoneType == RingtoneType.RINGTONE.getValue()) {
                objectType = RingtoneManager.TYPE_RINGTONE;
                message = "'" + ringtoneName + "' " + getString(R.string.successfully_set_ringtone);
            } else if (ringtoneType == RingtoneType.NOTIFICATION.getValue()) {
                objectType = RingtoneManager.TYPE_NOTIFICATION;
                message = "'" + ringtoneName + "' " + getString(R.string.successfully_set_notification);
            }  else {
                objectType = RingtoneManager.TYPE_ALARM;
                message = "'" + ringtoneName + "' " + getString(R.string.successfully_set_alarm);
            }

            try {
                if (newUri != null) {
                    RingtoneManager.setActualDefaultRingtoneUri(this, objectType, newUri);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    // Uses the same percentage rule as the back button. The ad is shown without
                    // setting isBackPressed, so its dismissal loads another ad instead of closing
                    // the screen.
                    if(getResources().getInteger(R.integer.setAsInterstitialFrequency) > new Random().nextInt(100)){
                        if(interstitialAd != null){
                            interstitialAd.show(SettingsActivity.this);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
                }

            } catch (Throwable t) {
                // Failures inside this block, including those of setActualDefaultRingtoneUri, end
                // in the generic error toast.
                Log.d("RINGTONES", "catch exception");
                Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
            }
        } else if (ringtoneType == RingtoneType.CONTACT.getValue()) {
            // Opens the system contact picker; the chosen contact comes back through
            // onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            startActivityForResult(intent, MyApplication.CONTACT_CHOOSER_ACTIVITY_CODE);
        }

    }


    /**
     * Handles only the WRITE_CONTACTS request. A grant replays setRingtone with the stored type. A
     * denial shows one of two dialogs, depending on whether the system will still show the
     * permission prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing happens.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case REQUEST_WRITE_CONTACTS_CODE:
                    int result = grantResults[0];
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        setRingtone(currentRingtoneType);
                    } else if (result == PackageManager.PERMISSION_DENIED) {
                        // True means the system will still show the prompt, so the positive button
                        // simply asks again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                            builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.r_permission_write_contacts));
                            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_WRITE_CONTACTS_CODE);
                            });
                            builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                            });
                            builder.setOnCancelListener(dialog -> {
                            });
                            mAlertDialog = builder.show();
                        } else {
                            // Here a new request would not reach the user, so the dialog offers
                            // the app's details screen in system settings instead.
                            builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.r_permission_write_contacts_settings));
                            builder.setPositiveButton(getString(R.string.goToSettings), (dialog, which) -> {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // The return from settings arrives under this code in
                                // onActivityResult, which has no case for it, so the user taps the
                                // action again.
                                startActivityForResult(intent, REQUEST_WRITE_CONTACTS_CODE);
                            });
                            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                            });
                            builder.setOnCancelListener(dialog -> {
                            });
                            mAlertDialog = builder.show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Handles the contact picker's result and the return from the write-settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case MyApplication.CONTACT_CHOOSER_ACTIVITY_CODE:
                if (resultCode == RESULT_OK) {
                    try {
                        Uri rawContactUri = data.getData();
                        if (rawContactUri != null) {
                            // Uses the same four-character strip as setRingtone; the MediaStore
                            // entry is created only once a contact has been chosen.
                            String ringtoneName = ringtoneNameWithExtension.substring(0, ringtoneNameWithExtension.length() - 4);
                            Uri newUri = createRingtoneUri(ringtoneName);

                            // The last path segment of the picked URI serves as the contact id,
                            // e.g. ".../contacts/42" gives "42", which builds the contact's own
                            // URI.
                            String id = rawContactUri.getLastPathSegment();
                            Uri recordUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);

                            ContentValues values = new ContentValues();
                            // If createRingtoneUri returned null, this call throws and the catch
                            // below shows the contact error toast.
                            values.put(ContactsContract.PhoneLookup.CUSTOM_RINGTONE, newUri.toString());
                            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                            // An update count above zero means the contact row took the new
                            // ringtone.
                            if (getContentResolver().update(recordUri, values, null, null) > 0) {
                                String message = ringtoneName + " " + getString(R.string.successfully_set_ringtone);
                                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                                // The interstitial waits 500 ms behind the success toast and uses
                                // the same percentage rule as the other triggers.
                                new Handler().postDelayed(() -> {
                                    if(getResources().getInteger(R.integer.setAsInterstitialFrequency) > new Random().nextInt(100)){
                                        if(interstitialAd != null){
                                            interstitialAd.show(SettingsActivity.this);
                                        }
                                    }
                                }, 500);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_setting_ringtone_to_contact), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case REQUEST_WRITE_SETTINGS_CODE:
                // Checks access again. If it is still missing the dialog appears again; if
                // granted, the return value is unused, so the user taps the action again.
                checkPermissionAndRun();
                break;
        }
    }

    /**
     * Thin wrapper over the write-settings check that returns its result unchanged.
     */
    private boolean checkPermissionAndRun() {
        return checkSystemWritePermission();
    }

    /**
     * Before Android 6 (M), write access needs no runtime grant, so it returns true. From M on it
     * returns Settings.System.canWrite. When that is false it also shows a dialog whose positive
     * button opens this app's write-settings screen under REQUEST_WRITE_SETTINGS_CODE.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
            if (!retVal) {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_denied));
                builder.setMessage(getString(R.string.r_permission_writesettings_ringtone_settings));
                builder.setPositiveButton(getString(R.string.goToSettings), (dialog, which) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_WRITE_SETTINGS_CODE);
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                });
                builder.setOnCancelListener(dialog -> {
                });
                mAlertDialog = builder.show();
            }
        }
        return retVal;
    }

    /**
     * Integer codes for the four set-as actions. setRingtone relies on RINGTONE, NOTIFICATION and
     * ALARM forming the range 0 to 2, with CONTACT (3) outside it.
     */
    public enum RingtoneType {
        RINGTONE(0),
        NOTIFICATION(1),
        ALARM(2),
        CONTACT(3);

        private final int ringtoneType;

        RingtoneType(int ringtoneType) {
            this.ringtoneType = ringtoneType;
        }

        public int getValue() {
            return ringtoneType;
        }
    }

    /**
     * Copies assets/ringtones/<filename> into the app's external ringtones folder, where
     * createRingtoneUri reads it. The existence check looks for the name in internal files
     * storage, so the copy runs whenever no file by that name exists there. An IOException while
     * opening or copying shows a long toast, and the caller carries on.
     */
    private void doCopy(String filename) {
        File file = new File(getFilesDir() + File.separator + filename);
        if (file.exists()) {

        } else {
            AssetManager assetManager = getAssets();

            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open("ringtones" + File.separator + filename);
                out = new FileOutputStream(getExternalFilesDir(Environment.DIRECTORY_RINGTONES) + File.separator + filename);
                copyAndClose(in, out);
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.sdcard_error), Toast.LENGTH_LONG).show();
            } finally {
                // copyAndClose closes only after a full copy; this covers a failure midway.
                closeQuietly(in);
                closeQuietly(out);
            }

        }
    }

    /**
     * Closes the stream if it is non-null and swallows any IOException, so cleanup in catch and
     * finally blocks does not throw.
     */
    public static void closeQuietly(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Input-stream counterpart of the method above, with the same null handling and swallowed
     * IOException.
     */
    public static void closeQuietly(InputStream input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Copies to the end of the input, then closes both streams. If the copy throws, the exception
     * propagates before either stream is closed here.
     */
    public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
        copy(in, out);
        closeQuietly(in);
        closeQuietly(out);
    }

    /**
     * Moves bytes in 1 KB chunks until read returns -1; it neither flushes nor closes either
     * stream.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int n;
        while (-1 != (n = in.read(buf))) {
            out.write(buf, 0, n);
        }
    }
}

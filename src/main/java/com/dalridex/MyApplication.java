/*
 * Builds app-wide state when the process starts and keeps it in static fields for screens to read:
 * a shared preferences handle, screen metrics, custom typefaces and the ringtone list read from
 * the "ringtones" asset folder, with each entry marked locked or unlocked. It also provides static
 * helpers that place an AdMob banner in a holder layout, convert dp to pixels and set the ad
 * request configuration from a user age. onCreate reads LOCKED_MELODIES_COUNT and opens prefs
 * before calling getMelodiesFromAssets, because that method uses both.
 */
package com.dalridex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.dalridex.helpers.ScaleAnimationKt;
import com.dalridex.model.RingtoneItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyApplication extends Application {

    public static final int CONTACT_CHOOSER_ACTIVITY_CODE = 73729;
    /**
     * Each path first holds the main font path and is then overwritten with the alternative font's
     * path.
     */
    String REST_FONT_FROM_ASSET;
    String TITLE_FONT_FROM_ASSET;
    public static AppOpenManager appOpenManager;
    /**
     * The two title faces start as Typeface.DEFAULT; customRest and customAltRest stay null unless
     * their font files load.
     */
    public static Typeface customTitle, customRest, customAltTitle, customAltRest;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    /**
     * Rebuilt from scratch on each call to getMelodiesFromAssets.
     */
    public static ArrayList<RingtoneItem> listOfRingtones;
    public static final String SHARED_PREF_NAME = "bb7_ringtones";
    /**
     * The count of locked ringtones at the end of the list, overwritten in onCreate from
     * numOfLockedRingtones.
     */
    public static int LOCKED_MELODIES_COUNT = 5;
    /**
     * Replaced by the number of files in the asset folder; it keeps 30 only if listing the folder
     * throws.
     */
    public static int MELODIES_COUNT = 30;
    public static int stickeeSize;
    String NOTIF_COUNTER_FILE = ".notif_counter.dat";
    String NOTIF_COUNTER_FOLDER_NAME = "download";
    public static int screenWidth, screenHeight;
    public static float screenDensity;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);

        // For a package name p, the file becomes ".p_nc.dat".
        NOTIF_COUNTER_FOLDER_NAME = getPackageName();
        NOTIF_COUNTER_FILE =  "." + getPackageName() + "_nc.dat";
        LOCKED_MELODIES_COUNT = getResources().getInteger(R.integer.numOfLockedRingtones);
        prefs = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        editor = prefs.edit();
        // One fifth of the screen width in pixels, rounded; a 1080-pixel width gives 216.
        stickeeSize = Math.round(getBaseContext().getResources().getDisplayMetrics().widthPixels / 5f);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensity = displayMetrics.density;

        loadCustomFonts();

        // This runs last, after prefs and LOCKED_MELODIES_COUNT are set, because it reads both.
        getMelodiesFromAssets(getApplicationContext(), "ringtones");
    }

    void loadCustomFonts() {
        //load fonts
        customTitle = Typeface.DEFAULT;
        customAltTitle = Typeface.DEFAULT;
        // Custom fonts load only when this string reads YES in any case. Each asset is opened and
        // closed first as a probe, so a missing file throws IOException before createFromAsset is
        // called.
        if(getString(R.string.useCustomFonts).equalsIgnoreCase("YES") ) {
            TITLE_FONT_FROM_ASSET = "fonts/" + getString(R.string.title_custom_font);
            REST_FONT_FROM_ASSET = "fonts/" + getString(R.string.rest_custom_font);

            AssetManager am = getResources().getAssets();

            try {
                am.open(TITLE_FONT_FROM_ASSET).close();
                customTitle = Typeface.createFromAsset(getAssets(), TITLE_FONT_FROM_ASSET);
                TITLE_FONT_FROM_ASSET = "fonts/" + getString(R.string.alt_title_custom_font);
                am.open(TITLE_FONT_FROM_ASSET).close();
                customAltTitle = Typeface.createFromAsset(getAssets(), TITLE_FONT_FROM_ASSET);
            } catch (IOException e) {
                e.printStackTrace();
                // The catch points the path at the alternative title font and tries that font
                // alone, so a missing main font does not stop the alternative one from loading.
                TITLE_FONT_FROM_ASSET = "fonts/" + getString(R.string.alt_title_custom_font);

                try {
                    am.open(TITLE_FONT_FROM_ASSET).close();
                    customAltTitle = Typeface.createFromAsset(getAssets(), TITLE_FONT_FROM_ASSET);
                } catch (IOException ev) {
                    ev.printStackTrace();
                }
            }

            try {
                am.open(REST_FONT_FROM_ASSET).close();
                customRest = Typeface.createFromAsset(getAssets(), REST_FONT_FROM_ASSET);
                REST_FONT_FROM_ASSET = "fonts/" + getString(R.string.alt_rest_custom_font);
                am.open(REST_FONT_FROM_ASSET).close();
                customAltRest = Typeface.createFromAsset(getAssets(), REST_FONT_FROM_ASSET);
            } catch (IOException e) {
                e.printStackTrace();
                // This is the same fallback as for the title: the alternative body font is still
                // tried after a failure.
                REST_FONT_FROM_ASSET = "fonts/" + getString(R.string.alt_rest_custom_font);
                try {
                    am.open(REST_FONT_FROM_ASSET).close();
                    customAltRest = Typeface.createFromAsset(getAssets(), REST_FONT_FROM_ASSET);
                } catch (IOException ev) {
                    ev.printStackTrace();
                }
            }
        }
    }

    public static int unlockedMelodiesCount = 0; //number of unlocked ringtones at the start of the list
    public static String[] arrayOfMelodyNames;
    public static String[] arrayOfMelodyResources;
    /**
     * One entry per asset file: 1 for unlocked and −1 for locked.
     */
    public static Integer[] arrayOfRingtoneState;

    public void getMelodiesFromAssets(Context context, String assetFolder) {
        listOfRingtones = new ArrayList<>();

        try {
            // Entries keep the order in which the asset manager lists them, and each display name
            // is the bare file name.
            String[] melodyResources = context.getAssets().list(assetFolder);
            MELODIES_COUNT = melodyResources.length;

            // The default unlocks all but the last LOCKED_MELODIES_COUNT files. With 30 files and 5
            // locked, indices 0–24 are unlocked and 25–29 are locked. A stored "Brojac" value
            // takes precedence.
            unlockedMelodiesCount = prefs.getInt("Brojac", MELODIES_COUNT - LOCKED_MELODIES_COUNT);
            arrayOfRingtoneState = new Integer[MELODIES_COUNT];

            arrayOfMelodyNames = new String[melodyResources.length];//init array of melody names
            arrayOfMelodyResources = new String[melodyResources.length];//init array of melody resources

            for (int i = 0; i < melodyResources.length; i++) {
                arrayOfMelodyResources[i] = assetFolder + "/" + melodyResources[i];
                arrayOfMelodyNames[i] = melodyResources[i];
                // The file is opened only to read its length, shown in whole kilobytes by integer
                // division; for example, 150000 bytes shows as 146. An IOException here or from
                // list ends the loop, leaving only the entries added so far and nulls in the
                // arrays.
                AssetFileDescriptor afd = getAssets().openFd(arrayOfMelodyResources[i]);

                // A stored count above the file count unlocks every file, and a stored count of 0
                // or less locks them all.
                if(i < unlockedMelodiesCount) {
                    arrayOfRingtoneState[i] = 1;//mark unlocked (LIST STATE)
                    listOfRingtones.add(new RingtoneItem(arrayOfMelodyNames[i], String.valueOf(afd.getLength() / 1024), arrayOfMelodyResources[i], RingtoneItem.State.UNLOCKED));
                } else  {
                    arrayOfRingtoneState[i] = -1;//mark locked (LIST STATE)
                    listOfRingtones.add(new RingtoneItem(arrayOfMelodyNames[i], String.valueOf(afd.getLength() / 1024), arrayOfMelodyResources[i], RingtoneItem.State.LOCKED));
                }
                afd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void initAdMobBanner(Context context, RelativeLayout rlAdHolder, String BANNER_SWITCH) {
        // If the switch is anything other than ON, in any case, the holder is left untouched.
        if(BANNER_SWITCH.equalsIgnoreCase("ON")) {

            AdSize adSize = ScaleAnimationKt.getBannerAdSize(rlAdHolder);

            AdView adView = new AdView(context);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The holder is animated to the banner's height only after an ad has loaded.
                    ScaleAnimationKt.scaleAnim(context, rlAdHolder, adSize.getHeight());
                }
            });

            adView.setAdSize(adSize);

            // The ad unit always comes from R.string.banner; the string passed in only acts as the
            // switch.
            adView.setAdUnitId(context.getString(R.string.banner));
            // Any earlier banner in the holder is removed before the new one is added.
            rlAdHolder.removeAllViews();
            rlAdHolder.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi / 160; at 480 dpi, 10 dp gives 30 pixels.
        return dp * (metrics.densityDpi / 160f);
    }

    public static void setUserAge(Context context, int userAge){
        RequestConfiguration requestConfiguration;
        String max_ad_content_rating = RequestConfiguration.MAX_AD_CONTENT_RATING_G;
        // Age bands: above 17 gets MA, 12–17 gets T, 9–11 gets PG, and 8 or below, including the
        // default 0, gets G.
        if(userAge > 17)
            max_ad_content_rating = RequestConfiguration.MAX_AD_CONTENT_RATING_MA;
        else if(userAge > 11)
            max_ad_content_rating = RequestConfiguration.MAX_AD_CONTENT_RATING_T;
        else if(userAge > 8)
            max_ad_content_rating = RequestConfiguration.MAX_AD_CONTENT_RATING_PG;
        else
            max_ad_content_rating = RequestConfiguration.MAX_AD_CONTENT_RATING_G;


// Note: that setting this doesn't guarantee that ads will be child-directed.
        int tag_for_child_directed_treatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;
        // Under 16 sets the child-directed tag, so ages 12 to 15 get the T rating and are also
        // tagged as child-directed.
        if(userAge < 16)
            tag_for_child_directed_treatment = RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;

        //"MA" = Mature Audiences content
        //"T" =  Teen content
        //"PG" = Parental Guidance suggested
        //"G" =  General audiences content

        MobileAds.initialize(context);

        List<String> testDeviceIds = Arrays.asList("375F1A67FD31E1E08BE9A3428D03344B", "CE1BFD1E78EFB87C45346E117D32C942" );
        // Built from the current configuration, so other settings are kept while the tag, the
        // rating and the test device list are replaced.
        requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(tag_for_child_directed_treatment)
                .setMaxAdContentRating(max_ad_content_rating)
                .setTestDeviceIds(testDeviceIds)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);
    }
}

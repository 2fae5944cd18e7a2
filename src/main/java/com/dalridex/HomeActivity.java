/*
 * Runs the ringtone list screen. onCreate shows a progress bar and a placeholder loading view
 * until the consent callback runs init, which builds the list from a copy of the application's
 * ringtone data, wires a seek bar to the music volume and then starts a LoadingScreen. When that
 * loading screen reports its removal, the banner and, if enabled, native ad slots are added. The
 * preview MediaPlayer and its playing position live in public static fields, and the lifecycle
 * methods pause, resume, stop and release that player. onLoadingScreenOrADRemoved uses mData and
 * customAdapter, so it depends on init having run first.
 */
package com.dalridex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dalridex.adapter.AdapterWithAdMobNative;
import com.dalridex.adapter.CustomListAdapterAdMob;
import com.dalridex.alarm.AlarmService;
import com.dalridex.helpers.UMPHelper;

import java.util.ArrayList;

public class HomeActivity extends Activity implements
        CustomListAdapterAdMob.IRingtoneStoppedCallback,
        LoadingScreen.LoadingScreenListener
{

    /**
     * The one preview player, kept in a static field; init replaces it, and onStop releases and
     * nulls it when the activity finishes, so readers must check it for null.
     */
    public static MediaPlayer mMediaPlayer;
    /**
     * Set to NOT_PLAYING by init each time a new player is created.
     */
    public static int mPlayingPosition;
    public static final int NOT_PLAYING = -1;
    public static String currentPlayingRingtoneID;
    public static CustomListAdapterAdMob customAdapter;
    /**
     * onResume clears this flag every time the screen comes back to the front.
     */
    public static boolean isLockedForSettingsPressed = false;
    RecyclerView mListOfRingtones;
    RelativeLayout rlAdViewHolder;
    SeekBar volumeSeekbar = null;
    SettingsContentObserver settingsContentObserver;
    AudioManager audioManager = null;
    /**
     * Set only when onStop pauses a player that was playing while the activity is not finishing;
     * onResume uses it to restart only playback that this screen paused itself.
     */
    boolean isPlayerPaused = false;
    /**
     * Set true in onResume and false in onStop.
     */
    boolean isInActivity;
    private LoadingScreen mLoadingScreen;
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor editor;
    InterstitialAd interstitialAd;

    /**
     * Ringtone items followed by native ad placeholders or ads once initNativeAd has run; the same
     * list object is passed to the adapter in init, and every change made here is followed by a
     * notify call.
     */
    ArrayList<Object> mData = new ArrayList<>();
    AdLoader nativeAdLoader;
    /**
     * Indices in mData that hold native ad slots, in ascending order; initNativeAd fills it and
     * drops any index the list cannot hold.
     */
    ArrayList<Integer> nativePositions = new ArrayList<>();
    /**
     * Loaded native ads in the order they arrive; the i-th ad goes into the slot at the i-th entry
     * of nativePositions.
     */
    ArrayList<NativeAd> nativeAds = new ArrayList<>();

    /**
     * Set false in onResume and true in onPause.
     */
    boolean isPaused = false;

    @Override
    public void onLoadingScreenOrADRemoved() {
        // The banner string resource is passed as the on/off switch, so a banner loads only when
        // that string reads ON, in any case.
        MyApplication.initAdMobBanner(HomeActivity.this, rlAdViewHolder, getString(R.string.adMob_banner_main_activity));

        // initNativeAd appends to nativePositions and inserts into mData without clearing them
        // first, so it expects one call for each init.
        if(getResources().getBoolean(R.bool.nativesRingtones))
            initNativeAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the window is made title-less
        // and full-screen first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The hardware volume keys then adjust the music stream, which is the same stream the seek
        // bar controls.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_home);

        rlAdViewHolder = findViewById(R.id.rlAdViewHolder);

        ProgressBar progressBar = findViewById(R.id.progressLoading);
        // The spinner stays visible until the consent callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        //Loading screen view
        View loadingScreen = LayoutInflater.from(this).inflate(R.layout.loading_8, null);
        FrameLayout placeForLoadingScreenView = findViewById(R.id.flLoadingScreenContainer);
        // This placeholder view only covers the wait for consent; the callback removes it before
        // the LoadingScreen inflates its own copy into the same container.
        placeForLoadingScreenView.addView(loadingScreen);

        SharedPreferences sp = getSharedPreferences(MyApplication.SHARED_PREF_NAME, MODE_PRIVATE);
        // With no stored age the value is 0, which setUserAge maps to the G rating and the
        // child-directed tag.
        int userAge = sp.getInt("userAge", 0);
        //UMP
        //GDPR
        UMPHelper.INSTANCE.setupGDPRConsent(this, userAge, "", (s) -> {
            // Everything else on the screen is set up here, after consent is resolved: the list,
            // the player and the loading screen. Before that, only the spinner shows.
            placeForLoadingScreenView.removeAllViews();
            init(userAge);

            // The LoadingScreen is built with this activity as its listener, and it is created
            // only after init, so the list and adapter already exist when it calls back.
            mLoadingScreen = new LoadingScreen(HomeActivity.this, R.layout.loading_8, placeForLoadingScreenView);
            mLoadingScreen.startLoadingScreen();

            progressBar.setVisibility(View.GONE);
            // The callback type needs a return value, so null is returned.
            return null;
        });
    }

    @Override
    public void onBackPressed() {
        // mLoadingScreen stays null until the consent callback has run.
        if (mLoadingScreen != null)
            mLoadingScreen.stopLoadingScreenTimer();
        super.onBackPressed();
    }

    /**
     * Sets up everything that depends on the consent result, in this order: the ad request
     * settings for the user's age, a fresh preview player, the first-run work, the tutorial toast,
     * the ringtone list and the volume control.
     */
    void init(int userAge)
    {
        // This runs before any ad is requested from this screen, because the banner and native ads
        // are only loaded later through onLoadingScreenOrADRemoved.
        MyApplication.setUserAge(HomeActivity.this, userAge);

        mSharedPreferences = getSharedPreferences(MyApplication.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();

        // Each init releases the shared static player, replaces it with a new one and resets the
        // playing position.
        if (mMediaPlayer != null)
            mMediaPlayer.release();
        mMediaPlayer = new MediaPlayer();
        mPlayingPosition = NOT_PLAYING;

        int versionCode = mSharedPreferences.getInt("versionCode", 1);
        // Missing keys default to version 1 and a first run, so a fresh install always takes the
        // branch below.
        boolean firstRun = mSharedPreferences.getBoolean("PrviPut", true);

        // Runs on first launch, or when the stored version code is below 22 while at least one
        // ringtone is still locked (unlockedMelodiesCount below MELODIES_COUNT). Storing 22 keeps
        // this from running again.
        if (firstRun || (versionCode < 22 && MyApplication.unlockedMelodiesCount <= MyApplication.MELODIES_COUNT - 1)) {

            /* First launch, or an update from an older version while locked ringtones remain:
               start the alarm service. */
            AlarmService alarmService = new AlarmService(HomeActivity.this);
            alarmService.startAlarm();

            // Both keys are written in one apply after the alarm service has started.
            editor.putInt("versionCode", 22);

            editor.putBoolean("PrviPut", false);
            editor.apply();
        }

        int tutorialCounter = mSharedPreferences.getInt("tutorialCounter", 0);
        // The counter goes 0 to 1 on the first init and 1 to 2 on the second, after which the
        // check fails, so the tutorial shows twice. The count is stored before the toast appears.
        if (tutorialCounter < 2) {
            editor.putInt("tutorialCounter", ++tutorialCounter).apply();

            // Only onFinish does anything, so the toast appears about 4 seconds after init; the
            // 1-second ticks are ignored.
            new CountDownTimer(4000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    final Toast toast = Toast.makeText(HomeActivity.this, getString(R.string.txt_tutorial), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }.start();
        }


        mListOfRingtones = findViewById(R.id.rintoneList);

        // ArrayList.clone makes a shallow copy, so inserting ad placeholders into mData leaves
        // MyApplication.listOfRingtones unchanged, while the RingtoneItem objects themselves are
        // shared.
        mData = (ArrayList<Object>) MyApplication.listOfRingtones.clone();
        AdapterWithAdMobNative.NativeAdSettings nativeAdSettings = new AdapterWithAdMobNative.NativeAdSettings();
        // The colours, corner radius and stroke settings for native ads all come from resources.
        nativeAdSettings.setBgdColor(ContextCompat.getColor(this, R.color.main_native_background_color));
        nativeAdSettings.setCtaBgdColor(ContextCompat.getColor(this, R.color.main_cta_background_color));
        nativeAdSettings.setCtaStrokeColor(ContextCompat.getColor(this, R.color.main_cta_stroke_color));
        nativeAdSettings.setCtaTextColor(ContextCompat.getColor(this, R.color.main_cta_text_color));
        nativeAdSettings.setTitleColor(ContextCompat.getColor(this, R.color.main_native_title_text_color));
        nativeAdSettings.setRadius(getResources().getBoolean(R.bool.nativesRingtonesCtaRadius));
        nativeAdSettings.setStroke(getResources().getBoolean(R.bool.nativesRingtonesCtaStroke));
        customAdapter = new CustomListAdapterAdMob(this, mListOfRingtones, mData, nativeAdSettings, false);

        // A vertical list. Change animations are switched off next, so that notifyItemChanged,
        // used when a native ad replaces its placeholder, redraws the row in place without a
        // cross-fade.
        mListOfRingtones.setLayoutManager(new LinearLayoutManager(HomeActivity.this, RecyclerView.VERTICAL, false));
        ((SimpleItemAnimator) mListOfRingtones.getItemAnimator()).setSupportsChangeAnimations(false);
        mListOfRingtones.setAdapter(customAdapter);
        mListOfRingtones.setHasFixedSize(true);

        //~~~~volume control
        try {
            volumeSeekbar = findViewById(R.id.seekBar);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The seek bar runs from 0 to the device's maximum music volume and starts at the
            // current volume.
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {

                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    // Flags are 0, so no system volume panel appears. When the observer moves the
                    // bar, this fires again and writes back the same volume.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Exception ex) {
            // A failure here is only logged, and the rest of init still runs.
            ex.printStackTrace();
        }

        // Volume changes made outside the seek bar, for example with the hardware keys, arrive as
        // Settings.System changes. The observer then moves the seek bar to match, until onDestroy.
        settingsContentObserver = new SettingsContentObserver(this.getApplicationContext(), new Handler());
        // With notifyForDescendants set to true, a change to any Settings.System entry reaches the
        // observer.
        this.getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsContentObserver);
        //~~~~~~~~~volume control

    }

    /**
     * An inner class, so onChange can reach this activity's volumeSeekbar; it reads the volume
     * through the AudioManager of the context it is given.
     */
    public class SettingsContentObserver extends ContentObserver {
        private AudioManager audioManager;

        SettingsContentObserver(Context context, Handler handler) {
            super(handler);
            audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The observer fires for any Settings.System change, not just volume, so it simply
            // re-reads the current music volume and moves the bar to it.
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Override
    public void onStop() {
        // The loading screen is taken down whenever the activity stops, before the player is
        // handled.
        if (mLoadingScreen != null)
            mLoadingScreen.removeLoadingScreen();
        super.onStop();
        isInActivity = false;
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // A finishing activity stops the player outright. Otherwise it pauses, and
            // isPlayerPaused records that this screen paused it.
            if (isFinishing()) {
                mMediaPlayer.stop();
            } else {
                mMediaPlayer.pause();
                isPlayerPaused = true;
            }
        }
        // A finishing activity releases the player, whether it played or not.
        if (mMediaPlayer != null && isFinishing()) {
            mMediaPlayer.release();
            // Nulling the static field keeps a released player from being used; the next init
            // creates a new one.
            mMediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // init registered the observer with the application's resolver, which outlives this screen.
        if (settingsContentObserver != null)
            getApplicationContext().getContentResolver().unregisterContentObserver(settingsContentObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        isInActivity = true;
        // Returning to this screen always clears the settings lock flag.
        isLockedForSettingsPressed = false;

        // Playback restarts only if onStop paused it. The null check covers a player released when
        // the activity finished.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying() && isPlayerPaused) {
            isPlayerPaused = false;
            mMediaPlayer.start();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onRingtoneStopped() {

    }

    @Override
    public void onRingtoneStoppedAutomatically() {

    }

    private void initInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,getString(R.string.interstitialId), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");
                                        initInterstitialAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        interstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        interstitialAd = null;
                    }
                });
    }

    private void initNativeAd() {
        // Slots start at index 2; then for i = 1 to size − 1, natPosition equals i + 2, so every
        // ninth i adds i + 2. With 30 ringtones, i = 9, 18 and 27 add 11, 20 and 29, giving [2,
        // 11, 20, 29].
        nativePositions.add(2);
        int natPosition = 3;
        for(int i = 1; i < mData.size(); i++) {
            if(i % 9 == 0) //save native position only (starting from position 3) if condition is true
                nativePositions.add(natPosition);
            natPosition++;
        }

        // Positions are ascending and each insert shifts later items by one, so every position is
        // an index in the list as it stands after the earlier inserts. A position at or past the
        // end gets no placeholder and is dropped, so no ad is set there.
        for(int i = 0; i < nativePositions.size(); i++) {
           // Tracing the 30-item case: inserting at 2, 11, 20 and 29 grows the list from 30 to 34,
           // and each index is below the current size, so all four are kept. With only 2 items,
           // slot 2 fails this test and is removed; the i-- then revisits the index that now holds
           // the next entry.
           if(nativePositions.get(i) < mData.size())
                mData.add(nativePositions.get(i), new AdapterWithAdMobNative.EmptyItem());
           else
                nativePositions.remove(i--);
        }
        // The adapter shares mData, so it is told of the inserted placeholders.
        customAdapter.notifyDataSetChanged();

        nativeAdLoader = new
                AdLoader.Builder(HomeActivity.this, getString(R.string.nativeAdId))
                .forNativeAd(
                        ad -> {
                            // An ad already in the list is not added again.
                            if(!nativeAds.contains(ad)) //add ad to adapter only if its not already added to adapter
                                nativeAds.add(ad);
                            //when all ads are loaded...:
                            if(!nativeAdLoader.isLoading()) {
                                for(int i = 0; i < nativePositions.size(); i++) {
                                    if(i < nativeAds.size()) {
                                        // The placeholder is already in the list, so set replaces
                                        // it without shifting any other index.
                                        mData.set(nativePositions.get(i), nativeAds.get(i));
                                        customAdapter.notifyItemChanged(nativePositions.get(i));
                                    }
                                }
                            }
                        })
                .withAdListener(
                        new AdListener() {
                            // A failed load is ignored, and the affected slots stay as
                            // placeholders.
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                            }
                        })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        // At most 5 ads are requested. For [2, 11, 20, 29] that is 4; if there were more than 5
        // slots, the extra ones would keep their placeholders.
        nativeAdLoader.loadAds(new AdRequest.Builder().build(), Math.min(nativePositions.size(), 5) );
    }

}

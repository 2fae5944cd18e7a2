/*
 * Robolectric tests of Home covering the startup sequence, the first-launch alarm and tutorial,
 * row playback, slot placement in a short list, the volume bar and the set-as button. The startup
 * sequence runs from loading screen to app-open ad to banner and native slots. Every test stores
 * an age and makes each tone two seconds long. Time moves only through idle, so delayed work runs
 * as the test advances the main looper's clock, such as the splash countdown, the ad show and
 * playback completion.
 */
package com.dalridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalridex.model.RingtoneItem;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same file MyApplication reads, so values written here are what Home sees.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(MyApplication.SHARED_PREF_NAME, Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // commit writes before any activity is built in the test.
        prefs.edit().putInt("userAge", 18).commit();
        // The phone's decoder: every bundled tone plays for two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private static void idle(long millis) {
        // idleFor advances the looper's fake clock by the given time and runs every task that
        // falls due, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts Home and waits past the loading screen, the app-open ad and the ads' loads. */
    private ActivityController<HomeActivity> startHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(10_000);
        return controller;
    }

    private static View row(HomeActivity home, int position) {
        home.mListOfRingtones.scrollToPosition(position);
        // RecyclerView lays the row out only when the looper runs; without the idle
        // findViewHolderForAdapterPosition can return null.
        idle(100);
        return home.mListOfRingtones.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startShowsConsentLoadingScreenAppOpenAdThenBannerAndNatives() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View loading = home.findViewById(R.id.flLoadingScreenContainer);
        LinearLayout dots = loading.findViewById(R.id.llLoadingBarContainer);
        int dotCount = app.getResources().getInteger(R.integer.numberOfDotsLoadingBar);
        assertEquals(dotCount, dots.getChildCount());

        // Half the splash duration should fill some dots but not all; each dot's tag is a Boolean
        // that is true once filled.
        idle(app.getResources().getInteger(R.integer.splashDuration) / 2);
        int filled = 0;
        for (int i = 0; i < dotCount; i++)
            if ((Boolean) dots.getChildAt(i).getTag()) filled++;
        assertTrue("half the dots at half time: " + filled, filled > 0 && filled < dotCount);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The app-open ad loaded during the countdown shows at its end.
        idle(app.getResources().getInteger(R.integer.splashDuration) / 2 + 100);
        // The static flag is read directly because the test has no reference to the manager.
        assertTrue(AppOpenManager.isShowingAd);
        for (int i = 0; i < dotCount; i++)
            assertTrue((Boolean) dots.getChildAt(i).getTag());

        // After five more seconds the app-open ad has been dismissed, the loading screen is gone
        // and the banner holder's height is 50 dp in pixels.
        idle(5_000);
        assertFalse(AppOpenManager.isShowingAd);
        assertEquals(View.GONE, loading.getVisibility());
        RelativeLayout holder = home.findViewById(R.id.rlAdViewHolder);
        assertTrue(holder.getChildAt(0) instanceof AdView);
        assertEquals((int) MyApplication.convertDpToPixel(50, home), holder.getLayoutParams().height);
        // Slots sit at positions 2 and 11 of the mixed list, so the adapter counts the ringtones
        // plus two.
        assertTrue(home.mData.get(2) instanceof NativeAd);
        assertTrue(home.mData.get(11) instanceof NativeAd);
        assertEquals("Test ad 1", ((TextView) row(home, 2).findViewById(R.id.nativeTitle)).getText().toString());
        assertEquals(MyApplication.listOfRingtones.size() + 2, home.mListOfRingtones.getAdapter().getItemCount());
        // The app caps ad content at the MA rating.
        assertEquals("MA", MobileAds.getRequestConfiguration().getMaxAdContentRating());
    }

    @Test
    public void firstLaunchSchedulesTheUnlockAlarmAndTheTutorialShowsTwice() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
        startHome();
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertFalse(prefs.getBoolean("PrviPut", true));
        assertEquals(app.getString(R.string.txt_tutorial), ShadowToast.getTextOfLatestToast());

        // Each startHome builds a new activity in the same test, so preferences written by earlier
        // starts stay: the tutorial toast shows on the first two starts and not the third.
        ShadowToast.reset();
        startHome();
        assertEquals(app.getString(R.string.txt_tutorial), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        startHome();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aRowPlaysItsPreviewAndStopsOnTapSwitchOrEnd() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        RingtoneItem first = MyApplication.listOfRingtones.get(0);
        assertEquals(first.title, ((TextView) row(home, 0).findViewById(R.id.txtTitle)).getText());
        // Native slots at 2 and 11 move the later rows down by one and by two.
        assertEquals(MyApplication.listOfRingtones.get(2).title, ((TextView) row(home, 3).findViewById(R.id.txtTitle)).getText());

        // The first tap plays row 0 from its bundled resource, and a second tap on the same row
        // stops it.
        row(home, 0).performClick();
        assertTrue(HomeActivity.mMediaPlayer.isPlaying());
        assertEquals(0, HomeActivity.mPlayingPosition);
        assertEquals(first.resource, HomeActivity.currentPlayingRingtoneID);

        row(home, 0).performClick();
        assertFalse(HomeActivity.mMediaPlayer.isPlaying());
        assertEquals(HomeActivity.NOT_PLAYING, HomeActivity.mPlayingPosition);

        // With row 0 playing, a tap on row 1 stops row 0 and plays row 1.
        row(home, 0).performClick();
        row(home, 1).performClick();
        assertEquals(1, HomeActivity.mPlayingPosition);
        assertEquals(MyApplication.listOfRingtones.get(1).resource, HomeActivity.currentPlayingRingtoneID);

        // Leaving Home pauses the preview and coming back resumes it.
        controller.pause().stop();
        assertFalse(HomeActivity.mMediaPlayer.isPlaying());
        controller.restart().resume();
        assertTrue(HomeActivity.mMediaPlayer.isPlaying());

        // 2.5 s is past the two-second tone, so the completion listener stops playback and clears
        // the shared state.
        idle(2_500);
        assertFalse(HomeActivity.mMediaPlayer.isPlaying());
        assertEquals(HomeActivity.NOT_PLAYING, HomeActivity.mPlayingPosition);
        assertNull(HomeActivity.currentPlayingRingtoneID);
    }

    @Test
    public void tenRingtonesGetOneNativeSlotAndNoAdPastTheEnd() {
        // Cut to ten ringtones: slot 2 fills, and with 11 items index 11 is past the end, so there
        // is no second slot.
        MyApplication.listOfRingtones.subList(10, MyApplication.listOfRingtones.size()).clear();
        HomeActivity home = startHome().get();
        assertTrue(home.mData.get(2) instanceof NativeAd);
        assertEquals(11, home.mListOfRingtones.getAdapter().getItemCount());
    }

    @Test
    public void theSeekBarAndTheMusicVolumeFollowEachOther() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        SeekBar seekBar = home.findViewById(R.id.seekBar);
        AudioManager audio = app.getSystemService(AudioManager.class);

        // Moving the bar sets the music stream volume to its value.
        seekBar.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // The change notification for the music volume setting makes Home's observer move the bar.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        idle(100);
        assertEquals(6, seekBar.getProgress());

        // Destroying Home unregisters its observer, leaving none on the system settings URI.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    @Test
    public void anUnlockedRowOpensTheSetAsScreenOnceAndALockedRowNothing() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        row(home, 0).findViewById(R.id.imgSettings).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(MyApplication.listOfRingtones.get(0).title, opened.getStringExtra("ringtoneNameWithExtension"));

        // Row 1 is unlocked but opens nothing, because the static lock set by the first tap is
        // still on.
        row(home, 1).findViewById(R.id.imgSettings).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // After the resume only the row's own state decides: the locked last row still opens
        // nothing and row 1 opens the screen again.
        controller.pause().resume();
        int lastRow = home.mData.size() - 1;
        // The last item is a locked ringtone, so its settings icon has no listener.
        assertEquals(RingtoneItem.State.LOCKED, ((RingtoneItem) home.mData.get(lastRow)).state);
        row(home, lastRow).findViewById(R.id.imgSettings).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        row(home, 1).findViewById(R.id.imgSettings).performClick();
        assertNotNull(shadowOf(home).getNextStartedActivity());
    }
}

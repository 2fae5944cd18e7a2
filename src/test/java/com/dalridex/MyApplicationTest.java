/*
 * Checks the state MyApplication sets up when it starts under Robolectric. The state covers the
 * static ringtone catalogue built from the "ringtones" asset folder and the locked boundary that a
 * stored "Brojac" count moves. It also covers the loaded typefaces, the screen width, the app-open
 * manager, and how a user's age becomes the stub SDK's request configuration. The tests read
 * MyApplication's static fields directly, so they depend on the application Robolectric created
 * having already run its start-up.
 */
package com.dalridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;

import com.dalridex.model.RingtoneItem;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void theCatalogueHoldsEveryAssetWithTheLastOnesLocked() throws Exception {
        String[] files = app.getAssets().list("ringtones");
        int locked = app.getResources().getInteger(R.integer.numOfLockedRingtones);
        // The catalogue holds one item per asset file, in the order the asset listing returns
        // them.
        assertEquals(files.length, MyApplication.listOfRingtones.size());
        for (int i = 0; i < files.length; i++) {
            RingtoneItem item = MyApplication.listOfRingtones.get(i);
            assertEquals(files[i], item.title);
            assertEquals("ringtones/" + files[i], item.resource);
            try (AssetFileDescriptor afd = app.getAssets().openFd(item.resource)) {
                // The info text is the file length in whole kibibytes, using integer division: a
                // 150000-byte file gives 146.
                assertEquals(String.valueOf(afd.getLength() / 1024), item.info);
            }
            // The last `locked` items are LOCKED. With 10 files and 3 locked, indices 0 to 6 are
            // unlocked and 7 to 9 are locked.
            assertEquals(i < files.length - locked ? RingtoneItem.State.UNLOCKED : RingtoneItem.State.LOCKED, item.state);
        }
    }

    @Test
    public void aStoredBrojacMovesTheLockedBoundary() {
        // commit writes synchronously, so the count is stored before the catalogue is rebuilt on
        // the next line.
        MyApplication.prefs.edit().putInt("Brojac", 2).commit();
        app.getMelodiesFromAssets(app, "ringtones");

        // With a count of 2, the boundary falls between index 1 and index 2.
        assertEquals(RingtoneItem.State.UNLOCKED, MyApplication.listOfRingtones.get(1).state);
        assertEquals(RingtoneItem.State.LOCKED, MyApplication.listOfRingtones.get(2).state);
    }

    @Test
    public void startLoadsTheCustomFontsAndTheScreenMetrics() {
        // Comparing against Typeface.DEFAULT shows the title faces were replaced, not left at the
        // fallback.
        assertNotEquals(Typeface.DEFAULT, MyApplication.customTitle);
        assertNotEquals(Typeface.DEFAULT, MyApplication.customAltTitle);
        assertNotNull(MyApplication.customRest);
        assertNotNull(MyApplication.customAltRest);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, MyApplication.screenWidth);
        assertNotNull(MyApplication.appOpenManager);
    }

    @Test
    public void theUserAgeSetsTheAdContentRating() {
        // Each row is an age, the expected content rating and the expected child-directed tag (1
        // is true, 0 is false). Ages 13 and 16 both give "T" and differ only in the tag.
        for (Object[] c : new Object[][]{{1, "G", 1}, {9, "PG", 1}, {13, "T", 1}, {16, "T", 0}, {18, "MA", 0}}) {
            MyApplication.setUserAge(app, (Integer) c[0]);
            RequestConfiguration configuration = MobileAds.getRequestConfiguration();
            // The row's text, such as "[13, T, 1]", labels a failing assertion.
            String age = Arrays.toString(c);
            assertEquals(age, c[1], configuration.getMaxAdContentRating());
            assertEquals(age, c[2], configuration.getTagForChildDirectedTreatment());
        }
    }
}

/*
 * Drives the whole unlock cycle: starting Home schedules the daily alarm. Each delivery of its
 * PendingIntent then runs AlarmReceiver, raising "Brojac" by one and unlocking one ringtone until
 * none is locked and the alarm is gone.
 */
package com.dalridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.dalridex.model.RingtoneItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Counts locked rows in the static catalogue, which the receiver rebuilds on every firing.
     */
    private static int lockedCount() {
        int locked = 0;
        for (RingtoneItem item : MyApplication.listOfRingtones)
            if (item.state == RingtoneItem.State.LOCKED) locked++;
        return locked;
    }

    @Test
    public void eachFiringUnlocksTheNextRingtoneUntilNoneIsLocked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(MyApplication.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().putInt("userAge", 18).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Captured once and resent each round; its PendingIntent is the one the receiver's cancel
        // matches.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        int locked = app.getResources().getInteger(R.integer.numOfLockedRingtones);
        assertEquals(locked, lockedCount());
        for (int fired = 1; fired <= locked; fired++) {
            assertNotNull(alarms.peekNextScheduledAlarm());
            alarm.operation.send();
            // The broadcast is queued on the main looper, so idling it runs the receiver before
            // the asserts.
            shadowOf(Looper.getMainLooper()).idle();
            // E.g. with 30 ringtones and 5 locked, the first firing stores 26 and leaves 4 locked,
            // and the fifth stores 30 and leaves none.
            assertEquals(MyApplication.MELODIES_COUNT - locked + fired, MyApplication.prefs.getInt("Brojac", -1));
            assertEquals(locked - fired, lockedCount());
        }
        assertNull(alarms.peekNextScheduledAlarm());
    }
}

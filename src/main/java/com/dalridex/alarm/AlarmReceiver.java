/*
 * Works from the in-memory count rather than rereading preferences: it writes the raised count
 * through the shared editor, rebuilds the catalogue, and only then decides whether to cancel.
 */
package com.dalridex.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalridex.MyApplication;

/**
 * Each firing of the alarm unlocks the next locked ringtone: "Brojac", the number of unlocked
 * ringtones at the start of the list, goes one higher, and the catalogue is rebuilt from it. Once
 * none is locked the alarm is cancelled.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getMelodiesFromAssets has already read the stored count, or its default, at start and
        // after each firing.
        int unlocked = Math.min(MyApplication.unlockedMelodiesCount + 1, MyApplication.MELODIES_COUNT);
        // apply updates the in-memory preferences at once, so the rebuild that follows reads the
        // new value before the disk write ends.
        MyApplication.editor.putInt("Brojac", unlocked).apply();

        ((MyApplication) context.getApplicationContext()).getMelodiesFromAssets(context, "ringtones");

        // The min keeps the count from passing MELODIES_COUNT; e.g. with 20 ringtones, 19 unlocked
        // becomes 20 and this cancels the alarm.
        if (unlocked >= MyApplication.MELODIES_COUNT)
            new AlarmService(context).cancelAlarm();
    }
}

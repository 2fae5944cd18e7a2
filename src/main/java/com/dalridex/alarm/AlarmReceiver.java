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
        // The same default that getMelodiesFromAssets reads when nothing is stored yet.
        int unlocked = MyApplication.prefs.getInt("Brojac", MyApplication.MELODIES_COUNT - MyApplication.LOCKED_MELODIES_COUNT);
        unlocked = Math.min(unlocked + 1, MyApplication.MELODIES_COUNT);
        MyApplication.editor.putInt("Brojac", unlocked).apply();

        ((MyApplication) context.getApplicationContext()).getMelodiesFromAssets(context, "ringtones");

        if (unlocked >= MyApplication.MELODIES_COUNT)
            new AlarmService(context).cancelAlarm();
    }
}

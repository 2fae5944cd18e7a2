/*
 * Wraps AlarmManager for the repeating unlock alarm. startAlarm and cancelAlarm build equal
 * PendingIntents, with the same receiver, request code 0 and no extras, so the cancel matches the
 * alarm startAlarm set.
 */
package com.dalridex.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the daily alarm that unlocks the next locked ringtone. AlarmReceiver takes each firing.
 */
public class AlarmService {

    private final Context context;

    public AlarmService(Context context) {
        this.context = context;
    }

    public void startAlarm() {
        // The first firing is a full day after the call, not at once; RTC does not wake the
        // device, so a firing due while it sleeps is delivered when it next wakes.
        long firstFiring = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
        alarmManager().setRepeating(AlarmManager.RTC, firstFiring, AlarmManager.INTERVAL_DAY, pendingIntent());
    }

    public void cancelAlarm() {
        alarmManager().cancel(pendingIntent());
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent pendingIntent() {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

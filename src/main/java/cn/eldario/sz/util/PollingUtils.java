/*
 * Schedules and cancels a repeating broadcast through AlarmManager. Both start and stop build
 * their PendingIntent through getPendingIntent, so the Intent built from cls and action at stop
 * matches the one made at start.
 */
package cn.eldario.sz.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时广播：用AlarmManager每隔seconds秒发送一次action广播。
 * cls不为空时广播只发给该接收者，为空时发给所有注册了action的接收者。
 * 停止时的cls和action要与开始时相同。
 */
public class PollingUtils {

    public static void startPollingReceiver(Context context, int seconds, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger time is the current elapsed time, so one broadcast goes out right away
        // and then every seconds seconds. ELAPSED_REALTIME alarms do not wake a sleeping device.
        long triggerAtTime = SystemClock.elapsedRealtime();
        // The interval is multiplied as a long, so a large second count does not overflow int.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime, seconds * 1000L,
                getPendingIntent(context, cls, action));
    }

    public static void stopPollingReceiver(Context context, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(getPendingIntent(context, cls, action));
    }

    private static PendingIntent getPendingIntent(Context context, Class<?> cls, String action) {
        // With request code 0 and FLAG_UPDATE_CURRENT, a second start with the same cls and action
        // reuses the same PendingIntent, so the new alarm replaces the earlier one instead of
        // adding another.
        Intent intent = cls == null ? new Intent() : new Intent(context, cls);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

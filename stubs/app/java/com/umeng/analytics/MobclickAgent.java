/* Stand-in for the Umeng analytics SDK (not available): records events, page starts/ends and
 * session resumes/pauses in memory instead of sending them to Umeng. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> records = new ArrayList<String>();
    private static boolean debugMode;
    private static boolean durationTrack = true;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void openActivityDurationTrack(boolean track) {
        durationTrack = track;
    }

    /** There is no online configuration to fetch; the call is recorded. */
    public static void updateOnlineConfig(Context context) {
        record("config", "");
    }

    public static void onEvent(Context context, String eventId) {
        record("event", eventId);
    }

    public static void onPageStart(String page) {
        record("pageStart", page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd", page);
    }

    /** Session start of an activity; recorded only while duration tracking is on. */
    public static void onResume(Context context) {
        if (durationTrack) {
            record("resume", context == null ? "" : context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (durationTrack) {
            record("pause", context == null ? "" : context.getClass().getSimpleName());
        }
    }

    /** Everything recorded so far, oldest first, as "kind:name" (e.g. "event:062"). */
    public static synchronized List<String> getRecords() {
        return new ArrayList<String>(records);
    }

    private static synchronized void record(String kind, String name) {
        records.add(kind + ":" + name);
        if (debugMode) {
            System.out.println("MobclickAgent " + kind + ":" + name);
        }
    }
}

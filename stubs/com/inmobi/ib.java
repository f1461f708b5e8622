// Stand-in for the ad SDK's logger (the ad service is not rebuilt): writes to Android's log.
package com.inmobi;

import android.util.Log;

public class ib {
    public enum a_2 {
        c(Log.ERROR);

        final int priority;

        a_2(int priority) {
            this.priority = priority;
        }
    }

    public static void a(a_2 level, String tag, String message) {
        Log.println(level.priority, tag, message);
    }
}

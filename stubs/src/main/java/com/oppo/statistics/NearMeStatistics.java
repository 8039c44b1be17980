package com.oppo.statistics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the statistics SDK: each event is logged under this class's tag.
 */
public class NearMeStatistics {

    private static final String TAG = "NearMeStatistics";

    public static void onEvent(Context context, String eventId, int count) {
        Log.i(TAG, eventId + " x" + count);
    }
}

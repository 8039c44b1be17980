package com.thundersoft.advancedfilter;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the effect-filter SDK's resource set-up: it makes the filter's resource directory.
 */
public class TsAdvancedFilterResInitializer {

    public static String RESOURCE_DIRECTORY = null;

    public static void initializeRes(Context context) {
        File directory = new File(context.getFilesDir(), "advancedfilter");
        directory.mkdirs();
        RESOURCE_DIRECTORY = directory.getPath();
    }
}

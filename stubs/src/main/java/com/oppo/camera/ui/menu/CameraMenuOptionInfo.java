package com.oppo.camera.ui.menu;

/**
 * Stand-in for the camera app's description of one settings-menu option.
 */
public class CameraMenuOptionInfo {

    public final String mKey;
    public final String mTitle;
    public final String[] mEntries;
    public final String[] mEntryValues;
    public final String mDefaultValue;

    public CameraMenuOptionInfo(String key, String title, String[] entries, String[] entryValues,
            String defaultValue) {
        mKey = key;
        mTitle = title;
        mEntries = entries;
        mEntryValues = entryValues;
        mDefaultValue = defaultValue;
    }
}

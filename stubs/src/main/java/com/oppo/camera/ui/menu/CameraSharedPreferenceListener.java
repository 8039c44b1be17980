package com.oppo.camera.ui.menu;

import android.content.SharedPreferences;

/**
 * Stand-in for the camera app's preference listener: true when the listener handled the key.
 */
public interface CameraSharedPreferenceListener {

    boolean onSharedPreferenceChanged(SharedPreferences prefs, String key);
}

package com.oppo.camera.ui;

import com.oppo.camera.gl.GLRootView;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.CameraSharedPreferenceListener;

/**
 * Stand-in for the camera app's UI-side interface that capture modes call.
 */
public interface CameraUIInterface {

    GLRootView getGLRootView();

    CameraScreenNail getCameraScreenNail();

    void showVoiceShutterHintView();

    void hideVoiceShutterHintView();

    boolean getSwitchingCameraState();

    boolean isModeMenuPopUp();

    void enableAllCameraView(boolean enable, boolean animation);

    void removeCameraSettingMenuOption(String key);

    void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo, int index);

    void addContainCameraSettingMenuOption(String key);

    void registerCameraSharedPreferenceListener(CameraSharedPreferenceListener listener);

    void unRegisterCameraSharedPreferenceListener(CameraSharedPreferenceListener listener);
}

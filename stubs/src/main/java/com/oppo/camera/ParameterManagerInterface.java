package com.oppo.camera;

import android.hardware.Camera;

/**
 * Stand-in for the camera app's access to the camera parameters: the members the mode calls.
 */
public interface ParameterManagerInterface {

    Camera.Size getPreviewSize();

    Camera.Size getPictureSize();

    void set(String key, String value);

    void set(String key, int value);

    void setCaptureMode(String captureMode);

    void updateParametersToFrameWork();

    boolean isZslMode();
}

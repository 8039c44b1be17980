/*
 * Reads and writes one Parameters object taken from the camera at construction. Changes reach the
 * camera only when updateParametersToFrameWork calls setParameters, and each such call is counted.
 */
package com.oppo.camera.host;

import android.hardware.Camera;

import com.oppo.camera.ParameterManagerInterface;

/**
 * Stand-in for the camera app's parameter manager, over the parameters of an android.hardware.Camera.
 */
public class CameraParameterManager implements ParameterManagerInterface {

    public final Camera mCamera;
    public final Camera.Parameters mParameters;
    public int mUpdatesToFrameWork = 0;

    public CameraParameterManager(Camera camera) {
        mCamera = camera;
        mParameters = camera.getParameters();
    }

    @Override
    public Camera.Size getPreviewSize() {
        return mParameters.getPreviewSize();
    }

    @Override
    public Camera.Size getPictureSize() {
        return mParameters.getPictureSize();
    }

    @Override
    public void set(String key, String value) {
        mParameters.set(key, value);
    }

    @Override
    public void set(String key, int value) {
        mParameters.set(key, value);
    }

    @Override
    public void setCaptureMode(String captureMode) {
        mParameters.set("cap-mode", captureMode);
    }

    @Override
    public void updateParametersToFrameWork() {
        mCamera.setParameters(mParameters);
        mUpdatesToFrameWork++;
    }

    @Override
    public boolean isZslMode() {
        return "on".equals(mParameters.get("zsl"));
    }

    public String get(String key) {
        return mParameters.get(key);
    }
}

/*
 * Keeps the activity and the interfaces, and after attachCamera also the parameter manager, root
 * view and camera id, for subclasses to read. The before and after callback steps call the
 * matching on… hooks, the shutter step only logs, and the picture step passes the JPEG to
 * CameraInterface.processPicture. Hooks have empty bodies or fixed results. getPictureSize reads
 * the parameter manager, so attachCamera must be called first.
 */
package com.oppo.camera.capmode;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RelativeLayout;

import com.oppo.camera.ParameterManagerInterface;
import com.oppo.camera.ui.CameraUIInterface;

/**
 * Stand-in for the camera app's base of capture modes. It keeps what the host hands it, gives each
 * hook a plain default, and does the host's part of the shutter and picture callbacks.
 */
public class CapModeBase {

    private static final String TAG = "CapModeBase";

    protected final String mCapModeName;
    protected Activity mActivity;
    protected CameraInterface mCameraInterface;
    protected CameraUIInterface mCameraUIInterface;
    protected SharedPreferences mPreferences;
    protected Context mPackageContext;
    protected ParameterManagerInterface mParameterManager;
    protected RelativeLayout mCameraRootView;
    protected int mCameraId;

    public CapModeBase(String capModeName, Activity activity, CameraInterface cameraInterface,
            CameraUIInterface cameraUIInterface) {
        mCapModeName = capModeName;
        mActivity = activity;
        mCameraInterface = cameraInterface;
        mCameraUIInterface = cameraUIInterface;
        mPackageContext = activity;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Called by the host whenever it opens a camera for this mode.
     */
    public void attachCamera(ParameterManagerInterface parameterManager, RelativeLayout cameraRootView,
            int cameraId) {
        mParameterManager = parameterManager;
        mCameraRootView = cameraRootView;
        mCameraId = cameraId;
    }

    protected String getFlashMode() {
        return mPreferences.getString("pref_camera_flashmode_key", "off");
    }

    public String getPictureSize() {
        Camera.Size size = mParameterManager.getPictureSize();
        return size.width + "x" + size.height;
    }

    protected void beforeShutterCallbackProcessBase() {
        onBeforeShutterCallbackProcess();
    }

    protected void shutterCallbackProcessBase() {
        Log.v(TAG, "shutterCallbackProcessBase(), mode " + mCapModeName);
    }

    protected void afterShutterCallbackProcessBase() {
        onAfterShutterCallbackProcess();
    }

    protected void beforePictureCallbackProcessBase(byte[] data, Camera camera) {
        onBeforePictureCallbackProcess(data, camera);
    }

    protected void pictureCallbackProcessBase(byte[] data, Camera camera) {
        mCameraInterface.processPicture(data);
    }

    protected void afterPictureCallbackProcessBase(byte[] data, Camera camera) {
        onAfterPictureCallbackProcess(data, camera);
    }

    public void onUpdateCameraSettingMenu() {
    }

    protected void onInitCameraMode() {
    }

    protected void onDeInitCameraMode() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onStop() {
    }

    protected void onDestory() {
    }

    protected void onCameraIdChanged() {
    }

    protected void onBeforePreview() {
    }

    protected void onAfterStartPreview() {
    }

    protected boolean onNeedReStartPreview() {
        return false;
    }

    protected boolean onBeforeSnapping() {
        return true;
    }

    protected boolean onAfterSnapping() {
        return true;
    }

    protected boolean onStopTakePicture() {
        return false;
    }

    protected boolean onNeedCaptureAnimation() {
        return true;
    }

    protected void onBeforeRecording() {
    }

    protected void onAfterRecording() {
    }

    protected void onBeforeShutterCallbackProcess() {
    }

    protected void onAfterShutterCallbackProcess() {
    }

    protected void onBeforePictureCallbackProcess(byte[] data, Camera camera) {
    }

    protected void onAfterPictureCallbackProcess(byte[] data, Camera camera) {
    }

    protected Camera.PictureCallback getRawCallback() {
        return null;
    }

    protected Camera.PictureCallback getPostViewCallback() {
        return null;
    }

    public Camera.ShutterCallback getShutterCallback() {
        return null;
    }

    public Camera.PictureCallback getJpegCallback() {
        return null;
    }

    public boolean getSupportObjectTrack() {
        return false;
    }

    protected boolean onSingleTapUp() {
        return false;
    }

    protected boolean onBackPressed() {
        return false;
    }

    protected void onShowPopUpWindowBegin(String type) {
    }

    protected void onHidePopUpWindowEnd(String type) {
    }

    protected void onShowPostCaptureAlert() {
    }

    protected void onHidePostCaptureAlert() {
    }
}

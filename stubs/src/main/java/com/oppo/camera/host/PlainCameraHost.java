/*
 * Records what a capture mode asks of the host instead of acting on it: preview starts, shutter
 * sounds and picture animations only raise counters, face detection and camera rotation do
 * nothing, and pictures are added to mPictures. GL work runs on the host's own GLRootView thread.
 * runOnGLThread blocks on a latch until a queued event has run, and drawFrame uses it to call the
 * screen nail's interface with the canvas. createSurface waits twice because the surface listener
 * runs on the GL thread and may queue further events behind the first wait.
 */
package com.oppo.camera.host;

import android.app.Activity;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import com.oppo.camera.capmode.CameraInterface;
import com.oppo.camera.capmode.CapModeBase;
import com.oppo.camera.gl.GLRootView;
import com.oppo.camera.gl.SurfaceTextureInterface;
import com.oppo.camera.ui.CameraScreenNail;
import com.oppo.camera.ui.CameraUIInterface;
import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.oppo.camera.ui.menu.CameraSharedPreferenceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the camera app that hosts a capture mode, shared by the example and the tests. It
 * opens Robolectric's camera, runs a GL thread, and keeps what the mode asks of it where it can be
 * read: preview starts, shutter sounds, the settings menu, preference listeners, pictures, textures
 * drawn.
 */
public class PlainCameraHost implements CameraInterface, CameraUIInterface {

    public static final String PICTURE_SIZE_KEY = "pref_camera_picturesize_key";

    private final Activity mActivity;
    private final String mProjectName;
    public final RelativeLayout mRootView;
    public final GLRootView mGLRootView = new GLRootView();
    public final CameraScreenNail mScreenNail = new CameraScreenNail(1);
    public final RecordingGLCanvas mCanvas = new RecordingGLCanvas(1920, 1080);
    public final List<String> mSettingMenu = new ArrayList<String>();
    public final List<CameraMenuOptionInfo> mAddedOptions = new ArrayList<CameraMenuOptionInfo>();
    public final List<CameraSharedPreferenceListener> mPreferenceListeners =
            new CopyOnWriteArrayList<CameraSharedPreferenceListener>();
    public final List<byte[]> mPictures = Collections.synchronizedList(new ArrayList<byte[]>());
    public Camera mCamera = null;
    public CameraParameterManager mParameterManager = null;

    public int mPreviewStarts = 0;
    public int mShutterSounds = 0;
    public int mTakePictureAnimations = 0;
    public int mCaptureType = 0;
    public boolean mVoiceShutterHintShown = false;
    public boolean mVoiceRecTipsEnabled = true;
    public boolean mModeMenuPopUp = false;
    public boolean mSwitchingCamera = false;
    public boolean mRotateCamera = false;
    public boolean mQualPlatform = true;
    public boolean mMtkPlatform = false;

    public PlainCameraHost(Activity activity, String projectName) {
        mActivity = activity;
        mProjectName = projectName;
        mRootView = new RelativeLayout(activity);
        activity.setContentView(mRootView);
        mSettingMenu.add(PICTURE_SIZE_KEY);
    }

    /**
     * Opens camera cameraId with a 1920x1080 preview, hands it to the mode, and sets the picture
     * size the mode asks for.
     */
    public void openCamera(CapModeBase mode, int cameraId) {
        if (mCamera != null) {
            mCamera.release();
        }
        mCamera = Camera.open(cameraId);
        mParameterManager = new CameraParameterManager(mCamera);
        mParameterManager.mParameters.setPreviewSize(1920, 1080);
        mParameterManager.mParameters.setPictureSize(4160, 3120);
        mode.attachCamera(mParameterManager, mRootView, cameraId);
        // The mode's answer is split at "x" into width and height, so a size without an "x" makes
        // the second index fail.
        String[] pictureSize = mode.getPictureSize().split("x");
        mParameterManager.mParameters.setPictureSize(Integer.parseInt(pictureSize[0]),
                Integer.parseInt(pictureSize[1]));
    }

    /**
     * Runs the event on the GL thread and waits for it.
     */
    public void runOnGLThread(final Runnable event) {
        final CountDownLatch done = new CountDownLatch(1);
        mGLRootView.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    event.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits until the GL thread has run what was queued before this call.
     */
    public void waitForGLThread() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Creates the GL surface and waits for the listener and the events it queued.
     */
    public void createSurface() {
        mGLRootView.createSurface();
        waitForGLThread();
        waitForGLThread();
    }

    /**
     * Draws one camera frame on the GL thread through the interface set on the screen nail.
     */
    public boolean drawFrame() {
        final boolean[] drawn = new boolean[1];
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                SurfaceTextureInterface surfaceTextureInterface = mScreenNail.getSurfaceTextureInterface();
                drawn[0] = surfaceTextureInterface != null && surfaceTextureInterface.draw(mCanvas, 0, 0,
                        mCanvas.mViewportWidth, mCanvas.mViewportHeight);
            }
        });
        return drawn[0];
    }

    /**
     * Saves a preference and tells the registered listeners; true when one of them handled it.
     */
    public boolean changePreference(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        prefs.edit().putString(key, value).commit();
        boolean handled = false;
        for (CameraSharedPreferenceListener listener : mPreferenceListeners) {
            // The |= lets every listener hear the change, even after one of them has handled it.
            handled |= listener.onSharedPreferenceChanged(prefs, key);
        }
        return handled;
    }

    @Override
    public String getProjectName() {
        return mProjectName;
    }

    @Override
    public boolean isRotateCamera() {
        return mRotateCamera;
    }

    @Override
    public boolean isQualPlatform() {
        return mQualPlatform;
    }

    @Override
    public boolean isMtkPlatform() {
        return mMtkPlatform;
    }

    @Override
    public boolean isFromMainMenuApp() {
        return true;
    }

    @Override
    public int getCameraCaptureType() {
        return mCaptureType;
    }

    @Override
    public void enableVoiceRecTipsDisplay(boolean enable) {
        mVoiceRecTipsEnabled = enable;
    }

    @Override
    public void startPreview() {
        mPreviewStarts++;
    }

    @Override
    public void playShutterSound() {
        mShutterSounds++;
    }

    @Override
    public void animateTakePicture() {
        mTakePictureAnimations++;
    }

    @Override
    public void startFaceDetection() {
    }

    @Override
    public void startRotateCamera() {
    }

    @Override
    public void processPicture(byte[] jpegData) {
        mPictures.add(jpegData);
    }

    @Override
    public GLRootView getGLRootView() {
        return mGLRootView;
    }

    @Override
    public CameraScreenNail getCameraScreenNail() {
        return mScreenNail;
    }

    @Override
    public void showVoiceShutterHintView() {
        mVoiceShutterHintShown = true;
    }

    @Override
    public void hideVoiceShutterHintView() {
        mVoiceShutterHintShown = false;
    }

    @Override
    public boolean getSwitchingCameraState() {
        return mSwitchingCamera;
    }

    @Override
    public boolean isModeMenuPopUp() {
        return mModeMenuPopUp;
    }

    @Override
    public void enableAllCameraView(boolean enable, boolean animation) {
    }

    @Override
    public void removeCameraSettingMenuOption(String key) {
        mSettingMenu.remove(key);
    }

    @Override
    public void addNewOptionToSettingMenu(CameraMenuOptionInfo optionInfo, int index) {
        // An option already in the menu is replaced, not listed twice.
        mSettingMenu.remove(optionInfo.mKey);
        mSettingMenu.add(index, optionInfo.mKey);
        mAddedOptions.add(optionInfo);
    }

    @Override
    public void addContainCameraSettingMenuOption(String key) {
        if (!mSettingMenu.contains(key)) {
            mSettingMenu.add(key);
        }
    }

    @Override
    public void registerCameraSharedPreferenceListener(CameraSharedPreferenceListener listener) {
        if (!mPreferenceListeners.contains(listener)) {
            mPreferenceListeners.add(listener);
        }
    }

    @Override
    public void unRegisterCameraSharedPreferenceListener(CameraSharedPreferenceListener listener) {
        mPreferenceListeners.remove(listener);
    }
}

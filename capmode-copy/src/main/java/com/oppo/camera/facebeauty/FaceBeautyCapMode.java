package com.oppo.camera.facebeauty;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralritia.utils.Profiler;
import com.ralritia.vfb.VfbHandler;
import com.oppo.camera.capmode.CameraInterface;
import com.oppo.camera.capmode.CapModeBase;
import com.oppo.camera.gl.GLCanvas;
import com.oppo.camera.gl.GLRootView;
import com.oppo.camera.gl.RawTexture;
import com.oppo.camera.gl.SurfaceTextureInterface;
import com.oppo.camera.ui.CameraUIInterface;
import com.oppo.camera.ui.menu.CameraSharedPreferenceListener;
import com.oppo.statistics.NearMeStatistics;
import com.thundersoft.advancedfilter.FilterTranslationUtils;
import com.thundersoft.advancedfilter.TsAdvancedFilterNative;
import com.thundersoft.advancedfilter.TsAdvancedFilterResInitializer;

public class FaceBeautyCapMode extends CapModeBase implements SurfaceTextureInterface, EffectsPanelLayout.EffectItemListListener, EffectTuningBar.TouchListener, TsAdvancedFilterNative.OnReceiveFilterJpgBufferListener, CameraSharedPreferenceListener {
    private static final boolean DRAWFPS = false;
    private static final boolean DRAWTIME = false;
    /**
     * Shared-preference keys that keep the selected panel position and the tuning bar's position
     * and ratio across sessions; the constructor reads them back with defaults 0, -1 and 1.0.
     */
    public static final String KEY_EFFECT_PANEL_POS = "effect-panel-pos";
    public static final String KEY_EFFECT_TURNING_POS = "effect-turning-pos";
    public static final String KEY_EFFECT_TURNING_RATIO = "effect-turning-ratio";
    /**
     * Camera parameter keys; onBeforeSnapping writes fixed values to these four before every
     * capture.
     */
    public static final String KEY_FACEBEAUTY_EYE_ENLARGEMENT = "fb-eye-enlargement";
    public static final String KEY_FACEBEAUTY_FACE_SLIMMING = "fb-face-slimming";
    public static final String KEY_FACEBEAUTY_SMOOTHING = "fb-smooting";
    public static final String KEY_FACEBEAUTY_TONING = "fb-toning";
    /**
     * Message codes for mMyHandler: 0 builds the effect views, 1 delivers a finished JPEG buffer
     * to the base picture callbacks.
     */
    public static final int MSG_AFTER_TAKEPICTURE = 1;
    public static final int MSG_INIT_EFFECTVIEW = 0;
    private static String TAG = "FaceBeautyCapMode";
    /**
     * Camera handed to the latest JPEG callback; the MSG_AFTER_TAKEPICTURE case uses it and then
     * clears it, so a second message for the same capture runs no callbacks.
     */
    private Camera mCamera;
    private final String PACKAGE_NAME = "com.oppo.camera.facebeauty";
    private final String CAPTURE_MODE_NAME = "vfb";
    /**
     * Set once initializeVfb has started the engine or registered the surface listener; it blocks
     * a second setup until a teardown path clears it.
     */
    private boolean mVfbInitialize = false;
    private EffectTuningBar mEffectTuningBar;
    private EffectSwichBar mEffectViewSwitch;
    private EffectsPanelLayout mEffectsPanelLayout;
    private float mFPS;
    private long mFrameCount;
    private int mHeight;
    private Profiler mOneSecCounter;
    private HorizontalScrollView mScrollView;
    private String mPictureSize;
    /**
     * Listener object given to both the GL root view and the VFB engine; it supplies the view size
     * and receives the per-frame texture handler.
     */
    private VfbHandlerImpl mVfbHandlerImpl;
    private Profiler mVfbPerSecondProfiler;
    private float mVfbTimePerFrame;
    private int mWidth;
    /**
     * Set when the shutter path has already restarted the preview, so
     * onBeforePictureCallbackProcess does not start it a second time; onBeforeSnapping clears it
     * for each capture.
     */
    private boolean mCapturePreviewStarted = false;
    /**
     * Raised whenever the textures are created or resized, and consumed by the next draw, which
     * reports the new size to the native filter.
     */
    private boolean mTextureSizeChanged = false;
    /**
     * True while the effect views should be visible. False after the user hid them, in which case
     * popups, alerts and recording bring back only the switch button. releaseEffectView resets it
     * to true.
     */
    private boolean mNeedEffectBarShow = true;
    private long mVfbCount = 0;
    /**
     * Texture the VFB handler writes each preview frame into; it is also the filter's input and
     * what draw shows when the filter yields no texture.
     */
    private RawTexture mVfbTexture = null;
    /**
     * Engine owner created in initializeVfb; null means no engine exists and the next
     * initializeVfb builds one.
     */
    private VfbHandler mVfbHandler = null;
    /**
     * Handler stored by VfbHandlerImpl.setVfbHandler; draw processes frames only while it is
     * non-null.
     */
    private VfbHandler mVfbTextureHandler = null;
    private GLRootView mRootView = null;
    /**
     * Filled with the surface texture's transform matrix on each drawn frame.
     */
    private float[] mTransform = new float[16];
    /**
     * Base strengths for smoothing and toning, scaled by mEffectTurningRatio before they reach the
     * engine, while slimming is passed unscaled. With ratio 0.5 the engine gets 23, 43 and 70.
     */
    private int mEffectSmooting = 46;
    private int mEffectToning = 86;
    private int mEffectSlimming = 70;
    /**
     * Index into mSupportTypes chosen in the effect panel; it must stay within 0..7 or the array
     * lookups in initEffectsView and onItemSelected throw.
     */
    private int mEffectPanelPos = 0;
    /**
     * Tuning bar position passed to setTouchListener; -1 when none has been stored.
     */
    private int mEffectTurningPos = -1;
    private float mEffectTurningRatio = 1.0f;
    /**
     * Filter type used for both preview and capture, taken from mSupportTypes at the panel
     * position; -1 until the effect views have been built.
     */
    private int mFilterPictureType = -1;
    /**
     * Capture type read from the camera interface in onBeforeSnapping; onAfterSnapping acts only
     * on type 1.
     */
    private int mCaptureType = 0;
    /**
     * Counts shutter events within one capture. onBeforeSnapping resets it to 0, so the first
     * shutter plays the sound and later ones restart the preview.
     */
    private int mShutterCount = 0;

    /**
     * Created in onInitCameraMode with the no-argument constructor, so its messages run on the
     * looper of the thread that made that call.
     */
    private Handler mMyHandler = null;
    /**
     * Worker running the native JPEG filter call; onPause joins it before tearing the mode down.
     */
    private Thread mTakePicThread = null;

    /**
     * Wraps the texture id returned by the native filter; draw rebinds it whenever that id
     * changes.
     */
    private RawTexture mFilterTexture = null;
    /**
     * Filter type ids passed to TsAdvancedFilterNative.init and indexed by panel position, with
     * position 0 mapping to -1.
     */
    private final int[] mSupportTypes = {-1, 421, 146, 438, 437, 419, 402, 4};

    /**
     * Reads this mode's own picture size option. When isNeedSettingMenu is true, that option
     * replaces the stock picture size entry and drives getPictureSize.
     */
    private loadXML mLoadXML;
    /**
     * Bridges the GL root view and the VFB engine to this mode's fields: it starts the engine once
     * a GL surface exists and accepts the engine's texture handler.
     */
    private class VfbHandlerImpl implements GLRootView.GLRootViewListener, VfbHandler.VfbHandlerInterface {
        /**
         * Runs when the root view reports a surface after initializeVfb found none and registered
         * this listener.
         */
        @Override
        public void onSurfaceCreated() {
            if (mVfbHandler == null) {
                initializeVfb();
            }
            // Levels are set before the engine starts, so its first frames already use the stored
            // ratio.
            mVfbHandler.setVfbEffectLevel((int) (mEffectSmooting * mEffectTurningRatio),
                    (int) (mEffectToning * mEffectTurningRatio), mEffectSlimming, false);
            // Only the front camera is flipped.
            mVfbHandler.initializeVfbEngine(mParameterManager,
                    mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT, mCameraInterface.isRotateCamera(),
                    this, mRootView);
            // Unregistering makes this a one-shot setup; a later surface creation does not start
            // the engine again through this path.
            mRootView.setGLRootViewListener(null);
        }

        /**
         * Both sizes come from setSize and are 0 after onPause until the next setSize call.
         */
        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        /**
         * Stores the handler that draw drives for each frame and restarts the VFB frame count. It
         * passes the current view size right away, because setSize may already have run before the
         * handler existed.
         */
        public void setVfbHandler(VfbHandler handler) {
            mVfbTextureHandler = handler;
            mVfbCount = 0;
            if (mVfbTextureHandler != null) {
                Log.v(TAG, "mVfbHandler.setVfbHandler, viewSize = (" + mWidth + ", "
                        + mHeight + ") - Called from thread id "
                        + Thread.currentThread().getId());
                mVfbTextureHandler.setViewSize(mWidth, mHeight);
            }
        }
    }

    /**
     * Receives the camera's JPEG and runs the native filter on a worker thread, so the callback
     * itself returns at once.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {
        public JpegPictureCallback(Location loc) {
            Log.v(TAG, "JpegPictureCallback");
        }

        @Override
        public void onPictureTaken(final byte[] jpegData, Camera camera) {
            Log.v(TAG, "onPictureTaken()");
            // Kept for the MSG_AFTER_TAKEPICTURE case, which needs the camera for the base picture
            // callbacks.
            mCamera = camera;
            mTakePicThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Filters at the configured picture size with the current filter type and
                    // camera id. On a false return the original JPEG is posted instead, so the
                    // capture still reaches the base callbacks.
                    if (!TsAdvancedFilterNative.takeFilterPictureWithJpgBuffer(jpegData,
                            mParameterManager.getPictureSize().width, mParameterManager.getPictureSize().height,
                            mFilterPictureType, mCameraId, null)) {
                        mMyHandler.obtainMessage(MSG_AFTER_TAKEPICTURE, jpegData).sendToTarget();
                    }
                }
            });
            // mTakePicThread stays set until the handler message arrives or onPause joins it.
            mTakePicThread.start();
        }
    }

    /**
     * Routes the camera shutter event through the base class's three shutter steps in a fixed
     * order.
     */
    private final class ShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            Log.v(TAG, "onShutter");
            beforeShutterCallbackProcessBase();
            shutterCallbackProcessBase();
            afterShutterCallbackProcessBase();
        }
    }

    private static final String FLASH_MODE_OFF = "off";
    private static final String CAPTURE_MODE_SKINBEAUTY = "beauty";

    /**
     * Builds the mode under the name "beauty", loads its package context and picture size option
     * reader, and restores the panel position, tuning position and ratio; mPreferences must
     * already be set by the base constructor.
     */
    public FaceBeautyCapMode(Activity activity, CameraInterface cameraInterface, CameraUIInterface cameraUIInterface) {
        super(CAPTURE_MODE_SKINBEAUTY, activity, cameraInterface, cameraUIInterface);
        try {
            // A failure is only logged, and loadXML still receives whatever mPackageContext holds.
            this.mPackageContext = this.mActivity.createPackageContext(PACKAGE_NAME,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            Log.v(TAG, "FaceBeautyCapMode(), get pcakageContext Exception");
            e.printStackTrace();
        }

        this.mLoadXML = new loadXML(this.mPackageContext, this.mCameraInterface.getProjectName());

        this.mEffectPanelPos = this.mPreferences.getInt(KEY_EFFECT_PANEL_POS, 0);
        this.mEffectTurningPos = this.mPreferences.getInt(KEY_EFFECT_TURNING_POS, -1);
        this.mEffectTurningRatio = this.mPreferences.getFloat(KEY_EFFECT_TURNING_RATIO, 1.0f);
    }

    /**
     * Replaces the stock picture size option with this mode's option at index 0 and listens for
     * its changes; it does nothing when the option reader needs no menu.
     */
    public void onUpdateCameraSettingMenu() {
        Log.v(TAG, "onUpdateCameraSettingMenu()");
        if (this.mLoadXML.isNeedSettingMenu()) {
            Log.v(TAG, "mLoadXML");
            this.mCameraUIInterface.removeCameraSettingMenuOption("pref_camera_picturesize_key");
            try {
                this.mLoadXML.initCameraMenuOptionInfo();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            this.mCameraUIInterface.addNewOptionToSettingMenu(this.mLoadXML.getCameraMenuOptionInfo(), 0);
            this.mCameraUIInterface.registerCameraSharedPreferenceListener(this);
        }
    }

    /**
     * Prepares the mode on entry: the message handler (created only once), the package context, a
     * fresh VfbHandlerImpl, the filter resources and native filter with the supported types, and
     * the picture size menu swap. The VFB engine itself is not built here; onBeforePreview does
     * that.
     */
    protected void onInitCameraMode() {
        Log.v(TAG, "onInitCameraMode");
        NearMeStatistics.onEvent(this.mActivity, "beauty_init", 1);
        if (this.mMyHandler == null) {
            this.mMyHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Posted from onAfterStartPreview; if the mode menu is open, the new views
                        // are hidden at once so they do not show over it.
                        case MSG_INIT_EFFECTVIEW:
                            Log.v(FaceBeautyCapMode.TAG, "handleMessage(), MSG_INIT_EFFECTVIEW");
                            FaceBeautyCapMode.this.initEffectsView();
                            if (FaceBeautyCapMode.this.mCameraUIInterface.isModeMenuPopUp()) {
                                FaceBeautyCapMode.this.hideEffectView(false);
                                return;
                            }
                            return;
                        // Carries either the original JPEG or the filtered buffer from
                        // onReceiveJpgBuffer. Clearing mCamera after the callbacks makes any later
                        // message for the same capture a no-op.
                        case MSG_AFTER_TAKEPICTURE:
                            Log.v(FaceBeautyCapMode.TAG, "(byte[])msg.obj = " + msg.obj);
                            // The worker has already posted, so onPause no longer needs to join
                            // it.
                            FaceBeautyCapMode.this.mTakePicThread = null;
                            if (FaceBeautyCapMode.this.mCamera != null) {
                                FaceBeautyCapMode.this.beforePictureCallbackProcessBase((byte[]) msg.obj, FaceBeautyCapMode.this.mCamera);
                                FaceBeautyCapMode.this.pictureCallbackProcessBase((byte[]) msg.obj, FaceBeautyCapMode.this.mCamera);
                                FaceBeautyCapMode.this.afterPictureCallbackProcessBase((byte[]) msg.obj, FaceBeautyCapMode.this.mCamera);
                                FaceBeautyCapMode.this.mCamera = null;
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            };
        }
        try {
            this.mPackageContext = this.mActivity.createPackageContext(PACKAGE_NAME,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Cleared so that the next onBeforePreview sets up the engine again.
        this.mVfbInitialize = false;
        this.mVfbHandlerImpl = new VfbHandlerImpl();
        this.mRootView = this.mCameraUIInterface.getGLRootView();
        Log.v(TAG, "mEffectPanelPos = " + this.mEffectPanelPos + ", mEffectTurningPos = "
                + this.mEffectTurningPos);
        this.mCameraInterface.enableVoiceRecTipsDisplay(false);
        // Resources are installed and the resource path set before init, so the native filter
        // starts with its resource path in place.
        TsAdvancedFilterResInitializer.initializeRes(this.mPackageContext);
        TsAdvancedFilterNative.setResPath(TsAdvancedFilterResInitializer.RESOURCE_DIRECTORY);
        TsAdvancedFilterNative.init(this.mSupportTypes);
        // A filtered capture JPEG comes back through onReceiveJpgBuffer; onPause and
        // onDeInitCameraMode remove this listener, and onResume sets it again.
        TsAdvancedFilterNative.setOnReceiveFilterJpgBufferListener(this);

        // Same menu swap as onUpdateCameraSettingMenu: the stock picture size option is removed
        // and this mode's own is added at index 0.
        if (this.mLoadXML.isNeedSettingMenu()) {
            this.mCameraUIInterface.removeCameraSettingMenuOption("pref_camera_picturesize_key");
            try {
                this.mLoadXML.initCameraMenuOptionInfo();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            this.mCameraUIInterface.addNewOptionToSettingMenu(this.mLoadXML.getCameraMenuOptionInfo(), 0);
            this.mCameraUIInterface.registerCameraSharedPreferenceListener(this);
        }

    }

    /**
     * Reverses onInitCameraMode: it detaches from the screen nail and root view, turns the
     * face-beautify parameter off, destroys the engine, drops pending messages, removes the effect
     * views and restores the stock picture size option.
     */
    protected void onDeInitCameraMode() {
        Log.v(TAG, "onDeInitCameraMode");
        this.mCameraUIInterface.getCameraScreenNail().setSurfaceTextureInterface(null);
        if (this.mRootView != null) {
            this.mRootView.setGLRootViewListener(null);
        }
        if (this.mParameterManager != null) {
            this.mParameterManager.set("face-beautify", "0");
        }
        if (this.mVfbHandler != null) {
            this.mVfbHandler.destroyVfbEngine();
            this.mVfbHandler = null;
        }
        this.mVfbInitialize = false;
        // Removing pending messages keeps a queued view build or JPEG delivery from running after
        // the mode has been left.
        this.mMyHandler.removeMessages(MSG_INIT_EFFECTVIEW);
        this.mMyHandler.removeMessages(MSG_AFTER_TAKEPICTURE);
        releaseEffectView();
        this.mCameraInterface.enableVoiceRecTipsDisplay(true);
        TsAdvancedFilterNative.setOnReceiveFilterJpgBufferListener(null);
        if (this.mLoadXML.isNeedSettingMenu()) {
            this.mCameraUIInterface.removeCameraSettingMenuOption(this.mLoadXML.getKey());
            this.mCameraUIInterface.addContainCameraSettingMenuOption("pref_camera_picturesize_key");
            this.mCameraUIInterface.unRegisterCameraSharedPreferenceListener(this);
        }
    }

    protected boolean onNeedReStartPreview() {
        return true;
    }

    /**
     * Creates the panel inside a horizontal scroll view at the bottom, the tuning bar at the top
     * right and the switch button at the bottom left. Each is created only if missing, so repeated
     * MSG_INIT_EFFECTVIEW messages add no duplicates. The method ends by mapping the stored panel
     * position to a filter type.
     */
    private void initEffectsView() {
        Log.v(TAG, "initEffectsView()");
        NearMeStatistics.onEvent(this.mActivity, "beauty_defaultEffect", 1);
        Camera.Size previewSize = this.mParameterManager.getPreviewSize();
        if (this.mEffectsPanelLayout == null) {
            this.mEffectsPanelLayout = new EffectsPanelLayout(this.mPackageContext);
            // A preview wider than 4:3 fills the screen, so the panel is drawn semi-transparent
            boolean isFullscreen = (((double) previewSize.width) / ((double) previewSize.height)) - (4.0d / 3.0d)
                    > 0.02d;
            // A 1920x1080 preview gives 1.778 − 1.333 = 0.444 > 0.02, so alpha is 128; a 1440x1080
            // preview gives 0 and stays opaque at 255.
            if (isFullscreen) {
                this.mEffectsPanelLayout.getBackground().setAlpha(128);
            } else {
                this.mEffectsPanelLayout.getBackground().setAlpha(255);
            }
            // Selections call back onItemSelected; the saved position is passed so the panel opens
            // on the last choice.
            this.mEffectsPanelLayout.setEffectItemListListener(this, this.mEffectPanelPos);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.mEffectsPanelLayout.getMeasuredWidth(),
                    this.mEffectsPanelLayout.getPanelHeight());
            this.mEffectsPanelLayout.setLayoutParams(layoutParams);
            this.mScrollView = new OppoHorizontalscrollview(this.mPackageContext);
            RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            scrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            scrollViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The bottom margin is a dimension looked up by name in the resources of PACKAGE_NAME.
            scrollViewParams.bottomMargin = this.mPackageContext.getResources()
                    .getDimensionPixelSize(this.mPackageContext.getResources()
                            .getIdentifier("basic_panel_margin_bottom", "dimen", PACKAGE_NAME));
            this.mScrollView.setLayoutParams(scrollViewParams);
            this.mScrollView.setHorizontalScrollBarEnabled(false);
            this.mScrollView.addView(this.mEffectsPanelLayout);
            this.mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            this.mCameraRootView.addView(this.mScrollView);
            this.mCameraUIInterface.hideVoiceShutterHintView();
        }
        if (this.mEffectTuningBar == null) {
            Log.v(TAG, "null == mEffectTuningBar");
            this.mEffectTuningBar = new EffectTuningBar(this.mPackageContext);
            this.mEffectTuningBar.setTouchListener(this, this.mEffectTurningPos);
            RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(
                    this.mEffectTuningBar.getBarWidth(), this.mEffectTuningBar.getBarHeight());
            barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            barLayoutParams.topMargin = this.mEffectTuningBar.getBarTopMargin();
            this.mCameraRootView.addView(this.mEffectTuningBar, barLayoutParams);
        }
        if (this.mEffectViewSwitch == null) {
            this.mEffectViewSwitch = new EffectSwichBar(this.mPackageContext);
            // Toggles the panel and tuning bar. Hiding them keeps the switch visible and records
            // that the user chose to hide them.
            this.mEffectViewSwitch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (FaceBeautyCapMode.this.mEffectsPanelLayout != null
                            && FaceBeautyCapMode.this.mEffectTuningBar != null) {
                        if (FaceBeautyCapMode.this.mEffectsPanelLayout.isShown()) {
                            FaceBeautyCapMode.this.hideEffectView(true);
                            FaceBeautyCapMode.this.mEffectViewSwitch.setVisibility(View.VISIBLE);
                            FaceBeautyCapMode.this.mNeedEffectBarShow = false;
                            return;
                        }
                        FaceBeautyCapMode.this.showEffectView(true);
                        FaceBeautyCapMode.this.mNeedEffectBarShow = true;
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    this.mEffectViewSwitch.getBarWidth(), this.mEffectViewSwitch.getBarHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.bottomMargin = this.mEffectViewSwitch.getBarMarginBottom();
            params.leftMargin = this.mEffectViewSwitch.getBarMarginLeft();
            this.mEffectViewSwitch.setLayoutParams(params);
            this.mCameraRootView.addView(this.mEffectViewSwitch);
        }
        // Throws if the stored position lies outside 0..7, the index range of mSupportTypes.
        this.mFilterPictureType = this.mSupportTypes[this.mEffectPanelPos];
    }

    /**
     * Detaches listeners before release so no callback reaches this mode afterwards. It then
     * removes each view and nulls its field so initEffectsView rebuilds it.
     */
    private void releaseEffectView() {
        Log.v(TAG, "releaseEffectView()");
        if (this.mEffectsPanelLayout != null) {
            this.mEffectsPanelLayout.setEffectItemListListener(null, -1);
            this.mEffectsPanelLayout.release();
            this.mScrollView.removeView(this.mEffectsPanelLayout);
            this.mCameraRootView.removeView(this.mScrollView);
            this.mScrollView = null;
            this.mEffectsPanelLayout = null;
        }
        if (this.mEffectTuningBar != null) {
            this.mEffectTuningBar.setTouchListener(null, -1);
            this.mEffectTuningBar.release();
            this.mCameraRootView.removeView(this.mEffectTuningBar);
            this.mEffectTuningBar = null;
        }
        if (this.mEffectViewSwitch != null) {
            this.mEffectViewSwitch.release();
            this.mCameraRootView.removeView(this.mEffectViewSwitch);
            this.mEffectViewSwitch = null;
        }
        this.mNeedEffectBarShow = true;
    }

    /**
     * Does nothing while the panel is already showing, and animation is dropped during a camera
     * switch. Each view is null-checked because this can run before initEffectsView has built it.
     */
    private void showEffectView(boolean animation) {
        Log.v(TAG, "showEffectView, animation = " + animation);
        if (this.mEffectsPanelLayout == null || !this.mEffectsPanelLayout.isShown()) {
            if (this.mCameraUIInterface.getSwitchingCameraState()) {
                animation = false;
            }
            if (this.mEffectsPanelLayout != null) {
                this.mEffectsPanelLayout.setVisibility(View.VISIBLE, animation);
            }
            if (this.mEffectTuningBar != null) {
                this.mEffectTuningBar.setVisibility(View.VISIBLE, animation);
            }
            if (this.mEffectViewSwitch != null) {
                this.mEffectViewSwitch.setVisibility(View.VISIBLE, animation);
            }
            this.mCameraUIInterface.hideVoiceShutterHintView();
        }
    }

    /**
     * Showing the voice shutter hint here and hiding it in showEffectView keeps the hint and the
     * effect views from being visible together.
     */
    private void hideEffectView(boolean animation) {
        Log.v(TAG, "hideEffectView, animation = " + animation);
        this.mCameraUIInterface.showVoiceShutterHintView();
        if (this.mEffectsPanelLayout != null) {
            this.mEffectsPanelLayout.setVisibility(View.GONE, animation);
        }
        if (this.mEffectTuningBar != null) {
            this.mEffectTuningBar.setVisibility(View.GONE, animation);
        }
        if (this.mEffectViewSwitch != null) {
            this.mEffectViewSwitch.setVisibility(View.GONE, animation);
        }
    }

    /**
     * Persists the choice and maps it to a filter type, where position 0 gives -1; itemId must be
     * within 0..7. The tuning bar ratio is reset, so mEffectTuningBar must exist when this is
     * called.
     */
    public void onItemSelected(int itemId) {
        NearMeStatistics.onEvent(this.mActivity, "beauty_effect_" + itemId, 1);
        Log.v(TAG, "onItemSelected key = " + itemId);
        this.mEffectPanelPos = itemId;
        SharedPreferences.Editor editor = this.mPreferences.edit();
        editor.putInt(KEY_EFFECT_PANEL_POS, itemId);
        editor.apply();
        this.mFilterPictureType = this.mSupportTypes[itemId];
        this.mEffectTuningBar.resetRatio();
    }

    /**
     * Persists the ratio and position, which onBeforeSnapping also uses. When an engine exists,
     * the new scaled levels apply at once: with ratio 0.8, smoothing becomes (int)36.8 = 36 and
     * toning (int)68.8 = 68.
     */
    public void onRatioChanged(float ratio, int position) {
        Log.v(TAG, "onRatioChanged()");
        this.mEffectTurningPos = position;
        this.mEffectTurningRatio = ratio;
        SharedPreferences.Editor editor = this.mPreferences.edit();
        editor.putInt(KEY_EFFECT_TURNING_POS, position);
        editor.putFloat(KEY_EFFECT_TURNING_RATIO, ratio);
        editor.apply();
        if (this.mVfbHandler != null) {
            this.mVfbHandler.setVfbEffectLevel((int) (this.mEffectSmooting * ratio),
                    (int) (this.mEffectToning * ratio), this.mEffectSlimming, true);
        }
    }

    /**
     * A tap while the panel is showing hides it, leaves the switch visible and remembers that
     * choice; every path returns false.
     */
    protected boolean onSingleTapUp() {
        if (this.mEffectsPanelLayout == null || !this.mEffectsPanelLayout.isShown()) {
            return false;
        }
        hideEffectView(true);
        this.mEffectViewSwitch.setVisibility(View.VISIBLE);
        this.mNeedEffectBarShow = false;
        return false;
    }

    /**
     * Only records a statistics event when the tuning bar is released.
     */
    public void onButtomUp() {
        NearMeStatistics.onEvent(this.mActivity, "beauty_ratioChanged", 1);
    }

    /**
     * When the mode menu closes, the views come back according to mNeedEffectBarShow. When the
     * settings popup closes while the views should be showing, the voice shutter hint is hidden
     * again.
     */
    protected void onHidePopUpWindowEnd(String key) {
        Log.v(TAG, "onHidePopUpWindowEnd, key = " + key);
        if ("pref_camera_mode_key".equals(key)) {
            if (this.mNeedEffectBarShow) {
                showEffectView(true);
            } else {
                this.mEffectViewSwitch.setVisibility(View.VISIBLE);
                this.mCameraUIInterface.showVoiceShutterHintView();
            }
        } else if ("pref_camera_setting_key".equals(key) && this.mNeedEffectBarShow) {
            this.mCameraUIInterface.hideVoiceShutterHintView();
        }
    }

    /**
     * Hides the effect views without animation before the mode menu opens.
     */
    protected void onShowPopUpWindowBegin(String key) {
        Log.v(TAG, "onShowPopUpWindowBegin, key = " + key);
        if ("pref_camera_mode_key".equals(key)) {
            hideEffectView(false);
            this.mCameraUIInterface.hideVoiceShutterHintView();
        }
    }

    /**
     * Restores the views after the post-capture alert, or only the switch if the user had hidden
     * them.
     */
    protected void onHidePostCaptureAlert() {
        Log.v(TAG, "onHidePostCaptureAlert, mNeedEffectBarShow = " + this.mNeedEffectBarShow);
        if (this.mNeedEffectBarShow) {
            showEffectView(true);
        } else {
            this.mEffectViewSwitch.setVisibility(View.VISIBLE);
        }
    }

    protected void onShowPostCaptureAlert() {
        Log.v(TAG, "onShowPostCaptureAlert");
        hideEffectView(false);
    }

    protected boolean onStopTakePicture() {
        return false;
    }

    /**
     * Drops the engine so that the next initializeVfb rebuilds it for the new camera's facing.
     */
    protected void onCameraIdChanged() {
        if (this.mVfbHandler != null) {
            this.mVfbHandler.destroyVfbEngine();
            this.mVfbHandler = null;
        }
        this.mVfbInitialize = false;
    }

    /**
     * Sets the engine up at most once until a teardown clears mVfbInitialize. If the GL surface
     * already exists, the engine starts here; otherwise VfbHandlerImpl.onSurfaceCreated starts it
     * later. In both cases this mode is registered as the screen nail's surface texture interface.
     */
    private void initializeVfb() {
        Log.v(TAG, "initializeVfb(), mVfbHandler: " + this.mVfbHandler + ", mVfbInitialize: "
                + this.mVfbInitialize);
        if (this.mVfbHandler != null || this.mVfbInitialize) {
            return;
        }
        if (this.mVfbHandlerImpl == null) {
            this.mVfbHandlerImpl = new VfbHandlerImpl();
        }
        this.mCameraUIInterface.getCameraScreenNail().setSurfaceTextureInterface(this);
        this.mRootView = this.mCameraUIInterface.getGLRootView();
        if (this.mVfbHandler == null) {
            this.mVfbHandler = new VfbHandler();
        }
        if (this.mRootView.getSurfaceState()) {
            // Any earlier engine state is destroyed before the levels are set and the engine is
            // started again.
            this.mVfbHandler.destroyVfbEngine();
            this.mVfbHandler.setVfbEffectLevel((int) (this.mEffectSmooting * this.mEffectTurningRatio),
                    (int) (this.mEffectToning * this.mEffectTurningRatio), this.mEffectSlimming, false);
            this.mVfbHandler.initializeVfbEngine(this.mParameterManager,
                    this.mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT, this.mCameraInterface.isRotateCamera(),
                    this.mVfbHandlerImpl, this.mRootView);
        } else {
            // The engine is set up once the GL surface exists
            this.mRootView.setGLRootViewListener(this.mVfbHandlerImpl);
        }
        this.mVfbInitialize = true;
    }

    /**
     * Final cleanup of the engine, both textures and the option reader; afterwards getPictureSize
     * falls back to the base class because mLoadXML is null.
     */
    protected void onDestory() {
        Log.v(TAG, "onDestroy()");
        if (this.mVfbHandler != null) {
            this.mVfbHandler.destroyVfbEngine();
            this.mVfbHandler = null;
        }
        this.mVfbInitialize = false;
        if (this.mVfbTexture != null) {
            this.mVfbTexture.recycle();
            this.mVfbTexture = null;
            this.mWidth = 0;
            this.mHeight = 0;
        }
        if (this.mFilterTexture != null) {
            this.mFilterTexture = null;
            this.mWidth = 0;
            this.mHeight = 0;
        }
        if (this.mLoadXML!= null) {
            this.mLoadXML.release();
            this.mLoadXML = null;
        }
    }

    /**
     * Re-registers the two listeners that onPause removes.
     */
    protected void onResume() {
        TsAdvancedFilterNative.setOnReceiveFilterJpgBufferListener(this);
        this.mCameraUIInterface.registerCameraSharedPreferenceListener(this);
    }

    /**
     * Waits for a running JPEG filter thread, then drops any message it posted, so a capture still
     * in flight at pause is not delivered to the base callbacks. The engine and views are then
     * torn down, and the sizes are zeroed so the next setSize rebuilds the textures.
     */
    protected void onPause() {
        Log.v(TAG, "onPause");
        this.mWidth = 0;
        this.mHeight = 0;
        if (this.mRootView != null) {
            this.mRootView.setGLRootViewListener(null);
        }
        if (this.mTakePicThread != null) {
            try {
                this.mTakePicThread.join();
            } catch (InterruptedException e) {
                Log.v(TAG, "InterruptedException");
            }
            this.mTakePicThread = null;
        }
        this.mMyHandler.removeMessages(MSG_AFTER_TAKEPICTURE);
        if (this.mVfbHandler != null) {
            this.mVfbHandler.destroyVfbEngine();
            this.mVfbHandler = null;
        }
        this.mVfbInitialize = false;
        this.mMyHandler.removeMessages(MSG_INIT_EFFECTVIEW);
        this.mMyHandler.removeMessages(MSG_AFTER_TAKEPICTURE);
        releaseEffectView();
        TsAdvancedFilterNative.setOnReceiveFilterJpgBufferListener(null);
        this.mCameraUIInterface.unRegisterCameraSharedPreferenceListener(this);
    }

    /**
     * Destroys the engine and clears the flag so the next preview setup rebuilds it.
     */
    protected void onStop() {
        if (this.mVfbHandler != null) {
            this.mVfbHandler.destroyVfbEngine();
            this.mVfbHandler = null;
        }
        this.mVfbInitialize = false;
    }

    /**
     * Frees the VFB texture and drops the filter texture, zeroing the size so the next setSize
     * recreates both.
     */
    public void release() {
        if (this.mVfbTexture != null) {
            this.mVfbTexture.recycle();
            this.mVfbTexture = null;
            this.mWidth = 0;
            this.mHeight = 0;
        }
        if (this.mFilterTexture != null) {
            this.mFilterTexture = null;
            this.mWidth = 0;
            this.mHeight = 0;
        }
    }

    /**
     * Turns on face beautification in the platform's own way: the face-beautify parameter on
     * isQualPlatform, or the "vfb" capture mode on isMtkPlatform. It then updates the panel alpha
     * for the new preview aspect, as initEffectsView does, and sets up the engine.
     */
    protected void onBeforePreview() {
        Log.v(TAG, "onBeforePreview()");
        Camera.Size previewSize = this.mParameterManager.getPreviewSize();
        if (this.mCameraInterface.isQualPlatform()) {
            this.mParameterManager.set("face-beautify", "3");
        } else if (this.mCameraInterface.isMtkPlatform()) {
            this.mParameterManager.setCaptureMode(CAPTURE_MODE_NAME);
        }
        boolean needAlpha = (((double) previewSize.width) / ((double) previewSize.height)) - (4.0d / 3.0d)
                > 0.02d;
        if (this.mEffectsPanelLayout != null) {
            if (needAlpha) {
                this.mEffectsPanelLayout.getBackground().setAlpha(128);
            } else {
                this.mEffectsPanelLayout.getBackground().setAlpha(255);
            }
        }
        initializeVfb();
    }

    /**
     * Maps a level from 0..6 to steps of 42, with 6 forced to 255, so level 3 gives 126. Input
     * outside 0..6 is logged and gives 0.
     */
    private int skinLevelToStrengthLevel(int skinLevel) {
        int level = 0;
        if (skinLevel < 0 || skinLevel > 6) {
            Log.v(TAG, "skinLevelToParameterLevel(), level: " + skinLevel);
        } else {
            level = skinLevel == 6 ? 255 : skinLevel * 42;
        }
        return level;
    }

    /**
     * The first shutter in a capture plays the sound and, from the main menu app, runs the capture
     * animation. Later shutters in the same capture restart the preview instead when not in ZSL
     * mode, and mark that it was started.
     */
    protected void onBeforeShutterCallbackProcess() {
        Log.v(TAG, "onBeforeShutterCallbackProcess(), mShutterCount: " + this.mShutterCount);
        if (this.mShutterCount == 0) {
            this.mShutterCount++;
            this.mCameraInterface.playShutterSound();
            if (this.mCameraInterface.isFromMainMenuApp()) {
                this.mCameraInterface.animateTakePicture();
            }
            return;
        }
        if (!this.mParameterManager.isZslMode() && this.mCameraInterface.isFromMainMenuApp()) {
            this.mCapturePreviewStarted = true;
            this.mCameraInterface.startPreview();
        }
    }

    /**
     * Starts the preview here if the shutter path did not, for the main menu app outside ZSL mode.
     */
    protected void onBeforePictureCallbackProcess(byte[] data, Camera camera) {
        Log.v(TAG, "onBeforePictureCallbackProcess(), mCapturePreviewStarted: " + this.mCapturePreviewStarted);
        if (!this.mCapturePreviewStarted && this.mCameraInterface.isFromMainMenuApp() && !this.mParameterManager.isZslMode()) {
            this.mCameraInterface.startPreview();
        }
    }

    /**
     * On isMtkPlatform in ZSL mode with flash not "off", the preview is restarted. From the main
     * menu app, face detection, camera rotation and all camera views are re-enabled.
     */
    protected void onAfterPictureCallbackProcess(byte[] data, Camera camera) {
        if (this.mCameraInterface.isMtkPlatform() && !FLASH_MODE_OFF.equals(getFlashMode()) && this.mParameterManager.isZslMode()) {
            this.mCameraInterface.startPreview();
        }
        if (this.mCameraInterface.isFromMainMenuApp()) {
            this.mCameraInterface.startFaceDetection();
            this.mCameraInterface.startRotateCamera();
            this.mCameraUIInterface.enableAllCameraView(true, false);
        }
    }

    /**
     * Neither a postview nor a raw callback is supplied; only the JPEG callback receives data.
     */
    protected Camera.PictureCallback getPostViewCallback() {
        return null;
    }

    protected Camera.PictureCallback getRawCallback() {
        return null;
    }

    /**
     * Each capture gets a new callback; the location argument is not kept by it.
     */
    public Camera.PictureCallback getJpegCallback() {
        return new JpegPictureCallback(null);
    }

    public ShutterCallback getShutterCallback() {
        return new ShutterCallback();
    }

    public boolean getSupportObjectTrack() {
        return false;
    }

    protected boolean onNeedCaptureAnimation() {
        return true;
    }

    protected boolean onBackPressed() {
        return false;
    }

    /**
     * For capture type 1, outside ZSL mode and from the main menu app, this counts a shutter and
     * plays the sound and animation. A shutter callback in the same capture that runs after this
     * sees a nonzero mShutterCount and restarts the preview instead of playing the sound again.
     * Returns true in every case.
     */
    protected boolean onAfterSnapping() {
        Log.v(TAG, "onAfterSnapping(), mCaptureType: " + this.mCaptureType);
        switch (this.mCaptureType) {
            case 1:
                if (!this.mParameterManager.isZslMode() && this.mCameraInterface.isFromMainMenuApp()) {
                    this.mShutterCount++;
                    this.mCameraInterface.animateTakePicture();
                    this.mCameraInterface.playShutterSound();
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Writes fixed beauty levels, the panel position as fb-model and the ratio as
     * fb-model-tuning-val = (int)(100 × ratio) − 50, then pushes them to the framework; ratio 1.0
     * gives 50 and 0.5 gives 0. It also resets the per-capture state read by the shutter and
     * picture callbacks.
     */
    protected boolean onBeforeSnapping() {
        Log.v(TAG, "onBeforeSnapping()");
        this.mParameterManager.set(KEY_FACEBEAUTY_SMOOTHING, 90);
        this.mParameterManager.set(KEY_FACEBEAUTY_TONING, 90);
        this.mParameterManager.set(KEY_FACEBEAUTY_EYE_ENLARGEMENT, 97);
        this.mParameterManager.set(KEY_FACEBEAUTY_FACE_SLIMMING, 60);
        this.mParameterManager.set("fb-model", this.mEffectPanelPos);
        this.mParameterManager.set("fb-model-tuning-val", ((int) (100.0f * this.mEffectTurningRatio)) - 50);
        this.mParameterManager.updateParametersToFrameWork();
        this.mShutterCount = 0;
        this.mCaptureType = this.mCameraInterface.getCameraCaptureType();
        this.mCapturePreviewStarted = false;
        return true;
    }

    /**
     * Recording runs without the beauty path: this mode is detached from the screen nail,
     * face-beautify is set to 0, the views are hidden, and the engine is destroyed and flagged for
     * rebuilding.
     */
    protected void onBeforeRecording() {
        Log.v(TAG, "onBeforeRecording()");
        this.mCameraUIInterface.getCameraScreenNail().setSurfaceTextureInterface(null);
        this.mParameterManager.set("face-beautify", "0");
        hideEffectView(false);
        this.mCameraUIInterface.hideVoiceShutterHintView();
        if (this.mVfbHandler != null) {
            this.mVfbHandler.destroyVfbEngine();
            this.mVfbHandler = null;
        }
        this.mVfbInitialize = false;
    }

    /**
     * Restores the views after recording, or only the switch if the user had hidden them.
     */
    protected void onAfterRecording() {
        Log.v(TAG, "onAfterRecording()");
        if (this.mNeedEffectBarShow) {
            showEffectView(true);
        } else {
            this.mEffectViewSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The views are built through mMyHandler rather than inline. Any one missing view is enough to
     * post the message, and initEffectsView then creates only the missing ones.
     */
    protected void onAfterStartPreview() {
        Log.v(TAG, "onAfterStartPreview()");
        if (this.mEffectsPanelLayout == null || this.mEffectTuningBar == null || this.mEffectViewSwitch == null) {
            this.mMyHandler.sendEmptyMessage(MSG_INIT_EFFECTVIEW);
        }
    }

    /**
     * Handles only this mode's picture size key: it caches the new value and restarts the preview
     * so the size takes effect. Any other key returns false.
     */
    public boolean onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (!key.equals(this.mLoadXML.getKey())) {
            return false;
        }
        this.mPictureSize = sharedPreferences.getString(this.mLoadXML.getKey(), this.mLoadXML.getDefaultValue());
        this.mCameraInterface.startPreview();
        return true;
    }

    /**
     * Allocates both textures at the current mWidth and mHeight and flags the size change for the
     * next draw.
     */
    public void acquireSurfaceTexture() {
        Log.v(TAG, "acquireSurfaceTexture");
        this.mVfbTexture = new RawTexture(this.mWidth, this.mHeight, true);
        this.mFilterTexture = new RawTexture(this.mWidth, this.mHeight, true);
        this.mTextureSizeChanged = true;
    }

    public void acquireSurfaceTexture(GLCanvas canvas) {
        acquireSurfaceTexture();
    }

    /**
     * Renders mVfbTexture into the given texture flipped vertically, because translating by the
     * height and then scaling y by −1 maps row 0 to row height. Returns false when no VFB texture
     * exists.
     */
    public boolean copyTexture(GLCanvas canvas, RawTexture texture) {
        boolean copied = false;
        Log.v(TAG, "copyTexture()");
        if (this.mVfbTexture != null) {
            int width = texture.getWidth();
            int height = texture.getHeight();
            canvas.beginRenderTarget(texture);
            canvas.translate(0.0f, height);
            canvas.scale(1.0f, -1.0f, 1.0f);
            canvas.drawTexture(this.mVfbTexture, 0, 0, width, height);
            canvas.endRenderTarget();
            copied = true;
        }
        return copied;
    }

    /**
     * For each frame, latches the camera image, lets the VFB handler process it into mVfbTexture,
     * runs the native filter on that texture, then draws the filter output or, if the filter
     * returned no positive id, the VFB texture. Nothing is drawn, and false is returned, until the
     * handler and both textures exist.
     */
    public boolean draw(GLCanvas canvas, int x, int y, int width, int height) {
        boolean drawn = false;
        this.mVfbCount++;
        this.mFrameCount++;
        if (this.mVfbTextureHandler != null && this.mVfbTexture != null && this.mFilterTexture != null) {
            if (!this.mVfbTexture.isLoaded()) {
                this.mVfbTexture.prepare(canvas);
            }
            this.mCameraUIInterface.getCameraScreenNail().getSurfaceTexture().updateTexImage();
            this.mCameraUIInterface.getCameraScreenNail().getSurfaceTexture().getTransformMatrix(this.mTransform);
            this.mVfbTextureHandler.process(this.mVfbTexture.getId());
            if (this.mTextureSizeChanged) {
                Log.v(TAG, "draw:mTextureSizeChanged = " + this.mTextureSizeChanged);
                // Reported once per size change, before the first filter call at that size.
                TsAdvancedFilterNative.surfaceChanged(this.mVfbTexture.getTextureWidth(), this.mVfbTexture
                        .getTextureHeight());
                this.mTextureSizeChanged = false;
            }
            // The filter renders at texture size, so the viewport is switched to it and restored
            // to the canvas size right after the call.
            GLES20.glViewport(0, 0, this.mVfbTexture.getTextureWidth(), this.mVfbTexture.getTextureHeight());
            TsAdvancedFilterNative.setEffectType(this.mFilterPictureType);
            int filterTextureId = TsAdvancedFilterNative.processTexture2D(this.mVfbTexture.getId(), this.mVfbTexture
                    .getTextureWidth(), this.mVfbTexture.getTextureHeight(),
                    FilterTranslationUtils.getInstance().getIdentityMatrix(), this.mCameraId);
            GLES20.glViewport(0, 0, canvas.getViewportWidth(), canvas.getViewportHeight());
            Log.v(TAG,
                    "draw:filterTextureId = " + filterTextureId + "mFilterTexture.getId() = "
                            + this.mFilterTexture.getId());
            // The wrapper is rebound only when it is unloaded or the filter's output id changes,
            // so most frames skip the re-prepare.
            if (!this.mFilterTexture.isLoaded() || filterTextureId != this.mFilterTexture.getId()) {
                Log.v(TAG, "draw:prepare(canvas, filterTextureId) execute");
                this.mFilterTexture.prepare(canvas, filterTextureId);
            }
            // Fall back to the unfiltered texture when the filter produced none
            if (filterTextureId > 0) {
                canvas.drawTexture(this.mFilterTexture, x, y, width, height);
            } else {
                canvas.drawTexture(this.mVfbTexture, x, y, width, height);
            }
            drawn = true;
        }
        return drawn;
    }

    /**
     * Textures are recreated only when the size differs, but the size-changed flag is always
     * raised so the next draw reports the size to the filter again. After onPause zeroes the size,
     * a 1080x1440 call rebuilds both textures.
     */
    public void setSize(int w, int h) {
        Log.v(TAG, "setSize,width:" + w + ",heith:" + h + ";mWidth:" + this.mWidth + ",mHeight:" + this.mHeight);
        if (!(this.mWidth == w && this.mHeight == h)) {
            if (this.mVfbTexture != null) {
                this.mVfbTexture.recycle();
                this.mVfbTexture = null;
            }
            this.mVfbTexture = new RawTexture(w, h, true);
            if (this.mFilterTexture != null) {
                this.mFilterTexture = null;
            }
            this.mFilterTexture = new RawTexture(w, h, true);
        }
        this.mTextureSizeChanged = true;
        this.mWidth = w;
        this.mHeight = h;
        if (this.mVfbTextureHandler != null) {
            Log.w(TAG, "Doc3.0 mVfbTextureHandler.setViewSize(" + this.mWidth + ", " + this.mHeight + ")");
            // Keeps the engine handler's view size in step with the textures.
            this.mVfbTextureHandler.setViewSizeInGLThreadContext(this.mWidth, this.mHeight);
        }
    }

    /**
     * Blocks until the option reader's task finishes, then uses the base size when there is no
     * reader or no menu. Otherwise it returns the cached value, read from preferences with the
     * reader's default on first use.
     */
    public String getPictureSize() {
        if (this.mLoadXML != null) {
            this.mLoadXML.waitTaskDone();
        }
        if (this.mLoadXML == null || !this.mLoadXML.isNeedSettingMenu()) {
            return super.getPictureSize();
        }
        if (this.mPictureSize == null) {
            this.mPictureSize = this.mPreferences.getString(this.mLoadXML.getKey(), this.mLoadXML.getDefaultValue());
        }
        Log.v(TAG, "mPictureSize:" + this.mPictureSize);
        return this.mPictureSize;
    }

    /**
     * Runs as the registered native filter listener. It posts the filtered JPEG to mMyHandler, as
     * the fallback path in JpegPictureCallback does, so the base callbacks run on the handler's
     * thread.
     */
    @Override
    public void onReceiveJpgBuffer(byte[] jpgData) {
        Log.v(TAG, "onReceiveJpgBuffer");
        this.mMyHandler.obtainMessage(MSG_AFTER_TAKEPICTURE, jpgData).sendToTarget();
    }

}

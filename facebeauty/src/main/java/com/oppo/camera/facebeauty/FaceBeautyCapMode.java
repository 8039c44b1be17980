/*
 * Runs a face-beauty camera mode that beautifies the live preview, applies a selectable colour
 * filter on top, and saves filtered JPEGs. The preview path runs through initializeVfb, which
 * starts a beauty engine on the GL surface; the engine reports back through VfbHandlerImpl, and
 * draw then renders each camera frame into mVfbTexture, passes it to the native filter and draws
 * the filter output or the plain beauty texture. An effect panel, a tuning bar and a switch button
 * write the filter index and strength ratio into fields and preferences, which both preview and
 * capture read. Capture sends parameters before snapping, filters the JPEG on a worker thread, and
 * hands the result to a Handler that runs the base picture callbacks. Lifecycle hooks (pause,
 * stop, recording, camera switch) destroy the engine and clear mVfbInitialize so that the next
 * preview rebuilds it.
 */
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

public class FaceBeautyCapMode extends CapModeBase implements
        SurfaceTextureInterface, EffectsPanelLayout.EffectItemListListener,
        EffectTuningBar.TouchListener,
        TsAdvancedFilterNative.OnReceiveFilterJpgBufferListener, CameraSharedPreferenceListener {

    private static String TAG = "FaceBeautyCapMode";
    private static final boolean DRAWFPS = false;
    private static final boolean DRAWTIME = false;

    /**
     * Mode name passed to the base class constructor.
     */
    private static final String CAPTURE_MODE_SKINBEAUTY = "beauty";
    private static final String FLASH_MODE_OFF = "off";

    /**
     * Plugin package whose Context supplies resources (dimens, effect views, filter assets); also
     * used for the getIdentifier lookup of the panel margin.
     */
    private final String PACKAGE_NAME = "com.oppo.camera.facebeauty";
    /**
     * Capture mode set on the parameter manager only when isMtkPlatform() reports true.
     */
    private final String CAPTURE_MODE_NAME = "vfb";

    /**
     * Camera parameter keys written with fixed strengths in onBeforeSnapping.
     */
    public static final String KEY_FACEBEAUTY_SMOOTHING = "fb-smooting";
    public static final String KEY_FACEBEAUTY_TONING = "fb-toning";
    public static final String KEY_FACEBEAUTY_EYE_ENLARGEMENT = "fb-eye-enlargement";
    public static final String KEY_FACEBEAUTY_FACE_SLIMMING = "fb-face-slimming";

    /**
     * Preference keys that persist the tuning bar position, its ratio and the selected panel item,
     * so the choice survives a mode restart.
     */
    public static final String KEY_EFFECT_TURNING_POS = "effect-turning-pos";
    public static final String KEY_EFFECT_TURNING_RATIO = "effect-turning-ratio";
    public static final String KEY_EFFECT_PANEL_POS = "effect-panel-pos";

    /**
     * What codes for mMyHandler; MSG_AFTER_TAKEPICTURE carries the JPEG byte[] in msg.obj.
     */
    public static final int MSG_INIT_EFFECTVIEW = 0;
    public static final int MSG_AFTER_TAKEPICTURE = 1;

    private Profiler mVfbPerSecondProfiler;
    private Profiler mOneSecCounter;

    /**
     * Listener object that receives GL surface creation and the engine's texture handler; created
     * in onInitCameraMode and again lazily in initializeVfb.
     */
    private VfbHandlerImpl mVfbHandlerImpl;
    /**
     * Guards initializeVfb so the engine is set up once per cycle; every path that destroys the
     * engine resets it to false.
     */
    private boolean mVfbInitialize = false;
    /**
     * Set when the shutter callback already restarted preview, so onBeforePictureCallbackProcess
     * does not start it a second time.
     */
    private boolean mCapturePreviewStarted = false;

    /**
     * Tells the next draw to report the texture size to the native filter via surfaceChanged.
     */
    private boolean mTextureSizeChanged = false;

    /**
     * Remembers whether the user left the effect views open or closed with the switch, so popups,
     * post-capture and recording can restore that choice.
     */
    private boolean mNeedEffectBarShow = true;
    /**
     * Preview size from setSize; zero until set and reset to zero on pause and texture release.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Per-draw counters; mVfbCount is also reset whenever the engine hands over a new texture
     * handler.
     */
    private long mFrameCount;
    private long mVfbCount = 0;
    private float mFPS;
    private float mVfbTimePerFrame;
    /**
     * Texture the engine renders the beautified frame into; it is also the input of the native
     * filter and the fallback for drawing.
     */
    private RawTexture mVfbTexture = null;
    /**
     * Wraps the texture id returned by the native filter.
     */
    private RawTexture mFilterTexture = null;
    /**
     * mVfbHandler is the engine this mode creates and destroys; mVfbTextureHandler is the handler
     * the engine passes back through setVfbHandler and is what draw uses per frame.
     */
    private VfbHandler mVfbHandler = null;
    private VfbHandler mVfbTextureHandler = null;

    private GLRootView mRootView = null;
    /**
     * 4x4 matrix filled from the camera SurfaceTexture on every draw.
     */
    private float[] mTransform = new float[16];

    private HorizontalScrollView mScrollView;
    private EffectsPanelLayout mEffectsPanelLayout;

    private EffectTuningBar mEffectTuningBar;
    private EffectSwichBar mEffectViewSwitch;

    /**
     * Base beauty levels; smoothing and toning are scaled by mEffectTurningRatio before use,
     * slimming is always passed unscaled.
     */
    private int mEffectSmooting = 46;
    private int mEffectToning = 86;
    private int mEffectSlimming = 70;
    private int mEffectPanelPos = 0;
    /**
     * Tuning bar position from preferences, -1 when none is stored.
     */
    private int mEffectTurningPos = -1;
    /**
     * Strength multiplier from the tuning bar; with ratio 0.5, smoothing becomes (int)(46*0.5)=23
     * and toning (int)(86*0.5)=43.
     */
    private float mEffectTurningRatio = 1.0f;
    /**
     * Cached picture size from the plugin's own settings option; null until getPictureSize first
     * reads it.
     */
    private String mPictureSize;
    /**
     * Capture type read at snap time; onAfterSnapping only reacts to value 1.
     */
    private int mCaptureType = 0;
    /**
     * Counts shutter callbacks in one capture; the first one plays the sound, later ones may
     * restart preview.
     */
    private int mShutterCount = 0;

    /**
     * Camera handed from the JPEG callback to the Handler; cleared after the base picture
     * callbacks run, so a second message for the same shot finds null and is skipped.
     */
    private Camera mCamera;
    /**
     * Created in onInitCameraMode, so it runs on the looper of the thread that called it; it
     * builds the effect views and finishes picture processing.
     */
    private Handler mMyHandler = null;
    /**
     * Worker running the native JPEG filter; onPause joins it before tearing down.
     */
    private Thread mTakePicThread = null;

    /**
     * Native filter effect type for preview and capture, taken from mSupportTypes at
     * mEffectPanelPos; -1 until initEffectsView or onItemSelected sets it.
     */
    private int mFilterPictureType = -1;

    private loadXML mLoadXML;

    // Filter effect types, indexed by the effect panel position
    private final int[] mSupportTypes = {
            -1, 421, 146, 438, 437, 419, 402, 4
    };

    /**
     * Bridges the GL root view and the beauty engine: it starts the engine once the GL surface
     * exists, supplies the view size, and stores the per-frame handler the engine returns.
     */
    private class VfbHandlerImpl implements GLRootView.GLRootViewListener, VfbHandler.VfbHandlerInterface {

        @Override
        public void onSurfaceCreated() {
            // Covers a surface that becomes ready after the engine was destroyed, so mVfbHandler
            // is rebuilt before use.
            if (mVfbHandler == null) {
                initializeVfb();
            }
            // The level must be set before initializeVfbEngine so the engine starts with the
            // current scaled strengths.
            mVfbHandler.setVfbEffectLevel(
                    (int) (mEffectSmooting * mEffectTurningRatio),
                    (int) (mEffectToning * mEffectTurningRatio),
                    mEffectSlimming, false);
            mVfbHandler.initializeVfbEngine(mParameterManager,
                    mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT,
                    mCameraInterface.isRotateCamera(), this, mRootView);
            // Unregisters itself so the setup runs only once per registration made in
            // initializeVfb.
            mRootView.setGLRootViewListener(null);
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public void setVfbHandler(VfbHandler handler) {
            // A null handler is allowed and turns draw into a no-op returning false until a new
            // one arrives.
            mVfbTextureHandler = handler;
            mVfbCount = 0;
            if (mVfbTextureHandler != null) {
                Log.v(TAG, "mVfbHandler.setVfbHandler, viewSize = (" + mWidth + ", " + mHeight + ") - Called from thread id "
                        + Thread.currentThread().getId());
                // Gives the new handler the current preview size, which may have been set by
                // setSize before the engine was ready.
                mVfbTextureHandler.setViewSize(mWidth, mHeight);
            }
        }
    }

    /**
     * Builds the effect panel (bottom centre, in a horizontal scroll view), the tuning bar (top
     * right) and the switch button (bottom left) on the camera root view, each only if it is
     * missing, then selects the filter type for the saved panel position.
     */
    private void initEffectsView() {
        Log.v(TAG, "initEffectsView()");
        NearMeStatistics.onEvent(mActivity, "beauty_defaultEffect", 1);
        Camera.Size size = mParameterManager.getPreviewSize();

        if (mEffectsPanelLayout == null) {
            mEffectsPanelLayout = new EffectsPanelLayout(mPackageContext);
            // A preview wider than 4:3 by more than 0.02 counts as full screen: 1920x1080 gives
            // 1.778-1.333=0.444, so the panel is half transparent (alpha 128); 1440x1080 gives 0,
            // so it is opaque.
            boolean isFullscreen = (((double) size.width / (double) size.height) - (4.0 / 3.0) > 0.02);
            if (isFullscreen) {
                mEffectsPanelLayout.getBackground().setAlpha(128);
            } else {
                mEffectsPanelLayout.getBackground().setAlpha(255);
            }
            // Passes the saved panel position so the panel opens with the stored item selected.
            mEffectsPanelLayout.setEffectItemListListener(this, mEffectPanelPos);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    mEffectsPanelLayout.getMeasuredWidth(),
                    mEffectsPanelLayout.getPanelHeight());
            mEffectsPanelLayout.setLayoutParams(lParams);

            // The scroll view sizes itself to its content and sits centred at the bottom, lifted
            // by the plugin's basic_panel_margin_bottom dimen.
            mScrollView = new OppoHorizontalscrollview(mPackageContext);
            RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            scrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            scrollViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            scrollViewParams.bottomMargin = mPackageContext.getResources().getDimensionPixelSize(
                    mPackageContext.getResources().getIdentifier("basic_panel_margin_bottom",
                            "dimen", PACKAGE_NAME));
            mScrollView.setLayoutParams(scrollViewParams);
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.addView(mEffectsPanelLayout);
            mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mCameraRootView.addView(mScrollView);
            // The voice shutter hint is hidden whenever the effect views are up, and shown again
            // by hideEffectView.
            mCameraUIInterface.hideVoiceShutterHintView();
        }

        if (mEffectTuningBar == null) {
            Log.v(TAG, "null == mEffectTuningBar");
            mEffectTuningBar = new EffectTuningBar(mPackageContext);
            // The saved tuning position restores the slider to where the user left it.
            mEffectTuningBar.setTouchListener(this, mEffectTurningPos);
            RelativeLayout.LayoutParams barLayoutParams = new RelativeLayout.LayoutParams(
                    mEffectTuningBar.getBarWidth(), mEffectTuningBar.getBarHeight());
            barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            barLayoutParams.topMargin = mEffectTuningBar.getBarTopMargin();
            mCameraRootView.addView(mEffectTuningBar, barLayoutParams);
        }

        if (mEffectViewSwitch == null) {
            mEffectViewSwitch = new EffectSwichBar(mPackageContext);
            mEffectViewSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mEffectsPanelLayout != null && mEffectTuningBar != null) {
                        // The switch toggles the panel and tuning bar; when hiding, the switch
                        // itself is made visible again because hideEffectView also hides it.
                        if (mEffectsPanelLayout.isShown()) {
                            hideEffectView(true);
                            mEffectViewSwitch.setVisibility(View.VISIBLE);
                            mNeedEffectBarShow = false;
                        } else {
                            showEffectView(true);
                            mNeedEffectBarShow = true;
                        }
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    mEffectViewSwitch.getBarWidth(), mEffectViewSwitch.getBarHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.bottomMargin = mEffectViewSwitch.getBarMarginBottom();
            params.leftMargin = mEffectViewSwitch.getBarMarginLeft();
            mEffectViewSwitch.setLayoutParams(params);
            mCameraRootView.addView(mEffectViewSwitch);
        }

        // mEffectPanelPos must be a valid index into mSupportTypes (0 to 7), otherwise this
        // throws.
        mFilterPictureType = mSupportTypes[mEffectPanelPos];
    }

    /**
     * Detaches listeners, releases and removes all three effect views from the root view and nulls
     * them so initEffectsView rebuilds them; mNeedEffectBarShow goes back to showing.
     */
    private void releaseEffectView() {
        Log.v(TAG, "releaseEffectView()");
        if (mEffectsPanelLayout != null) {
            mEffectsPanelLayout.setEffectItemListListener(null, -1);
            mEffectsPanelLayout.release();
            mScrollView.removeView(mEffectsPanelLayout);
            mCameraRootView.removeView(mScrollView);
            mScrollView = null;
            mEffectsPanelLayout = null;
        }
        if (mEffectTuningBar != null) {
            mEffectTuningBar.setTouchListener(null, -1);
            mEffectTuningBar.release();
            mCameraRootView.removeView(mEffectTuningBar);
            mEffectTuningBar = null;
        }
        if (mEffectViewSwitch != null) {
            mEffectViewSwitch.release();
            mCameraRootView.removeView(mEffectViewSwitch);
            mEffectViewSwitch = null;
        }
        mNeedEffectBarShow = true;
    }

    /**
     * Shows all effect views only when the panel is missing or hidden, so a repeated call does
     * nothing.
     */
    private void showEffectView(boolean animation) {
        Log.v(TAG, "showEffectView, animation = " + animation);
        if (mEffectsPanelLayout == null || !mEffectsPanelLayout.isShown()) {
            boolean animationJudge = animation;
            // Animation is suppressed while the camera is switching.
            if (mCameraUIInterface.getSwitchingCameraState())
                animationJudge = false;

            if (mEffectsPanelLayout != null) {
                mEffectsPanelLayout.setVisibility(View.VISIBLE, animationJudge);
            }
            if (mEffectTuningBar != null) {
                mEffectTuningBar.setVisibility(View.VISIBLE, animationJudge);
            }
            if (mEffectViewSwitch != null) {
                mEffectViewSwitch.setVisibility(View.VISIBLE, animationJudge);
            }
            mCameraUIInterface.hideVoiceShutterHintView();
        }
    }

    /**
     * Hides all effect views, including the switch button, so callers that want only the switch
     * visible set it back themselves.
     */
    private void hideEffectView(boolean animation) {
        Log.v(TAG, "hideEffectView, animation = " + animation);
        mCameraUIInterface.showVoiceShutterHintView();
        if (mEffectsPanelLayout != null) {
            mEffectsPanelLayout.setVisibility(View.GONE, animation);
        }
        if (mEffectTuningBar != null) {
            mEffectTuningBar.setVisibility(View.GONE, animation);
        }
        if (mEffectViewSwitch != null) {
            mEffectViewSwitch.setVisibility(View.GONE, animation);
        }
    }

    /**
     * Loads the plugin package context, starts the settings XML loader and restores the saved
     * panel position, tuning position and ratio from preferences.
     */
    public FaceBeautyCapMode(Activity activity, CameraInterface cameraInterface,
            CameraUIInterface cameraUIInterface) {
        super(CAPTURE_MODE_SKINBEAUTY, activity, cameraInterface, cameraUIInterface);
        // On failure mPackageContext keeps whatever the base class set; the exception is only
        // logged.
        try {
            this.mPackageContext = mActivity.createPackageContext(PACKAGE_NAME,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            Log.v(TAG, "FaceBeautyCapMode(), get pcakageContext Exception");
            e.printStackTrace();
        }

        mLoadXML = new loadXML(this.mPackageContext, mCameraInterface.getProjectName());

        mEffectPanelPos = mPreferences.getInt(KEY_EFFECT_PANEL_POS, 0);
        mEffectTurningPos = mPreferences.getInt(KEY_EFFECT_TURNING_POS, -1);

        mEffectTurningRatio = mPreferences.getFloat(KEY_EFFECT_TURNING_RATIO, 1.0f);
    }

    /**
     * When the plugin supplies its own settings option, it replaces the stock picture size entry,
     * adds the plugin option at index 0 and listens for its preference changes.
     */
    @Override
    public void onUpdateCameraSettingMenu() {
        Log.v(TAG, "onUpdateCameraSettingMenu()");
        if (mLoadXML.isNeedSettingMenu()) {
            Log.v(TAG, "mLoadXML");
            mCameraUIInterface.
                    removeCameraSettingMenuOption("pref_camera_picturesize_key");
            try {
                mLoadXML.initCameraMenuOptionInfo();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mCameraUIInterface.addNewOptionToSettingMenu(mLoadXML.getCameraMenuOptionInfo(), 0);
            mCameraUIInterface.registerCameraSharedPreferenceListener(this);
        }
    }

    /**
     * Prepares the mode: creates the Handler once, reloads the package context, resets engine
     * state, initialises the native filter with all supported types and registers for its JPEG
     * results, then swaps in the plugin's settings option.
     */
    @Override
    protected void onInitCameraMode() {
        Log.v(TAG, "onInitCameraMode");
        NearMeStatistics.onEvent(mActivity, "beauty_init", 1);
        // The Handler survives re-initialisation; only its pending messages are removed on deinit
        // and pause.
        if (null == mMyHandler) {
            mMyHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_INIT_EFFECTVIEW:
                            Log.v(TAG, "handleMessage(), MSG_INIT_EFFECTVIEW");
                            initEffectsView();
                            if (mCameraUIInterface.isModeMenuPopUp()) {
                                hideEffectView(false);
                            }
                            break;

                        // Runs the base before, main and after picture steps on this Handler's
                        // thread with the JPEG from msg.obj, which is either the filtered buffer
                        // or the original data.
                        case MSG_AFTER_TAKEPICTURE:
                            Log.v(TAG, "(byte[])msg.obj = " + msg.obj);
                            mTakePicThread = null;
                            if (mCamera != null) {
                                beforePictureCallbackProcessBase((byte[]) msg.obj, mCamera);
                                pictureCallbackProcessBase((byte[]) msg.obj, mCamera);
                                afterPictureCallbackProcessBase((byte[]) msg.obj, mCamera);
                                mCamera = null;
                            }
                            break;

                        default:

                            break;
                    }
                }
            };
        }

        try {
            this.mPackageContext = mActivity.createPackageContext(PACKAGE_NAME,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The engine itself is created later, in initializeVfb from onBeforePreview.
        mVfbInitialize = false;
        mVfbHandlerImpl = new VfbHandlerImpl();

        mRootView = mCameraUIInterface.getGLRootView();

        Log.v(TAG,"mEffectPanelPos = " + mEffectPanelPos + ", mEffectTurningPos = " + mEffectTurningPos);
        mCameraInterface.enableVoiceRecTipsDisplay(false);

    	/* thundersoft advance filter related code start */
        TsAdvancedFilterResInitializer.initializeRes(mPackageContext);
        // Resources must be unpacked and their path set before init and before any
        // processTexture2D call in draw.
        TsAdvancedFilterNative.setResPath(TsAdvancedFilterResInitializer.RESOURCE_DIRECTORY);
        TsAdvancedFilterNative.init(mSupportTypes);
        TsAdvancedFilterNative.setOnReceiveFilterJpgBufferListener(this);
    	/* thundersoft advance filter related code end */

        if (mLoadXML.isNeedSettingMenu()) {
            // Same settings swap as onUpdateCameraSettingMenu.
            mCameraUIInterface.removeCameraSettingMenuOption("pref_camera_picturesize_key");
            try {
                mLoadXML.initCameraMenuOptionInfo();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mCameraUIInterface.addNewOptionToSettingMenu(mLoadXML.getCameraMenuOptionInfo(), 0);
            mCameraUIInterface.registerCameraSharedPreferenceListener(this);
        }
    }

    /**
     * Undoes onInitCameraMode: stops drawing through this mode, turns beautify off in the
     * parameters, destroys the engine, drops queued messages, removes the effect views and
     * restores the stock picture size option.
     */
    @Override
    protected void onDeInitCameraMode() {
        Log.v(TAG, "onDeInitCameraMode");
        // Unhooking the SurfaceTextureInterface first stops the screen nail from calling draw
        // while the engine is being destroyed.
        mCameraUIInterface.getCameraScreenNail().setSurfaceTextureInterface(null);
        if (mRootView != null) {
            mRootView.setGLRootViewListener(null);
        }
        if (mParameterManager != null) {
            mParameterManager.set("face-beautify", "0");
        }

        if (mVfbHandler != null) {
            mVfbHandler.destroyVfbEngine();
            mVfbHandler = null;
        }
        mVfbInitialize = false;
        mMyHandler.removeMessages(MSG_INIT_EFFECTVIEW);
        mMyHandler.removeMessages(MSG_AFTER_TAKEPICTURE);
        releaseEffectView();
        mCameraInterface.enableVoiceRecTipsDisplay(true);

    	/* thundersoft advance filter related code start */
        TsAdvancedFilterNative.setOnReceiveFilterJpgBufferListener(null);
    	/* thundersoft advance filter related code end */

        if (mLoadXML.isNeedSettingMenu()) {
            // Removes the plugin option by its key and adds the stock picture size option back.
            mCameraUIInterface.removeCameraSettingMenuOption(mLoadXML.getKey());
            mCameraUIInterface.addContainCameraSettingMenuOption("pref_camera_picturesize_key");
            mCameraUIInterface.unRegisterCameraSharedPreferenceListener(this);
        }
    }

    /**
     * Always asks for a preview restart when this mode is entered.
     */
    @Override
    protected boolean onNeedReStartPreview() {
        return true;
    }

    /**
     * A tap on the preview closes open effect views and leaves only the switch button; returning
     * false lets the base class handle the tap as well.
     */
    protected boolean onSingleTapUp() {
        if (mEffectsPanelLayout != null && mEffectsPanelLayout.isShown()) {
            hideEffectView(true);
            mEffectViewSwitch.setVisibility(View.VISIBLE);
            mNeedEffectBarShow = false;
        }
        return false;
    }

    /**
     * Stores the chosen panel position, persists it and switches the filter type used by both draw
     * and capture; key must index mSupportTypes. The tuning bar ratio is then reset by the bar
     * itself.
     */
    @Override
    public void onItemSelected(int key) {
        NearMeStatistics.onEvent(mActivity, "beauty_effect_"+key, 1);
        Log.v(TAG, "onItemSelected key = " + key);
        mEffectPanelPos = key;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(KEY_EFFECT_PANEL_POS, key);
        editor.apply();
        mFilterPictureType = mSupportTypes[key];

        mEffectTuningBar.resetRatio();
    }

    @Override
    public void onRatioChanged(float ratio, int pos) {
        Log.v(TAG, "onRatioChanged()");
        mEffectTurningPos = pos;
        mEffectTurningRatio = ratio;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(KEY_EFFECT_TURNING_POS, pos);
        editor.putFloat(KEY_EFFECT_TURNING_RATIO, ratio);
        editor.apply();

        if (null != mVfbHandler) {
            mVfbHandler.setVfbEffectLevel(
                    (int) (mEffectSmooting * ratio),
                    (int) (mEffectToning * ratio), mEffectSlimming, true);
        }
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void onButtomUp() {
        NearMeStatistics.onEvent(mActivity, "beauty_ratioChanged", 1);
    }

    @Override
    protected void onHidePopUpWindowEnd(String type) {
        Log.v(TAG, "onHidePopUpWindowEnd, key = " + type);
        if ("pref_camera_mode_key".equals(type)) {
            if (mNeedEffectBarShow) {
                showEffectView(true);
            } else {
                mEffectViewSwitch.setVisibility(View.VISIBLE);
                mCameraUIInterface.showVoiceShutterHintView();
            }
        } else if ("pref_camera_setting_key".equals(type)) {
            if (mNeedEffectBarShow) {
                mCameraUIInterface.hideVoiceShutterHintView();
            }
        }
    }

    @Override
    protected void onShowPopUpWindowBegin(String type) {
        Log.v(TAG, "onShowPopUpWindowBegin, key = " + type);
        if ("pref_camera_mode_key".equals(type)) {
            hideEffectView(false);
            mCameraUIInterface.hideVoiceShutterHintView();
        }
    }

    @Override
    protected void onHidePostCaptureAlert() {
        Log.v(TAG, "onHidePostCaptureAlert, mNeedEffectBarShow = " + mNeedEffectBarShow);
        if (mNeedEffectBarShow) {
            showEffectView(true);
        } else {
            mEffectViewSwitch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onShowPostCaptureAlert() {
        Log.v(TAG, "onShowPostCaptureAlert");
        hideEffectView(false);
    }

    /**
     * Sets up the beauty engine once per cycle: registers this mode as the screen nail's
     * SurfaceTextureInterface so draw is called, creates the engine, and either waits for the GL
     * surface or starts the engine at once.
     */
    private void initializeVfb() {
        Log.v(TAG, "initializeVfb(), mVfbHandler: " + mVfbHandler + ", mVfbInitialize: " + mVfbInitialize);
        if (mVfbHandler == null && !mVfbInitialize) {
            if (mVfbHandlerImpl == null)
            {
                mVfbHandlerImpl = new VfbHandlerImpl();
            }

            mCameraUIInterface.getCameraScreenNail().setSurfaceTextureInterface(this);
            mRootView = mCameraUIInterface.getGLRootView();

            if (mVfbHandler == null) {
                mVfbHandler = new VfbHandler();
            }

            // Without a GL surface yet, setup is deferred to VfbHandlerImpl.onSurfaceCreated.
            if (!mRootView.getSurfaceState()) {
                mRootView.setGLRootViewListener(mVfbHandlerImpl);
            } else {
                // With the surface already present, the engine is destroyed and restarted with the
                // current scaled levels, so it always starts from a clean state.
                mVfbHandler.destroyVfbEngine();
                mVfbHandler.setVfbEffectLevel(
                        (int) (mEffectSmooting * mEffectTurningRatio),
                        (int) (mEffectToning * mEffectTurningRatio), mEffectSlimming, false);
                mVfbHandler.initializeVfbEngine(mParameterManager,
                        mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT,
                        mCameraInterface.isRotateCamera(), mVfbHandlerImpl, mRootView);
            }

            mVfbInitialize = true;
        }
    }

    @Override
    protected void onDestory() {
        Log.v(TAG, "onDestroy()");
        if (mVfbHandler != null) {
            mVfbHandler.destroyVfbEngine();
            mVfbHandler = null;
        }
        mVfbInitialize = false;

        if (mVfbTexture != null) {
            mVfbTexture.recycle();
            mVfbTexture = null;
            mWidth = 0;
            mHeight = 0;
        }

        if (mFilterTexture != null) {
            mFilterTexture = null;
            mWidth = 0;
            mHeight = 0;
        }
        if (mLoadXML != null) {
            mLoadXML.release();
            mLoadXML = null;
        }
    }

    /**
     * Registers again for native filter JPEG results and preference changes, matching what onPause
     * removed.
     */
    @Override
    protected void onResume() {
    	/* thundersoft advance filter related code start */
        TsAdvancedFilterNative.setOnReceiveFilterJpgBufferListener(this);
    	/* thundersoft advance filter related code end */


        mCameraUIInterface.registerCameraSharedPreferenceListener(this);
    }

    /**
     * Stops all work that could touch the mode after pause: detaches the GL listener, waits for an
     * in-flight filter thread, then removes queued picture messages so no base picture callback
     * runs after the engine and views are gone.
     */
    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        // reset surface and frame size
        mWidth = 0;
        mHeight = 0;
        if (mRootView != null) {
            mRootView.setGLRootViewListener(null);
        }
        // join blocks until the filter thread ends, and that thread may post one last message,
        // which is why the removeMessages call follows it.
        if (mTakePicThread != null) {
            try {
                mTakePicThread.join();
            } catch (InterruptedException e) {
                Log.v(TAG, "InterruptedException");
            }
            mTakePicThread = null;
        }

        mMyHandler.removeMessages(MSG_AFTER_TAKEPICTURE);
        if (mVfbHandler != null) {
            mVfbHandler.destroyVfbEngine();
            mVfbHandler = null;
        }
        mVfbInitialize = false;
        mMyHandler.removeMessages(MSG_INIT_EFFECTVIEW);
        mMyHandler.removeMessages(MSG_AFTER_TAKEPICTURE);
        releaseEffectView();

    	/* thundersoft advance filter related code start */
        TsAdvancedFilterNative.setOnReceiveFilterJpgBufferListener(null);
    	/* thundersoft advance filter related code end */
        mCameraUIInterface.unRegisterCameraSharedPreferenceListener(this);
    }

    /**
     * Destroys the engine and clears the init flag so the next preview rebuilds it.
     */
    @Override
    protected void onStop() {
        if (mVfbHandler != null) {
            mVfbHandler.destroyVfbEngine();
            mVfbHandler = null;
        }
        mVfbInitialize = false;
    }

    /**
     * Frees the textures and zeroes the size, so the next acquireSurfaceTexture or setSize
     * allocates fresh ones.
     */
    @Override
    public void release() {
        if (mVfbTexture != null) {
            mVfbTexture.recycle();
            mVfbTexture = null;
            mWidth = 0;
            mHeight = 0;
        }

        if (mFilterTexture != null) {
            mFilterTexture = null;
            mWidth = 0;
            mHeight = 0;
        }
    }

    /**
     * Before each preview starts, enables beautify in the camera parameters in a platform-specific
     * way, refreshes the panel transparency for the new preview ratio, and starts the engine if
     * needed.
     */
    @Override
    protected void onBeforePreview() {
        Log.v(TAG, "onBeforePreview()");
        Camera.Size size = mParameterManager.getPreviewSize();
        // One platform takes a face-beautify parameter value, the other a capture mode name.
        if (mCameraInterface.isQualPlatform()) {
            mParameterManager.set("face-beautify", "3");
        } else if (mCameraInterface.isMtkPlatform()) {
            mParameterManager.setCaptureMode(CAPTURE_MODE_NAME);
        }

        boolean isFullscreen = (((double) size.width / (double) size.height) - (4.0 / 3.0) > 0.02);
        if (mEffectsPanelLayout != null) {
            if (isFullscreen) {
                mEffectsPanelLayout.getBackground().setAlpha(128);
            } else {
                mEffectsPanelLayout.getBackground().setAlpha(255);
            }
        }
        // Does nothing when the engine is already set up for this cycle.
        initializeVfb();
    }

    /**
     * Waits for the XML loader to finish so isNeedSettingMenu and getKey are valid, then returns
     * the plugin's cached picture size, read once from preferences with the loader's default.
     */
    @Override
    public String getPictureSize() {
        if (mLoadXML != null) {
            mLoadXML.waitTaskDone();
        }
        if (mLoadXML != null && mLoadXML.isNeedSettingMenu()) {
            if (mPictureSize == null) {
                mPictureSize = mPreferences
                        .getString(mLoadXML.getKey(), mLoadXML.getDefaultValue());
            }
            Log.v(TAG, "mPictureSize:" + mPictureSize);
            return mPictureSize;
        } else {
            return super.getPictureSize();
        }
    }

    /**
     * Handles only the plugin's picture size key: it refreshes the cache and restarts preview so
     * the new size applies, returning true to mark the change as consumed.
     */
    @Override
    public boolean onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals(mLoadXML.getKey())) {
            mPictureSize = prefs.getString(mLoadXML.getKey(),
                    mLoadXML.getDefaultValue());
            mCameraInterface.startPreview();
            return true;
        }
        return false;
    }

    /**
     * Allocates both textures at the current size (zero after pause until setSize runs) and flags
     * the size change for the native filter.
     */
    @Override
    public void acquireSurfaceTexture() {
        Log.v(TAG, "acquireSurfaceTexture");
        mVfbTexture = new RawTexture(mWidth, mHeight, true);
        mFilterTexture = new RawTexture(mWidth, mHeight, true);
        mTextureSizeChanged = true;
    }

    @Override
    public void acquireSurfaceTexture(GLCanvas canvas) {
        acquireSurfaceTexture();
    }

    /**
     * Copies the current beauty frame into the given texture, flipped vertically by translating
     * down by the height and scaling y by -1; returns false if no beauty texture exists yet.
     */
    @Override
    public boolean copyTexture(GLCanvas canvas, RawTexture texture) {
        Log.v(TAG, "copyTexture()");
        if (mVfbTexture != null) {
            int width = texture.getWidth();
            int height = texture.getHeight();
            canvas.beginRenderTarget(texture);
            canvas.translate(0, height);
            canvas.scale(1, -1, 1);
            canvas.drawTexture(mVfbTexture, 0, 0, width, height);
            canvas.endRenderTarget();

            return true;
        }
        return false;
    }

    /**
     * Per-frame render: latches the newest camera frame, lets the engine write the beauty result
     * into mVfbTexture, runs the native filter on it and draws the filter output, or the beauty
     * texture if the filter returns no texture. Returns false to skip drawing until the engine
     * handler and both textures exist.
     */
    @Override
    public boolean draw(GLCanvas canvas, int x, int y, int width, int height) {
        mVfbCount++;
        mFrameCount++;

        if (mVfbTextureHandler == null || mVfbTexture == null || mFilterTexture == null) {
            return false;
        }

        // The texture is allocated lazily on the GL thread the first time it is drawn.
        if (!mVfbTexture.isLoaded()) {
            mVfbTexture.prepare(canvas);
        }
        // updateTexImage must run before process so the engine reads the latest camera frame.
        mCameraUIInterface.getCameraScreenNail().getSurfaceTexture().updateTexImage();
        mCameraUIInterface.getCameraScreenNail().getSurfaceTexture().getTransformMatrix(mTransform);

        mVfbTextureHandler.process(mVfbTexture.getId());
        /* thundersoft advance filter related code start */
        if(mTextureSizeChanged)
        {
            // Tells the filter the texture size once after each resize or new allocation.
            Log.v(TAG, "draw:mTextureSizeChanged = "+mTextureSizeChanged);
            TsAdvancedFilterNative.surfaceChanged(mVfbTexture.getTextureWidth(), mVfbTexture.getTextureHeight());
            mTextureSizeChanged = false;
        }

        // The filter renders at texture size, so the viewport is set to it and restored to the
        // canvas viewport afterwards; skipping the restore would shrink later drawing.
        GLES20.glViewport(0, 0, mVfbTexture.getTextureWidth(), mVfbTexture.getTextureHeight());

        // The type is set on every frame, so a panel change takes effect on the next frame.
        TsAdvancedFilterNative.setEffectType(mFilterPictureType);
        int filterTextureId = TsAdvancedFilterNative.processTexture2D(
                mVfbTexture.getId(),
                mVfbTexture.getTextureWidth(),
                mVfbTexture.getTextureHeight(),
                FilterTranslationUtils.getInstance().getIdentityMatrix(),
                mCameraId);
        GLES20.glViewport(0, 0, canvas.getViewportWidth(), canvas.getViewportHeight());
        Log.v(TAG, "draw:filterTextureId = " + filterTextureId + "mFilterTexture.getId() = "+mFilterTexture.getId());
        // Rewraps the filter's output id when it changes, so mFilterTexture always points at the
        // latest texture.
        if (!mFilterTexture.isLoaded() || filterTextureId != mFilterTexture.getId()) {
            Log.v(TAG,"draw:prepare(canvas, filterTextureId) execute");
            mFilterTexture.prepare(canvas, filterTextureId);
        }

        // A result of zero or less means no filter output, so the beauty texture is drawn instead.
        if(filterTextureId > 0)
        {
            canvas.drawTexture(mFilterTexture, x, y,width, height);
        }
        else
        {
            canvas.drawTexture(mVfbTexture, x, y, width, height);
        }
    	/* thundersoft advance filter related code end */

        return true;
    }

    /* Call when switch camera in vfb mode */
    protected void onCameraIdChanged() {
        // Switching camera destroys the engine so it is rebuilt for the new facing in
        // initializeVfb.
        if (mVfbHandler != null) {
            mVfbHandler.destroyVfbEngine();
            mVfbHandler = null;
        }
        mVfbInitialize = false;
    }

    /**
     * Updates the preview size: textures are replaced only when the size differs, but the filter
     * is always told to re-read the size, and the engine handler gets the size on its GL thread.
     */
    public void setSize(int width, int height) {
        Log.v(TAG, "setSize,width:" + width + ",heith:" + height + ";mWidth:" + mWidth + ",mHeight:" + mHeight);
        if (mWidth != width || mHeight != height) {
            if (mVfbTexture != null) {
                mVfbTexture.recycle();
                mVfbTexture = null;
            }
            mVfbTexture = new RawTexture(width, height, true);

            if (mFilterTexture != null) {
                mFilterTexture = null;
            }
            mFilterTexture = new RawTexture(width, height, true);
        }

        // Set even when the size is unchanged, so draw repeats surfaceChanged.
        mTextureSizeChanged = true;
        mWidth = width;
        mHeight = height;
        if (mVfbTextureHandler != null) {
            Log.w(TAG, "Doc3.0 mVfbTextureHandler.setViewSize(" + mWidth + ", " + mHeight + ")");
            mVfbTextureHandler.setViewSizeInGLThreadContext(mWidth, mHeight);
        }
    }

    /**
     * Before the shot, sends fixed beauty strengths plus the selected panel index and a tuning
     * value to the camera, then resets the per-capture counters.
     */
    @Override
    protected boolean onBeforeSnapping() {
        Log.v(TAG, "onBeforeSnapping()");
        mParameterManager.set(KEY_FACEBEAUTY_SMOOTHING, 90);
        mParameterManager.set(KEY_FACEBEAUTY_TONING, 90);
        mParameterManager.set(KEY_FACEBEAUTY_EYE_ENLARGEMENT, 97);
        mParameterManager.set(KEY_FACEBEAUTY_FACE_SLIMMING, 60);
        mParameterManager.set("fb-model", mEffectPanelPos);
        // Maps the ratio onto a value centred on zero: ratio 1.0 gives 100-50=50, ratio 0.5 gives
        // 0, and ratio 0 gives -50.
        mParameterManager.set("fb-model-tuning-val", (int) (mEffectTurningRatio * 100) - 50);
        mParameterManager.updateParametersToFrameWork();
        // Reset so the first shutter callback of this capture plays the sound.
        mShutterCount = 0;
        mCaptureType = mCameraInterface.getCameraCaptureType();
        mCapturePreviewStarted = false;
        return true;
    }


    /**
     * Video recording bypasses the beauty path: draw is unhooked, beautify is turned off, the
     * effect views and voice hint are hidden and the engine is destroyed.
     */
    @Override
    protected void onBeforeRecording() {
        Log.v(TAG, "onBeforeRecording()");
        // Unhooking draw first keeps frames from reaching an engine that is being destroyed.
        mCameraUIInterface.getCameraScreenNail().setSurfaceTextureInterface(null);
        mParameterManager.set("face-beautify", "0");
        hideEffectView(false);
        mCameraUIInterface.hideVoiceShutterHintView();

        if (mVfbHandler != null) {
            mVfbHandler.destroyVfbEngine();
            mVfbHandler = null;
        }
        mVfbInitialize = false;
    }

    /**
     * Restores the effect views or only the switch, following the user's last choice; the engine
     * is rebuilt on the next onBeforePreview.
     */
    @Override
    protected void onAfterRecording() {
        Log.v(TAG, "onAfterRecording()");
        if (mNeedEffectBarShow) {
            showEffectView(true);
        } else {
            mEffectViewSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards the shutter event through the base class's before, main and after shutter steps.
     */
    private final class ShutterCallback
            implements android.hardware.Camera.ShutterCallback {

        public void onShutter() {
            Log.v(TAG, "onShutter");
            beforeShutterCallbackProcessBase();
            shutterCallbackProcessBase();
            afterShutterCallbackProcessBase();
        }
    }

    /**
     * Receives the captured JPEG and filters it off the camera callback thread; the Location
     * argument is ignored.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {

        public JpegPictureCallback(Location loc) {
            Log.v(TAG, "JpegPictureCallback");
        }

        public void onPictureTaken(final byte[] jpegData, final Camera camera) {
            Log.v(TAG, "onPictureTaken()");

            // Kept for the Handler, which needs the Camera for the base picture callbacks.
            mCamera = camera;

            mTakePicThread = new Thread(new Runnable() {
                public void run() {
                    // The native call gets the selected filter type and the picture size; when it
                    // returns true the filtered JPEG arrives later through onReceiveJpgBuffer, and
                    // when it returns false the original JPEG is posted here instead.
                    boolean needPictureCallbackProcess = !TsAdvancedFilterNative.takeFilterPictureWithJpgBuffer(
                            jpegData,
                            mParameterManager.getPictureSize().width,
                            mParameterManager.getPictureSize().height,
                            mFilterPictureType,
                            mCameraId,
                            null);

                    if (needPictureCallbackProcess) {
                        mMyHandler.obtainMessage(MSG_AFTER_TAKEPICTURE, jpegData)
                                .sendToTarget();
                    }
                }
            });
            mTakePicThread.start();
        }
    }

    // photo effect related
    /**
     * @param level 0 ~ 6
     * @return strengthLevel 0 ~ 255
     */
    private int skinLevelToStrengthLevel(int level) {
        // Maps 0 to 6 linearly in steps of 42 (3 gives 126, 5 gives 210) and pins 6 to 255; any
        // value outside that range is logged and yields 0.
        int strengthLevel = 0;
        if (level < 0 || level > 6) {
            Log.v(TAG, "skinLevelToParameterLevel(), level: " + level);
        } else {
            if (level == 6) {
                strengthLevel = 255;
            } else {
                strengthLevel = 42 * level;
            }
        }
        return strengthLevel;
    }

    /**
     * The first shutter callback of a capture plays the sound and, when opened from the main menu,
     * runs the capture animation; later callbacks restart preview outside ZSL and mark it started.
     */
    @Override
    protected void onBeforeShutterCallbackProcess() {
        Log.v(TAG, "onBeforeShutterCallbackProcess(), mShutterCount: " + mShutterCount);

        if (mShutterCount == 0) {
            ++mShutterCount;
            mCameraInterface.playShutterSound();
            if (mCameraInterface.isFromMainMenuApp()) {
                mCameraInterface.animateTakePicture();
            }
        } else {
            if (!mParameterManager.isZslMode() && mCameraInterface.isFromMainMenuApp()) {
                mCapturePreviewStarted = true;
                mCameraInterface.startPreview();
            }
        }
    }

    /**
     * Restarts preview when the shutter path has not already done so, only outside ZSL and only
     * when opened from the main menu.
     */
    @Override
    protected void onBeforePictureCallbackProcess(byte[] data, final Camera camera) {
        Log.v(TAG, "onBeforePictureCallbackProcess(), mCapturePreviewStarted: " + mCapturePreviewStarted);

        if (!mCapturePreviewStarted && mCameraInterface.isFromMainMenuApp() && !mParameterManager.isZslMode()) {
            mCameraInterface.startPreview();
        }
    }

    /**
     * In ZSL with the flash not off on one platform, preview is restarted; when opened from the
     * main menu, face detection, camera rotation and the camera views are re-enabled.
     */
    @Override
    protected void onAfterPictureCallbackProcess(byte[] data, Camera camera) {
        if (mCameraInterface.isMtkPlatform()
                && !FLASH_MODE_OFF.equals(getFlashMode())
                && mParameterManager.isZslMode()) {
            mCameraInterface.startPreview();
        }
        if (mCameraInterface.isFromMainMenuApp()) {
            mCameraInterface.startFaceDetection();
            mCameraInterface.startRotateCamera();
            mCameraUIInterface.enableAllCameraView(true, false);
        }
    }

    /**
     * No raw or postview callback is used; only the shutter and JPEG callbacks are supplied.
     */
    @Override
    protected Camera.PictureCallback getRawCallback() {
        return null;
    }

    /**
     * Object tracking is reported as unsupported in this mode.
     */
    public boolean getSupportObjectTrack() {
        return false;
    }

    @Override
    protected Camera.PictureCallback getPostViewCallback() {
        return null;
    }

    /**
     * A new callback object is returned for every capture.
     */
    @Override
    public Camera.ShutterCallback getShutterCallback() {
        return new ShutterCallback();
    }

    @Override
    public Camera.PictureCallback getJpegCallback() {
        return new JpegPictureCallback(null);
    }

    /**
     * For capture type 1 outside ZSL from the main menu, counts another shutter and plays the
     * animation and sound; other types do nothing here.
     */
    @Override
    protected boolean onAfterSnapping() {
        Log.v(TAG, "onAfterSnapping(), mCaptureType: " + mCaptureType);

        switch (mCaptureType) {
            case 1:
                if (!mParameterManager.isZslMode() && mCameraInterface.isFromMainMenuApp()) {
                    ++mShutterCount;
                    mCameraInterface.animateTakePicture();
                    mCameraInterface.playShutterSound();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * After preview starts, posts a request to build any missing effect view; it goes through the
     * Handler so the views are built on its thread.
     */
    @Override
    protected void onAfterStartPreview() {
        Log.v(TAG, "onAfterStartPreview()");
        if (mEffectsPanelLayout == null || mEffectTuningBar == null || mEffectViewSwitch == null) {
            mMyHandler.sendEmptyMessage(MSG_INIT_EFFECTVIEW);
        }
    }

    /**
     * Returning false from onStopTakePicture and true from onNeedCaptureAnimation leave those
     * choices to the base class and enable the capture animation.
     */
    @Override
    protected boolean onStopTakePicture() {
        return false;
    }

    protected boolean onNeedCaptureAnimation() {
        return true;
    }

    /**
     * Native filter result callback: posts the filtered JPEG to the Handler, which then runs the
     * same base picture steps as for an unfiltered JPEG.
     */
    @Override
    public void onReceiveJpgBuffer(byte[] jpegData) {
        Log.v(TAG, "onReceiveJpgBuffer");
        mMyHandler.obtainMessage(MSG_AFTER_TAKEPICTURE, jpegData).sendToTarget();
    }
}

package com.oppo.camera.facebeauty;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.oppo.camera.host.PlainCameraHost;
import com.ralritia.vfb.EngineProbe;
import com.ralritia.vfb.VfbHandler;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

/**
 * The camera app's part, as the example and the tests share it: an Activity, the plain host and
 * facebeauty's FaceBeautyCapMode, joined as the host joins them.
 */
class ModeHarness {

    static final String LISTED_PROJECT = "1105";

    final Activity mActivity;
    final PlainCameraHost mHost;
    final FaceBeautyCapMode mMode;

    ModeHarness(String projectName) {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mHost = new PlainCameraHost(mActivity, projectName);
        mMode = new FaceBeautyCapMode(mActivity, mHost, mHost);
        mHost.openCamera(mMode, 0);
    }

    ModeHarness() {
        this(LISTED_PROJECT);
    }

    /** onInitCameraMode, onUpdateCameraSettingMenu, onResume. */
    ModeHarness open() {
        mMode.onInitCameraMode();
        mMode.onUpdateCameraSettingMenu();
        mMode.onResume();
        return this;
    }

    /** The screen size, onBeforePreview, the GL surface, then the effect views. */
    ModeHarness startPreview() {
        mMode.setSize(1920, 1080);
        mMode.acquireSurfaceTexture();
        mMode.onBeforePreview();
        mHost.createSurface();
        mMode.onAfterStartPreview();
        idle();
        return this;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the host has n pictures, for at most five seconds. */
    void awaitPictures(int n) throws InterruptedException {
        for (int i = 0; i < 500 && mHost.mPictures.size() < n; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The native context of the mode's engine, or null when it has none. */
    int[] engine() {
        return EngineProbe.stateOf((VfbHandler) field("mVfbHandler"));
    }

    EffectsPanelLayout panel() {
        return (EffectsPanelLayout) field("mEffectsPanelLayout");
    }

    EffectTuningBar tuningBar() {
        return (EffectTuningBar) field("mEffectTuningBar");
    }

    EffectSwichBar switchBar() {
        return (EffectSwichBar) field("mEffectViewSwitch");
    }

    int filterType() {
        return (Integer) field("mFilterPictureType");
    }

    Object field(String name) {
        try {
            Field field = FaceBeautyCapMode.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(mMode);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** One touch at x 30, the tuning bar's middle, and the given y; what the view answered. */
    static boolean touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 30, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    static byte[] smallJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}

/*
 * Walks FaceBeautyCapMode once through the whole life a camera app gives it: setup and preview,
 * choosing an effect, tuning, toggling the views, capture, recording, a camera switch, pause and
 * teardown. After each step it prints what the host, the engine and the views hold. It reuses
 * ModeHarness for the host and the field readers, but calls the mode's lifecycle methods itself,
 * in the same order as the harness's open and startPreview, so each printed step can be checked
 * against the tests. Nothing is asserted; the run fails only if a call throws.
 */
package com.oppo.camera.facebeauty;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oppo.camera.ui.menu.CameraMenuOptionInfo;
import com.ralritia.vfb.EngineProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start: does the camera app's part, in the order a camera app would, and prints what came back
 * at each step. Run it with
 * mvn -q test -pl facebeauty -am -Dtest=FaceBeautyExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class FaceBeautyExample {

    private ModeHarness mHarness;

    @Test
    public void run() throws Exception {
        // The harness constructor has already opened camera 0 for the mode.
        mHarness = new ModeHarness();
        FaceBeautyCapMode mode = mHarness.mMode;
        print("mode created for project " + ModeHarness.LISTED_PROJECT + ", picture size " + mode.getPictureSize());

        // Same order as ModeHarness.open.
        mode.onInitCameraMode();
        mode.onUpdateCameraSettingMenu();
        mode.onResume();
        CameraMenuOptionInfo option = mHarness.mHost.mAddedOptions.get(0);
        print("settings menu " + mHarness.mHost.mSettingMenu + "; option '" + option.mTitle + "' "
                + Arrays.toString(option.mEntryValues) + ", default " + option.mDefaultValue);

        // Same order as ModeHarness.startPreview; the engine state is printed after createSurface,
        // once the host's GL surface exists.
        mode.setSize(1920, 1080);
        mode.acquireSurfaceTexture();
        mode.onBeforePreview();
        print("face-beautify = " + mHarness.mHost.mParameterManager.get("face-beautify"));
        mHarness.mHost.createSurface();
        printEngine("GL surface created");

        mode.onAfterStartPreview();
        // Idling the main looper lets the effect views finish coming up before they are printed.
        ModeHarness.idle();
        printViews("effect views up");
        drawFrames(3);

        // Item 3 has a filter of its own, so the next frame draws the filter's texture rather than
        // the engine's.
        mHarness.panel().getChildAt(3).performClick();
        print("effect item 3 tapped: filter type " + mHarness.filterType());
        drawFrames(1);

        EffectTuningBar bar = mHarness.tuningBar();
        // The same drag as in the tests: y 120 to 70 gives a ratio of 1.25, the label 75% and
        // levels 57/107/70, and the up logs the change.
        ModeHarness.touch(bar, MotionEvent.ACTION_DOWN, 120);
        ModeHarness.touch(bar, MotionEvent.ACTION_MOVE, 70);
        ModeHarness.touch(bar, MotionEvent.ACTION_UP, 70);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getBarWidth(), bar.getBarHeight(), Bitmap.Config.ARGB_8888)));
        print("tuning bar dragged: ratio " + mHarness.field("mEffectTurningRatio") + ", label "
                + ((TextView) bar.getChildAt(0)).getText());
        printEngine("levels");

        // Two switch taps hide the panel and tuning bar, then show them again.
        mHarness.switchBar().performClick();
        printViews("switch tapped");
        mHarness.switchBar().performClick();
        printViews("switch tapped again");

        // With item 3 chosen, the picture is filtered on its own thread; awaitPictures waits up to
        // five seconds, and get(0) throws if nothing arrived by then.
        mode.onBeforeSnapping();
        mode.getShutterCallback().onShutter();
        mode.getJpegCallback().onPictureTaken(ModeHarness.smallJpeg(), mHarness.mHost.mCamera);
        mHarness.awaitPictures(1);
        print("picture taken: fb-model " + mHarness.mHost.mParameterManager.get("fb-model") + ", shutter sounds "
                + mHarness.mHost.mShutterSounds + ", the host got " + mHarness.mHost.mPictures.size()
                + " picture(s) of " + mHarness.mHost.mPictures.get(0).length + " bytes");

        // Recording drops the engine, so printEngine reports none, and the views stay hidden until
        // onAfterRecording.
        mode.onBeforeRecording();
        printEngine("recording");
        printViews("recording");
        mode.onAfterRecording();
        printViews("recording stopped");

        // Switching to camera 1 rebuilds the engine on the GL thread, now mirrored.
        mode.onCameraIdChanged();
        mHarness.mHost.openCamera(mode, 1);
        mode.onBeforePreview();
        mHarness.mHost.waitForGLThread();
        printEngine("switched to the front camera");
        drawFrames(1);

        // After pause both the engine and the views are gone, so both printers take their null
        // branches.
        mode.onPause();
        printEngine("paused");
        printViews("paused");
        mode.onDeInitCameraMode();
        print("mode left: settings menu " + mHarness.mHost.mSettingMenu);
        mode.onDestory();
        print("destroyed");
    }

    /**
     * For each frame, prints drawFrame's result and the id of the texture drawn last.
     */
    private void drawFrames(int count) {
        for (int i = 0; i < count; i++) {
            boolean drawn = mHarness.mHost.drawFrame();
            print("frame drawn " + drawn + ", texture "
                    + mHarness.mHost.mCanvas.mDrawnTextureIds.get(mHarness.mHost.mCanvas.mDrawnTextureIds.size() - 1));
        }
    }

    /**
     * Null while the mode holds no engine handler, as after recording starts or after pause.
     */
    private void printEngine(String step) {
        int[] engine = mHarness.engine();
        if (engine == null) {
            print(step + ": no engine");
        } else {
            print(step + ": engine " + engine[EngineProbe.VIEW_WIDTH] + "x" + engine[EngineProbe.VIEW_HEIGHT]
                    + ", levels " + engine[EngineProbe.SMOOTHING] + "/" + engine[EngineProbe.TONING] + "/"
                    + engine[EngineProbe.SLIMMING] + ", mirror " + engine[EngineProbe.MIRROR]
                    + ", rotation code " + engine[EngineProbe.ROTATION]);
        }
    }

    /**
     * The panel field is null after pause; otherwise all three views are read.
     */
    private void printViews(String step) {
        EffectsPanelLayout panel = mHarness.panel();
        if (panel == null) {
            print(step + ": no effect views");
        } else {
            print(step + ": panel " + (panel.isShown() ? "shown" : "hidden") + " with " + panel.getChildCount()
                    + " items, " + panel.getMeasuredWidth() + "x" + panel.getPanelHeight() + ", alpha "
                    + panel.getBackground().getAlpha() + "; tuning bar "
                    + (mHarness.tuningBar().getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + "; switch " + (mHarness.switchBar().getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
    }

    private static void print(String line) {
        System.out.println("[facebeauty] " + line);
    }
}

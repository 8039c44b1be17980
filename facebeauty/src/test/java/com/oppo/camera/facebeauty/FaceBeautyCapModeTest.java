/*
 * Drives FaceBeautyCapMode through ModeHarness and the plain host, and checks what each stage
 * leaves behind. That covers preferences restored and saved, camera parameters set for preview,
 * capture and recording, the engine's native state read through EngineProbe, which texture each
 * frame draws, and how the panel, tuning bar and switch appear, hide and come back. Private fields
 * of the mode are read by reflection under their exact names, so renaming one breaks these tests.
 * Preferences live in the app's default SharedPreferences, so values a test commits before opening
 * are what the mode reads back.
 */
package com.oppo.camera.facebeauty;

import static com.ralritia.vfb.EngineProbe.FRAMES;
import static com.ralritia.vfb.EngineProbe.MIRROR;
import static com.ralritia.vfb.EngineProbe.PREVIEW_HEIGHT;
import static com.ralritia.vfb.EngineProbe.PREVIEW_WIDTH;
import static com.ralritia.vfb.EngineProbe.ROTATION;
import static com.ralritia.vfb.EngineProbe.SLIMMING;
import static com.ralritia.vfb.EngineProbe.SMOOTHING;
import static com.ralritia.vfb.EngineProbe.TONING;
import static com.ralritia.vfb.EngineProbe.VIEW_HEIGHT;
import static com.ralritia.vfb.EngineProbe.VIEW_WIDTH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.camera.gl.RawTexture;
import com.oppo.camera.host.PlainCameraHost;
import com.ralritia.vfb.VfbEngineCtx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FaceBeautyCapModeTest {

    /**
     * The mode's own picture-size option key, which takes the host's key's place in the setting
     * menu while the mode is in use.
     */
    private static final String FACEBEAUTY_SIZE_KEY = "pref_facebeauty_picturesize_key";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The texture id of the newest draw on the host canvas; throws if nothing has been drawn yet.
     */
    private static int lastDrawn(ModeHarness h) {
        return h.mHost.mCanvas.mDrawnTextureIds.get(h.mHost.mCanvas.mDrawnTextureIds.size() - 1);
    }

    private static int textureId(ModeHarness h, String field) {
        return ((RawTexture) h.field(field)).getId();
    }

    /**
     * Draws the bar once before reading its first child's text, the same order EffectViewsTest
     * uses for its label checks.
     */
    private static String label(EffectTuningBar bar) {
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getBarWidth(), bar.getBarHeight(), Bitmap.Config.ARGB_8888)));
        return ((TextView) bar.getChildAt(0)).getText().toString();
    }

    /**
     * An item counts as selected when its icon, the item's first child, has a background.
     */
    private static boolean selected(EffectsPanelLayout panel, int pos) {
        return ((ImageView) ((BasicItemView) panel.getChildAt(pos)).getChildAt(0)).getBackground() != null;
    }

    @Test
    public void openingRestoresSavedEffectAndTuningAndReplacesPictureSizeOption() {
        // Saved panel position 3, bar position 170 and ratio 0.5 are read back when the mode
        // opens.
        prefs().edit().putInt(FaceBeautyCapMode.KEY_EFFECT_PANEL_POS, 3)
                .putInt(FaceBeautyCapMode.KEY_EFFECT_TURNING_POS, 170)
                .putFloat(FaceBeautyCapMode.KEY_EFFECT_TURNING_RATIO, 0.5f).commit();
        ModeHarness h = new ModeHarness().open();
        // The host's setting menu holds only the facebeauty size key, and the mode is registered
        // as a preference listener.
        assertEquals(Collections.singletonList(FACEBEAUTY_SIZE_KEY), h.mHost.mSettingMenu);
        assertTrue(h.mHost.mPreferenceListeners.contains(h.mMode));

        h.startPreview();
        // The saved ratio scales smoothing and toning, not slimming.
        int[] engine = h.engine();
        // Against the 46 and 86 seen with no saved ratio, 0.5 halves the two levels to 23 and 43,
        // while slimming stays at 70.
        assertEquals(23, engine[SMOOTHING]);
        assertEquals(43, engine[TONING]);
        assertEquals(70, engine[SLIMMING]);
        // The label follows the saved bar position, not the saved ratio: y 170 shows 25%, just as
        // in EffectViewsTest, while the engine used 0.5.
        assertEquals("25%", label(h.tuningBar()));
        assertTrue(selected(h.panel(), 3));
        // Effect 3 is one of the types the filter was set up with, so its output is drawn.
        assertEquals(438, h.filterType());
        // drawFrame returns true and draws the filter's texture, a real id that differs from the
        // engine's.
        assertTrue(h.mHost.drawFrame());
        assertEquals(textureId(h, "mFilterTexture"), lastDrawn(h));
        assertTrue(lastDrawn(h) > 0 && lastDrawn(h) != textureId(h, "mVfbTexture"));
    }

    @Test
    public void beautyPreviewCreatesEngineOnGLThreadAndDrawsEachFrame() {
        ModeHarness h = new ModeHarness().open().startPreview();
        // With the host's default platform flags, the mode asks for face-beautify 3 before
        // preview.
        assertEquals("3", h.mHost.mParameterManager.get("face-beautify"));
        int[] engine = h.engine();
        // Both the preview size and the view size set by startPreview are 1920x1080 here.
        assertArrayEquals(new int[] {1920, 1080, 1920, 1080}, new int[] {engine[PREVIEW_WIDTH],
                engine[PREVIEW_HEIGHT], engine[VIEW_WIDTH], engine[VIEW_HEIGHT]});
        // These are the levels with no saved ratio.
        assertArrayEquals(new int[] {46, 86, 70}, new int[] {engine[SMOOTHING], engine[TONING], engine[SLIMMING]});
        // The back camera is not mirrored.
        assertEquals(VfbEngineCtx.ORIENTATION_NO_MIRROR, engine[MIRROR]);
        // The back camera is set up with the 90 degree rotation code.
        assertEquals(VfbEngineCtx.ORIENTATION_ROTATION_90_DEGREES, engine[ROTATION]);

        assertTrue(h.mHost.drawFrame());
        // One drawn frame has gone through the engine once.
        assertEquals(1, h.engine()[FRAMES]);
        // No effect: the filter gives no texture and the engine's is drawn.
        assertEquals(textureId(h, "mVfbTexture"), lastDrawn(h));
        // While no effect is chosen, copyTexture into a target of the preview size also draws the
        // engine's texture.
        RawTexture target = new RawTexture(1920, 1080, true);
        assertTrue(h.mMode.copyTexture(h.mHost.mCanvas, target));
        assertEquals(textureId(h, "mVfbTexture"), lastDrawn(h));
    }

    @Test
    public void mtkPlatformSetsCaptureModeInsteadOfFaceBeautify() {
        ModeHarness h = new ModeHarness();
        // With mQualPlatform off and mMtkPlatform on, onBeforePreview writes cap-mode vfb and
        // leaves face-beautify unset.
        h.mHost.mQualPlatform = false;
        h.mHost.mMtkPlatform = true;
        h.open().mMode.onBeforePreview();
        assertEquals("vfb", h.mHost.mParameterManager.get("cap-mode"));
        assertNull(h.mHost.mParameterManager.get("face-beautify"));
    }

    @Test
    public void effectViewsComeUpInCameraRootView() {
        ModeHarness h = new ModeHarness().open().startPreview();
        EffectsPanelLayout panel = h.panel();
        // The panel is wrapped in a horizontal scroll view, and that wrapper, the tuning bar and
        // the switch are all children of the host's root view.
        assertTrue(panel.getParent() instanceof OppoHorizontalscrollview);
        assertSame(h.mHost.mRootView, panel.getParent().getParent());
        assertSame(h.mHost.mRootView, h.tuningBar().getParent());
        assertSame(h.mHost.mRootView, h.switchBar().getParent());
        assertEquals(8, panel.getChildCount());
        int width = 0;
        // Each of the eight items has a positive fixed width and height, and the panel measures to
        // exactly their summed widths.
        for (int i = 0; i < 8; i++) {
            View item = panel.getChildAt(i);
            assertTrue(item.getLayoutParams().width > 0 && item.getLayoutParams().height > 0);
            width += item.getLayoutParams().width;
        }
        assertEquals(width, panel.getMeasuredWidth());
        assertTrue(panel.isShown());
        // 1920x1080 is wider than 4:3.
        assertEquals(128, panel.getBackground().getAlpha());
    }

    @Test
    public void fourThreePreviewGetsOpaquePanelAndOpenModeMenuHidesNewViews() {
        ModeHarness h = new ModeHarness();
        // A 640x480 preview is exactly 4:3, which gives the panel an opaque background of 255
        // instead of 128.
        h.mHost.mParameterManager.mParameters.setPreviewSize(640, 480);
        // With the mode menu already popped up when preview starts, the new views come up hidden.
        h.mHost.mModeMenuPopUp = true;
        h.open().startPreview();
        assertEquals(255, h.panel().getBackground().getAlpha());
        assertFalse(h.panel().isShown());
        assertEquals(View.GONE, h.switchBar().getVisibility());
    }

    @Test
    public void tappingAnEffectItemChoosesItsFilterAndResetsTuning() {
        ModeHarness h = new ModeHarness().open().startPreview();
        // The bar is dragged to y 70 first, so the tap has to reset a ratio of 1.25 back to 1.0.
        ModeHarness.touch(h.tuningBar(), MotionEvent.ACTION_DOWN, 120);
        ModeHarness.touch(h.tuningBar(), MotionEvent.ACTION_MOVE, 70);

        // Tapping item 2 sets its filter type, saves position 2 and ratio 1.0, shows 50% and marks
        // item 2 as selected while item 0 is left unmarked.
        h.panel().getChildAt(2).performClick();
        assertEquals(146, h.filterType());
        assertEquals(2, prefs().getInt(FaceBeautyCapMode.KEY_EFFECT_PANEL_POS, -1));
        assertEquals(1.0f, prefs().getFloat(FaceBeautyCapMode.KEY_EFFECT_TURNING_RATIO, 0), 0);
        assertEquals("50%", label(h.tuningBar()));
        assertTrue(selected(h.panel(), 2));
        assertFalse(selected(h.panel(), 0));

        // The chosen item survives a pause and resume, which tear the views down and build them
        // again.
        h.mMode.onPause();
        h.mMode.onResume();
        h.startPreview();
        assertTrue(selected(h.panel(), 2));
    }

    @Test
    public void draggingTheTuningBarChangesEngineLevelsAndLabel() {
        ModeHarness h = new ModeHarness().open().startPreview();
        EffectTuningBar bar = h.tuningBar();
        // Moving from 120 to 70 gives a ratio of 1.5 - 50 / 200 = 1.25, and both that ratio and
        // the raw y are saved.
        assertTrue(ModeHarness.touch(bar, MotionEvent.ACTION_DOWN, 120));
        ModeHarness.touch(bar, MotionEvent.ACTION_MOVE, 70);
        assertEquals(1.25f, prefs().getFloat(FaceBeautyCapMode.KEY_EFFECT_TURNING_RATIO, 0), 0);
        assertEquals(70, prefs().getInt(FaceBeautyCapMode.KEY_EFFECT_TURNING_POS, 0));
        int[] engine = h.engine();
        // 46 * 1.25 = 57.5 and 86 * 1.25 = 107.5 are truncated to 57 and 107, while slimming stays
        // at 70.
        assertArrayEquals(new int[] {57, 107, 70}, new int[] {engine[SMOOTHING], engine[TONING], engine[SLIMMING]});
        assertEquals("75%", label(bar));

        ShadowLog.clear();
        // Only the up logs the change, once, under the statistics tag.
        ModeHarness.touch(bar, MotionEvent.ACTION_UP, 70);
        assertEquals("beauty_ratioChanged x1", ShadowLog.getLogsForTag("NearMeStatistics").get(0).msg);
    }

    @Test
    public void switchTapModeMenuAndPostCaptureAlertHideAndRestoreEffectViews() {
        ModeHarness h = new ModeHarness().open().startPreview();
        PlainCameraHost host = h.mHost;
        // A first tap hides the panel and tuning bar, keeps the switch visible and shows the voice
        // shutter hint; a second tap reverses both.
        h.switchBar().performClick();
        assertFalse(h.panel().isShown());
        assertEquals(View.GONE, h.tuningBar().getVisibility());
        assertEquals(View.VISIBLE, h.switchBar().getVisibility());
        assertTrue(host.mVoiceShutterHintShown);
        h.switchBar().performClick();
        assertTrue(h.panel().isShown());
        assertFalse(host.mVoiceShutterHintShown);

        // A single tap on the preview also hides the panel but keeps the switch.
        h.mMode.onSingleTapUp();
        assertFalse(h.panel().isShown());
        assertEquals(View.VISIBLE, h.switchBar().getVisibility());
        // Hidden by choice: closing the mode menu brings back the switch only.
        h.mMode.onShowPopUpWindowBegin("pref_camera_mode_key");
        assertEquals(View.GONE, h.switchBar().getVisibility());
        h.mMode.onHidePopUpWindowEnd("pref_camera_mode_key");
        assertFalse(h.panel().isShown());
        assertEquals(View.VISIBLE, h.switchBar().getVisibility());

        // The switch brings the panel back; the post-capture alert then hides it, and hiding the
        // alert restores it.
        h.switchBar().performClick();
        h.mMode.onShowPostCaptureAlert();
        assertFalse(h.panel().isShown());
        h.mMode.onHidePostCaptureAlert();
        assertTrue(h.panel().isShown());
    }

    @Test
    public void pictureIsFilteredOnItsOwnThreadAndReachesHostOnce() throws Exception {
        // Effect 1 with ratio 0.759 is saved before opening, so onBeforeSnapping turns them into
        // capture parameters.
        prefs().edit().putInt(FaceBeautyCapMode.KEY_EFFECT_PANEL_POS, 1)
                .putFloat(FaceBeautyCapMode.KEY_EFFECT_TURNING_RATIO, 0.759f).commit();
        ModeHarness h = new ModeHarness().open().startPreview();
        h.mMode.onBeforeSnapping();
        assertEquals("90", h.mHost.mParameterManager.get(FaceBeautyCapMode.KEY_FACEBEAUTY_SMOOTHING));
        assertEquals("97", h.mHost.mParameterManager.get(FaceBeautyCapMode.KEY_FACEBEAUTY_EYE_ENLARGEMENT));
        assertEquals("1", h.mHost.mParameterManager.get("fb-model"));
        // 0.759 * 100 is truncated to 75, less 50.
        assertEquals("25", h.mHost.mParameterManager.get("fb-model-tuning-val"));
        // onBeforeSnapping pushes all of these parameters to the framework in a single update.
        assertEquals(1, h.mHost.mParameterManager.mUpdatesToFrameWork);

        // The shutter callback plays one shutter sound and runs one take-picture animation.
        h.mMode.getShutterCallback().onShutter();
        assertEquals(1, h.mHost.mShutterSounds);
        assertEquals(1, h.mHost.mTakePictureAnimations);
        byte[] jpeg = ModeHarness.smallJpeg();
        // Filtering runs on another thread, so the test polls the main looper until the host has
        // the picture, whose bytes then equal those taken.
        h.mMode.getJpegCallback().onPictureTaken(jpeg, h.mHost.mCamera);
        h.awaitPictures(1);
        assertEquals(1, h.mHost.mPictures.size());
        assertArrayEquals(jpeg, h.mHost.mPictures.get(0));

        // A second picture message for the same capture is dropped.
        h.mMode.onReceiveJpgBuffer(jpeg);
        // Idling lets any delivery posted for the second message run before the count is checked.
        ModeHarness.idle();
        assertEquals(1, h.mHost.mPictures.size());
    }

    @Test
    public void pictureWithoutEffectReachesHostAsTaken() throws Exception {
        ModeHarness h = new ModeHarness().open().startPreview();
        h.mMode.onBeforeSnapping();
        h.mMode.getShutterCallback().onShutter();
        byte[] jpeg = ModeHarness.smallJpeg();
        h.mMode.getJpegCallback().onPictureTaken(jpeg, h.mHost.mCamera);
        h.awaitPictures(1);
        assertEquals(1, h.mHost.mPictures.size());
        // With no effect chosen, the host gets the very same array that was taken.
        assertSame(jpeg, h.mHost.mPictures.get(0));
    }

    @Test
    public void recordingTakesTheBeautyPathOffAndBringsViewsBack() {
        ModeHarness h = new ModeHarness().open().startPreview();
        // Recording detaches the screen nail's surface texture, turns face-beautify off, drops the
        // engine handler, and hides the effect views and the voice shutter hint.
        h.mMode.onBeforeRecording();
        assertNull(h.mHost.mScreenNail.getSurfaceTextureInterface());
        assertEquals("0", h.mHost.mParameterManager.get("face-beautify"));
        assertNull(h.field("mVfbHandler"));
        assertFalse(h.panel().isShown());
        assertEquals(View.GONE, h.switchBar().getVisibility());
        assertFalse(h.mHost.mVoiceShutterHintShown);

        // After recording, the panel and the tuning bar come back.
        h.mMode.onAfterRecording();
        assertTrue(h.panel().isShown());
        assertEquals(View.VISIBLE, h.tuningBar().getVisibility());
    }

    @Test
    public void pictureSizeOptionComesFromTheProjectsXml() {
        ModeHarness h = new ModeHarness().open();
        // Listed project 1105 starts at 1920x1080 and offers the three sizes from the project's
        // XML.
        assertEquals("1920x1080", h.mMode.getPictureSize());
        assertEquals(Arrays.asList("2560x1440", "1920x1080", "1280x720"),
                Arrays.asList(h.mHost.mAddedOptions.get(0).mEntryValues));
        // A change to the mode's own size key is handled: preview restarts once and the size
        // follows. Other keys, such as flash mode, are not handled and restart nothing.
        assertTrue(h.mHost.changePreference(FACEBEAUTY_SIZE_KEY, "1280x720"));
        assertEquals(1, h.mHost.mPreviewStarts);
        assertEquals("1280x720", h.mMode.getPictureSize());
        assertFalse(h.mHost.changePreference("pref_camera_flashmode_key", "on"));
        assertEquals(1, h.mHost.mPreviewStarts);

        // Leaving the mode puts the host's own size key back and drops the mode's preference
        // listener.
        h.mMode.onDeInitCameraMode();
        assertEquals(Collections.singletonList(PlainCameraHost.PICTURE_SIZE_KEY), h.mHost.mSettingMenu);
        assertTrue(h.mHost.mPreferenceListeners.isEmpty());

        // A project missing from the XML keeps the host's size key and picture size.
        ModeHarness unlisted = new ModeHarness("9999").open();
        assertEquals(Collections.singletonList(PlainCameraHost.PICTURE_SIZE_KEY), unlisted.mHost.mSettingMenu);
        assertEquals("4160x3120", unlisted.mMode.getPictureSize());
    }

    @Test
    public void cameraSwitchPauseStopAndDestroyReleaseAndRebuild() {
        ModeHarness h = new ModeHarness().open().startPreview();
        // Changing camera drops the engine. Opening camera 1 and starting preview again builds a
        // new engine on the GL thread, which the test waits for.
        h.mMode.onCameraIdChanged();
        assertNull(h.field("mVfbHandler"));
        h.mHost.openCamera(h.mMode, 1);
        h.mMode.onBeforePreview();
        h.mHost.waitForGLThread();
        // The front camera is mirrored.
        assertEquals(VfbEngineCtx.ORIENTATION_MIRROR, h.engine()[MIRROR]);

        // Pausing drops the engine, the views and the listener. Resume plus preview brings back an
        // engine and three root-view children: the scroll view, the tuning bar and the switch.
        h.mMode.onPause();
        assertNull(h.field("mVfbHandler"));
        assertNull(h.panel());
        assertEquals(0, h.mHost.mRootView.getChildCount());
        assertTrue(h.mHost.mPreferenceListeners.isEmpty());
        h.mMode.onResume();
        h.startPreview();
        assertNotNull(h.engine());
        assertEquals(3, h.mHost.mRootView.getChildCount());

        // onStop also drops the engine, and onDeInitCameraMode removes the views. After onDestory
        // and release, the engine texture and the mLoadXML field are both null.
        h.mMode.onStop();
        assertNull(h.field("mVfbHandler"));
        h.mMode.onDeInitCameraMode();
        assertEquals(0, h.mHost.mRootView.getChildCount());
        h.mMode.onDestory();
        h.mMode.release();
        assertNull(h.field("mVfbTexture"));
        assertNull(h.field("mLoadXML"));
    }
}

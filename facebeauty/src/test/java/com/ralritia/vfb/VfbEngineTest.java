/*
 * Checks the face-beauty engine wrapper and its handler against the native library, and reads back
 * the values the library holds through EngineProbe's state array, indexed by the probe's
 * constants. Engine tests call VfbEngineCtx directly. Handler tests go through startHandler, which
 * waits on the GL thread so that the engine exists before anything is asserted. Several tests also
 * check what is left once the engine is destroyed.
 */
package com.ralritia.vfb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.oppo.camera.gl.GLRootView;
import com.oppo.camera.host.CameraParameterManager;
import com.ralritia.utils.ParallelHelper;
import com.ralritia.utils.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VfbEngineTest {

    private final GLRootView mRootView = new GLRootView();
    /**
     * Set by the handler through setVfbHandler; the destroy test expects it to be null again
     * afterwards.
     */
    private VfbHandler mConnected = null;

    /** A handler whose engine was created on the GL thread for a 640x480 preview and a 320x240 view. */
    private VfbHandler startHandler(VfbHandler handler) {
        // The preview size has to be set before initialization because the engine is created from
        // it. The handler test expects 640x480 in the first two state slots.
        CameraParameterManager parameters = new CameraParameterManager(Camera.open());
        parameters.mParameters.setPreviewSize(640, 480);
        handler.initializeVfbEngine(parameters, false, false, new VfbHandler.VfbHandlerInterface() {
            @Override
            public void setVfbHandler(VfbHandler connected) {
                mConnected = connected;
            }

            @Override
            public int getHeight() {
                return 240;
            }

            @Override
            public int getWidth() {
                return 320;
            }
        }, mRootView);
        waitForGLThread();
        return handler;
    }

    private void waitForGLThread() {
        // The callable does nothing; the call only blocks until the GL thread has reached it.
        ParallelHelper.executeAndWait(mRootView, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
    }

    @Test
    public void engineCallsReachTheNativeLibrary() {
        VfbEngineCtx engine = new VfbEngineCtx();
        // A zero preview width makes create fail, and the same object can still be created
        // afterwards.
        assertFalse(engine.create(new Size(0, 480), new Size(320, 240), null));
        assertTrue(engine.create(new Size(640, 480), new Size(320, 240), null));
        engine.setSmoothingStrength(11);
        engine.setToningStrength(22);
        engine.setSlimmingStrength(33);
        engine.setImageOrientation(VfbEngineCtx.ORIENTATION_MIRROR, VfbEngineCtx.ORIENTATION_ROTATION_270_DEGREES);
        engine.setViewSize(800, 600);
        assertTrue(engine.setPreviewSize(1280, 720));
        // Only the first nine slots are compared because the array holds more, with the frame
        // count at index 11. The mirror and rotation constants read back as 1 and 5.
        assertArrayEquals(new int[] {1280, 720, 800, 600, 11, 22, 33, 1, 5},
                Arrays.copyOf(EngineProbe.stateOf(engine), 9));
        assertTrue(engine.processFromSurfaceTexture(VfbEngineCtx.ORIENTATION_NO_MIRROR, 7));
        assertEquals(0, engine.getFacesCnt());
        assertNull(engine.getFaceByIndex(0));
        assertTrue(VfbEngineCtx.GetVfbCpuVersion().contains("stand-in"));
        assertTrue(VfbEngineCtx.GetVfbGpuVersion().contains("stand-in"));
        assertTrue(VfbEngineCtx.GetEmbeddedProgramsGpu().contains("stand-in"));

        engine.destroy();
        // After destroy the probe reads null for the context, and processing fails.
        assertNull(EngineProbe.stateOf(engine));
        assertFalse(engine.processFromSurfaceTexture(VfbEngineCtx.ORIENTATION_NO_MIRROR, 7));
    }

    @Test
    public void twoDigitReleaseLoadsTheLibraryFor44AndLater() throws IOException {
        // Robolectric's release is 15, on board robolectric.
        assertEquals("15", android.os.Build.VERSION.RELEASE);
        // This static call loads the library before the process's memory maps are read;
        // /proc/self/maps then lists the .so chosen for release 15.
        VfbEngineCtx.GetVfbCpuVersion();
        String maps = new String(Files.readAllBytes(Paths.get("/proc/self/maps")));
        assertTrue(maps.contains("/libDocVfbEngineLib_4.4.so"));
    }

    @Test
    public void handlerCreatesEngineOnGLThreadAndProcessesFrames() {
        VfbHandler handler = startHandler(new VfbHandler());
        // The handler passed itself to setVfbHandler. With no levels set, smoothing, toning and
        // slimming start at 46, 86 and 70.
        assertEquals(handler, mConnected);
        assertArrayEquals(new int[] {640, 480, 320, 240, 46, 86, 70},
                Arrays.copyOf(EngineProbe.stateOf(handler), 7));
        assertTrue(handler.process(3));
        assertEquals(1, EngineProbe.stateOf(handler)[EngineProbe.FRAMES]);
        assertEquals(0, handler.getFacesCnt());

        handler.destroyVfbEngine();
        assertNull(mConnected);
        assertNull(EngineProbe.engineOf(handler));
        // Without an engine there are no faces.
        assertEquals(0, handler.getFacesCnt());
    }

    @Test
    public void repeatedSizesAreNotSentAgain() {
        VfbHandler handler = startHandler(new VfbHandler());
        VfbEngineCtx engine = EngineProbe.engineOf(handler);
        handler.setViewSizeInGLThreadContext(800, 600);
        assertEquals(800, EngineProbe.stateOf(engine)[EngineProbe.VIEW_WIDTH]);
        // Changing the engine directly shows whether the handler sends the size again: a repeated
        // 800x600 leaves the width at 1, so the handler keeps the last size it sent.
        engine.setViewSize(1, 1);
        handler.setViewSizeInGLThreadContext(800, 600);
        assertEquals(1, EngineProbe.stateOf(engine)[EngineProbe.VIEW_WIDTH]);

        assertTrue(handler.setPreviewSizeInGLThreadContext(1280, 720));
        assertEquals(1280, EngineProbe.stateOf(engine)[EngineProbe.PREVIEW_WIDTH]);
        // With the native context gone a sent size would fail; the repeated one is not sent.
        engine.destroy();
        assertTrue(handler.setPreviewSizeInGLThreadContext(1280, 720));
    }

    @Test
    public void failingPreviewSizeDestroysEngine() {
        VfbHandler handler = startHandler(new VfbHandler());
        // A zero width fails, and the handler then destroys its engine, so the probe finds no
        // state and process returns false.
        assertFalse(handler.setPreviewSizeInGLThreadContext(0, 720));
        assertNull(EngineProbe.stateOf(handler));
        assertFalse(handler.process(3));
    }

    @Test
    public void levelsAreAppliedOnlyWithBApplyToAnExistingEngine() {
        VfbHandler handler = new VfbHandler();
        // Levels set before the engine exists are used when startHandler creates it.
        handler.setVfbEffectLevel(10, 20, 30, true);
        startHandler(handler);
        assertArrayEquals(new int[] {10, 20, 30},
                Arrays.copyOfRange(EngineProbe.stateOf(handler), EngineProbe.SMOOTHING, EngineProbe.MIRROR));
        // With bApply false the levels don't reach the engine. The range from SMOOTHING to MIRROR
        // covers indices 4 to 6.
        handler.setVfbEffectLevel(1, 2, 3, false);
        assertArrayEquals(new int[] {10, 20, 30},
                Arrays.copyOfRange(EngineProbe.stateOf(handler), EngineProbe.SMOOTHING, EngineProbe.MIRROR));
        handler.setVfbEffectLevel(4, 5, 6, true);
        assertArrayEquals(new int[] {4, 5, 6},
                Arrays.copyOfRange(EngineProbe.stateOf(handler), EngineProbe.SMOOTHING, EngineProbe.MIRROR));
    }
}

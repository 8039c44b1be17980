/*
 * Wraps a native beauty-filter engine: a static initializer picks and loads one shared library by
 * device properties and API level, then each instance method forwards to a native call, passing
 * the mCtx handle where the native signature takes one. The expected order is create first, then
 * the setters and process calls, and destroy last; the static version getters need no instance.
 * Native calls return an int status where 0 means success, which the wrappers turn into a boolean
 * or, for a face lookup, into null.
 */
package com.ralritia.vfb;

import android.os.Build;
import android.os.SystemProperties;
import android.view.Surface;

import com.ralritia.facedetection.Face;
import com.ralritia.utils.FNImage;
import com.ralritia.utils.Size;

public class VfbEngineCtx {

    public static final int USE_ORIGINAL_CONTEXT = 1;
    public static final int USE_CREATED_CONTEXT = 2;

    /**
     * The first two values go in the mirror argument of setImageOrientation and the last four in
     * its rotation argument; VfbHandler pairs them, for example NO_MIRROR with
     * ROTATION_90_DEGREES.
     */
    public static final int ORIENTATION_NO_MIRROR = 0;
    public static final int ORIENTATION_MIRROR = 1;
    public static final int ORIENTATION_ROTATION_0_DEGREES = 2;
    public static final int ORIENTATION_ROTATION_90_DEGREES = 3;
    public static final int ORIENTATION_ROTATION_180_DEGREES = 4;
    public static final int ORIENTATION_ROTATION_270_DEGREES = 5;

    /**
     * Distinct single-bit flags for the what argument of NtvSetStrengths; each strength setter
     * sends only its own flag, with its value in its own slot and zero in the other two.
     */
    public static final int SMOOTHING_STRENGTH_BIT = 1;
    public static final int TONING_STRENGTH_BIT = 2;
    public static final int SLIMMING_STRENGTH_BIT = 4;

    public static final boolean ENABLE_FACE_API = true;

    // ///////////////////
    // library loading //
    // ///////////////////
    // Load native library
    static {
	// A non-empty platform property wins and selects a per-platform library; for a value such as
	// abc the file is libDocVfbEngineLib-abc.so. Only when it is empty does the board property
	// decide.
	String platform = SystemProperties.get("ro.mediatek.platform", "");
	if (null == platform || platform.equals("")) {
	    platform = SystemProperties.get("ro.product.board", "");
	    // 高通平台4.4及以上与更早版本的VFB库是做了区分的
	    if ("msm8916".equals(platform)) {
		// The API level is compared, so releases such as 10 count as 4.4 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    String project_name = null;
		    String prj_name = SystemProperties.get("ro.product.name", "");
		    if (prj_name != null)
			project_name = prj_name.toLowerCase();
		    // The product name is lowercased before matching, so any case of these eight names
		    // loads the _4.4_1105 library; every other product on this board loads _4.4_msm8916.
		    if ("1100".equals(project_name) || "1105".equals(project_name)
			    || "1107".equals(project_name) || "3007".equals(project_name)
			    || "3005".equals(project_name) || "3000".equals(project_name)
			    || "r7017".equals(project_name) || "r7015".equals(project_name))
			System.load("/data/data/"+"com.oppo.camera.facebeauty"+"/lib/libDocVfbEngineLib_4.4_1105.so");
		    else
			System.load("/data/data/"+"com.oppo.camera.facebeauty"+"/lib/libDocVfbEngineLib_4.4_msm8916.so");
		} else {
		    System.load("/data/data/"+"com.oppo.camera.facebeauty"+"/lib/libDocVfbEngineLib.so");
		}
	    } else {
		// Boards other than the one checked above split only on API level: the _4.4 library from
		// KitKat on, the plain one before.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    System.load("/data/data/"+"com.oppo.camera.facebeauty"+"/lib/libDocVfbEngineLib_4.4.so");
		} else {
		    System.load("/data/data/"+"com.oppo.camera.facebeauty"+"/lib/libDocVfbEngineLib.so");
		}
	    }
	} else {
	    // System.load takes an absolute path, here under the app's data directory; if the file is
	    // absent it throws UnsatisfiedLinkError, the class fails to initialize and no method here
	    // can run.
	    System.load("/data/data/"+"com.oppo.camera.facebeauty"+"/lib/libDocVfbEngineLib-" + platform + ".so");
	}
    }

    // ///////////
    // members //
    // ///////////
    private long mCtx;

    // //////////
    // methods //
    // //////////
    public boolean create(Size previewSize, Size viewSize, Surface surface) {
	// The sizes go to native code as plain ints; surface may be null, as VfbHandler passes it.
	int st = NtvCreate(previewSize.Width, previewSize.Height, viewSize.Width, viewSize.Height,
		surface);
	return st == 0;
    }

    public void setSmoothingStrength(int smoothingStrength) {
	NtvSetStrengths(mCtx, SMOOTHING_STRENGTH_BIT, smoothingStrength, 0, 0);
    }

    public void setToningStrength(int toningStrength) {
	NtvSetStrengths(mCtx, TONING_STRENGTH_BIT, 0, toningStrength, 0);
    }

    public void setSlimmingStrength(int slimmingStrength) {
	NtvSetStrengths(mCtx, SLIMMING_STRENGTH_BIT, 0, 0, slimmingStrength);
    }

    public void destroy() {
	NtvDestroy();
    }

    public void switchOpenGLContext(int context) {
	NtvSwitchOpenGLContext(mCtx, context);
    }

    public boolean process(FNImage destImg, int tex) {
	int st = NtvProcess(mCtx, destImg, tex);
	return st == 0;
    }

    public boolean processFromSurfaceTexture(int orientation, int texId) {
	int st = NtvProcessFromSurfaceTexture(mCtx, orientation, texId);
	return st == 0;
    }

    public boolean processToImageFromSurfaceTexture(int orientation, int texId) {
	int st = NtvProcessToImageFromSurfaceTexture(mCtx, orientation, texId);
	return st == 0;
    }

    public void setImageOrientation(int mirror, int rotation) {
	NtvSetImageOrientation(mCtx, mirror, rotation);
    }

    public void setShowFaceRectangles(boolean showFaceRectangles, boolean showEyeRectangles) {
	NtvSetShowFaceRectangles(mCtx, showFaceRectangles, showEyeRectangles);
    }

    public void setViewSize(int width, int height) {
	NtvSetViewSize(mCtx, width, height);
    }

    /**
     * On a nonzero status the native context is destroyed here, so a false result leaves the
     * engine as if destroy had been called.
     */
    public boolean setPreviewSize(int width, int height) {
	int status = NtvSetPreviewSize(mCtx, width, height);
	if (status != 0) {
	    NtvDestroy();
	}

	return status == 0;
    }

    /**
     * Static, so library versions can be read before create.
     */
    public static String GetVfbCpuVersion() {
	return NtvGetVfbCpuVersion();
    }

    public static String GetVfbGpuVersion() {
	return NtvGetVfbGpuVersion();
    }

    public static String GetEmbeddedProgramsGpu() {
	return NtvGetEmbeddedProgramsGpu();
    }

    public int getFacesCnt() {
	return NtvGetFacesCnt(mCtx);
    }

    /**
     * A fresh Face is filled by the native call and dropped on any nonzero status, so null means
     * the lookup failed; getFacesCnt gives the count to iterate over.
     */
    public Face getFaceByIndex(int index) {
	Face res = new Face();
	int status = NtvGetFaceByIndex(mCtx, index, res);
	if (status != 0)
	    res = null;
	return res;
    }

    // /////////////////
    // private methods //
    // /////////////////
    private final native int NtvCreate(int previewWidth, int previewHeight, int viewWidth,
	    int viewHeight, Surface surface);

    private final native void NtvDestroy();

    private final native void NtvSwitchOpenGLContext(long l, int context);

    private final native int NtvProcess(long l, FNImage destImg, int tex);

    private final native int NtvProcessFromSurfaceTexture(long l, int orientation, int texId);

    private final native int NtvProcessToImageFromSurfaceTexture(long l, int orientation, int texId);

    private final native void NtvSetStrengths(long l, int what, int smoothingStrength,
	    int toningStrength, int slimmingStrength);

    private final native void NtvSetImageOrientation(long l, int mirror, int rotationDegrees);

    private final native void NtvSetShowFaceRectangles(long l, boolean showFaceRectangles,
	    boolean showEyeRectangles);

    private final native void NtvSetViewSize(long l, int width, int height);

    private final native int NtvSetPreviewSize(long l, int width, int height);

    private final static native String NtvGetEmbeddedProgramsGpu();

    private final static native String NtvGetVfbCpuVersion();

    private final static native String NtvGetVfbGpuVersion();

    private final native int NtvGetFacesCnt(long l);

    private final native int NtvGetFaceByIndex(long l, int index, Face res);
}

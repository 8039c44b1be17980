/*
 * Drives one VfbEngineCtx for a camera view: initializeVfbEngine records the GL root view and the
 * handler interface and queues engine creation on that view, and the other entry points either run
 * their work through ParallelHelper.executeAndWait on the view and wait, or act directly under
 * this object's lock. Creation applies the stored strengths and orientation, then registers this
 * handler with the interface. destroyVfbEngine unregisters it, frees the engine, resets cached
 * sizes and nulls mRootView, so later GL calls return early until initialize runs again. Every
 * method touching mVfbEngine is synchronized, so process and getFacesCnt never overlap an engine
 * being created or torn down.
 */
package com.ralritia.vfb;

import android.hardware.Camera;
import android.util.Log;

import com.ralritia.utils.ParallelHelper;
import com.ralritia.utils.Size;
import com.oppo.camera.ParameterManagerInterface;
import com.oppo.camera.gl.GLRootView;
import com.thundersoft.advancedfilter.TsAdvancedFilterNative;

import java.util.concurrent.Callable;

public class VfbHandler
{
    /**
     * The view side receives this handler once the engine is configured and null on full destroy,
     * and supplies the view width and height used at creation.
     */
    public interface VfbHandlerInterface
    {
	public void setVfbHandler(VfbHandler handler);

	public int getHeight();

	public int getWidth();
    }

    private VfbEngineCtx mVfbEngine = null;
    private static final String TAG = "VfbHandler";

    private GLRootView mRootView = null;
    private VfbHandlerInterface mVfbHandlerInterface;

    /**
     * -1 means no size known; the setters skip the engine when asked for the cached size, and the
     * reset to -1 on destroy makes the first real size after a restart reach the engine.
     */
    private int mViewWidth = -1;
    private int mViewHeight = -1;
    private int mPreviewWidth = -1;
    private int mPreviewHeight = -1;

    /**
     * Strengths used at every engine creation; setVfbEffectLevel updates them even with no engine,
     * so the next creation picks up the new values.
     */
    private int mSmoothingLevel = 46;
    private int mToningLevel = 86;
    private int mSlimmingLevel = 70;

    public void initializeVfbEngine(final ParameterManagerInterface parameters,
	    final boolean front_camera, final boolean rotate_camera, VfbHandlerInterface vfbHandlerInterface, GLRootView rootView)
    {
	// Both checks return before mRootView is set, so a null argument leaves any earlier root view
	// in place.
	if (rootView == null) {
	    Log.v(TAG, "rootView == null");
	    return;
	}
	if (parameters == null) {
	    Log.v(TAG, "parameters == null");
	    return;
	}

	mRootView = rootView;

	mVfbHandlerInterface = vfbHandlerInterface;
	Log.v(TAG, "OppoCamera - initializeVfbEngine() - queueEvent() - before");
	// The runnable is handed to queueEvent rather than executeAndWait, so this method does not
	// itself wait for the engine; getFacesCnt already treats a missing engine as zero faces.
	mRootView.queueEvent(new Runnable() {

	    @Override
	    public void run()
	    {
		_initializeVfbEngine(parameters, front_camera, rotate_camera);
	    }
	});
	Log.v(TAG, "OppoCamera - initializeVfbEngine() - queueEvent() - after");
    }

    public void destroyVfbEngine()
    {
	// A null root view means the engine was already destroyed or never initialized, so a second
	// call does nothing.
	if (mRootView == null) {
	    Log.v(TAG, "OppoCamera - mRootView is null. vfb engone already destroyed.");
	    return;
	}
	Log.v(TAG, "OppoCamera - destroyVfbEngine() - executeAndWait() - before");
	ParallelHelper.executeAndWait(mRootView, new Callable<Boolean>() {
	    @Override
	    public Boolean call() throws Exception
	    {
		_destroyVfbEngine();
		return true;
	    }
	});

	// Cleared only after the waited teardown returns, which makes the GL-thread entry points
	// return early from now on.
	mRootView = null;
	Log.v(TAG, "OppoCamera - destroyVfbEngine() - executeAndWait() - after");
    }

    /**
     * Lighter teardown: frees the engine and resets sizes but, unlike destroyVfbEngine, keeps the
     * handler registered with the interface and skips TsAdvancedFilterNative.destroy.
     */
    public void destroyVfbEngineForPause()
    {
    	if (mRootView != null) {
    	    ParallelHelper.executeAndWait(mRootView, new Callable<Boolean>() {
    	        @Override
    	        public Boolean call() throws Exception
    	        {
    		    _destroyVfbEngineForPause();
    		    return true;
    	        }
    	    });

    	    mRootView = null;
    	}
    }

    private synchronized void _destroyVfbEngineForPause(){
    	mPreviewWidth = -1;
    	mPreviewHeight = -1;
    	mViewWidth = -1;
    	mViewHeight = -1;
    		
    	if (mVfbEngine != null) {
    	    mVfbEngine.destroy();
    	    mVfbEngine = null;
    	}
    }
    
    public void connectSurfaceTexture()
    {
	if (mRootView == null) {
	    Log.v(TAG, "OppoCamera - connectSurfaceTexture() - mRootView not initialized yet.");
	    return;
	}
	Log.v(TAG, "OppoCamera - connectSurfaceTexture() - queueEvent() - before");

	ParallelHelper.executeAndWait(mRootView, new Callable<Boolean>() {
	    @Override
	    public Boolean call() throws Exception
	    {
		Log.w(TAG, "mVfbHandler.connectSurfaceTexture()- Called from thread id "
			+ Thread.currentThread().getId());
		_connectSurfaceTexture();
		return true;
	    }
	});

	Log.v(TAG, "OppoCamera - connectSurfaceTexture() - queueEvent() - after");
    }

    public void disconnectSurfaceTexture()
    {
	if (mRootView == null) {
	    Log.v(TAG, "OppoCamera - disconnectSurfaceTexture() - mRootView not initialized yet.");
	    return;
	}
	Log.v(TAG, "OppoCamera - disconnectSurfaceTexture() - executeAndWait() - before");

	ParallelHelper.executeAndWait(mRootView, new Callable<Boolean>() {
	    @Override
	    public Boolean call() throws Exception
	    {
		Log.w(TAG, "mVfbHandler._disconnectSurfaceTexture() - Called from thread id "
			+ Thread.currentThread().getId());
		_disconnectSurfaceTexture();
		return true;
	    }
	});

	Log.v(TAG, "OppoCamera - disconnectSurfaceTexture() - executeAndWait() - after");
    }

    public synchronized void setViewSize(int width, int height)
    {
	// Example: after setViewSize(1080, 1920), a repeat with the same pair returns here without a
	// native call. Needs an engine created by _initializeVfbEngine.
	if (width == mViewWidth && height == mViewHeight) {
	    Log.v(TAG, "OppoCamera - setViewSize() - called with the same parameters");
	    return;
	}
	mViewWidth = width;
	mViewHeight = height;
	Log.v(TAG, "OppoCamera - setViewSize() - before");
	mVfbEngine.setViewSize(width, height);
	Log.v(TAG, "OppoCamera - setViewSize() - after");
    }

    public synchronized boolean setPreviewSize(int width, int height)
    {
	// Same caching as setViewSize, except that a repeat reports true.
	if (width == mPreviewWidth && height == mPreviewHeight) {
	    Log.v(TAG, "OppoCamera - setPreviewSize() - called with the same parameters");
	    return true;
	}
	mPreviewWidth = width;
	mPreviewHeight = height;
	Log.v(TAG, "OppoCamera - setViewSize() - before");
	// A false result means the engine also destroyed its native context, as
	// VfbEngineCtx.setPreviewSize does on failure.
	boolean status = mVfbEngine.setPreviewSize(width, height);
	Log.v(TAG, "OppoCamera - setViewSize() - after");
	return status;
    }

    public synchronized boolean process(int texID)
    {
	// The orientation argument is fixed at ORIENTATION_NO_MIRROR; the per-camera mirror choice is
	// made once, in _initializeVfbEngine. Needs an engine, as setViewSize does.
	return mVfbEngine.processFromSurfaceTexture(VfbEngineCtx.ORIENTATION_NO_MIRROR, texID);
    }

    // blocking multiple threads
    public synchronized int getFacesCnt()
    {
	return mVfbEngine != null ? mVfbEngine.getFacesCnt() : 0;
    }

    /**
     * Both context-switch methods are empty; calling them reaches no engine method.
     */
    public synchronized void switchToVfbContext()
    {
    }

    public synchronized void switchToOriginalContext()
    {
    }

    public void setViewSizeInGLThreadContext(final int width, final int height)
    {
	if (mRootView == null) {
	    Log.v(TAG, "OppoCamera - setViewSizeInGLThreadContext() - mRootView not initialized yet.");
	    return;
	}
	Log.v(TAG, "OppoCamera - setViewSizeInGLThreadContext() - executeAndWait() - before");

	ParallelHelper.executeAndWait(mRootView, new Callable<Boolean>() {
	    @Override
	    public Boolean call() throws Exception
	    {
		Log.w(TAG, "mVfbHandler.setViewSizeInGLThreadContext" + width + ", " + height
			+ ")" + "- Called from thread id " + Thread.currentThread().getId());
		// The synchronized setViewSize runs inside the waited task, so the size is applied before
		// this method returns.
		setViewSize(width, height);
		return true;
	    }
	});

	Log.v(TAG, "OppoCamera - setViewSizeInGLThreadContext() - executeAndWait() - after");
    }

    public boolean setPreviewSizeInGLThreadContext(final int width, final int height)
    {
	if (mRootView == null) {
	    Log.v(TAG, "OppoCamera - setPreviewSizeInGLThreadContext() - mRootView not initialized yet.");
	    return false;
	}
	Log.v(TAG, "OppoCamera - setPreviewSizeInGLThreadContext() - executeAndWait() - before");

	Boolean status = ParallelHelper.executeAndWait(mRootView, new Callable<Boolean>() {
	    @Override
	    public Boolean call() throws Exception
	    {
		Log.w(TAG, "mVfbHandler.setPreviewSizeInGLThreadContext" + width + ", " + height
			+ ")" + "- Called from thread id " + Thread.currentThread().getId());
		return setPreviewSize(width, height);
	    }
	});

	// A null from executeAndWait counts as failure, the same as the engine rejecting the preview
	// size.
	if (status == null) {
	    Log.v(TAG, "OppoCamera - setPreviewSizeInGLThreadContext() - executeAndWait() - failed");
	    return false;
	} else {
	    Log.v(TAG, "OppoCamera - setPreviewSizeInGLThreadContext() - executeAndWait() - after");
	    return status.booleanValue();
	}
    }

    private synchronized void _initializeVfbEngine(ParameterManagerInterface parameters, boolean front_camera,
	    boolean rotate_camera)
    {
	Log.v(TAG, "OppoCamera - _initializeVfbEngine() - Called from thread id "
		+ Thread.currentThread().getId());
	// A second init while an engine exists keeps it, with its current sizes and strengths.
	if (mVfbEngine != null) {
	    Log.v(TAG, "OppoCamera - _initializeVfbEngine() - allready initialized!");
	    return;
	}

	Log.v(TAG, "OppoCamera - _initializeVfbEngine() - new VfbEngineCtx()");
	mVfbEngine = new VfbEngineCtx();

	// Preview size comes from the camera parameters and view size from the interface; both are
	// cached so the later setters can skip repeats.
	Camera.Size cameraPreviewSize = parameters.getPreviewSize();
	mPreviewWidth = cameraPreviewSize.width;
	mPreviewHeight = cameraPreviewSize.height;

	Size previewSize = new Size(mPreviewWidth, mPreviewHeight);

	mViewWidth = mVfbHandlerInterface.getWidth();
	mViewHeight = mVfbHandlerInterface.getHeight();
	Size viewSize = new Size(mViewWidth, mViewHeight);

	Log.v(TAG, "OppoCamera - _initializeVfbEngine() - previewSize = (" + viewSize.Width + ", "
		+ viewSize.Height + ")");

	// On failure the strengths, orientation and handler connection are skipped, and the engine is
	// dropped so that the next init tries again.
	if (!mVfbEngine.create(previewSize, viewSize, null)) {
	    Log.v(TAG, "OppoCamera - _initializeVfbEngine() - error initializing VFB");
	    mVfbEngine = null;
	    return;
	}

	mVfbEngine.setSmoothingStrength(mSmoothingLevel);
	mVfbEngine.setToningStrength(mToningLevel);
	mVfbEngine.setSlimmingStrength(mSlimmingLevel);
	mVfbEngine.setShowFaceRectangles(false, false);

	// hardcoded
	if (rotate_camera) {
	    mVfbEngine.setImageOrientation(VfbEngineCtx.ORIENTATION_NO_MIRROR,
		    VfbEngineCtx.ORIENTATION_ROTATION_90_DEGREES);
	} else {
	    mVfbEngine.setImageOrientation(
		    front_camera ? VfbEngineCtx.ORIENTATION_MIRROR
			    : VfbEngineCtx.ORIENTATION_NO_MIRROR,
		    VfbEngineCtx.ORIENTATION_ROTATION_90_DEGREES);
	}

	Log.v(TAG, "OppoCamera - _initializeVfbEngine() - _connectSurfaceTexture() - before!");
	// Registration comes last, so the view gets this handler only once the engine is fully
	// configured.
	_connectSurfaceTexture();
	Log.v(TAG, "OppoCamera - _initializeVfbEngine() - _connectSurfaceTexture() - after!");

	Log.v(TAG, "OppoCamera - _initializeVfbEngine() - new VfbEngineCtx() - success!");
    }

    private synchronized void _destroyVfbEngine()
    {
	Log.v(TAG, "OppoCamera - destroyVfbEngine() - Called from thread id "
		+ Thread.currentThread().getId());

	mPreviewWidth = -1;
	mPreviewHeight = -1;
	mViewWidth = -1;
	mViewHeight = -1;

	// The view stops holding this handler before the engine is freed;
	// TsAdvancedFilterNative.destroy after the block runs even when no engine exists.
	if (mVfbEngine != null) {
	    Log.v(TAG, "OppoCamera - _destroyVfbEngine() - _disconnectSurfaceTexture() - before");
	    _disconnectSurfaceTexture();
	    Log.v(TAG, "OppoCamera - _destroyVfbEngine() - _disconnectSurfaceTexture() - after");
	    Log.v(TAG, "OppoCamera - destroyVfbEngine() - mVfbEngine.destroy()");

	    mVfbEngine.destroy();
	    Log.v(TAG, "OppoCamera - destroyVfbEngine() - after mVfbEngine.destroy()");
	    mVfbEngine = null;
	}
	TsAdvancedFilterNative.destroy();
	Log.v(TAG, "OppoCamera - _destroyVfbEngine() - end");
    }

    private synchronized void _connectSurfaceTexture()
    {
	mVfbHandlerInterface.setVfbHandler(this);
    }

    private synchronized void _disconnectSurfaceTexture()
    {
	mVfbHandlerInterface.setVfbHandler(null);
    }

    /**
     * With bApply false the levels are only stored for the next creation; with true they also go
     * to a live engine, one native call per strength.
     */
    public synchronized void setVfbEffectLevel(int nSmooth, int nToning, int nSlimming, boolean bApply)
    {
	Log.v(TAG, "setVfbEffectLevel()");

	mSmoothingLevel = nSmooth;
	mToningLevel = nToning;
	mSlimmingLevel = nSlimming;

	Log.v(TAG, "setVfbEffectLevel(), mSmoothingLevel: " + mSmoothingLevel);
	Log.v(TAG, "setVfbEffectLevel(), mToningLevel: " + mToningLevel);
	Log.v(TAG, "setVfbEffectLevel(), mSlimmingLevel: " + mSlimmingLevel);

	if (bApply && mVfbEngine != null) {
	    mVfbEngine.setSmoothingStrength(nSmooth);
	    mVfbEngine.setToningStrength(nToning);
	    mVfbEngine.setSlimmingStrength(nSlimming);
	}
    }
}

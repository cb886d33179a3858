/*
 * Drives a native renderer from GLSurfaceView callbacks: surface creation starts the native app
 * with a device name, resize and lifecycle events are forwarded, and each frame renders natively
 * and then sleeps to hold a target rate that adapts between 30 and 60 fps.
 */
package com.fenvono.framework;

import android.opengl.GLSurfaceView;
import android.os.Build;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MassRenderer implements GLSurfaceView.Renderer
{
	public MassRenderer(final MassAndroidActivity activity, final MassGLSurfaceView _surfaceView) {
		surfaceView_ = _surfaceView;
		startTime_ = System.currentTimeMillis();
        frameStartTime_ = startTime_;
	}
    
	private native void nativeCreateApp(String _assetsDirectory, String _dataDirectory, String _deviceName);
    private native void nativeContextCreated();
    private native void nativeInit();
    public native void nativeRender(int _fpsHard);
    private native void nativeResize(int _width, int _height);
    private native void nativeResumeApp();
    private native void nativePauseApp();
    private native void nativeResumeFocusApp();
    private native void nativePauseFocusApp();
    private native void nativeDone();
    
    boolean isRendererActive_ = true;
	long startTime_;
	long frameStartTime_;
	long endTime_;
	long startTime;
	/**
	 * Frames per measuring window; every 60 frames the average render time nudges the per-frame
	 * target.
	 */
	long frameNum_ = 60;
	long frameCnt_ = 0;
	long frameDtCnt_ = 0;
	int fpsHard_ = 60;
	int fpsChange_ = 1;
	/**
	 * Target milliseconds per frame, moved by fpsChange_ per window; fpsHard_ is 1000 divided by
	 * it.
	 */
	int fpsSum_ = 16;
	String assetsDirectory = MassAndroidActivity.assetsDirectory;
	String dataDirectory = MassAndroidActivity.dataDirectory;
	public MassGLSurfaceView surfaceView_;
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Compares the first three characters of the model ("R80") or the first two ("Z1")
		// case-insensitively.
		if (Build.MODEL.regionMatches(true, 0, "R800", 0, 3) == true ||
			Build.MODEL.regionMatches(true, 0, "Z1i", 0, 2) == true) {
			nativeCreateApp(assetsDirectory, dataDirectory, "DEVICE_XPERIA_PLAY");
		}
		else {
			nativeCreateApp(assetsDirectory, dataDirectory, "DEVICE_DEFAULT");
		}
    }
	
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		MassAndroidActivity.MASS_LOG("onSurfaceChanged w:" + w + " h:" + h);
		nativeResize(w, h);
    }
	
	// Adapts the target frame rate (30..60 fps) to the measured frame time and sleeps out the rest of the frame
	public void onDrawFrame(GL10 gl) {
		frameStartTime_ = System.currentTimeMillis();
		if (frameCnt_ >= frameNum_) {
			// Example: 60 frames taking 1200 ms in total average 20 ms, so fpsSum_ goes from 16 to
			// 17 and fpsHard_ to 1000/17 = 58.
			long dt = frameDtCnt_ / frameNum_;
			if (dt > fpsSum_) {
				fpsSum_ += fpsChange_; 
			}
			else if (dt < fpsSum_) {
				fpsSum_ -= fpsChange_; 
			}
			fpsHard_ = 1000 / fpsSum_;
			// The clamps keep fpsHard_ in 30..60 and re-derive fpsSum_ (33 or 16), so the
			// divisions below never see zero.
			if (fpsHard_ < 30) {
				fpsHard_ = 30;
				fpsSum_ = 1000 / fpsHard_;
			}
			if (fpsHard_ > 60) {
				fpsHard_ = 60;
				fpsSum_ = 1000 / fpsHard_;
			}
	    	frameCnt_ = 0;
	    	frameDtCnt_ = 0;
		}
		nativeRender(fpsHard_);
		int _frame_period = 1000 / fpsHard_;
		endTime_ = System.currentTimeMillis();
        // Counts from when the last frame finished sleeping, so time outside this method also
        // counts; capped at 33 ms.
        long dt = endTime_ - startTime_;
        if (dt > 33) {
        	dt = 33;        	
        }
        // Only render time feeds the average, without the sleep.
        frameDtCnt_ += endTime_ - frameStartTime_;
    	if (dt < _frame_period) {
            try {
                // Example: at 60 fps the period is 16 ms, so 10 ms elapsed means a 6 ms sleep.
                Thread.sleep(_frame_period - dt);
            }
            catch (Exception e) {}
        }
    	startTime_ = System.currentTimeMillis();
    	frameCnt_++;
	}
	
	public void onPause() {
		isRendererActive_ = false;
		nativePauseApp();
	}
	
	public void onResume() {
		isRendererActive_ = true;
		nativeResumeApp();
	}
	
	public void onPauseFocus() {
		nativePauseFocusApp();
	}
	
	public void onResumeFocus() {
		nativeResumeFocusApp();
	}
	
	public void onDestroy() {
		nativeDone();
	}
}

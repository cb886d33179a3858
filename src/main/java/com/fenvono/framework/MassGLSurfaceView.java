/*
 * Reads the display's pixel size and density once, when the view is made, and owns the
 * MassRenderer that it installs as the GL renderer. Lifecycle calls from the activity are passed
 * on to that renderer. Pause and resume go to GLSurfaceView first, so the GL thread is paused or
 * resumed before the renderer hears of it. The native methods are the engine's entry points for
 * the Java side.
 */
package com.fenvono.framework;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

/**
 * The GL view of the game: it makes and drives the MassRenderer and passes the calls of the Java
 * side on to the engine (libmassandroid).
 */
public class MassGLSurfaceView extends GLSurfaceView
{
  public native void popUpButton(int _popUpId, int _button);
  public native void accelerate(float _x, float _y, float _z);
  public native float androidGetScreenScale();
  public native void nativeClosePurchase(String _productId, String _receipt, String _signature);
  public native void nativeInformOfFailedPurchase(String _productId);
  public native void nativeCancelPurchase(String _productId);
  public native void nativeReceiveFacebookData(int _connectionId, String _yaml);
  public native void nativeReceiveFacebookError(int _connectionId, String _yaml);
  public native void nativeAddFreeCoins(int _amount);

  // Display size in pixels and its density
  public float screenWidth_;
  public float screenHeight_;
  public float screenScale_;

  MassRenderer mRenderer;

  public MassGLSurfaceView(Context context, MassAndroidActivity activity)
  {
    super(context);
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    screenWidth_  = metrics.widthPixels;
    screenHeight_ = metrics.heightPixels;
    screenScale_  = metrics.density;
    // setRenderer starts the GL thread, and GLSurfaceView allows it only once per view, so the
    // renderer given here is the one that draws.
    mRenderer = new MassRenderer(activity, this);
    setRenderer(mRenderer);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    mRenderer.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    mRenderer.onResume();
  }

  public void onPauseFocus()
  {
    mRenderer.onPauseFocus();
  }

  public void onResumeFocus()
  {
    mRenderer.onResumeFocus();
  }

  public void onDestroy()
  {
    mRenderer.onDestroy();
  }
}

package com.fenvono.framework;

/**
 * Base of the game's ad systems: the activity hands them its lifecycle, the back key and the
 * androidAdSystem* calls of the engine.
 */
public abstract class MassAdSystem
{
  protected MassAndroidActivity activity_;

  public MassAdSystem(MassAndroidActivity _activity)
  {
    activity_ = _activity;
  }

  public abstract void onStart();
  public abstract void onStop();
  public abstract void onDestroy();
  // True when the ad system took the back key
  public abstract boolean onBackPressed();
  public abstract void init();
  public abstract void shutdown();
  public abstract void androidAdSystemInit(int _adSystemId);
  public abstract void androidAdSystemShutdown(int _adSystemId);
  public abstract void androidAdSystemLoadFullScreenAd(int _adSystemId, int _adType);
  public abstract void androidAdSystemShowFullScreenAd(int _adSystemId, int _adType);
  public abstract void androidAdSystemHideFullScreenAd(int _adSystemId);
}

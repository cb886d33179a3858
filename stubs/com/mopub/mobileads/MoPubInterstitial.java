// Stand-in for MoPub's interstitials (an ad service, not rebuilt): no fill unless setFill(true). A
// load answers the listener on the main thread; a shown ad is a plain dialog, and closing it
// dismisses the ad.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial
{
  public interface InterstitialAdListener
  {
    void onInterstitialLoaded(MoPubInterstitial interstitial);
    void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
    void onInterstitialShown(MoPubInterstitial interstitial);
    void onInterstitialClicked(MoPubInterstitial interstitial);
    void onInterstitialDismissed(MoPubInterstitial interstitial);
  }

  static boolean fill_ = false;

  final Activity activity_;
  final String adUnitId_;
  InterstitialAdListener listener_;
  boolean ready_ = false;
  boolean destroyed_ = false;
  Dialog dialog_;

  // The outside world's part: whether the ad network has an ad to give
  public static void setFill(boolean fill)
  {
    fill_ = fill;
  }

  public MoPubInterstitial(Activity activity, String adUnitId)
  {
    activity_ = activity;
    adUnitId_ = adUnitId;
  }

  public void setInterstitialAdListener(InterstitialAdListener listener)
  {
    listener_ = listener;
  }

  public void load()
  {
    final boolean fill = fill_;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (destroyed_)
      {
        return;
      }
      ready_ = fill;
      if (fill)
      {
        listener_.onInterstitialLoaded(this);
      }
      else
      {
        listener_.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
      }
    });
  }

  public boolean isReady()
  {
    return ready_;
  }

  public void show()
  {
    if (!ready_)
    {
      return;
    }
    ready_ = false;
    dialog_ = new Dialog(activity_);
    dialog_.setTitle("MoPub: " + adUnitId_);
    dialog_.setOnDismissListener(dialog -> {
      dialog_ = null;
      if (!destroyed_)
      {
        listener_.onInterstitialDismissed(this);
      }
    });
    dialog_.show();
    listener_.onInterstitialShown(this);
  }

  public void destroy()
  {
    destroyed_ = true;
    ready_ = false;
    if (dialog_ != null)
    {
      dialog_.dismiss();
    }
  }
}

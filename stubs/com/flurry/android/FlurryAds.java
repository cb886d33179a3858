// Stand-in for Flurry's ads (an ad service, not rebuilt): no fill unless setFill(true). A fetch
// answers the listener on the main thread; a displayed ad is a plain dialog, and closing it
// completes the video and closes the ad.
package com.flurry.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class FlurryAds
{
  static FlurryAdListener listener_;
  static boolean fill_ = false;

  // The outside world's part: whether the ad network has an ad to give
  public static void setFill(boolean fill)
  {
    fill_ = fill;
  }

  public static void setAdListener(FlurryAdListener listener)
  {
    listener_ = listener;
  }

  public static void fetchAd(Context context, final String adSpaceName, ViewGroup container, FlurryAdSize size)
  {
    final boolean fill = fill_;
    final FlurryAdListener listener = listener_;
    new Handler(Looper.getMainLooper()).post(() -> {
      if (fill)
      {
        listener.spaceDidReceiveAd(adSpaceName);
      }
      else
      {
        listener.spaceDidFailToReceiveAd(adSpaceName);
      }
    });
  }

  public static void displayAd(Context context, final String adSpaceName, ViewGroup container)
  {
    final FlurryAdListener listener = listener_;
    Dialog ad = new Dialog(context);
    ad.setTitle("Flurry video: " + adSpaceName);
    ad.setOnDismissListener(dialog -> {
      listener.onVideoCompleted(adSpaceName);
      listener.onAdClosed(adSpaceName);
    });
    ad.show();
  }
}

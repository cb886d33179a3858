// Stand-in for Flurry's ad listener (an ad service, not rebuilt).
package com.flurry.android;

public interface FlurryAdListener
{
  void spaceDidReceiveAd(String adSpaceName);
  void spaceDidFailToReceiveAd(String adSpaceName);
  void onAdClosed(String adSpaceName);
  void onVideoCompleted(String adSpaceName);
}

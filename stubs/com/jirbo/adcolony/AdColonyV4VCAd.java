// Stand-in for AdColony's video-for-virtual-currency ad (an ad service, not rebuilt): without fill
// the attempt ends unshown; with fill the video is a plain dialog, and closing it pays the zone's
// reward to the V4VC listener and ends the attempt.
package com.jirbo.adcolony;

import android.app.Dialog;

public class AdColonyV4VCAd extends AdColonyAd
{
  final String zoneId_;
  AdColonyAdListener listener_;

  public AdColonyV4VCAd(String zoneId)
  {
    zoneId_ = zoneId;
  }

  public AdColonyV4VCAd withListener(AdColonyAdListener listener)
  {
    listener_ = listener;
    return this;
  }

  public void show()
  {
    final AdColonyV4VCReward reward = AdColony.rewards_.get(zoneId_);
    if (reward == null || AdColony.activity_ == null)
    {
      noFill_ = true;
      listener_.onAdColonyAdAttemptFinished(this);
      return;
    }
    Dialog ad = new Dialog(AdColony.activity_);
    ad.setTitle("AdColony video: " + reward.name());
    ad.setOnDismissListener(dialog -> {
      shown_ = true;
      if (AdColony.v4vcListener_ != null)
      {
        AdColony.v4vcListener_.onAdColonyV4VCReward(reward);
      }
      listener_.onAdColonyAdAttemptFinished(this);
    });
    ad.show();
    listener_.onAdColonyAdStarted(this);
  }
}

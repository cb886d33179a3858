// Stand-in for AdColony (an ad service, not rebuilt): configure, pause and resume go to the log
// under the tag AdColony. A zone has no fill until fill gives it a reward.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AdColony
{
  static final String TAG = "AdColony";
  static final Map<String, AdColonyV4VCReward> rewards_ = new HashMap<>();
  static Activity activity_;
  static AdColonyV4VCListener v4vcListener_;

  // The outside world's part: the zone has a video that pays this reward
  public static void fill(String zoneId, String rewardName, int rewardAmount)
  {
    rewards_.put(zoneId, new AdColonyV4VCReward(true, rewardName, rewardAmount));
  }

  public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
  {
    activity_ = activity;
    Log.i(TAG, "configure " + clientOptions + " " + appId + " " + Arrays.toString(zoneIds));
  }

  public static void pause()
  {
    Log.i(TAG, "pause");
  }

  public static void resume(Activity activity)
  {
    activity_ = activity;
    Log.i(TAG, "resume");
  }

  public static void addV4VCListener(AdColonyV4VCListener listener)
  {
    v4vcListener_ = listener;
  }
}

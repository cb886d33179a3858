// Stand-in for Tapjoy (an ad and offer service, not rebuilt): connect and actions go to the log under
// the tag Tapjoy; the offerwall is a started screen; the points balance rises by offerCompleted
// (the outside world's part) and falls when points are spent.
package com.tapjoy;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TapjoyConnect
{
  static final String TAG = "Tapjoy";
  static TapjoyConnect instance_;

  final Context context_;
  int points_ = 0;

  TapjoyConnect(Context context)
  {
    context_ = context;
  }

  public static void requestTapjoyConnect(Context context, String appId, String secretKey)
  {
    instance_ = new TapjoyConnect(context);
    Log.i(TAG, "connect " + appId);
  }

  public static TapjoyConnect getTapjoyConnectInstance()
  {
    return instance_;
  }

  public void offerCompleted(int points)
  {
    points_ += points;
  }

  public void actionComplete(String actionId)
  {
    Log.i(TAG, "actionComplete " + actionId);
  }

  public void showOffers()
  {
    context_.startActivity(new Intent("com.tapjoy.OFFERWALL").setPackage(context_.getPackageName()));
  }

  public void getTapPoints(TapjoyNotifier notifier)
  {
    notifier.getUpdatePoints("points", points_);
  }

  public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier)
  {
    if (amount > points_)
    {
      notifier.getSpendPointsResponseFailed("Balance too low");
      return;
    }
    points_ -= amount;
    notifier.getSpendPointsResponse("points", points_);
  }
}

// Stand-in for Flurry's analytics (not rebuilt, no network): sessions and events go to the log
// under the tag FlurryAgent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent
{
  static final String TAG = "FlurryAgent";

  public static void setLogEvents(boolean logEvents)
  {
    Log.i(TAG, "setLogEvents " + logEvents);
  }

  public static void setCaptureUncaughtExceptions(boolean capture)
  {
    Log.i(TAG, "setCaptureUncaughtExceptions " + capture);
  }

  public static void onStartSession(Context context, String apiKey)
  {
    Log.i(TAG, "onStartSession " + apiKey);
  }

  public static void onEndSession(Context context)
  {
    Log.i(TAG, "onEndSession");
  }

  public static void logEvent(String eventId)
  {
    Log.i(TAG, "logEvent " + eventId);
  }
}

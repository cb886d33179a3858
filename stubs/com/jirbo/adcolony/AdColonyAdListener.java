// Stand-in for AdColony's ad listener (an ad service, not rebuilt).
package com.jirbo.adcolony;

public interface AdColonyAdListener
{
  void onAdColonyAdStarted(AdColonyAd ad);
  void onAdColonyAdAttemptFinished(AdColonyAd ad);
}

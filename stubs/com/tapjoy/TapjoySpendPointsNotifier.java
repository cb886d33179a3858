// Stand-in for Tapjoy's spend listener (an ad and offer service, not rebuilt).
package com.tapjoy;

public interface TapjoySpendPointsNotifier
{
  void getSpendPointsResponse(String currencyName, int pointTotal);
  void getSpendPointsResponseFailed(String error);
}

// Stand-in for Tapjoy's points listener (an ad and offer service, not rebuilt).
package com.tapjoy;

public interface TapjoyNotifier
{
  void getUpdatePoints(String currencyName, int pointTotal);
}

// Stand-in for an AdColony ad attempt (an ad service, not rebuilt).
package com.jirbo.adcolony;

public class AdColonyAd
{
  boolean noFill_ = false;
  boolean shown_ = false;

  public boolean noFill()
  {
    return noFill_;
  }

  public boolean notShown()
  {
    return !shown_;
  }
}

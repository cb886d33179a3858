// Stand-in for AdColony's video-for-virtual-currency reward (an ad service, not rebuilt).
package com.jirbo.adcolony;

public class AdColonyV4VCReward
{
  final boolean success_;
  final String name_;
  final int amount_;

  AdColonyV4VCReward(boolean success, String name, int amount)
  {
    success_ = success;
    name_ = name;
    amount_ = amount;
  }

  public boolean success()
  {
    return success_;
  }

  public String name()
  {
    return name_;
  }

  public int amount()
  {
    return amount_;
  }
}

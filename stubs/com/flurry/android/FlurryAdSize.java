// Stand-in for Flurry's ad sizes (an ad service, not rebuilt).
package com.flurry.android;

public enum FlurryAdSize
{
  FULLSCREEN
}

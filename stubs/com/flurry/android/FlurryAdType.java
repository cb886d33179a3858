// Stand-in for Flurry's ad types (an ad service, not rebuilt); the stand-in never asks
// shouldDisplayAd, so no type is named.
package com.flurry.android;

public enum FlurryAdType
{
}

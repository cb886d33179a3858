/*
 * Checks the ad and free-coin systems through the activity's engine-facing calls. The SDK classes
 * are steered with fill switches, and results are read from the engine's recorded calls, the
 * captured log, and reflection on MassAdSystemFinal's private fields. Each test starts with MoPub
 * and Flurry set to no fill, so a test that needs a loaded ad turns fill on first. idle runs the
 * main looper so posted loads, shows and dismiss callbacks finish before the asserts.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.fenvono.rlhOnline.MassAdSystemFinal;
import com.flurry.android.FlurryAds;
import com.jirbo.adcolony.AdColony;
import com.mopub.mobileads.MoPubInterstitial;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends GameTest
{
  @Before
  public void noFill()
  {
    MoPubInterstitial.setFill(false);
    FlurryAds.setFill(false);
  }

  Object adSystem(String field) throws Exception
  {
    // A renamed field makes getDeclaredField throw NoSuchFieldException, so these tests fail
    // loudly rather than reading the wrong state.
    Field value = MassAdSystemFinal.class.getDeclaredField(field);
    value.setAccessible(true);
    return value.get(activity.massAdSystem_);
  }

  List<String> coins()
  {
    // Keeps only the free-coin credits from the engine's calls, in the order they were made.
    return engine.calls.stream().filter(call -> call.startsWith("addFreeCoins")).collect(Collectors.toList());
  }

  static List<String> logged(String tag)
  {
    // Messages captured for one log tag, in order; the partner test compares whole lists, so any
    // extra or missing call fails it.
    return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
  }

  @Test
  public void fullScreenAdsLoadShowReloadAndShutDown() throws Exception
  {
    MoPubInterstitial.setFill(true);
    activity.androidAdSystemInit(0);
    // Type 1 uses the first interstitial, and type 2 uses the second, whose fields end in 2.
    activity.androidAdSystemLoadFullScreenAd(0, 1);
    idle();
    activity.androidAdSystemShowFullScreenAd(0, 1);
    idle();
    Dialog first = ShadowDialog.getLatestDialog();
    assertTrue(first.isShowing());

    // not ready: the show loads instead
    activity.androidAdSystemShowFullScreenAd(0, 2);
    idle();
    assertSame(first, ShadowDialog.getLatestDialog());
    // The show that found type 2 unloaded started its load instead, so the next show opens a
    // second dialog.
    assertEquals(true, adSystem("mopubInterstitialIsLoaded2_"));
    activity.androidAdSystemShowFullScreenAd(0, 2);
    idle();
    Dialog second = ShadowDialog.getLatestDialog();
    assertTrue(second.isShowing() && second != first);

    // Dismissing the first ad makes it load again.
    first.dismiss();
    idle();
    assertEquals(true, adSystem("mopubInterstitialIsLoaded_"));

    // Type 3 neither loads nor shows anything: the latest dialog is still the second one.
    activity.androidAdSystemLoadFullScreenAd(0, 3);
    activity.androidAdSystemShowFullScreenAd(0, 3);
    idle();
    assertSame(second, ShadowDialog.getLatestDialog());

    // Pause, stop and destroy shut the ad system down: both interstitials are released and the
    // open ad is closed.
    game.pause().stop().destroy();
    assertNull(adSystem("mopubInterstitial_"));
    assertNull(adSystem("mopubInterstitial2_"));
    assertFalse(second.isShowing());
  }

  @Test
  public void aFailedLoadClearsLoading() throws Exception
  {
    activity.androidAdSystemInit(0);
    activity.androidAdSystemLoadFullScreenAd(0, 2);
    idle();
    // With no fill the load fails, and the loading flag is cleared rather than left set.
    assertEquals(false, adSystem("mopubInterstitialIsLoading2_"));
    assertEquals(false, adSystem("mopubInterstitialIsLoaded2_"));
  }

  @Test
  public void freeCoinsPrioritiesFollowTheKey()
  {
    MassFreeCoins freeCoins = activity.massFreeCoins_;
    activity.androidFreeCoinsInit("TapjoyOfferwall,FlurryVideoAds");
    idle();
    // A partner's position in the comma list is its priority, and a partner not named stays at -1.
    assertEquals(0, freeCoins.freeCoinsInitTapjoyOfferwallPriority_);
    assertEquals(1, freeCoins.freeCoinsInitFlurryVideoAdsPriority_);
    assertEquals(-1, freeCoins.freeCoinsInitAdColonyVideoAdsPriority_);

    // an unknown entry takes a place, and a place past 2 is never started
    activity.androidFreeCoinsInit("Unknown,flurryvideoads,AdColonyVideoAds,TapjoyOfferwall");
    // Tapjoy sits at place 3 here, so starting free coins opens no offerwall activity.
    activity.androidFreeCoinsStart();
    idle();
    assertEquals(3, freeCoins.freeCoinsInitTapjoyOfferwallPriority_);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void freeCoinsFallThroughToAFilledAdColonyZoneAndCreditItsReward()
  {
    // Set after the activity's onCreate, which assigns its own zone id, so this zone is the one
    // the start asks for.
    MassAndroidActivity.adColonyZoneId_ = "rewarded zone";
    AdColony.fill("rewarded zone", "coins", 25);
    activity.androidFreeCoinsInit("FlurryVideoAds,AdColonyVideoAds,TapjoyOfferwall");
    // Flurry has no fill, so the start falls through to AdColony, whose filled zone shows an ad.
    // Dismissing it credits the zone's reward of 25, and the offerwall is never reached.
    activity.androidFreeCoinsStart();
    idle();
    ShadowDialog.getLatestDialog().dismiss();
    idle();
    assertEquals(List.of("addFreeCoins 25"), coins());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void aCompletedFlurryVideoSendsMinusOne()
  {
    FlurryAds.setFill(true);
    activity.androidFreeCoinsInit("FlurryVideoAds,TapjoyOfferwall");
    idle();
    activity.androidFreeCoinsStart();
    idle();
    ShadowDialog.getLatestDialog().dismiss();
    idle();
    // A finished Flurry video is credited as -1, not as an amount.
    assertEquals(List.of("addFreeCoins -1"), coins());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void tapjoyPointsAreSpentAndCreditedOnTheNextResume()
  {
    activity.androidFreeCoinsInit("AdColonyVideoAds,TapjoyOfferwall");
    activity.androidFreeCoinsStart();
    idle();
    assertEquals("com.tapjoy.OFFERWALL", shadowOf(activity).getNextStartedActivity().getAction());
    // The 40 points are credited on a resume. The second pause and resume adds nothing because the
    // points were already spent.
    TapjoyConnect.getTapjoyConnectInstance().offerCompleted(40);
    game.pause().resume();
    game.pause().resume();
    assertEquals(List.of("addFreeCoins 40"), coins());

    // more points than the balance: the spend fails and nothing is credited
    activity.massFreeCoins_.getUpdatePoints("points", 15);
    assertEquals(0, activity.massFreeCoins_.freeCoinsTapjoyOfferwallAmount_);
    assertEquals(List.of("addFreeCoins 40"), coins());
  }

  @Test
  public void partnersFollowTheActivity()
  {
    // Flurry logs its setup and session start, then the event, then ends the session on stop.
    // Tapjoy connects and records the action, and AdColony is configured once and then follows
    // resume and pause.
    activity.androidFlurryLogEvent("level_up");
    activity.androidTapjoyActionComplete("first_game");
    game.pause().stop();
    assertEquals(List.of("setLogEvents true", "setCaptureUncaughtExceptions true", "onStartSession YOUR_FLURRY_KEY",
        "logEvent level_up", "onEndSession"), logged("FlurryAgent"));
    assertEquals(List.of("connect YOUR_TAPJOY_APP_ID", "actionComplete first_game"), logged("Tapjoy"));
    assertEquals(List.of("configure 1.0 YOUR_ADCOLONY_APP_ID [YOUR_ADCOLONY_ZONE_ID]", "resume", "pause"), logged("AdColony"));
  }
}

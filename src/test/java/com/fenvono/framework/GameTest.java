/*
 * AdsTest, FacebookTest, FrameworkTest and PushTest extend this class, so each of their tests gets
 * a freshly created and resumed activity and reads engine traffic through engine. The store is
 * bound before the activity is built, since onCreate binds to billing at once.
 */
package com.fenvono.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.fenvono.rlhOnline.RLHAndroidGoogleVersionActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the game's launcher activity with the stand-in store bound, then puts an EngineView in
 * place of its GL view, which stays in glView.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
  ActivityController<RLHAndroidGoogleVersionActivity> game;
  MassAndroidActivity activity;
  MassGLSurfaceView glView;
  EngineView engine;
  IInAppBillingService.Stub store;

  @Before
  public void startGame()
  {
    store = Start.bindStore(RuntimeEnvironment.getApplication());
    // setup runs create, start, resume and makes the activity visible, so it is resumed when the
    // test starts.
    game = Robolectric.buildActivity(RLHAndroidGoogleVersionActivity.class).setup();
    activity = game.get();
    glView = activity.mGLView;
    engine = new EngineView(activity);
    // Only the activity's field is swapped, so calls made through mGLView reach engine while
    // glView stays in the layout.
    activity.mGLView = engine;
  }

  static void idle()
  {
    // Runs all work posted to the main looper, including the runnables the activity posts from
    // engine calls.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static AlertDialog latestAlert()
  {
    return ShadowAlertDialog.getLatestAlertDialog();
  }
}

package com.fenvono.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric plays the host. It launches the game from its manifest's launcher intent,
 * with the stand-in store bound as the billing service, does the GL thread's part (surface created
 * and sized, a few frames), gives and takes window focus, then pauses and destroys the game. The
 * engine stand-in prints what reaches it. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
  static final int FRAMES = 3;

  @Test
  public void start() throws Exception
  {
    run();
  }

  // The stand-in store is bound as the billing service, as an installed store would be
  static IInAppBillingService.Stub bindStore(Application app)
  {
    IInAppBillingService.Stub store = new IInAppBillingService.Stub(app);
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    return store;
  }

  // Returns the renderer that was driven
  static MassRenderer run() throws Exception
  {
    Application app = RuntimeEnvironment.getApplication();
    bindStore(app);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> game = Robolectric.buildActivity(launcher, launch).setup();

    MassGLSurfaceView view = ((MassAndroidActivity) game.get()).mGLView;
    MassRenderer renderer = view.mRenderer;
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, (int) view.screenWidth_, (int) view.screenHeight_);
    for (int i = 0; i < FRAMES; i++)
    {
      renderer.onDrawFrame(null);
    }
    game.windowFocusChanged(true);
    game.windowFocusChanged(false);
    game.pause().stop().destroy();
    return renderer;
  }
}

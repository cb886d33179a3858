/*
 * Drives the activity through its lifecycle and its engine-facing calls. It checks the effects on
 * the renderer, dialogs, started intents, the sensor listener and the text field, mostly through
 * the calls list of the EngineView that GameTest puts in place of the GL view. Some tests set
 * renderer or view fields directly to reach a state without waiting for frames.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class FrameworkTest extends GameTest
{
  @Test
  public void lifecycleReachesTheRendererAndEngine()
  {
    // Focus changes reach the renderer as resumeFocus and pauseFocus, and stop adds no call.
    // Destroy stops the renderer and drops the activity's GL view.
    game.windowFocusChanged(true).windowFocusChanged(false).pause().resume().pause().stop().destroy();
    assertEquals(List.of("resumeFocus", "pauseFocus", "pause", "resume", "pause", "destroy"), engine.calls);
    assertFalse(engine.mRenderer.isRendererActive_);
    assertNull(activity.mGLView);
  }

  @Test
  public void configurationChangeKeepsTheViewSize()
  {
    // The view in the layout is put back, so the sizes checked belong to the view that is actually
    // laid out.
    activity.mGLView = glView;
    Configuration landscape = new Configuration(activity.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // The activity is kept, not recreated, and the view's layout size is reset to the pixel size
    // measured when it was made.
    game.configurationChange(landscape);
    assertSame(activity, game.get());
    assertEquals((int) glView.screenWidth_, glView.getLayoutParams().width);
    assertEquals((int) glView.screenHeight_, glView.getLayoutParams().height);
  }

  // Every frameNum_ frames the period moves 1 ms toward the average frame time, within 30..60 fps
  @Test
  public void frameRateFollowsTheFrameTimeWithinItsBounds()
  {
    MassRenderer renderer = glView.mRenderer;
    int[] startSums = {16, 33, 16};
    long[] averages = {20, 100, 1};
    int[] sums = {17, 33, 16};
    int[] fps = {58, 30, 60};
    for (int i = 0; i < averages.length; i++)
    {
      // Worked cases: a sum of 16 with a 20 ms average moves to 17, giving 58 fps. At 33, a 100 ms
      // average cannot raise it further, giving 30. At 16, a 1 ms average cannot lower it, and the
      // rate is 60.
      renderer.fpsSum_ = startSums[i];
      // Setting the counter to frameNum_ makes this frame the one that adjusts, after which the
      // counter restarts at 1.
      renderer.frameCnt_ = renderer.frameNum_;
      // frameDtCnt_ is the summed frame time, so frameNum_ frames at the average give that total.
      renderer.frameDtCnt_ = averages[i] * renderer.frameNum_;
      renderer.onDrawFrame(null);
      assertEquals(sums[i], renderer.fpsSum_);
      assertEquals(fps[i], renderer.fpsHard_);
      assertEquals(1, renderer.frameCnt_);
    }
  }

  @Test
  public void loadingIndicatorShowsAndHides()
  {
    // Show and hide are posted to the main thread, so the looper is idled before each check.
    activity.androidShowLoadingIndicator();
    idle();
    assertTrue(activity.loadingIndicator_.isShowing());
    activity.androidHideLoadingIndicator();
    idle();
    assertFalse(activity.loadingIndicator_.isShowing());
  }

  @Test
  public void popUpShowsItsButtonsAndSendsTheirCodes()
  {
    int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL};
    for (int count = 1; count <= 3; count++)
    {
      // one button: OK; two: OK and cancel; three: all
      activity.androidStartPopUp(count, "Title", "Message", count > 1, "Cancel", true, "OK", count > 2, "More");
      idle();
      AlertDialog dialog = latestAlert();
      assertEquals("Message", shadowOf(dialog).getMessage());
      for (int which : buttons)
      {
        View button = dialog.getButton(which);
        // The positive button always shows, the negative needs two buttons and the neutral three;
        // hidden buttons are GONE.
        boolean shown = which == DialogInterface.BUTTON_POSITIVE || (which == DialogInterface.BUTTON_NEGATIVE ? count > 1 : count > 2);
        assertEquals(shown ? View.VISIBLE : View.GONE, button.getVisibility());
        if (shown)
        {
          button.performClick();
          idle();
        }
      }
    }
    // The engine gets the pop-up id, here the button count, and a code of -1 for cancel, 0 for OK
    // and 1 for the third button, which are not DialogInterface's own constants.
    assertEquals(List.of("popUpButton 1 0", "popUpButton 2 -1", "popUpButton 2 0",
        "popUpButton 3 -1", "popUpButton 3 0", "popUpButton 3 1"), engine.calls);
  }

  @Test
  public void urlOpensInAViewIntentAndOrientationIsSet()
  {
    activity.androidOpenUrl("https://example.com/game");
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("https://example.com/game", started.getDataString());
    // 0 asks for portrait and 1 for landscape.
    activity.androidChangeOrientation(0);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    activity.androidChangeOrientation(1);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
  }

  @Test
  public void isOnlineOnlyWithAConnectedNetwork()
  {
    ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Online needs an active network that is connected; a disconnected network or none at all
    // gives false.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertTrue(activity.isOnline());
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    assertFalse(activity.isOnline());
    shadowOf(connectivity).setActiveNetworkInfo(null);
    assertFalse(activity.isOnline());
  }

  @Test
  public void accelerometerListensWhileResumedAndReachesTheEngine()
  {
    ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    // The activity itself is the listener, registered while resumed and removed on pause.
    assertTrue(sensors.hasListener(activity));
    game.pause();
    assertFalse(sensors.hasListener(activity));
    game.resume();
    // The readings 1, 2 and 10 reach the engine as -0.1, 0.2 and 1.0, so each axis is divided by
    // 10 and x changes sign.
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {1, 2, 10}).build());
    assertTrue(engine.calls.contains("accelerate -0.1 0.2 1.0"));
  }

  @Test
  public void softwareKeyboardFieldFollowsShowBoundsTextAndHide()
  {
    engine.screenScale_ = 2;
    activity.androidShowSoftwareKeyboard(20, false, false, false, 0, 0, false);
    activity.androidShowSoftwareKeyboard(20, false, false, false, 0, 0, false);
    // With a scale of 2, the bounds 100, 60, 40 and 20 become left 50, top 30, width 20 and height
    // 10, each halved.
    activity.androidSoftwareKeyboardSetBounds(100, 60, 40, 20, 1);
    activity.androidSoftwareKeyboardSetText("name");
    idle();
    EditText field = activity.editText_.editText_;
    assertEquals("name", field.getText().toString());
    // The field is added to the GL view's parent, so it sits over the game.
    assertSame(glView.getParent(), field.getParent());
    assertEquals(20, field.getLayoutParams().width);
    assertEquals(10, field.getLayoutParams().height);
    field.layout(0, 0, 20, 10);
    assertEquals(50, field.getLeft());
    assertEquals(30, field.getTop());

    field.setText("player");
    // The Done action copies the text into appString_ and marks the edit finished.
    field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals("player", activity.editText_.appString_);
    assertTrue(activity.editText_.isFinished_);

    // After two shows, the first hide keeps the field, and only the second removes it from the
    // layout and clears editText_.
    activity.androidHideSoftwareKeyboard();
    idle();
    assertSame(field, activity.editText_.editText_);
    activity.androidHideSoftwareKeyboard();
    idle();
    assertNull(field.getParent());
    assertNull(activity.editText_.editText_);
  }

  @Test
  public void backKeyAsksBeforeQuitting()
  {
    // The back key pauses the game and asks, and No resumes it without finishing.
    activity.onBackPressed();
    AlertDialog dialog = latestAlert();
    assertEquals("Are you sure you want to quit?", shadowOf(dialog).getMessage());
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(List.of("pause", "resume"), engine.calls);
    assertFalse(activity.isFinishing());

    // Dismissed with the back key or a touch outside, the dialog resumes the game as "No" does
    activity.onBackPressed();
    latestAlert().cancel();
    idle();
    assertEquals(List.of("pause", "resume", "pause", "resume"), engine.calls);

    activity.onBackPressed();
    // Yes finishes the activity.
    latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(activity.isFinishing());
  }
}

/*
 * Runs the whole launch through Start.run, then checks the renderer it drove. Its context is the
 * destroyed launcher activity, and it shares the activity's assets directory, which ends in a
 * separator. Its data directory is the app's files folder, it counted exactly the frames drawn, it
 * keeps a hard rate of 60, and it is inactive at the end.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvono.rlhOnline.RLHAndroidGoogleVersionActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
  @Test
  public void theLauncherRunsTheEngineUntilDestroyed() throws Exception
  {
    MassRenderer renderer = Start.run();

    MassAndroidActivity game = (MassAndroidActivity) renderer.surfaceView_.getContext();
    assertTrue(game instanceof RLHAndroidGoogleVersionActivity);
    assertTrue(game.isDestroyed());
    assertEquals(MassAndroidActivity.assetsDirectory, renderer.assetsDirectory);
    assertTrue(renderer.assetsDirectory.endsWith(File.separator));
    assertEquals(game.getFilesDir().getAbsolutePath() + File.separator, renderer.dataDirectory);
    assertEquals(Start.FRAMES, renderer.frameCnt_);
    assertEquals(60, renderer.fpsHard_);
    assertFalse(renderer.isRendererActive_);
  }
}

/*
 * Checks how the activity copies game assets into assetsDirectory and reports them. A plain asset,
 * and split.dat passed with a second argument of true, both come out with their full text. A copy
 * that already has content is left alone, while an empty one is refilled. A missing asset finishes
 * the activity only when the second argument is true, and destroying the game deletes the copied
 * directory. Each load-resources handler message shows its own titled dialog, and OK on either of
 * the two error dialogs finishes the game.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import com.fenvono.rlhOnline.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class ResourcesTest extends GameTest
{
  /**
   * Gives where a copied asset lands; assetsDirectory is used as a path prefix, so copied("") is
   * the directory itself.
   */
  static Path copied(String name)
  {
    return Path.of(MassAndroidActivity.assetsDirectory + name);
  }

  @Test
  public void plainAndSplitAssetsAreCopiedWhole() throws IOException
  {
    activity.androidCheckResourceFile("plain.dat");
    activity.androidCheckResourceFile("split.dat", true);
    assertEquals("plain game data\n", Files.readString(copied("plain.dat")));
    assertEquals("first part|second part\n", Files.readString(copied("split.dat")));
    // androidCheckResource is true only for a copy that exists with content; an asset never copied
    // gives false.
    assertTrue(activity.androidCheckResource("split.dat"));
    assertFalse(activity.androidCheckResource("missing.dat"));
    assertFalse(activity.isFinishing());
  }

  @Test
  public void onlyAMissingOrEmptyFileIsCopied() throws IOException
  {
    // Seeds the copies before any check: plain.dat has content that must survive, and split.dat
    // exists but is empty, so it counts as absent.
    Files.createDirectories(copied(""));
    Files.writeString(copied("plain.dat"), "kept");
    Files.writeString(copied("split.dat"), "");
    assertFalse(activity.androidCheckResource("split.dat"));
    activity.androidCheckResourceFile("plain.dat");
    // Called without the second argument, the empty split.dat is still refilled with the full
    // joined text.
    activity.androidCheckResourceFile("split.dat");
    assertEquals("kept", Files.readString(copied("plain.dat")));
    assertEquals("first part|second part\n", Files.readString(copied("split.dat")));
  }

  @Test
  public void aMissingAssetWithRestartFinishesAndDestroyClearsTheCopies()
  {
    activity.androidCheckResourceFile("plain.dat");
    // Without the second argument, a missing asset leaves the activity running.
    activity.androidCheckResourceFile("missing.dat");
    assertFalse(activity.isFinishing());
    activity.androidCheckResourceFile("missing.dat", true);
    assertTrue(activity.isFinishing());
    // Going through pause, stop and destroy removes the whole assets directory, including the
    // plain.dat copied above.
    game.pause().stop().destroy();
    assertFalse(new File(MassAndroidActivity.assetsDirectory).exists());
  }

  @Test
  public void loadResourceMessagesShowTheirDialogs()
  {
    int[] messages = {MassAndroidActivity.HANDLER_LOAD_RESOURCES_FIRST_TIME,
        MassAndroidActivity.HANDLER_LOAD_RESOURCES_CREATE_DIRECTORY_ERROR, MassAndroidActivity.HANDLER_LOAD_RESOURCES_COPY_FILE_ERROR};
    int[] titles = {R.string.load_resources_first_time_title,
        R.string.load_resources_create_directory_error_title, R.string.load_resources_copy_file_error_title};
    int[] texts = {R.string.load_resources_first_time_message,
        R.string.load_resources_create_directory_error_message, R.string.load_resources_copy_file_error_message};
    // Each round puts the message's code in arg1, lets the handler show the dialog, checks its
    // title and text against the parallel arrays, then presses OK.
    for (int i = 0; i < messages.length; i++)
    {
      Message message = activity.handler.obtainMessage();
      message.arg1 = messages[i];
      activity.handler.sendMessage(message);
      // idle lets the posted message run, so the dialog exists before latestAlert looks for it.
      idle();
      AlertDialog dialog = latestAlert();
      assertEquals(activity.getString(titles[i]), shadowOf(dialog).getTitle());
      assertEquals(activity.getString(texts[i]), shadowOf(dialog).getMessage());
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      idle();
      // OK on an error ends the game
      assertEquals(i > 0, activity.isFinishing());
    }
    // The three rounds leave exactly three pause calls in the engine's log, one for each dialog,
    // the first-time one included.
    assertEquals(3, engine.calls.stream().filter("pause"::equals).count());
  }
}

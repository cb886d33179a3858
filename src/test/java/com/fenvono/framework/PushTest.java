/*
 * Sends GCM-shaped broadcasts to the app and checks the notifications they raise, plus the
 * background registration that fills pushNotificationToken_. A message becomes a single
 * notification whose id is the hash of its text. The notification takes its title from APP_NAME,
 * its sound from the SOUND name, and opens the launcher activity.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fenvono.rlhOnline.Manifest;
import com.fenvono.rlhOnline.R;
import com.fenvono.rlhOnline.RLHAndroidGoogleVersionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends GameTest
{
  ShadowNotificationManager notifications()
  {
    return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  // As GCM sends a message: ordered, to the app's C2D_MESSAGE permission
  void receive(String type, String message, String sound)
  {
    // The category is the app's package, and a null message_type stands for an ordinary message.
    Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(activity.getPackageName())
        .putExtra("APP_NAME", "RLH Online").putExtra("MESSAGE", message).putExtra("SOUND", sound).putExtra("message_type", type);
    activity.sendOrderedBroadcast(gcm, Manifest.permission.C2D_MESSAGE);
    idle();
  }

  static Uri raw(int id)
  {
    // The sound URI expected for a raw resource, built from its resource id.
    return Uri.parse("android.resource://com.fenvono.rlhOnline/" + id);
  }

  @Test
  public void registrationLeavesTheIdForTheEngine() throws InterruptedException
  {
    // The token is static, so it is cleared for the loop below to wait on a fresh registration.
    MassAndroidActivity.pushNotificationToken_ = "";
    Robolectric.buildActivity(RLHAndroidGoogleVersionActivity.class).create();
    // Polls up to 250 times at 20 ms, about five seconds, for the background thread to write the
    // token.
    for (int i = 0; i < 250 && MassAndroidActivity.pushNotificationToken_.isEmpty(); i++)
    {
      Thread.sleep(20);
    }
    // Only the start is checked: the sender id and then the package, separated by colons.
    assertTrue(MassAndroidActivity.pushNotificationToken_.startsWith("YOUR_GCM_SENDER_ID:com.fenvono.rlhOnline:"));
  }

  @Test
  public void aMessageIsNotifiedOnceAndOpensTheGame()
  {
    receive(null, "Your energy is full", "coins.ogg");
    // The same text gives the same id, so the second message replaces the first notification.
    receive(null, "Your energy is full", "coins.ogg");
    assertEquals(1, notifications().size());
    Notification notification = notifications().getNotification("Your energy is full".hashCode());
    assertEquals("RLH Online", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(raw(R.raw.coins), notification.sound);
    assertEquals(RLHAndroidGoogleVersionActivity.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void theSoundIsChosenByName()
  {
    String[] sounds = {"ping.ogg", "tribals.ogg", "default", "none", "bell.ogg"};
    // A file name picks the raw resource of that name without .ogg, default picks the system
    // notification sound, and none or an unknown name gives no sound.
    Uri[] uris = {raw(R.raw.ping), raw(R.raw.tribals), Settings.System.DEFAULT_NOTIFICATION_URI, null, null};
    for (int i = 0; i < sounds.length; i++)
    {
      receive(null, "message " + i, sounds[i]);
      assertEquals(sounds[i], uris[i], notifications().getNotification(("message " + i).hashCode()).sound);
    }
  }

  @Test
  public void nothingIsNotifiedWithoutAMessageOrForErrors()
  {
    // A message without text, a send error and deleted messages raise nothing.
    receive(null, null, "ping.ogg");
    receive("send_error", "lost", null);
    receive("deleted_messages", "deleted", null);
    assertEquals(0, notifications().size());
  }
}

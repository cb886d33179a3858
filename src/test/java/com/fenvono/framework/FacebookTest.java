/*
 * Runs the activity's Facebook login, profile, logout and feed-post calls, and checks the YAML
 * messages they send the engine as recorded by EngineView. Each test starts signed out. A login
 * opens a sign-in activity for a result, and signIn answers that activity with a result code and
 * extras as if the user had finished it. Connection id 100 marks login answers and 110 marks
 * profile answers, for data and errors alike.
 */
package com.fenvono.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends GameTest
{
  /**
   * An error is a YAML list under error with code 0 and a text. The two constants differ only in
   * connection id and text.
   */
  static final String LOGIN_ERROR = "facebookError 100 ---\nerror:\n - code: 0\n   text: login error";
  static final String PROFILE_ERROR = "facebookError 110 ---\nerror:\n - code: 0\n   text: errorUserData";

  @Before
  public void signedOut()
  {
    // Clears any session left by an earlier test, so each test starts logged out.
    Session.setActiveSession(null);
  }

  // Plays the sign-in screen that the login started for a result
  void signIn(int result, Intent data)
  {
    // Needs a pending login; without one, the started-activity lookup is null and the call throws.
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, data);
  }

  void signInAsAda()
  {
    activity.androidFacebookLogin();
    // The extras carry the access token and the profile fields that the profile request later
    // returns.
    signIn(Activity.RESULT_OK, new Intent().putExtra("access_token", "token-42").putExtra("id", "42")
        .putExtra("name", "Ada Lovelace").putExtra("first_name", "Ada").putExtra("last_name", "Lovelace"));
  }

  @Test
  public void loginSucceedsOnceThenIsLoggedAlready()
  {
    assertFalse(activity.androidFacebookIsLoggedIn());
    assertEquals("", activity.androidFacebookGetAccessToken());
    signInAsAda();
    assertTrue(activity.androidFacebookIsLoggedIn());
    assertEquals("token-42", activity.androidFacebookGetAccessToken());
    // A login while already signed in answers with the logged-already text instead of a second
    // success.
    activity.androidFacebookLogin();
    assertEquals(List.of("facebookData 100 ---\nfacebook:\n - text: login successful",
        "facebookData 100 ---\nfacebook:\n - text: logged already"), engine.calls);
  }

  @Test
  public void cancelledOrFailedSignInReportsTheError()
  {
    activity.androidFacebookLogin();
    // A cancelled screen and an OK result without a token both end in the same login error.
    signIn(Activity.RESULT_CANCELED, null);
    activity.androidFacebookLogin();
    signIn(Activity.RESULT_OK, new Intent());
    assertFalse(activity.androidFacebookIsLoggedIn());
    assertEquals(List.of(LOGIN_ERROR, LOGIN_ERROR), engine.calls);
  }

  @Test
  public void profileAnswersTheSignedInUserUntilLogout()
  {
    // Before sign-in the profile request fails. After sign-in it reports id, name, first_name and
    // last_name in that order, and after logout it fails again.
    activity.androidFacebookGetProfileThread();
    idle();
    signInAsAda();
    activity.androidFacebookGetProfileThread();
    idle();
    activity.androidFacebookLogout();
    assertFalse(activity.androidFacebookIsLoggedIn());
    activity.androidFacebookGetProfileThread();
    idle();
    assertEquals(List.of(PROFILE_ERROR, "facebookData 100 ---\nfacebook:\n - text: login successful",
        "facebookData 110 ---\nfacebook:\n - id: 42\n   name: Ada Lovelace\n   first_name: Ada\n   last_name: Lovelace",
        PROFILE_ERROR), engine.calls);
  }

  @Test
  public void postOnWallShowsTheFeedDialog()
  {
    signInAsAda();
    // The five arguments fill the post's name, caption, description, picture and link, in that
    // order.
    activity.androidFacebookPostMessageOnWall("Record", "New record", "I scored 300", "https://example.com/icon.png", "https://example.com/");
    idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof WebDialog && dialog.isShowing());
    // The feed dialog is full screen, and its first content view's text lists the posted fields.
    assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    String post = ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    for (String field : List.of("name: Record", "caption: New record", "description: I scored 300",
        "picture: https://example.com/icon.png", "link: https://example.com/"))
    {
      assertTrue(post, post.contains(field));
    }
  }
}

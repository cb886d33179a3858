// Stand-in for the Facebook SDK's session (a sign-in service, not rebuilt). openForRead starts the
// sign-in screen for a result; that result (RESULT_OK with an access_token and the user's id, name,
// first_name and last_name) opens the session, any other result fails the login.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session
{
  public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;

  public interface StatusCallback
  {
    void call(Session session, SessionState state, Exception exception);
  }

  public static class OpenRequest
  {
    final Activity activity_;
    List<String> permissions_ = new ArrayList<>();
    StatusCallback callback_;

    public OpenRequest(Activity activity)
    {
      activity_ = activity;
    }

    public OpenRequest setPermissions(List<String> permissions)
    {
      permissions_ = permissions;
      return this;
    }

    public OpenRequest setCallback(StatusCallback callback)
    {
      callback_ = callback;
      return this;
    }
  }

  public static class Builder
  {
    /**
     * The context is ignored in this stub, and build gives a bare session in the CREATED state,
     * unlike the Facebook SDK, whose builder uses the context to find the application id and the
     * token cache.
     */
    public Builder(Context context)
    {
    }

    public Session build()
    {
      return new Session();
    }
  }

  static Session activeSession_;

  SessionState state_ = SessionState.CREATED;
  StatusCallback callback_;
  String accessToken_;
  GraphUser user_;

  public static Session getActiveSession()
  {
    return activeSession_;
  }

  public static void setActiveSession(Session session)
  {
    activeSession_ = session;
  }

  public SessionState getState()
  {
    return state_;
  }

  public boolean isOpened()
  {
    return state_ == SessionState.OPENED || state_ == SessionState.OPENED_TOKEN_UPDATED;
  }

  public String getAccessToken()
  {
    return accessToken_;
  }

  public void openForRead(OpenRequest request)
  {
    callback_ = request.callback_;
    Intent signIn = new Intent("com.facebook.LOGIN");
    signIn.putStringArrayListExtra("permissions", new ArrayList<>(request.permissions_));
    request.activity_.startActivityForResult(signIn, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    setState(SessionState.OPENING, null);
  }

  public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
  {
    if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state_ != SessionState.OPENING)
    {
      return false;
    }
    if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null)
    {
      accessToken_ = data.getStringExtra("access_token");
      user_ = new GraphUser(data.getStringExtra("id"), data.getStringExtra("name"), data.getStringExtra("first_name"), data.getStringExtra("last_name"));
      setState(SessionState.OPENED, null);
    }
    else if (resultCode == Activity.RESULT_CANCELED)
    {
      setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Login cancelled"));
    }
    else
    {
      setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Login failed"));
    }
    return true;
  }

  public void closeAndClearTokenInformation()
  {
    accessToken_ = null;
    user_ = null;
    setState(SessionState.CLOSED, null);
  }

  void setState(SessionState state, Exception exception)
  {
    state_ = state;
    if (callback_ != null)
    {
      callback_.call(this, state, exception);
    }
  }
}

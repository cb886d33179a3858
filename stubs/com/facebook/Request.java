// Stand-in for the Facebook SDK's Graph requests (a sign-in service, not rebuilt): the me-request
// answers the session's signed-in user, or none, later on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request
{
  public interface GraphUserCallback
  {
    void onCompleted(GraphUser user, Response response);
  }

  public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback)
  {
    new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(session.isOpened() ? session.user_ : null, new Response()));
  }
}

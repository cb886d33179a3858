// Stand-in for the Facebook SDK's error when the user cancels (a sign-in service, not rebuilt).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
  public FacebookOperationCanceledException(String message)
  {
    super(message);
  }
}

// Stand-in for the Facebook SDK's web dialog (a sign-in service, not rebuilt): a plain dialog that
// shows the action and its parameters; closing it reports a cancel, as the real dialog's "x" does.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog
{
  public interface OnCompleteListener
  {
    void onComplete(Bundle values, FacebookException error);
  }

  public static class Builder
  {
    final Context context_;
    final String action_;
    final Bundle parameters_;
    OnCompleteListener listener_;

    public Builder(Context context, Session session, String action, Bundle parameters)
    {
      context_ = context;
      action_ = action;
      parameters_ = parameters;
    }

    public Builder setOnCompleteListener(OnCompleteListener listener)
    {
      listener_ = listener;
      return this;
    }

    public WebDialog build()
    {
      return new WebDialog(this);
    }
  }

  WebDialog(final Builder builder)
  {
    super(builder.context_);
    setTitle(builder.action_);
    StringBuilder text = new StringBuilder();
    for (String key : builder.parameters_.keySet())
    {
      text.append(key).append(": ").append(builder.parameters_.getString(key)).append('\n');
    }
    TextView view = new TextView(builder.context_);
    view.setText(text);
    setContentView(view);
    setOnDismissListener(dialog -> {
      if (builder.listener_ != null)
      {
        builder.listener_.onComplete(null, new FacebookOperationCanceledException("Dialog closed"));
      }
    });
  }
}

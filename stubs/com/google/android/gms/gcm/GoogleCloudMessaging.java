// Stand-in for the Google Cloud Messaging client, with no network: it reads the type of a received
// message from its intent and makes registration ids itself.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
  public static final String MESSAGE_TYPE_MESSAGE = "gcm";
  public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
  public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

  final Context context_;

  GoogleCloudMessaging(Context context)
  {
    context_ = context;
  }

  public static GoogleCloudMessaging getInstance(Context context)
  {
    return new GoogleCloudMessaging(context);
  }

  public String getMessageType(Intent intent)
  {
    if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
    {
      return null;
    }
    String type = intent.getStringExtra("message_type");
    return type == null ? MESSAGE_TYPE_MESSAGE : type;
  }

  public String register(String... senderIds) throws IOException
  {
    if (senderIds.length == 0 || senderIds[0].isEmpty())
    {
      throw new IOException("INVALID_SENDER");
    }
    return senderIds[0] + ":" + context_.getPackageName() + ":" + UUID.randomUUID();
  }
}

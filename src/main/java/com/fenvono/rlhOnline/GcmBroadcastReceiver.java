/*
 * Receives push messages and turns each data message into a system notification that opens
 * RLHAndroidGoogleVersionActivity when tapped. onReceive stores the context in a field before it
 * calls sendNotification, which reads that field. The notification's title, text and sound come
 * from the APP_NAME, MESSAGE and SOUND extras. Send-error and deleted-message types are only
 * logged.
 */
package com.fenvono.rlhOnline;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvono.framework.MassAndroidActivity;

public class GcmBroadcastReceiver extends BroadcastReceiver
{
	// log tag
	static final String TAG = "GCMDemo";

	// notification builder
	NotificationCompat.Builder builder;

	// context stored for use by sendNotification
	Context ctx;
	
	// notification manager
	private NotificationManager mNotificationManager;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// get the GCM instance for this context
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

		// store the context for use by the sendNotification method
		ctx = context;

		// get the message type from the intent
		String messageType = gcm.getMessageType(intent);
		
		MassAndroidActivity.MASS_LOG("GcmBroadcastReceiver onReceive: "+messageType);

		// Any other message type, including a null one, falls through to the data-message branch,
		// because equals on a constant never matches null.
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
		{
		}
		else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
		{
		}
		else
		{
			MassAndroidActivity.MASS_LOG("GcmBroadcastReceiver onReceive: "+intent.getExtras().toString());
			// A missing extra arrives as null, and sendNotification posts nothing when the title
			// or the message is null.
			sendNotification(intent.getExtras().getString("APP_NAME"), intent.getExtras().getString("MESSAGE"), intent.getExtras().getString("SOUND"));
		}
		
		// Success is reported to the broadcast sender whichever branch ran.
		setResultCode(Activity.RESULT_OK);
	}
	
	private void sendNotification(String app_name, String msg, String sound)
	{
		if (app_name != null && msg != null)
		{
			// use the message hash as notification id
			int _notificationId = msg.hashCode();
		
			MassAndroidActivity.MASS_LOG("GcmBroadcastReceiver sendNotification: "+msg);		

			try
			{
				mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

				// The message hash is both the notification id and the PendingIntent request code.
				// A repeated message text replaces its earlier notification, while different texts
				// usually produce separate notifications.
				PendingIntent contentIntent = PendingIntent.getActivity(ctx, _notificationId,
						new Intent(ctx, RLHAndroidGoogleVersionActivity.class), 0);

				NotificationCompat.Builder mBuilder =
						new NotificationCompat.Builder(ctx)
						.setSmallIcon(R.drawable.icon)
						.setContentTitle(app_name)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
						.setContentText(msg)
						.setAutoCancel(true);

				Uri _soundUri = null;
	
				// A null SOUND, "none" or an unrecognised name leaves the sound unset. "default"
				// uses the system notification sound. The three .ogg names map to bundled raw
				// resources through an android.resource URI built from the package name and the
				// resource id, for example ".../" + R.raw.ping.
				if (sound != null)
				{
					if (!sound.equals("none"))
					{
						if (sound.equals("default")) _soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
						else if (sound.equals("coins.ogg")) _soundUri = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.coins);
						else if (sound.equals("ping.ogg")) _soundUri = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.ping);
						else if (sound.equals("tribals.ogg")) _soundUri = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.tribals);
					}
					
					if (_soundUri != null) mBuilder.setSound(_soundUri);					
				}
				
				mBuilder.setContentIntent(contentIntent);
				mNotificationManager.notify(_notificationId, mBuilder.build());
			}
			catch(Exception ex)
			{
				// Any exception from getting the service or building the notification is logged
				// here instead of propagating out of the receiver.
				MassAndroidActivity.MASS_LOG("GcmBroadcastReceiver sendNotification exception: "+ex.toString());
			}
		}		
    }
}

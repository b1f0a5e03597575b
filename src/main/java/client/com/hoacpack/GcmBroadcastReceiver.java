/*
 * Routes every received broadcast to GCMNotificationIntentService and starts it under a partial
 * wake lock, which the service releases by calling completeWakefulIntent when its work ends.
 */
package client.com.hoacpack;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and
 * managing a partial wake lock for your app. It passes off the messages to the
 * {@code GCMNotificationIntentService} class by calling
 * {@code startWakefulService()}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Explicitly specify that GCMNotificationIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports RESULT_OK back to the sender of an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }

}

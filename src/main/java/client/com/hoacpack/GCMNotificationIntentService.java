/*
 * Handles incoming GCM push messages on a worker thread and turns them into notifications.
 * GcmBroadcastReceiver starts it under a wake lock. onHandleIntent waits, then parses the
 * "message" extra as JSON. A "Tracking" notification posts a notification that opens LoginActivity
 * and, when a date is present, also launches ReminderActivity directly; other notifications open
 * OffersNotificationActivity. Every path ends by releasing the receiver's wake lock.
 */
package client.com.hoacpack;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService
{

    public static final String TAG = "GCMNotificationIntentService";


    /**
     * Fixed id used by sendNotification, so each of its notifications replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;

    NotificationCompat.Builder builder;

    Context context;

    public GCMNotificationIntentService()
    {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Set again for every intent, because IntentService hands intents to this method one at a
        // time on its worker thread.
        context = getApplicationContext();
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Classifies the intent as a regular message, a send error or a deletion notice.
        String messageType = gcm.getMessageType(intent);


        if (!extras.isEmpty()) {


            // Only regular GCM messages are handled; send errors and deletions are ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
            {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // Wait 15 seconds in total before handling the message.
                for (int i = 0; i < 3; i++) {
                    try {
                        // Sleeping here blocks only the service's worker thread, not the UI; an
                        // interruption is ignored and the loop goes on.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }

                try {
                    // Concatenating with "" turns a missing extra into the text "null", which is
                    // not a JSON object, so parsing throws and is caught below.
                    JSONObject object=new JSONObject(extras.get("message") + "");

                    String s=object.getString("notification");
                    // "Tracking" passes flag true, so its notification opens LoginActivity; every
                    // other value opens the offers screen with the message text.
                    if (s.equals("Tracking")){
                        /** Create Notification **/
                        createNotification(5, object.get("notemsg") + "", "HOAC Service center",true);

                        /**Start ReminderActivity**/
                        if (!object.getString("dt").equals("")){
                            Intent reminderActivity = new Intent(getApplicationContext(), ReminderActivity.class);
                            // Started from a service, so NEW_TASK is required; CLEAR_TASK clears
                            // the task the reminder screen starts into.
                            reminderActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            reminderActivity.putExtra("dt",object.getString("dt"));
                            // bno, bname and bmodel must all be present as well. A missing key
                            // throws, so the reminder does not start, though the notification
                            // above has already been posted.
                            reminderActivity.putExtra("bno",object.getString("bno"));
                            reminderActivity.putExtra("bname",object.getString("bname"));
                            reminderActivity.putExtra("bmodel",object.getString("bmodel"));
                            startActivity(reminderActivity);
                        }

                    }else {
                        /**Create Notification**/
                        createNotification(5, object.get("notemsg") + "", "HOAC Service center",false);
                    }
                } catch (Exception e) {
                    // Errors are only printed, so execution still reaches the wake-lock release
                    // below.
                    e.printStackTrace();
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, String headingName)
    {
        // Posts msg under headingName with id NOTIFICATION_ID; tapping it opens
        // TrackStatusActivity in a fresh task.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), TrackStatusActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // On API 21 and later the accent colour is set to transparent; otherwise both branches
        // build the same notification.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo)
                    .setContentTitle(headingName).setColor(Color.TRANSPARENT)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg);
            builder.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        } else {
            builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo)
                    .setContentTitle(headingName)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg);
            builder.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        }
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        // Sets auto-cancel on the notification flags too, so tapping clears it.
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * custId is both the notification id and part of the intent's data URI. Intents with different
     * ids therefore make separate PendingIntents. With the same id, such as the 5 used above, a
     * newer notification replaces the older one, and FLAG_UPDATE_CURRENT refreshes its extras.
     */
    public void createNotification(long custId, String message, String title,boolean flag)
    {
        try {
            Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.logo);
            Intent intent;
            if (flag){
                intent = new Intent(getApplicationContext(), LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity at the top of the
                // task instead of stacking a new one; history is passed as "n".
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("history","n");
                intent.setData(Uri.parse("content://"+custId));
            }else {
                intent = new Intent(getApplicationContext(), OffersNotificationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The offers screen receives the raw message text as msg_offer.
                intent.putExtra("msg_offer", message);
                intent.setData(Uri.parse("content://"+custId));
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the default sound, vibration and lights, with the app logo decoded from
            // resources as the large icon.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    getApplicationContext()).setContentText(message)
                    .setContentTitle(title).setColor(Color.TRANSPARENT)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setNumber(0)
                    .setSmallIcon(R.drawable.logo)
                    .setAutoCancel(true)
                    .setTicker("")
                    .setLargeIcon(icon)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE  | Notification.DEFAULT_LIGHTS)
                    .setContentIntent(pendingIntent);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            for (int i = 0; i < 1; i++)
            {
                inboxStyle.addLine("" + message);
            }


            // The cast to int is exact for small ids such as 5; any failure in building or posting
            // is caught and only skips the notification.
            notificationManager.notify((int) custId, notificationBuilder.build());
        }catch (Exception ex){
        }
    }

}

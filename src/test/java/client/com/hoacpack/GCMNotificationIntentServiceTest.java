/*
 * Tests the push path: push broadcasts a GCM RECEIVE intent, checks that the receiver started
 * GCMNotificationIntentService, and runs that service's onHandleIntent on a separate thread,
 * waking it from each timed wait. It then checks that the wake lock was released and returns the
 * notifications posted so far. Tracking messages give a notice that opens LoginActivity with
 * history "n" and also start ReminderActivity with the booking fields. Any other notification type
 * opens OffersNotificationActivity with the message.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GCMNotificationIntentServiceTest {

    /**
     * One application instance carries the broadcast, the started service and activities, and the
     * notification manager checked by every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A pushed message reaches the receiver, whose service handles it after its wait. */
    private List<Notification> push(String message) throws Exception {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        // Idling the looper delivers the broadcast, so the receiver has started the service before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());
        GCMNotificationIntentService service = Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().get();
        // onHandleIntent runs on a worker thread, as in an IntentService; each interrupt cuts one of its waits short.
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        // join(20) polls the worker thread. Whenever it sits in a timed wait, it is interrupted,
        // so the test never waits out the real delay.
        while (worker.isAlive()) {
            if (worker.getState() == Thread.State.TIMED_WAITING) {
                worker.interrupt();
            }
            worker.join(20);
        }
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // This is every notification posted in the test so far, not only those from this push, so
        // a second push counts the first one's notices too.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tap(Notification notification) {
        // The saved intent of the notification's PendingIntent is what a tap would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void trackingNoticeOpensSignInAndSetsAReminder() throws Exception {
        List<Notification> posted = push("{\"notification\":\"Tracking\",\"notemsg\":\"Your bike is ready\",\"dt\":\"20-02-2027\","
                + "\"bno\":\"KA01AB0001\",\"bname\":\"KTM RC 200\",\"bmodel\":\"KTM\"}");
        assertEquals(1, posted.size());
        assertEquals("Your bike is ready", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = tap(posted.get(0));
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("n", tap.getStringExtra("history"));
        // The service itself starts the reminder screen, with dt, bno, bname and bmodel copied
        // from the message.
        Intent reminder = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals("20-02-2027", reminder.getStringExtra("dt"));
        assertEquals("KA01AB0001", reminder.getStringExtra("bno"));
        assertEquals("KTM RC 200", reminder.getStringExtra("bname"));
        assertEquals("KTM", reminder.getStringExtra("bmodel"));
    }

    @Test
    public void otherNoticeOpensTheOffer() throws Exception {
        List<Notification> posted = push("{\"notification\":\"Offer\",\"notemsg\":\"20% off this week\"}");
        Intent tap = tap(posted.get(0));
        assertEquals(OffersNotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("20% off this week", tap.getStringExtra("msg_offer"));
    }

    @Test
    public void noJsonMeansNoNoticeAndNoDateNoReminder() throws Exception {
        // A message that is not JSON posts nothing. A Tracking message with an empty dt still
        // posts its notice but starts no reminder.
        assertEquals(0, push("not json").size());
        assertEquals(1, push("{\"notification\":\"Tracking\",\"notemsg\":\"Picked up\",\"dt\":\"\"}").size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

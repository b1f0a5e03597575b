/*
 * Checks that ReminderActivity turns its date and bike extras into one calendar event and one
 * reminder, inserted through the content resolver and recorded by Robolectric's shadow. Without
 * calendar permission it requests it with code 1 and inserts only after a result that grants both
 * permissions, then finishes. A cursor on the calendars URI supplies the calendar id, and a date
 * written with slashes closes the screen without inserting.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    private static void grantCalendar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    private ReminderActivity open() {
        return open("20-02-2027");
    }

    /**
     * Supplies the four extras the screen reads; only the date varies between tests.
     */
    private ReminderActivity open(String dt) {
        return Robolectric.buildActivity(ReminderActivity.class, new Intent().putExtra("dt", dt)
                .putExtra("bno", "KA01AB0001").putExtra("bname", "KTM RC 200").putExtra("bmodel", "KTM")).setup().get();
    }

    /**
     * The insert statements recorded by the shadow content resolver, in the order they were made.
     */
    private static List<ShadowContentResolver.InsertStatement> inserts() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
    }

    @Test
    public void insertsTheServiceEventAndItsReminder() throws Exception {
        grantCalendar();
        open();
        // Exactly two inserts are expected: the event first, then its reminder.
        assertEquals(2, inserts().size());
        ContentValues event = inserts().get(0).getContentValues();
        assertEquals("content://com.android.calendar/events", inserts().get(0).getUri().toString());
        assertEquals("Bike servicing\nHari Om Auto Clinic", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("KA01AB0001\nKTM\nKTM RC 200 is due for servicing.", event.getAsString(CalendarContract.Events.DESCRIPTION));
        // The day is parsed with the JVM's default zone, and the expected start adds 909 minutes
        // converted to milliseconds.
        long day = new SimpleDateFormat("dd-MM-yyyy").parse("20-02-2027").getTime();
        assertEquals(day + 909 * 60 * 1000, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(1, (int) event.getAsInteger(CalendarContract.Events.HAS_ALARM));
        ContentValues reminder = inserts().get(1).getContentValues();
        assertEquals("content://com.android.calendar/reminders", inserts().get(1).getUri().toString());
        // Only the presence of the event-id key is checked, not its value.
        assertTrue(reminder.containsKey(CalendarContract.Reminders.EVENT_ID));
    }

    @Test
    public void withoutCalendarPermissionItAsksAndInsertsOnceGranted() {
        ReminderActivity activity = open();
        // The permission request is made at start, before any insert, and the screen stays open
        // while the answer is pending.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, inserts().size());
        assertFalse(activity.isFinishing());

        grantCalendar();
        // The result is delivered by calling the callback directly with the activity's own
        // PERMISSIONS array and both entries granted.
        activity.onRequestPermissionsResult(1, activity.PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, inserts().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventGoesToAWritableCalendar() {
        grantCalendar();
        // The calendars query returns a one-row cursor whose _ID is 7, and the event must use that
        // id.
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(Arrays.asList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][] {{7L}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        open();
        assertEquals(7, (long) inserts().get(0).getContentValues().getAsLong(CalendarContract.Events.CALENDAR_ID));
    }

    @Test
    public void dateInAnotherFormatClosesTheScreenWithoutAReminder() {
        grantCalendar();
        // A date with slashes does not match the dd-MM-yyyy pattern used above; the screen
        // finishes and inserts nothing.
        ReminderActivity activity = open("20/02/2027");
        assertTrue(activity.isFinishing());
        assertEquals(0, inserts().size());
    }
}

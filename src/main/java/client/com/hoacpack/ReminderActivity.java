/*
 * Turns a due date and vehicle details from the launching intent into a calendar event with an
 * alert, then closes the screen. onCreate parses "dt" and calls setReminder. If calendar
 * permissions are missing, the event waits in pendingDt and pendingDesc while the system request
 * is shown; onRequestPermissionsResult retries once and finishes. onResume finishes the activity
 * whenever nothing is pending, so the screen stays open only while the permission request is
 * unanswered.
 */
package client.com.hoacpack;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReminderActivity extends AppCompatActivity {

    String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        Bundle bundle = getIntent().getExtras();
        String dt =  bundle.getString("dt");

        String bname = bundle.getString("bname");
        String bmodel = bundle.getString("bmodel");
        String bno = bundle.getString("bno");

        // The description has three lines: bno, bmodel, and bname followed by "is due for
        // servicing."
        String desc = bno + "\n" + bmodel + "\n"+ bname + " is due for servicing.";
        SimpleDateFormat sdf =new SimpleDateFormat("dd-MM-yyyy");
        Date mDate=null;
        try {
            // The date must be day-month-year with dashes and is parsed to midnight in the
            // device's default time zone; if parsing fails, the activity closes without a
            // reminder.
            mDate = sdf.parse(dt);
        } catch (ParseException e) {
            e.printStackTrace();
            finish();
            return;
        }
        long timeInMilliseconds = mDate.getTime();

        setReminder(timeInMilliseconds,desc);
    }

    // The reminder waiting for the calendar permissions; the screen stays until they are answered
    private long pendingDt;
    private String pendingDesc;

    void setReminder(long dt,String desc) {

        if (!hasPermissions(getApplicationContext(), PERMISSIONS)) {
            // Stored before the request, because the permission answer arrives in a separate
            // callback that has no other access to the event.
            pendingDt = dt;
            pendingDesc = desc;
            // Request code 1 is not checked in onRequestPermissionsResult, which checks the
            // permissions again instead.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        } else {
            // The event gets status 0 and a reminder; the string argument becomes the event's
            // location text.
            addAppointmentsToCalender(
                    this, "Bike servicing" +
                            "\nHari Om Auto Clinic",
                    desc,
                    "18.600245,73.822181",
                    0, dt,
                    true, false);
        }
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns true below Android M, where permissions are granted at install, and also when
        // context or permissions is null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // pendingDesc is cleared before the retry, so the retry inserts directly and the following
        // onResume does not keep the screen open.
        String desc = pendingDesc;
        pendingDesc = null;
        if (hasPermissions(getApplicationContext(), PERMISSIONS)) {
            setReminder(pendingDt, desc);
        }
        // Closes the screen whether or not the permissions were granted; a denied request adds no
        // event.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first onResume after a direct insert nothing is pending, so the screen closes at
        // once.
        if (pendingDesc == null) {
            finish();
        }
    }

    public long addAppointmentsToCalender(Activity curActivity, String title, String desc, String addInfo, int status, long startDate, boolean needReminder, boolean needMailService) {

        // Stays -1 if the event insert fails; once the event row exists, its id is returned even
        // if the reminder insert later fails.
        long eventId = -1;

        // The event starts 909 minutes after the start of the given day
        long startMillis = startDate + 909 * 60 * 1000;

        try {
            // The first calendar the user may add events to; 1 when none is listed
            long calendarId = 1;
            // Selects calendars with contributor access or higher and uses the first row returned.
            Cursor calendars = curActivity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                    new String[]{"" + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR}, null);
            if (calendars != null) {
                if (calendars.moveToFirst()) {
                    calendarId = calendars.getLong(0);
                }
                calendars.close();
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, desc);
            event.put(CalendarContract.Events.EVENT_LOCATION, addInfo);

            // The event lasts 100,000 ms, which is 1 minute 40 seconds. With startDate at the
            // parsed midnight, startMillis is 909 × 60,000 = 54,540,000 ms later, which is 15:09
            // in the device's zone.
            long endDate = startMillis + 100000;
            event.put(CalendarContract.Events.DTSTART, startMillis);
            event.put(CalendarContract.Events.DTEND, endDate);
            event.put(CalendarContract.Events.STATUS, status);
            // The provider requires a time zone on insert; DTSTART and DTEND are already absolute
            // epoch milliseconds.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Kolkata");
            event.put(CalendarContract.Events.HAS_ALARM, 1);

            Uri eventsUri = Uri.parse("content://com.android.calendar/events");
            Uri url = curActivity.getApplicationContext().getContentResolver()
                    .insert(eventsUri, event);
            // The URI returned by insert ends in the new event's row id.
            eventId = Long.parseLong(url.getLastPathSegment());

            if (needReminder) {
                ContentValues reminders = new ContentValues();
                reminders.put(CalendarContract.Reminders.EVENT_ID, eventId);
                // Zero minutes means the alert fires at the event's start time.
                reminders.put(CalendarContract.Reminders.MINUTES, 0);
                reminders.put(CalendarContract.Reminders.METHOD,
                        CalendarContract.Reminders.METHOD_DEFAULT);

                Uri remindersUri = Uri.parse("content://com.android.calendar/reminders");
                curActivity.getApplicationContext().getContentResolver()
                        .insert(remindersUri, reminders);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null URI from insert, is reported with this toast instead
            // of being passed to the caller.
            Toast.makeText(curActivity, "Unable to set the service reminder.", Toast.LENGTH_SHORT).show();
        }
        return eventId;
    }
}

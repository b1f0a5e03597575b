package client.com.hoacpack;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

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

        String desc = bno + "\n" + bmodel + "\n"+ bname + " is due for servicing.";
        SimpleDateFormat sdf =new SimpleDateFormat("dd-MM-yyyy");
        Date mDate=null;
        try {
            mDate = sdf.parse(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeInMilliseconds = mDate.getTime();

        setReminder(timeInMilliseconds,desc);
    }

    void setReminder(long dt,String desc) {

        if (!hasPermissions(getApplicationContext(), PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        } else {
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
    protected void onResume() {
        super.onResume();
        finish();
    }

    public long addAppointmentsToCalender(Activity curActivity, String title, String desc, String addInfo, int status, long startDate, boolean needReminder, boolean needMailService) {

        long calId = -1;

        // The event starts 909 minutes after the start of the given day
        long startMillis = startDate + 909 * 60 * 1000;

        try {
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, 1);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, desc);
            event.put(CalendarContract.Events.EVENT_LOCATION, addInfo);

            long endDate = startMillis + 100000;
            event.put(CalendarContract.Events.DTSTART, startMillis);
            event.put(CalendarContract.Events.DTEND, endDate);
            event.put(CalendarContract.Events.STATUS, status);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC/GMT +5:30");
            event.put(CalendarContract.Events.HAS_ALARM, 1);

            Uri eventsUri = Uri.parse("content://com.android.calendar/events");
            Uri url = curActivity.getApplicationContext().getContentResolver()
                    .insert(eventsUri, event);
            calId = Long.parseLong(url.getLastPathSegment());

            if (needReminder) {
                ContentValues reminders = new ContentValues();
                reminders.put(CalendarContract.Reminders.EVENT_ID, calId);
                reminders.put(CalendarContract.Reminders.MINUTES, 0);
                reminders.put(CalendarContract.Reminders.METHOD,
                        CalendarContract.Reminders.METHOD_DEFAULT);

                Uri remindersUri = Uri.parse("content://com.android.calendar/reminders");
                curActivity.getApplicationContext().getContentResolver()
                        .insert(remindersUri, reminders);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return calId;
    }
}

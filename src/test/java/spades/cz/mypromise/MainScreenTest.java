/*
 * Robolectric tests that drive MainActivity through its launch, the switch that limits the list to
 * active promises, reuse of a list row, the catch-up of records done at start, the daily reminder
 * alarm, and the confirmation asked before leaving. Each test seeds the database through TestData
 * helpers before building the activity, because the activity reads promises and records while it
 * starts. The expected strings are the English interface texts.
 */
package spades.cz.mypromise;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import spades.cz.mypromise.Activities.MainActivity;
import spades.cz.mypromise.Models.Period;
import spades.cz.mypromise.Models.Promise;
import spades.cz.mypromise.Models.Record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spades.cz.mypromise.TestData.day;
import static spades.cz.mypromise.TestData.promise;
import static spades.cz.mypromise.TestData.records;
import static spades.cz.mypromise.TestData.row;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The application context gives the tests the same preferences and system services that the
     * activities use.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsTheAppOnTheMainScreen() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The launcher intent is built from the real manifest, so the application object must be
        // App and the launch target must be MainActivity.
        assertTrue(context instanceof App);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("All promises", ((Switch) main.findViewById(R.id.active_cb)).getText().toString());
        // With an empty database the list has no rows.
        assertEquals(0, ((ListView) main.findViewById(R.id.main_listview_lv)).getAdapter().getCount());
    }

    @Test
    public void switchListsAllOrOnlyActivePromises() {
        // The two promises differ only in the fifth argument. The switch below keeps "Run" and
        // hides "Read", so that argument acts as the active flag.
        promise(1, "Run", Period.DAILY, 3, true, false, false, false, day(0), day(0));
        promise(2, "Read", Period.DAILY, 1, false, false, false, false, day(0), day(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.main_listview_lv);
        assertEquals(2, list.getAdapter().getCount());
        View run = row(main, 0);
        assertEquals("Run", ((TextView) run.findViewById(R.id.text1)).getText().toString());
        assertEquals("Run description", ((TextView) run.findViewById(R.id.text2)).getText().toString());
        // Nothing has been finished yet out of the 3 required, so the row shows "0/3".
        assertEquals("0/3", ((TextView) run.findViewById(R.id.urgency_tv)).getText().toString());

        Switch active = main.findViewById(R.id.active_cb);
        // Changing the switch refilters the list at once and changes its label.
        active.setChecked(true);
        assertEquals("Only active promises", active.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        active.setChecked(false);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void reusedRowShowsTheTickOnceItsRecordIsMet() {
        promise(1, "Run", Period.DAILY, 1, true, false, false, false, day(0), day(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.main_listview_lv);
        View run = row(main, 0);
        Record record = records(1).get(0);
        // The record is met only after the row has been built, so the next getView must update a
        // reused view.
        record.FinishedNumber = record.FulfilledNumber = 1d;
        TestData.db().insert(record);

        // Passing the row back as the view to reuse must return that same object, which shows the
        // adapter rebinds rather than inflates.
        assertEquals(run, list.getAdapter().getView(0, run, list));
        assertEquals(View.VISIBLE, run.findViewById(R.id.urgency_iv).getVisibility());
        assertEquals(View.GONE, run.findViewById(R.id.urgency_tv).getVisibility());
    }

    @Test
    public void startAddsMissedPeriodsAndClosesPastOnesWithTheirTotals() {
        // The promise starts three days back with a single record in which 1.5 of the 2 required
        // were finished.
        Promise run = promise(1, "Run", Period.DAILY, 2, true, false, false, false, day(-3), day(-3));
        Record first = records(1).get(0);
        first.FinishedNumber = 1.5d;
        TestData.db().insert(first);
        // An inactive weekly promise keeps its chain of periods, with nothing required.
        promise(2, "Swim", Period.WEEKLY, 5, false, false, false, false, day(-16), day(-10));

        // setup() runs the activity's start-up, which fills in the days that have no record and
        // closes the past ones.
        Robolectric.buildActivity(MainActivity.class).setup();

        List<Record> daily = records(1);
        assertEquals(4, daily.size());
        String[] days = {day(-3), day(-2), day(-1), day(0)};
        for (int i = 0; i < 4; i++) {
            Record r = daily.get(i);
            assertEquals(days[i], r.Start);
            assertEquals(days[i], r.Finish);
            // Only today's record stays active.
            assertEquals(i == 3, r.Active);
        }
        assertEquals(1.5d, daily.get(0).FulfilledNumber, 0);
        // The first day misses 2 - 1.5 = 0.5. A day with nothing logged misses all 2, and today's
        // open record has missed nothing yet.
        assertEquals(0.5d, daily.get(0).MissedNumber, 0);
        assertEquals(2d, daily.get(1).MissedNumber, 0);
        assertEquals(0d, daily.get(3).MissedNumber, 0);
        assertTrue(TestData.db().existActiveRecord(run));

        List<Record> weekly = records(2);
        // Weekly periods follow on from the first record: day(-9) to day(-3), then day(-2) to
        // day(4), which gives three records. The inactive promise requires 0.
        assertEquals(3, weekly.size());
        assertEquals(day(-9), weekly.get(1).Start);
        assertEquals(day(-3), weekly.get(1).Finish);
        assertEquals(day(-2), weekly.get(2).Start);
        assertEquals(day(4), weekly.get(2).Finish);
        assertEquals(0d, weekly.get(2).RequiredNumber, 0);
        assertFalse(weekly.get(1).Active);
        assertTrue(weekly.get(2).Active);
    }

    @Test
    public void reminderNamesPromisesStillShortAndCongratulatesWhenNoneIs() throws Exception {
        // Notifications must be enabled before the activity starts, or no alarm is scheduled.
        context.getSharedPreferences("sharedpref", 0).edit().putBoolean("notifications", true).commit();
        promise(1, "Run", Period.DAILY, 2, true, false, false, false, day(0), day(0));
        promise(2, "Read", Period.DAILY, 1, true, false, false, false, day(0), day(0));
        Record read = records(2).get(0);
        // "Read" is met and "Run" is not, so only "Run" is named in the reminder.
        read.FinishedNumber = read.FulfilledNumber = 1d;
        TestData.db().insert(read);
        Robolectric.buildActivity(MainActivity.class).setup();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        alarm.operation.send();
        // Firing the alarm's PendingIntent queues the broadcast, and idling the main looper runs
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Time is running out", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Run", shadowOf(posted.get(0)).getContentText().toString());

        TestData.db().deleteRows("promises", "ID", "1");
        TestData.db().deleteRows("promises", "ID", "2");
        // cancelAll clears the first notification, so the single one counted next is the new
        // reminder. With no promises left, nothing is short.
        manager.cancelAll();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Congratulations!", shadowOf(posted.get(0)).getContentTitle().toString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.onBackPressed();
        // Back opens a dialog instead of finishing at once.
        assertFalse(main.isFinishing());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to leave?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's finish take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}

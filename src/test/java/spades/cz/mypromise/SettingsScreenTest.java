/*
 * Robolectric tests of SettingsActivity. They check that saving writes each key to "sharedpref",
 * that the restarted main screen schedules the daily reminder at the saved time, and that
 * reopening the settings reads the values back. They also check that the language and first-day
 * settings reach the main screen and the start-date picker.
 */
package spades.cz.mypromise;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import spades.cz.mypromise.Activities.MainActivity;
import spades.cz.mypromise.Activities.PromiseActivity;
import spades.cz.mypromise.Activities.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spades.cz.mypromise.TestData.next;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences file the activities use. Mode 0 is the value of MODE_PRIVATE.
     */
    SharedPreferences sp = context.getSharedPreferences("sharedpref", 0);

    SettingsActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.optionmenu_settings_btn);
        // The settings are opened from the main screen's menu, as in the app.
        return next(main, SettingsActivity.class);
    }

    @Test
    public void savingStoresEachKeyAndSetsTheReminderAlarm() {
        SettingsActivity settings = openSettings();
        // When the key is unset, notification_option defaults to checked.
        assertTrue(((CheckBox) settings.findViewById(R.id.notification_option_cb)).isChecked());
        ((Spinner) settings.findViewById(R.id.language_sp)).setSelection(2);
        ((CheckBox) settings.findViewById(R.id.rotation_cb)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.notifications_cb)).setChecked(true);
        TimePicker time = settings.findViewById(R.id.notiftime_tp);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        ((CheckBox) settings.findViewById(R.id.notification_option_cb)).setChecked(false);
        ((Spinner) settings.findViewById(R.id.firstday_sp)).setSelection(1);
        settings.findViewById(R.id.settings_save_btn).performClick();

        assertEquals(2, sp.getInt("language", 0));
        assertTrue(sp.getBoolean("rotation", false));
        assertTrue(sp.getBoolean("notifications", false));
        // The hour is stored unpadded, so the value is "7:30".
        assertEquals("7:30", sp.getString("notiftime", ""));
        assertFalse(sp.getBoolean("notification_option", true));
        // Position 1, Sunday, is stored as false.
        assertFalse(sp.getBoolean("firstday", true));
        assertTrue(settings.isFinishing());

        Intent intent = shadowOf(settings).peekNextStartedActivity();
        // The restart intent carries exactly FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        next(settings, MainActivity.class);
        // Starting the restarted main screen schedules the reminder, which repeats daily at 7:30.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // A fresh settings screen loads every saved value back into its widget.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(2, ((Spinner) settings.findViewById(R.id.language_sp)).getSelectedItemPosition());
        assertEquals(7, (int) ((TimePicker) settings.findViewById(R.id.notiftime_tp)).getCurrentHour());
        assertEquals(30, (int) ((TimePicker) settings.findViewById(R.id.notiftime_tp)).getCurrentMinute());
        assertFalse(((CheckBox) settings.findViewById(R.id.notification_option_cb)).isChecked());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.firstday_sp)).getSelectedItemPosition());
    }

    @Test
    public void czechShowsTheMainScreenInCzech() {
        SettingsActivity settings = openSettings();
        ((Spinner) settings.findViewById(R.id.language_sp)).setSelection(1);
        settings.findViewById(R.id.settings_save_btn).performClick();
        MainActivity main = next(settings, MainActivity.class);
        // After choosing language position 1 and saving, the main screen shows Czech texts.
        assertEquals("Všechny sliby", ((Switch) main.findViewById(R.id.active_cb)).getText().toString());
    }

    @Test
    public void sundayChosenStartsTheStartDatePickersWeek() {
        // A false first-day value means Sunday, and the start-date picker's week begins on that
        // day.
        sp.edit().putBoolean("firstday", false).commit();
        PromiseActivity form = Robolectric.buildActivity(PromiseActivity.class).setup().get();
        form.findViewById(R.id.start_et).performClick();
        form.getSupportFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        assertEquals(Calendar.SUNDAY, picker.getDatePicker().getFirstDayOfWeek());
    }
}

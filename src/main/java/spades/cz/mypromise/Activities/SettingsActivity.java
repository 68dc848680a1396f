/*
 * Loads each preference from the private "sharedpref" file into its widget when the screen is
 * created, and writes all of them back in one commit when the save button is pressed. The reminder
 * time is kept as an "H:mm" string, which is split at its colon on load and rebuilt on save. After
 * saving, the screen starts the main screen again with FLAG_ACTIVITY_CLEAR_TOP and finishes
 * itself.
 */
package spades.cz.mypromise.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import spades.cz.mypromise.Models.Language;
import spades.cz.mypromise.R;

/**
 * Edits the preferences in "sharedpref" that the other screens read.
 */
public class SettingsActivity extends AppCompatActivity {
    SharedPreferences sp;
    Spinner language_sp, firstday_sp;
    CheckBox rotation_cb, notifications_cb, notification_option_cb;
    TimePicker notiftime_tp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

        sp = getSharedPreferences("sharedpref", MODE_PRIVATE);
        language_sp = findViewById(R.id.language_sp);
        rotation_cb = findViewById(R.id.rotation_cb);
        notifications_cb = findViewById(R.id.notifications_cb);
        notiftime_tp = findViewById(R.id.notiftime_tp);
        notification_option_cb = findViewById(R.id.notification_option_cb);
        firstday_sp = findViewById(R.id.firstday_sp);

        language_sp.setSelection(sp.getInt("language", Language.ENGLISH));
        rotation_cb.setChecked(sp.getBoolean("rotation", false));
        notifications_cb.setChecked(sp.getBoolean("notifications", false));
        String timeString = sp.getString("notiftime", "20:00");
        notiftime_tp.setIs24HourView(true);
        // The stored time must contain a colon: "20:00" is split into hour 20 and minute 0. The
        // same index is found again for the minute.
        notiftime_tp.setCurrentHour(Integer.valueOf(timeString.substring(0, timeString.indexOf(":"))));
        notiftime_tp.setCurrentMinute(Integer.valueOf(timeString.substring(timeString.indexOf(":") + 1)));
        notification_option_cb.setChecked(sp.getBoolean("notification_option", true));
        // Position 0 is Monday, 1 is Sunday.
        firstday_sp.setSelection(sp.getBoolean("firstday", true) ? 0 : 1);

        findViewById(R.id.settings_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    /**
     * Stores every setting, then starts the main screen anew so that its start applies them.
     */
    void save() {
        // Only the minute is padded to two digits, so 7:05 is stored as "7:05" and 7:30 as "7:30".
        // Both forms parse back through the colon split in onCreate.
        int minute = notiftime_tp.getCurrentMinute();
        // The spinner's position is stored as the language value. The first-day flag is true only
        // for position 0, Monday.
        sp.edit()
                .putInt("language", language_sp.getSelectedItemPosition())
                .putBoolean("rotation", rotation_cb.isChecked())
                .putBoolean("notifications", notifications_cb.isChecked())
                .putString("notiftime", notiftime_tp.getCurrentHour() + ":" + (minute < 10 ? "0" : "") + minute)
                .putBoolean("notification_option", notification_option_cb.isChecked())
                .putBoolean("firstday", firstday_sp.getSelectedItemPosition() == 0)
                .commit();

        Intent intent = new Intent(this, MainActivity.class);
        // With the default launch mode, CLEAR_TOP removes the running main screen and any screens
        // above it. A new main screen is then created and runs its start-up with the saved
        // settings.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

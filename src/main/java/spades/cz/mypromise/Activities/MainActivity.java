/*
 * Main screen: it applies the saved language before inflating the layout, lists stored promises (a
 * switch narrows them to active ones) and opens a summary screen for a tapped promise. Each
 * creation also clears notification 0, loads the banner ad, applies the orientation preference,
 * schedules a daily reminder broadcast and runs a once-per-day pass that adds missing period
 * records for every promise. The "sharedpref" preferences hold language, rotation, notification
 * flag and reminder time, while the activity's own preferences hold the date of the last daily
 * pass. The list is rebuilt on each resume so changes made in other screens show up.
 */
package spades.cz.mypromise.Activities;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import spades.cz.mypromise.AlertReceiver;
import spades.cz.mypromise.Database.Database;
import spades.cz.mypromise.Models.Language;
import spades.cz.mypromise.Models.Period;
import spades.cz.mypromise.Models.Promise;
import spades.cz.mypromise.Models.Record;
import spades.cz.mypromise.PromiseAdapter;
import spades.cz.mypromise.R;

public class MainActivity extends AppCompatActivity {
    /**
     * Rows currently shown; the item click handler indexes into this field, so it must always
     * match the adapter set in fillList.
     */
    ArrayList<Promise> promises;
    ListView mList;
    Database mDatabase;
    Switch active_cb;
    /**
     * Gates the list reload in onResume; it is not reassigned anywhere in this class.
     */
    Boolean DBEnable = true;
    private AdView mAdView;
    private Locale locale = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the inflated layout picks up strings for the chosen
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_main);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

        NotificationManager manager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the main screen dismisses any notification posted with id 0.
        manager.cancel(0);

        SharedPreferences sharedPref = this.getSharedPreferences("sharedpref", MODE_PRIVATE);

        mDatabase = new Database(this);
        mList = findViewById(R.id.main_listview_lv);
        active_cb = findViewById(R.id.active_cb);
        // Each toggle relabels the switch and requeries the database with the matching filter.
        active_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    active_cb.setText(getResources().getString(R.string.onlyactive));
                } else
                {
                    active_cb.setText(getResources().getString(R.string.all));
                }

                fillList(isChecked);
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

        // These run on every creation, including recreation after a configuration change;
        // dailyCheck itself skips repeated work within the same day.
        rotation();
        scheduleNotification();
        dailyCheck();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        // Requerying here, rather than only in onCreate, shows promises added or edited in
        // PromiseActivity or SummaryActivity after returning.
        if (DBEnable)
            fillList(active_cb.isChecked());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.optionmenu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.optionmenu_settings_btn) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else if (id == R.id.optionmenu_newpromise_btn){
            Intent intent = new Intent(this, PromiseActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Back asks for confirmation; only the positive button finishes the activity, and the
        // neutral one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        builder.setMessage(R.string.msg_leave);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * With active true only rows whose Active column equals "1" are loaded; otherwise every
     * promise is loaded. The click handler reads the promises field when the tap happens and
     * passes the promise ID as a string extra "PromiseID".
     */
    void fillList(Boolean active) {
        if (active) {
            promises = (ArrayList<Promise>)mDatabase.getRows("Promises", new ArrayList<>(Arrays.asList("Active")),new ArrayList<>(Arrays.asList("1")));
        } else {
            promises = (ArrayList<Promise>)mDatabase.getRows("Promises",null,null);
        }

        PromiseAdapter adapter = new PromiseAdapter(MainActivity.this,promises);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, final long l) {

                Intent intent = new Intent(MainActivity.this, SummaryActivity.class);
                intent.putExtra("PromiseID", String.valueOf(promises.get(position).ID));
                startActivity(intent);
            }
        });

    }

    /**
     * Runs its loop at most once per calendar day, comparing today formatted as dd.MM.yyyy with
     * the value under "lastdate" in this activity's preferences. The date is saved before the loop
     * runs, so an interrupted pass is not retried until the next day.
     */
    void dailyCheck() {
        ArrayList<Promise> promises = (ArrayList<Promise>)mDatabase.getRows("Promises", null, null);
        String lastDate = "";

        SharedPreferences sp = this.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

        if (sp.contains("lastdate")) {
            lastDate= sp.getString("lastdate", null);
        }

        // When no date is stored lastDate stays "", which never matches a formatted date, so the
        // first launch always proceeds.
        if (lastDate.equals(df.format(date)))
            return;

        edit.putString("lastdate", df.format(date));
        edit.commit();

        if (promises != null)
            for (Promise p : promises) {
                // A promise gets new records only when it has no active one;
                // deactivateInvalidRecords then runs for every promise either way.
                if (!mDatabase.existActiveRecord(p))
                    addNewRecord(p);
                mDatabase.deactivateInvalidRecords(p);
            }
    }

    /**
     * Appends the period that follows the promise's newest record and calls itself until the
     * newest finish date reaches today, so one call can fill several missed periods.
     */
    void addNewRecord(Promise p) {
        int newId = mDatabase.getNewId("Records");
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        Calendar cal = Calendar.getInstance();
        Record lastOne = mDatabase.getLastRecord(p.ID);

        Date finishDate = null;
        try {
            finishDate = df.parse(lastOne.Finish);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Stops when the last record's period is still running, meaning today is before its finish
        // day or is that day.
        if(new Date().before(finishDate) || lastOne.Finish.equals(df.format(new Date())))
            return;

        ArrayList<Record> records = (ArrayList<Record>)mDatabase.getRows("Records", new ArrayList<>(Arrays.asList("PromiseID")) ,new ArrayList<>(Arrays.asList(String.valueOf(p.ID))));

        if(records == null || records.size() == 0)
            return;

        // Sorting by ascending ID makes the last element the most recently created record.
        Collections.sort(records, new Comparator<Record>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public int compare(Record o1, Record o2) {
                return Integer.compare(o1.ID, o2.ID);
            }
        });

         Record r = records.get(records.size() - 1);

        try {
            cal.setTime(df.parse(r.Finish));
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // The new period starts the day after the previous one finished.
        cal.add(Calendar.DATE, 1);
        String start = df.format(cal.getTime());

        // Weekly adds six more days for a seven-day span. Monthly and yearly go one month or year
        // past the start and step back a day, so a start on the 1st of a month finishes on that
        // month's last day. Any other Period value leaves finish equal to start, a one-day record.
        switch (p.Period) {
            case Period.WEEKLY:
                cal.add(Calendar.DATE, 6);
                break;

            case Period.MONTHLY:
                cal.add(Calendar.MONTH, 1);
                cal.add(Calendar.DATE, -1);
                break;

            case Period.YEARLY:
                cal.add(Calendar.YEAR, 1);
                cal.add(Calendar.DATE, -1);
                break;
        }

        String finish = df.format(cal.getTime());

        // New records start active, require p.Repetition completions and have four zeroed
        // counters.
        Record record = new Record(newId, p.ID, start, finish,true, p.Repetition, 0.0, 0.0, 0.0, 0.0);

        // Records for inactive promises are still created, but with nothing required.
        if(!p.Active)
            record.RequiredNumber = 0.0;

        mDatabase.insert(record);

        // Keep adding periods until the newest record reaches today
        try {
            // Example for a weekly promise whose last record finished on day 0, with today at day
            // 20: the first call adds days 1–7, recursion adds 8–14, then 15–21, which ends on or
            // after today and stops the chain.
            Date currentDate = df.parse(record.Finish);
            if(new Date().after(currentDate) && !record.Finish.equals(df.format(new Date())))
                addNewRecord(p);

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the process default locale and overwrites the base context's resource configuration, so
     * later getString calls use the chosen language.
     */
    void loadLanguage() {
        Locale locale = new Locale(getLanguage());
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * With no stored choice the index defaults to English; an index matching none of the three
     * languages falls back to "cs".
     */
    String getLanguage() {
        String language = "cs";
        SharedPreferences pref = getSharedPreferences("sharedpref", MODE_PRIVATE);
        int languageIndex = pref.getInt("language", Language.ENGLISH);

        if (languageIndex == Language.ENGLISH) {
            language = "en";
        } else if (languageIndex == Language.CZECH) {
            language = "cs";
        } else if  (languageIndex == Language.SLOVAK) {
            language = "sk";
        }

        return language;
    }

    /**
     * With the "rotation" preference on the screen follows the sensor; otherwise orientation is
     * fixed and the sensor is ignored.
     */
    void rotation() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences("sharedpref", MODE_PRIVATE);

        if (pref.getBoolean("rotation", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    /**
     * Does nothing unless "notifications" is enabled. The reminder time is parsed around the
     * colon, so "7:05" gives hour 7 and minute 5, with "20:00" as the default.
     */
    void scheduleNotification() {
        SharedPreferences sp = getSharedPreferences("sharedpref", MODE_PRIVATE);
        if (sp.getBoolean("notifications", false)) {
            Intent broadcastIntent = new Intent(this, AlertReceiver.class);

            String timeString = sp.getString("notiftime", "20:00");
            int hour = Integer.valueOf(timeString.substring(0, timeString.indexOf(":")));
            int minute = Integer.valueOf(timeString.substring(timeString.indexOf(":")+1, timeString.length()));

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            long millisecondsInADay = 24 * 60 * 60 * 1000; // 24 h * 60 min * 60 sec * 1000 millis

            long time = calendar.getTimeInMillis();
            // If today's reminder time has already passed the first alarm moves to tomorrow; for
            // example a 20:00 setting opened at 21:30 first fires at 20:00 the next day.
            if (System.currentTimeMillis() > time) {
                time = time + millisecondsInADay;
            }

            ComponentName receiver = new ComponentName(this, AlertReceiver.class);
            PackageManager pm = this.getPackageManager();
            // The receiver component is explicitly enabled so the alarm broadcast can be
            // delivered.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
            // launch, so scheduling again replaces the existing alarm rather than adding another.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at wall-clock time; the inexact repeat lets the system
            // shift delivery to batch alarms, repeating about every 24 hours.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, time, millisecondsInADay ,alarmIntent);
        }
    }

}

package spades.cz.mypromise;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import spades.cz.mypromise.Database.Database;
import spades.cz.mypromise.Models.Promise;
import spades.cz.mypromise.Models.Record;

import static org.robolectric.Shadows.shadowOf;

/** Promises and records stored as the app stores them, and a few steps the tests share. */
class TestData {
    static Database db() {
        return new Database(RuntimeEnvironment.getApplication());
    }

    /** The day that is the given number of days from today, as "dd.MM.yyyy". */
    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
    }

    /** A promise of the given period and repetition, with one record from start to finish. */
    static Promise promise(int id, String name, int period, double repetition, boolean active,
                           boolean requireQuantity, boolean requireDescription, boolean enableDate,
                           String start, String finish) {
        Promise p = new Promise(id, name, name + " description", repetition, period, 0, start, finish,
                false, false, requireQuantity, requireDescription, false, enableDate, active);
        db().insert(p);
        db().insert(new Record(id, id, start, finish, true, repetition, 0d, 0d, 0d, 0d));
        return p;
    }

    static ArrayList<Record> records(int promiseId) {
        return (ArrayList<Record>) db().getRows("Records", new ArrayList<>(Arrays.asList("PromiseID")),
                new ArrayList<>(Arrays.asList(String.valueOf(promiseId))));
    }

    /** Starts the activity that the given one asked for, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static View row(Activity main, int position) {
        ListView list = main.findViewById(R.id.main_listview_lv);
        return list.getAdapter().getView(position, null, list);
    }
}

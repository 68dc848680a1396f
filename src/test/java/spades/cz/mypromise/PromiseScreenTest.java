/*
 * Robolectric tests of PromiseActivity: a promise created from the main menu until it appears as a
 * list row, the order of the required-field checks, finish dates derived from the start date and
 * the period, the six help hints in turn, and MyDatePickerFragment's starting and stored date. The
 * form's date fields hold dd.MM.yyyy strings.
 */
package spades.cz.mypromise;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import me.toptas.fancyshowcase.FancyShowCaseView;
import spades.cz.mypromise.Activities.MainActivity;
import spades.cz.mypromise.Activities.PromiseActivity;
import spades.cz.mypromise.Models.Promise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spades.cz.mypromise.TestData.day;
import static spades.cz.mypromise.TestData.next;
import static spades.cz.mypromise.TestData.row;

@RunWith(RobolectricTestRunner.class)
public class PromiseScreenTest {

    @Test
    public void promiseCreatedThroughTheMenuShowsInTheList() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.optionmenu_newpromise_btn);
        PromiseActivity form = next(main.get(), PromiseActivity.class);

        ((EditText) form.findViewById(R.id.name_et)).setText("Run");
        ((EditText) form.findViewById(R.id.desc_et)).setText("Around the park");
        ((EditText) form.findViewById(R.id.repetition_et)).setText("3");
        form.findViewById(R.id.type_btn).performClick();
        // The first icon in the type dialog selects "Sport", which then labels the type button.
        ShadowDialog.getLatestDialog().findViewById(R.id.promisetype0_iv).performClick();
        assertEquals("Sport", ((Button) form.findViewById(R.id.type_btn)).getText().toString());

        form.findViewById(R.id.start_et).performClick();
        // Pending transactions are run so the "datePicker" fragment and its dialog exist before
        // they are looked up.
        form.getSupportFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        Calendar today = Calendar.getInstance();
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // With the spinner's first period, the finish date equals the start date, as index 0 in
        // finishFollowsThePeriodFromTheStart shows.
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the picker's callback, which fills both date fields.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(day(0), ((Button) form.findViewById(R.id.start_et)).getText().toString());
        assertEquals(day(0), ((EditText) form.findViewById(R.id.finish_et)).getText().toString());

        form.findViewById(R.id.create_promise_btn).performClick();
        assertTrue(form.isFinishing());

        // Pausing and resuming makes the main screen reload its list, which now includes the saved
        // promise.
        main.pause().resume();
        View row = row(main.get(), 0);
        assertEquals("Run", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        assertEquals("0/3", ((TextView) row.findViewById(R.id.urgency_tv)).getText().toString());
        // The Sport type is drawn with the workout icon.
        assertEquals(R.drawable.ic_workout_black_48dp,
                shadowOf(((ImageView) row.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyRequiredFieldsAreRefusedInScreenOrder() {
        PromiseActivity form = Robolectric.buildActivity(PromiseActivity.class).setup().get();
        EditText name = form.findViewById(R.id.name_et);
        EditText desc = form.findViewById(R.id.desc_et);
        Button start = form.findViewById(R.id.start_et);
        EditText finish = form.findViewById(R.id.finish_et);

        // Each createPromise call flags only the first empty field in screen order, so the fields
        // are filled one at a time.
        form.createPromise();
        assertEquals("This field is required", name.getError().toString());
        name.setText("Run");
        form.createPromise();
        assertEquals("This field is required", desc.getError().toString());
        desc.setText("Around the park");
        form.createPromise();
        assertEquals("This field is required", start.getError().toString());
        start.setText("01.02.2026");
        // The finish date is emptied so that the last check is reached whatever the field held.
        finish.setText("");
        form.createPromise();
        assertEquals("This field is required", finish.getError().toString());

        assertFalse(form.isFinishing());
        // getRows returns null for an empty table, which shows nothing was saved.
        assertNull(TestData.db().getRows("Promises", null, null));
    }

    @Test
    public void finishFollowsThePeriodFromTheStart() {
        PromiseActivity form = Robolectric.buildActivity(PromiseActivity.class).setup().get();
        Spinner period = form.findViewById(R.id.period_sp);
        EditText finish = form.findViewById(R.id.finish_et);
        ((Button) form.findViewById(R.id.start_et)).setText("31.01.2026");
        // Each finish date is one period after the start, less one day. From 31.01.2026 that is
        // the same day, then 31.01 + 7 - 1 = 06.02, then 28.02 - 1 = 27.02, then 31.01.2027 - 1 =
        // 30.01.2027.
        String[] expected = {"31.01.2026", "06.02.2026", "27.02.2026", "30.01.2027"};
        for (int i = 0; i < 4; i++) {
            period.setSelection(i);
            form.setFinish();
            assertEquals(expected[i], finish.getText().toString());
        }
    }

    @Test
    public void helpShowsTheSixHintsOneAfterAnother() {
        PromiseActivity form = Robolectric.buildActivity(PromiseActivity.class).setup().get();
        shadowOf(form).clickMenuItem(R.id.optionmenu_help_btn);
        int[] titles = {R.string.showcase_extra, R.string.showcase_complete, R.string.showcase_qty,
                R.string.showcase_desc, R.string.showcase_max, R.string.showcase_date};
        for (int title : titles) {
            FancyShowCaseView hint = showCase(form);
            assertEquals(form.getString(title), ((TextView) hint.getChildAt(0)).getText().toString());
            // Clicking a hint dismisses it and brings up the next one.
            hint.performClick();
        }
        // After the sixth hint none remains.
        assertNull(showCase(form));
    }

    /**
     * Scans only the decor view's direct children. It fails if two showcases are present at once
     * and returns null when there are none.
     */
    static FancyShowCaseView showCase(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FancyShowCaseView found = null;
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof FancyShowCaseView) {
                assertNull(found);
                found = (FancyShowCaseView) decor.getChildAt(i);
            }
        return found;
    }

    @Test
    public void datePickerFragmentStartsTodayAndKeepsThePickedDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyDatePickerFragment fragment = new MyDatePickerFragment();
        // This fragment is shown through the framework FragmentManager, as SummaryActivity does.
        fragment.show(activity.getFragmentManager(), "date");
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) fragment.getDialog();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        assertEquals(today.get(Calendar.MONTH), picker.getDatePicker().getMonth());
        // selectedDate stays null until a date is confirmed.
        assertNull(fragment.selectedDate);

        // Months are zero-based, so 2 is March. The date is stored without padding as "5.3.2026".
        picker.updateDate(2026, 2, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5.3.2026", fragment.selectedDate);
    }
}

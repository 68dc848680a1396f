/*
 * Drives the promise summary screen under Robolectric: each test stores a promise and its record
 * with TestData, opens it from the first row of the main list, then works the log, excuse, day
 * picker, edit, active and delete controls. Results are checked in the Promises, Records and
 * Comments tables and in the main list's progress text. The main activity controller is kept in a
 * field so a test can read its list again, or pause and resume it, after the summary screen
 * changes data. Dialogs are fetched as the latest one shown, so each must be read right after the
 * click that opens it.
 */
package spades.cz.mypromise;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import spades.cz.mypromise.Activities.MainActivity;
import spades.cz.mypromise.Activities.PromiseActivity;
import spades.cz.mypromise.Activities.SummaryActivity;
import spades.cz.mypromise.Models.Comment;
import spades.cz.mypromise.Models.Period;
import spades.cz.mypromise.Models.Promise;
import spades.cz.mypromise.Models.Record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static spades.cz.mypromise.TestData.day;
import static spades.cz.mypromise.TestData.next;
import static spades.cz.mypromise.TestData.promise;
import static spades.cz.mypromise.TestData.records;
import static spades.cz.mypromise.TestData.row;

@RunWith(RobolectricTestRunner.class)
public class SummaryScreenTest {
    /**
     * Set by open; the tests read the main list through it after changes made on the summary
     * screen.
     */
    ActivityController<MainActivity> main;

    /** Opens the first promise of the main list, as a click on its row does. */
    SummaryActivity open() {
        // setup runs create, start and resume, so the list adapter is filled before the row is
        // clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = main.get().findViewById(R.id.main_listview_lv);
        list.performItemClick(row(main.get(), 0), 0, 0);
        // The click only records an intent; next builds SummaryActivity from that intent as the
        // system would.
        return next(main.get(), SummaryActivity.class);
    }

    /** Fills the log or excuse dialog and presses OK; gives the dialog. */
    static AlertDialog log(SummaryActivity summary, int button, String quantity, String description) {
        // The dialog exists only after this click, so it is read from ShadowDialog afterwards; the
        // caller gets it back to check whether OK closed it, since refused input leaves it
        // showing.
        summary.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.quantity_et)).setText(quantity);
        ((EditText) dialog.findViewById(R.id.desc_et)).setText(description);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Gives "tick" when the urgency text is hidden, which the tests expect once finished plus
     * excused reach the repetition.
     */
    static String progress(MainActivity main) {
        TextView text = row(main, 0).findViewById(R.id.urgency_tv);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "tick";
    }

    @Test
    public void loggingAndExcusingFillTheRecordAndTheList() {
        // Worked case with repetition 3 and quantity required: logging 2 shows "2/3", then
        // excusing 1 makes 2 + 1 = 3, the urgency text hides, and FulfilledNumber becomes 3.
        promise(1, "Run", Period.DAILY, 3, true, true, false, false, day(0), day(0));
        SummaryActivity summary = open();
        assertEquals("Run", ((TextView) summary.findViewById(R.id.name_tv)).getText().toString());

        log(summary, R.id.finished_btn, "2", "");
        assertEquals("2/3", progress(main.get()));
        log(summary, R.id.excuse_btn, "1", "ill");
        assertEquals("tick", progress(main.get()));

        Record record = records(1).get(0);
        assertEquals(2d, record.FinishedNumber, 0);
        assertEquals(1d, record.ExcusedNumber, 0);
        assertEquals(3d, record.FulfilledNumber, 0);
        // Two comment rows mean the finished log also stores one even with an empty description;
        // the second is the excuse, saved with Type 1.
        List<Comment> comments = (List<Comment>) TestData.db().getRows("Comments", null, null);
        assertEquals(2, comments.size());
        assertEquals("ill", comments.get(1).Description);
        assertEquals(1, comments.get(1).Type);
        assertEquals("Finished: 2\nRequired: 3\nExcused: 1\nMissed: 0\nFulfilled: 3",
                ((TextView) summary.findViewById(R.id.sums_tv)).getText().toString());
        ListView records = summary.findViewById(R.id.records_lv);
        assertTrue(((TextView) records.getAdapter().getView(0, null, records)).getText().toString()
                .endsWith("Finished: 2\nExcused: 1"));
    }

    @Test
    public void emptyRequiredFieldsAreRefusedAndOtherwiseQuantityIsOne() {
        // Quantity and description are both required here; an empty quantity is flagged first,
        // then an empty description, and the dialog stays open with no comment row stored, so
        // getRows gives null.
        promise(1, "Run", Period.DAILY, 3, true, true, true, false, day(0), day(0));
        SummaryActivity summary = open();
        AlertDialog dialog = log(summary, R.id.finished_btn, "", "park");
        assertEquals("This field is required",
                ((EditText) dialog.findViewById(R.id.quantity_et)).getError().toString());
        ((EditText) dialog.findViewById(R.id.quantity_et)).setText("1");
        ((EditText) dialog.findViewById(R.id.desc_et)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("This field is required",
                ((EditText) dialog.findViewById(R.id.desc_et)).getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(TestData.db().getRows("Comments", null, null));

        promise(2, "Read", Period.DAILY, 3, true, false, false, false, day(0), day(0));
        // Built straight from an intent with the id as the string extra "PromiseID", since open
        // only reaches the first row.
        summary = Robolectric.buildActivity(SummaryActivity.class,
                new android.content.Intent().putExtra("PromiseID", "2")).setup().get();
        // With nothing required, an empty quantity is accepted and counts as 1.
        assertFalse(log(summary, R.id.finished_btn, "", "").isShowing());
        assertEquals(1d, records(2).get(0).FinishedNumber, 0);
    }

    @Test
    public void pickedDayChoosesTheRecordThatHoldsIt() {
        // Date entry is on; record 1 covers yesterday and the record inserted next covers today,
        // and both carry PromiseID 1, so records(1) returns both.
        promise(1, "Run", Period.DAILY, 3, true, false, false, true, day(-1), day(-1));
        TestData.db().insert(new Record(2, 1, day(0), day(0), true, 3d, 0d, 0d, 0d, 0d));
        SummaryActivity summary = open();

        summary.findViewById(R.id.finished_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.quantity_et)).setText("2");
        pickDay(summary, dialog, -1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2d, records(1).get(0).FinishedNumber, 0);
        assertEquals(0d, records(1).get(1).FinishedNumber, 0);

        summary.findViewById(R.id.finished_btn).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Five days back lies in neither record, so OK is refused with a toast and the dialog
        // stays.
        pickDay(summary, dialog, -5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("No period of this promise holds that day.", ShadowToast.getTextOfLatestToast());
    }

    static void pickDay(SummaryActivity summary, AlertDialog dialog, int fromToday) {
        dialog.findViewById(R.id.day_btn).performClick();
        // The day button shows its picker through a fragment, so pending transactions must run
        // before the picker dialog can be found.
        summary.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Splits "dd.MM.yyyy" into day, month and year; updateDate takes a zero-based month, hence
        // the minus one.
        String[] day = day(fromToday).split("\\.");
        picker.updateDate(Integer.parseInt(day[2]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[0]));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work posted by the picker's OK reach the log dialog
        // before its own OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editedPromiseKeepsItsFinishAndShowsOnReturn() {
        // Finish is two days on; the edit must keep it and must not add a second record.
        promise(1, "Run", Period.DAILY, 3, true, false, false, false, day(0), day(2));
        SummaryActivity summary = open();
        shadowOf(summary).clickMenuItem(R.id.optionmenu_edit_btn);
        PromiseActivity form = next(summary, PromiseActivity.class);
        // Idling lets work posted while the form starts run before its fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Run", ((EditText) form.findViewById(R.id.name_et)).getText().toString());
        assertEquals(day(2), ((EditText) form.findViewById(R.id.finish_et)).getText().toString());
        ((EditText) form.findViewById(R.id.name_et)).setText("Jog");
        ((EditText) form.findViewById(R.id.repetition_et)).setText("2.5");
        form.findViewById(R.id.create_promise_btn).performClick();
        assertTrue(form.isFinishing());

        // Called directly so the summary screen reloads the promise changed by the form.
        summary.onResume();
        assertEquals("Jog", ((TextView) summary.findViewById(R.id.name_tv)).getText().toString());
        Promise saved = (Promise) TestData.db().getRows("Promises", null, null).get(0);
        assertEquals(day(2), saved.Finish);
        assertEquals(2.5d, saved.Repetition, 0);
        assertEquals(1, records(1).size());
    }

    @Test
    public void switchedOffPromiseLeavesTheActiveList() {
        promise(1, "Run", Period.DAILY, 3, true, false, false, false, day(0), day(0));
        SummaryActivity summary = open();
        // The active menu item turns the promise off in the Promises table.
        shadowOf(summary).clickMenuItem(R.id.optionmenu_active_btn);
        Promise promise = (Promise) TestData.db().getRows("Promises", null, null).get(0);
        assertFalse(promise.Active);

        // Pausing and resuming reloads the main list; with the active switch on, the inactive
        // promise is left out and the list is empty.
        main.pause().resume();
        ((Switch) main.get().findViewById(R.id.active_cb)).setChecked(true);
        ListView list = main.get().findViewById(R.id.main_listview_lv);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void deletedPromiseGoesWithItsRecordsAndComments() {
        promise(1, "Run", Period.DAILY, 3, true, false, false, false, day(0), day(0));
        SummaryActivity summary = open();
        log(summary, R.id.finished_btn, "1", "");
        // Delete asks for confirmation; after OK the looper is idled so the deletion and finish
        // complete before the tables are read.
        shadowOf(summary).clickMenuItem(R.id.optionmenu_delete_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(summary.isFinishing());
        // getRows gives null for a table with no rows, so all three asserts mean the promise, its
        // records and its comments are gone.
        assertNull(TestData.db().getRows("Promises", null, null));
        assertNull(TestData.db().getRows("Records", null, null));
        assertNull(TestData.db().getRows("Comments", null, null));
        main.pause().resume();
        assertEquals(0, ((ListView) main.get().findViewById(R.id.main_listview_lv)).getAdapter().getCount());
    }
}

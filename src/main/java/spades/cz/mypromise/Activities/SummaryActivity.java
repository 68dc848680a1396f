/*
 * Shows one promise, chosen by the "PromiseID" extra, with its five totals and its list of
 * records, all reloaded from Database by fill() on every resume. Both buttons open a comment
 * dialog. A confirmed comment is stored against the record whose dates hold the chosen day, that
 * record's totals are updated, and the screen is filled again. The options menu opens the editor,
 * toggles Active, or deletes the promise after a confirmation. The promise field is set only by
 * fill(), and the dialog and menu code read it from there.
 */
package spades.cz.mypromise.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import spades.cz.mypromise.Database.Database;
import spades.cz.mypromise.Models.Comment;
import spades.cz.mypromise.Models.CommentType;
import spades.cz.mypromise.Models.Promise;
import spades.cz.mypromise.Models.Record;
import spades.cz.mypromise.Models.Sums;
import spades.cz.mypromise.MyDatePickerFragment;
import spades.cz.mypromise.R;
import spades.cz.mypromise.RecordAdapter;

/**
 * Summary of one promise: its records and totals. Progress and excuses are logged here.
 */
public class SummaryActivity extends AppCompatActivity {
    Database mDatabase;
    Promise promise;
    String promiseID;
    TextView name_tv, desc_tv, sums_tv;
    ListView records_lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

        mDatabase = new Database(this);
        // The screen needs a string extra "PromiseID". Every query in this class filters on that
        // ID.
        promiseID = getIntent().getExtras().getString("PromiseID");
        name_tv = findViewById(R.id.name_tv);
        desc_tv = findViewById(R.id.desc_tv);
        sums_tv = findViewById(R.id.sums_tv);
        records_lv = findViewById(R.id.records_lv);

        findViewById(R.id.finished_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentDialog(CommentType.FINISHED);
            }
        });
        findViewById(R.id.excuse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentDialog(CommentType.EXCUSED);
            }
        });
    }

    /**
     * Shows the promise afresh on every return, so an edit made in PromiseActivity shows up.
     */
    @Override
    public void onResume() {
        super.onResume();
        fill();
    }

    void fill() {
        // getRow matches the ID column against the ID, and the result is cast to Promise.
        promise = (Promise) mDatabase.getRow("Promises", new ArrayList<>(Arrays.asList("ID")), new ArrayList<>(Arrays.asList(promiseID)));
        name_tv.setText(promise.Name);
        desc_tv.setText(promise.Description);
        // Each of the five totals is a separate sumRecords query over this promise's records.
        sums_tv.setText(getString(R.string.finished) + " " + mDatabase.sumRecords(promiseID, Sums.FINISHED) + "\n"
                + getString(R.string.required) + " " + mDatabase.sumRecords(promiseID, Sums.REQUIRED) + "\n"
                + getString(R.string.excused) + " " + mDatabase.sumRecords(promiseID, Sums.EXCUSED) + "\n"
                + getString(R.string.missed) + " " + mDatabase.sumRecords(promiseID, Sums.MISSED) + "\n"
                + getString(R.string.fulfilled) + " " + mDatabase.sumRecords(promiseID, Sums.FULLFILLED));
        // A new adapter is built on every fill, so a refill always shows the current rows for this
        // PromiseID.
        records_lv.setAdapter(new RecordAdapter(this, (ArrayList<Record>) mDatabase.getRows("Records", new ArrayList<>(Arrays.asList("PromiseID")), new ArrayList<>(Arrays.asList(promiseID)))));
    }

    /**
     * Asks for the quantity, the description and, with EnableDate, the day of a comment of the
     * given CommentType. The dialog stays open while a required field is empty.
     */
    void commentDialog(final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.dialog_comment, null);
        builder.setTitle(type == CommentType.FINISHED ? R.string.log_progress : R.string.excuse);
        builder.setView(view);
        // The positive button gets no listener here. Its real listener is attached after show(),
        // so a click that fails the checks leaves the dialog open.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = builder.create();

        final EditText quantity_et = view.findViewById(R.id.quantity_et);
        final EditText desc_et = view.findViewById(R.id.desc_et);
        Button day_btn = view.findViewById(R.id.day_btn);
        // The picker's selectedDate stays null until a day is picked. addComment then falls back
        // to today.
        final MyDatePickerFragment datePicker = new MyDatePickerFragment();
        if (promise.EnableDate) {
            day_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    datePicker.show(getFragmentManager(), "datePicker");
                }
            });
        } else {
            day_btn.setVisibility(View.GONE);
        }

        // The dialog's buttons exist only once it is shown, so show() must come before getButton.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedDate is read at click time, so a day picked after the dialog opened is
                // used.
                if (addComment(type, quantity_et, desc_et, datePicker.selectedDate))
                    dialog.dismiss();
            }
        });
    }

    /**
     * Stores the comment on the record whose dates hold the day (today when none was picked) and
     * adds its quantity to the record's totals. Returns false when it is refused.
     */
    boolean addComment(int type, EditText quantity_et, EditText desc_et, String date) {
        String quantity = quantity_et.getText().toString();
        // Quantity is checked before description, so only the first empty required field gets an
        // error.
        if (promise.RequireQuantity && quantity.equals("")) {
            quantity_et.setError(getResources().getString(R.string.required_field));
            return false;
        }
        if (promise.RequireDescription && desc_et.getText().toString().equals("")) {
            desc_et.setError(getResources().getString(R.string.required_field));
            return false;
        }
        if (date == null)
            date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

        Record record = mDatabase.findRecordByDate(promiseID, date);
        // No record covers the day, so the comment is refused and the dialog stays open.
        if (record == null) {
            Toast.makeText(this, R.string.no_record, Toast.LENGTH_LONG).show();
            return false;
        }

        // An empty quantity counts as 1. A comma is read as the decimal point, so "1,5" becomes
        // 1.5.
        Double number = quantity.equals("") ? 1d : Double.valueOf(quantity.replace(",", "."));
        // The comment gets a fresh ID from the Comments table and points at the matching record by
        // record.ID.
        mDatabase.insert(new Comment(mDatabase.getNewId("Comments"), record.ID, number, desc_et.getText().toString(), type, date));
        if (type == CommentType.FINISHED)
            record.FinishedNumber += number;
        else
            record.ExcusedNumber += number;
        // Fulfilled is the sum of finished and excused: 1.5 finished plus 0.5 excused gives 2.
        record.FulfilledNumber = record.FinishedNumber + record.ExcusedNumber;
        // A closed record keeps its missed total settled, as deactivateInvalidRecords does.
        if (!record.Active)
            record.MissedNumber = record.RequiredNumber - record.FulfilledNumber;
        // The changed record is written back through insert, the same call that saves the toggled
        // promise.
        mDatabase.insert(record);
        // Refilling shows the new totals and the updated list.
        fill();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.optionmenu_summary, menu);
        // The checkable item mirrors the promise's stored Active flag.
        menu.findItem(R.id.optionmenu_active_btn).setChecked(promise.Active);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.optionmenu_edit_btn) {
            Intent intent = new Intent(this, PromiseActivity.class);
            // The editor gets the same ID. onResume refills this screen when the editor returns.
            intent.putExtra("PromiseID", promiseID);
            startActivity(intent);
        } else if (id == R.id.optionmenu_active_btn) {
            // The toggle is saved at once and the menu check is updated to match.
            promise.Active = !promise.Active;
            mDatabase.insert(promise);
            item.setChecked(promise.Active);
        } else if (id == R.id.optionmenu_delete_btn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
            builder.setMessage(R.string.msg_delete);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    deletePromise();
                }
            });
            builder.setNeutralButton(R.string.no, null);
            builder.create().show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes the promise with its records and their comments.
     */
    void deletePromise() {
        ArrayList<Record> records = (ArrayList<Record>) mDatabase.getRows("Records", new ArrayList<>(Arrays.asList("PromiseID")), new ArrayList<>(Arrays.asList(promiseID)));
        // getRows can return null when nothing matches, so a promise with no records skips this
        // loop. Comments are removed record by record, because they are linked by RecordID, and
        // only then are the records and the promise removed.
        if (records != null)
            for (Record r : records)
                mDatabase.deleteRows("comments", "RecordID", String.valueOf(r.ID));
        mDatabase.deleteRows("records", "PromiseID", promiseID);
        mDatabase.deleteRows("promises", "ID", promiseID);
        // The promise no longer exists, so the screen closes instead of refilling.
        finish();
    }
}

/*
 * Runs the screen that creates a new promise or edits an existing one. When the starting intent
 * carries a "PromiseID" extra, onCreate loads that row from the database into promise and fills
 * the form; otherwise promise stays null and the form starts with defaults. Picking a start date
 * in DatePickerRequest writes text into start_et, whose watcher calls setFinish to derive the
 * finish date from the selected period. createPromise validates the form, writes the Promise (plus
 * a first Record when creating), and closes the activity. The fields promise, selectedType and
 * selectedPeriod are shared by the listeners and by createPromise.
 */
package spades.cz.mypromise.Activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import spades.cz.mypromise.Database.Database;
import spades.cz.mypromise.Models.Period;
import spades.cz.mypromise.Models.Promise;
import spades.cz.mypromise.Models.PromiseType;
import spades.cz.mypromise.Models.Record;
import spades.cz.mypromise.R;

public class PromiseActivity  extends AppCompatActivity
{
    Database mDatabase;
    /**
     * Null means create mode; non-null means edit mode, and its ID is reused on save instead of
     * asking the database for a new one.
     */
    Promise promise;

    /**
     * start_et is a Button, not an EditText, so the start date can only be set through the date
     * picker dialog.
     */
    Button type_btn, start_et, excuse_btn, create_promise_btn;
    EditText name_et, finish_et, desc_et, repetition_et;
    CheckBox extra_cb, complete_cb, qty_cb, desc_cb, max_cb, enabledate_cb;
    Spinner period_sp;
    /**
     * Holds the type chosen in the type dialog or loaded from the promise; saved as is, so an
     * untouched new promise is stored as OTHER.
     */
    int selectedType = PromiseType.OTHER;
    /**
     * Last period position acted on, compared in the spinner listener so that a repeated report of
     * the same position does not recompute the finish date.
     */
    int selectedPeriod = Period.DAILY;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promise);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);

        mDatabase = new Database(this);
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            if(extras.containsKey("PromiseID"))
            {
                // Looks up the promise by its "ID" column, matched against the extra's string
                // value, and casts the generic row result to Promise.
                promise = (Promise) mDatabase.getRow("Promises", new ArrayList<>(Arrays.asList("ID")), new ArrayList<>(Arrays.asList(extras.getString("PromiseID"))));
            }else
            {
                promise = null;
            }
        }else promise = null;

        create_promise_btn = findViewById(R.id.create_promise_btn);
        excuse_btn = findViewById(R.id.excuse_btn);
        type_btn = findViewById(R.id.type_btn);
        name_et = findViewById(R.id.name_et);
        desc_et = findViewById(R.id.desc_et);
        repetition_et = findViewById(R.id.repetition_et);
        period_sp = findViewById(R.id.period_sp);
        start_et = findViewById(R.id.start_et);
        finish_et = findViewById(R.id.finish_et);
        extra_cb = findViewById(R.id.extra_cb);
        complete_cb = findViewById(R.id.complete_cb);
        qty_cb = findViewById(R.id.qty_cb);
        desc_cb = findViewById(R.id.desc_cb);
        max_cb = findViewById(R.id.max_cb);
        enabledate_cb = findViewById(R.id.enabledate_cb);

        // The same button saves in both modes; in edit mode its label is changed to the save text
        // further down.
        create_promise_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                createPromise();
            }
        });

        String[] periods = new String[4];
        periods[0] = getResources().getString(R.string.daily);
        periods[1] = getResources().getString(R.string.weekly);
        periods[2] = getResources().getString(R.string.monthly);
        periods[3] = getResources().getString(R.string.yearly);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, periods);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        period_sp.setAdapter(adapter);
        // Changing the period recomputes the finish from the current start date; the selection
        // that layout reports for the current period does not. The order of the periods array is
        // the stored Period value and must stay in step with the switch in setFinish.
        period_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position != selectedPeriod)
                {
                    selectedPeriod = position;
                    setFinish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        type_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The dialog layout shows eight images; each one sets selectedType, relabels
                // type_btn with the matching text and dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(PromiseActivity.this, R.style.MyAlertDialogTheme);
                View view = getLayoutInflater().inflate(R.layout.dialog_promisetype, null);
                builder.setView(view);
                final AlertDialog alertDialog = builder.create();

                ImageView type0_iv = view.findViewById(R.id.promisetype0_iv);
                ImageView type1_iv = view.findViewById(R.id.promisetype1_iv);
                ImageView type2_iv = view.findViewById(R.id.promisetype2_iv);
                ImageView type3_iv = view.findViewById(R.id.promisetype3_iv);
                ImageView type4_iv = view.findViewById(R.id.promisetype4_iv);
                ImageView type5_iv = view.findViewById(R.id.promisetype5_iv);
                ImageView type6_iv = view.findViewById(R.id.promisetype6_iv);
                ImageView type7_iv = view.findViewById(R.id.promisetype7_iv);

                type0_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedType = PromiseType.WORKOUT;
                        alertDialog.dismiss();
                        type_btn.setText(R.string.type_sport);
                    }
                });

                type1_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedType = PromiseType.MOVIE_THEATHRE;
                        alertDialog.dismiss();
                        type_btn.setText(R.string.type_movietheatre);
                    }
                });

                type2_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedType = PromiseType.WORK;
                        alertDialog.dismiss();
                        type_btn.setText(R.string.type_work);
                    }
                });

                type3_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedType = PromiseType.EDUCATION;
                        alertDialog.dismiss();
                        type_btn.setText(R.string.type_education);
                    }
                });

                type4_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedType = PromiseType.FOOD;
                        alertDialog.dismiss();
                        type_btn.setText(R.string.type_food);
                    }
                });

                type5_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedType = PromiseType.CHILDREN;
                        alertDialog.dismiss();
                        type_btn.setText(R.string.type_children);
                    }
                });

                type6_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedType = PromiseType.ENTERTAINMENT;
                        alertDialog.dismiss();
                        type_btn.setText(R.string.type_entertainment);
                    }
                });

                type7_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedType = PromiseType.OTHER;
                        alertDialog.dismiss();
                        type_btn.setText(R.string.type_other);
                    }
                });

                alertDialog.show();
            }
        });

        start_et.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A new picker fragment is shown on each click; it writes its result straight into
                // start_et, which sets off setFinish through the watcher below.
                DatePickerRequest datePicker = new DatePickerRequest();
                datePicker.show(getSupportFragmentManager() , "datePicker");
            }
        });

        start_et.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Every change to the start text, whether from the picker or from loading a stored
                // promise, recomputes the finish date.
                setFinish();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        if(promise != null)
        {
            name_et.setText(promise.Name);
            desc_et.setText(promise.Description);
            repetition_et.setText(String.valueOf(promise.Repetition));
            // selectedPeriod is set before setSelection so that the listener sees the stored
            // position as already handled and does not run setFinish for it.
            selectedPeriod = promise.Period;
            period_sp.setSelection(promise.Period);
            start_et.setText(promise.Start);
            // finish_et is filled after start_et on purpose: setting the start text fires
            // setFinish, and this line then replaces that computed value with the stored finish.
            finish_et.setText(promise.Finish);
            extra_cb.setChecked(promise.EnableExtra);
            complete_cb.setChecked(promise.RequireComplete);
            qty_cb.setChecked(promise.RequireQuantity);
            desc_cb.setChecked(promise.RequireDescription);
            max_cb.setChecked(promise.MaxQuantity);
            enabledate_cb.setChecked(promise.EnableDate);

            // Mirrors the mapping used in the type dialog; a Type value matching no case leaves
            // the button's default text, but selectedType still keeps the stored value.
            switch (promise.Type)
            {
                case PromiseType.WORKOUT:
                    type_btn.setText(R.string.type_sport);
                    break;
                case PromiseType.MOVIE_THEATHRE:
                    type_btn.setText(R.string.type_movietheatre);
                    break;
                case PromiseType.WORK:
                    type_btn.setText(R.string.type_work);
                    break;
                case PromiseType.EDUCATION:
                    type_btn.setText(R.string.type_education);
                    break;
                case PromiseType.FOOD:
                    type_btn.setText(R.string.type_food);
                    break;
                case PromiseType.CHILDREN:
                    type_btn.setText(R.string.type_children);
                    break;
                case PromiseType.ENTERTAINMENT:
                    type_btn.setText(R.string.type_entertainment);
                    break;
                case PromiseType.OTHER:
                    type_btn.setText(R.string.type_other);
                    break;
            }
            selectedType = promise.Type;

            // In edit mode the start date is fixed because the disabled button cannot open the
            // picker, but changing the period still recomputes the finish from the stored start.
            start_et.setEnabled(false);
            create_promise_btn.setText(R.string.settings_save);
        }else
        {
            // New promises start with the quantity, description and date options checked; the
            // other checkboxes keep their layout defaults.
            qty_cb.setChecked(true);
            desc_cb.setChecked(true);
            enabledate_cb.setChecked(true);
        }

        rotation();
    }

    /**
     * Validation stops at the first empty field and marks only that one with an error. Repetition
     * is not checked here: getDouble turns empty or unreadable text into 0.
     */
    public void createPromise()
    {
        if(name_et.getText().toString().equals(""))
        {
            name_et.setError(getResources().getString(R.string.required_field));
            return;
        }

        if(desc_et.getText().toString().equals(""))
        {
            desc_et.setError(getResources().getString(R.string.required_field));
            return;
        }

        if(start_et.getText().toString().equals(""))
        {
            start_et.setError(getResources().getString(R.string.required_field));
            return;
        }

        if(finish_et.getText().toString().equals(""))
        {
            finish_et.setError(getResources().getString(R.string.required_field));
            return;
        }
        int promiseId;
        if(promise == null)
        {
            // Only a new promise gets a fresh ID; an edited one is written back under its existing
            // ID.
            promiseId = mDatabase.getNewId("Promises");
        }else{
            promiseId = promise.ID;
        }

        mDatabase.insert(new Promise
                (promiseId,
                        name_et.getText().toString(),
                        desc_et.getText().toString(),
                        getDouble(repetition_et.getText().toString()),
                        period_sp.getSelectedItemPosition(),
                        selectedType,
                        start_et.getText().toString(),
                        finish_et.getText().toString(),
                        extra_cb.isChecked(),
                        complete_cb.isChecked(),
                        qty_cb.isChecked(),
                        desc_cb.isChecked(),
                        max_cb.isChecked(),
                        enabledate_cb.isChecked(),
                        true));
        // Only a newly created promise gets a Record, covering the span from start to finish with
        // the entered repetition and four zero values; editing writes no Record.
        if(promise == null)
        {
            int recordId = mDatabase.getNewId("Records");
            mDatabase.insert(new Record(
                    recordId,
                    promiseId,
                    start_et.getText().toString(),
                    finish_et.getText().toString(),
                    true,
                    getDouble(repetition_et.getText().toString()),
                    0d, 0d, 0d, 0d));
        }
        // Closes the screen without the reverse transition that onBackPressed applies.
        finish();
    }

    /**
     * Derives the finish date as the last day of one period starting on the start date. Daily
     * leaves it equal to the start. Weekly adds six days, so a start on the 10th ends on the 16th.
     * Monthly and yearly add one month or year and step back a day, so a start on the 10th ends on
     * the 9th of the next month or of the same month next year.
     */
    public void setFinish()
    {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        Calendar c = Calendar.getInstance();
        Date date;
        // Nothing is computed until a start date exists, which covers new promises before the
        // picker is used.
        if(start_et.getText().toString().equals(""))
        {
            return;
        }

        try
        {
            date = format.parse(start_et.getText().toString());
        }catch (ParseException e)
        {
            e.printStackTrace();
            return;
        }
        c.setTime(date);

        // Reads the spinner directly rather than selectedPeriod; a position matching no case
        // leaves the finish equal to the start.
        switch (period_sp.getSelectedItemPosition())
        {
            case Period.DAILY:
                break;
            case Period.WEEKLY:
                c.add(Calendar.DATE, 6);
                break;
            case Period.MONTHLY:
                c.add(Calendar.MONTH, 1);
                c.add(Calendar.DATE, -1);
                break;
            case Period.YEARLY:
                c.add(Calendar.YEAR, 1);
                c.add(Calendar.DATE, -1);
                break;
        }
        finish_et.setText(format.format(c.getTime()));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Date picker dialog for the start date. It always opens on today's date rather than the
     * current start text, and it reports its result by writing formatted text into the host
     * activity's start_et button.
     */
    public static class DatePickerRequest extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, year, month, day);

            // DatePicker.setFirstDayOfWeek exists only from Lollipop on, so older devices keep the
            // picker's default first day.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if(firstDayOfWeekMonday())datePicker.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
                else datePicker.getDatePicker().setFirstDayOfWeek(Calendar.SUNDAY);
            }

            return datePicker;
        }



        /**
         * DatePickerDialog gives a zero-based month, hence the +1. Day and month are zero-padded
         * to match setFinish's dd.MM.yyyy pattern; for example, day 5 and month 2 become "05.03."
         * followed by the year.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            String dd, mm, yyyy;
            dd = String.valueOf(day);
            mm = String.valueOf(month+1);
            yyyy = String.valueOf(year);

            if(month + 1 < 10)mm = "0"+mm;

            if(day < 10)dd = "0"+dd;

            // Finds the button through the activity's views because the fragment holds no
            // reference to the activity's fields; the setText then fires the activity's
            // TextWatcher.
            Button start_et = getActivity().findViewById(R.id.start_et);
            start_et.setText(dd+"."+mm+"."+yyyy);
        }

        /**
         * Reads the "firstday" preference, where true (also the default when unset) means the week
         * starts on Monday.
         */
        boolean firstDayOfWeekMonday()
        {
            SharedPreferences sharedPreferences;
            sharedPreferences = getContext().getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("firstday", true);
        }
    }

    /**
     * Unless the "rotation" preference is true, the orientation is fixed with NOSENSOR; it
     * defaults to false. Called at the end of onCreate.
     */
    void rotation()
    {
        SharedPreferences sp;
        sp = getApplicationContext().getSharedPreferences("sharedpref", MODE_PRIVATE);
        if(sp.getBoolean("rotation", false))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    Double getDouble(String value)
    {
        // The French locale reads a comma as the decimal separator, so "1,5" and "1.5" give 1.5.
        // If that parse throws, Double.parseDouble is tried. Empty or non-numeric text ends up as 0.
        NumberFormat format = NumberFormat.getInstance(Locale.FRANCE);

        Number number;
        try
        {
            // Because every dot becomes a comma before parsing in the French format, "1.000" is
            // read as 1.0, not 1000. NumberFormat.parse reads only a leading number, so trailing
            // text is dropped: "3x" gives 3.0.
            number = format.parse(value.replace(".", ","));
            return number.doubleValue();
        }catch (ParseException e)
        {
            e.printStackTrace();
            try
            {
                return Double.parseDouble(value);
            }catch (NumberFormatException e1)
            {
                return 0d;
            }
        }
    }

    /**
     * Returning true makes the inflated help menu visible in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.optionmenu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // After the tutorial starts, the item is still passed on to the superclass, whose result
        // is returned.
        if(id == R.id.optionmenu_help_btn)
        {
            tutorial();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Spotlights the six option checkboxes one after another, each with its own explanatory title.
     */
    void tutorial()
    {
        ScrollView scrollView = findViewById(R.id.scrollview);
        // Scrolls so the checkbox block is on screen before the first spotlight; the offset of 250
        // pixels past extra_cb's top is added to its Y position. The null check skips scrolling
        // when the layout has no view with this ID.
        if(scrollView != null)scrollView.scrollTo(0, (int)extra_cb.getY()+250);

        FancyShowCaseView extra = new FancyShowCaseView.Builder(this)
                .focusOn(extra_cb)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .focusCircleRadiusFactor(0.75)
                .title(getResources().getString(R.string.showcase_extra))
                .build();

        FancyShowCaseView complete = new FancyShowCaseView.Builder(this)
                .focusCircleRadiusFactor(0.75)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .focusOn(complete_cb)
                .title(getResources().getString(R.string.showcase_complete))
                .build();

        FancyShowCaseView qty = new FancyShowCaseView.Builder(this)
                .focusCircleRadiusFactor(0.75)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .focusOn(qty_cb)
                .title(getResources().getString(R.string.showcase_qty))
                .build();

        FancyShowCaseView desc = new FancyShowCaseView.Builder(this)
                .focusCircleRadiusFactor(0.75)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .focusOn(desc_cb)
                .title(getResources().getString(R.string.showcase_desc))
                .build();

        FancyShowCaseView max = new FancyShowCaseView.Builder(this)
                .focusCircleRadiusFactor(0.75)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .focusOn(max_cb)
                .title(getResources().getString(R.string.showcase_max))
                .build();

        FancyShowCaseView date = new FancyShowCaseView.Builder(this)
                .focusCircleRadiusFactor(0.75)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .focusOn(enabledate_cb)
                .title(getResources().getString(R.string.showcase_date))
                .build();

        // The queue shows the showcases in the order they are added, each appearing after the
        // previous one is dismissed, matching the top-to-bottom order of the checkboxes in the
        // form.
        new FancyShowCaseQueue()
                .add(extra)
                .add(complete)
                .add(qty)
                .add(desc)
                .add(max)
                .add(date)
                .show();
    }
}

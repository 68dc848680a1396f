/*
 * Shows a date picker dialog and keeps the chosen date as text in the public selectedDate field.
 * The field stays null until the user sets a date, and it is overwritten on each later pick.
 */
package spades.cz.mypromise;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog starting at today's date.
 * The picked date is stored in selectedDate as d.M.yyyy.
 */
public class MyDatePickerFragment extends DialogFragment {

    public String selectedDate;

    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker months count from 0, so one is added. Day and month are not
                    // zero-padded, so single-digit values appear as one digit.
                    selectedDate = view.getDayOfMonth() + "." + (view.getMonth() + 1) + "."
                            + view.getYear();
                }
            };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
    }
}

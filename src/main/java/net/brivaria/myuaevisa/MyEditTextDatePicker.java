package net.brivaria.myuaevisa;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A tap on the shown field opens a DatePickerDialog. The chosen date goes into the shown field in
 * the user's date format and into the value field as yyyy-MM-dd, the form sent to the backend.
 */
public class MyEditTextDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Context ctx;
    private EditText shownField, valueField;
    private Calendar calendar = Calendar.getInstance();

    public MyEditTextDatePicker(Context ctx, EditText shownField, EditText valueField) {
        this.ctx = ctx;
        this.shownField = shownField;
        this.valueField = valueField;
        shownField.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new DatePickerDialog(ctx, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
        shownField.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime()));
        valueField.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
    }
}

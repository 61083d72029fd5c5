/*
 * Date-picker listener that, when a date is chosen, shows it in a long toast as month/day/year,
 * using the values exactly as the picker passes them.
 */
package com.ixrano.mStoHRM.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.Toast;

public class DateSetting implements DatePickerDialog.OnDateSetListener {

    public Context context;

    public DateSetting(Context _context){
        context = _context;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
        Toast.makeText(context, "selected date:"+i1+"/"+i2+"/"+i,Toast.LENGTH_LONG).show();
    }
}

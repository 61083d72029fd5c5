/*
 * Supplies a dialog fragment that opens a date picker preset to the current date from the default
 * calendar. A DateSetting listener is bound to the hosting activity, so choosing a date shows it
 * in a toast.
 */
package com.ixrano.mStoHRM.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import java.util.Calendar;

public class DialogHandler {

    public static class pickerDialogs extends DialogFragment{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            DateSetting listener = new DateSetting(getActivity());
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(),listener,year,month,day);
        }
    }
}

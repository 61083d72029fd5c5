/*
 * Shows a form for adding, updating or viewing one timesheet entry, and exchanges it with the
 * server through Volley POST requests. Without arguments the form loads the client list directly.
 * With a TimeSheetId argument it first loads that entry, stores its client, project and task ids,
 * and only then loads the clients. Choosing a client loads its projects and choosing a project
 * loads its tasks, all from the same form endpoint, and each list preselects the stored id when
 * one matches. Submit validates the fields, asks for confirmation, posts the values held in the
 * shared fields and views, and returns to the timesheet dashboard on success.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.AttendanceAcknowledgementStatusDropdown;
import com.ixrano.mStoHRM.objects.DropdownList;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeSheetAddFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout, kept so that request callbacks and the cancel listener can reach views
     * after onCreateView has returned.
     */
    public View rootView = null;
    public EditText etDate, etFromDate, etToDate,etInTime, etOutTime, etRemarks;
    public Spinner spinnerClient, spinnerProject, spinnerTask;
    public TextView txtTotalHrs, txtDate;
    /**
     * Progress dialog shared by every request. Each request method except getTimeSheetForm and
     * getTaskList assigns a new instance here before sending, so later hide calls act on the most
     * recent dialog.
     */
    public ProgressDialog progressDialog = null;
    public Button btnSubmit, btnCancel;
    /**
     * Endpoint for submitTimeSheet, which posts both new and edited entries; key_id carries
     * timeSheetId, which is empty for a new entry.
     */
    public static String APPLY_TIME_SHEET = Config.BASE_URL + "timeSheet/add_employee_timesheet_entry";
    /**
     * Endpoint used by cancelTimeSheetRecord.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "timeSheet/delete_employee_timesheet_entry";
    /**
     * Parsed client items from the last form response. The spinner adapter is built from this list
     * in the same order, so adapter position i matches clientList.get(i) when preselecting.
     */
    public ArrayList<AttendanceAcknowledgementStatusDropdown> clientList = new ArrayList<AttendanceAcknowledgementStatusDropdown>();
    /**
     * Parsed project items for the chosen client, in the same order as dropdownItems and the
     * project spinner.
     */
    public ArrayList<AttendanceAcknowledgementStatusDropdown> projectList = new ArrayList<AttendanceAcknowledgementStatusDropdown>();
    /**
     * Parsed task items for the chosen project, in the same order as taskDropdownItems and the
     * task spinner.
     */
    public ArrayList<AttendanceAcknowledgementStatusDropdown> taskList = new ArrayList<AttendanceAcknowledgementStatusDropdown>();
    /**
     * Spinner rows for projects; cleared and refilled on each project response.
     */
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public List<DropdownList> taskDropdownItems = new ArrayList<DropdownList>();
    public List<DropdownList> clientDropdownItems = new ArrayList<DropdownList>();
    /**
     * Scratch holder reassigned for every row built, so it ends up holding the last row added to
     * whichever list was filled most recently.
     */
    public DropdownList dropdownItem = new DropdownList();

    /**
     * The selected*Id values come from the spinner listeners and are posted on submit. employeeId,
     * startDate and endDate are filled by the getClientList response.
     */
    public String selectedClientId="", selectedProjectId="", selectedTaskId="", employeeId="", startDate="", endDate="";
    public String timeSheetId = "";
    /**
     * The start and end parts hold Calendar-style values, so the month is zero based. They keep
     * "0" until getClientList parses the payroll dates, and onClick builds the date picker limits
     * from them.
     */
    public String startYear = "0";
    public String startMonth = "0";
    public String startDay = "0";

    public String endYear = "0";
    public String endMonth = "0";
    public String endDay = "0";

    /**
     * Ids of the entry being edited, set by editTimeSheetEntry before getClientList runs. They
     * stay empty for a new entry, so no spinner row is preselected unless its id is also empty.
     */
    public String editedSelectedClientId="";
    public String editedSelectedProjectId="";
    public String editedSelectedTaskId="";
    /**
     * Date of the edited entry; when not empty it stops getClientList from overwriting etDate with
     * the server's log date.
     */
    public String editedDate = "";
    /**
     * Mode passed in the arguments; "2" turns the loaded entry into a read-only details view, and
     * any other value gives the update form.
     */
    public String backDate = "";
    public String currentStatus="";
    public TextView txtStatus;
    public LinearLayout layoutNotes,layoutStatus,layoutTimeSheetBottom;
    /**
     * Host activity captured in onAttach and used for network checks and the success toast.
     */
    public Activity activity;

    /**
     * Finds every view, reads the arguments, starts the first request and wires the listeners. For
     * an edit, only editTimeSheetEntry is sent here and getClientList follows from its response.
     * For a new entry, getClientList is sent directly. The order matters because the edited ids
     * must be stored before the spinners are filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_timesheet_add, container, false);
        try {
            // A non-null bundle means an existing entry is opened; it must carry TimeSheetId and
            // may carry BackDate.
            Bundle args = getArguments();

            etDate = (EditText) rootView.findViewById(R.id.etDate);
            etFromDate = (EditText) rootView.findViewById(R.id.etFromDate);
            etToDate = (EditText) rootView.findViewById(R.id.etToDate);
            txtDate = (TextView) rootView.findViewById(R.id.txtDate);
            spinnerClient = (Spinner) rootView.findViewById(R.id.spinnerClient);
            spinnerProject = (Spinner) rootView.findViewById(R.id.spinnerProject);
            spinnerTask = (Spinner) rootView.findViewById(R.id.spinnerTask);
            etInTime = (EditText) rootView.findViewById(R.id.etInTime);
            etOutTime = (EditText) rootView.findViewById(R.id.etOutTime);
            txtTotalHrs = (TextView) rootView.findViewById(R.id.txtTotalHrs);
            etRemarks = (EditText) rootView.findViewById(R.id.etRemarks);
            layoutNotes = (LinearLayout) rootView.findViewById(R.id.layoutNotes);
            layoutStatus = (LinearLayout) rootView.findViewById(R.id.layoutStatus);
            txtStatus = (TextView) rootView.findViewById(R.id.txtStatus);
            layoutTimeSheetBottom = (LinearLayout) rootView.findViewById(R.id.layoutTimeSheetBottom);
            btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
            btnCancel = (Button) rootView.findViewById(R.id.btnCancel);

            if (args != null){
                timeSheetId = args.getString("TimeSheetId");
                backDate = args.getString("BackDate");
                if (!GeneralFunctions.isNetworkAvailable(activity)) {
                    GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
                } else {
                    // Its response fills the editedSelected*Id fields and then calls
                    // getClientList, so the spinners preselect the entry's items.
                    editTimeSheetEntry(rootView, timeSheetId);
                }
            }

            // Only a new entry gets its title here; the edit response sets "Update" or "Details"
            // titles itself.
            if (timeSheetId.isEmpty())
                getActivity().setTitle("Add Timesheet Entry");

            Log.e("timeSheetId", "-" + timeSheetId);

            // The isEmpty check keeps an edit from loading clients twice, once here and once after
            // the edit response.
            if (!GeneralFunctions.isNetworkAvailable(activity)) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else if (timeSheetId.isEmpty()) {
                getClientList(rootView);
            }

            // One onClick handles every field and button, switching on the view id.
            etDate.setOnClickListener(this);
            etFromDate.setOnClickListener(this);
            etToDate.setOnClickListener(this);
            etInTime.setOnClickListener(this);
            etOutTime.setOnClickListener(this);
            btnSubmit.setOnClickListener(this);
            btnCancel.setOnClickListener(this);


            // Each client choice, including one made in code by setSelection, reloads projects for
            // that client, which in turn leads to tasks.
            spinnerClient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // The spinner rows are DropdownList objects built by the request
                        // callbacks, so the cast holds; code is the server id.
                        DropdownList dItem = (DropdownList) spinnerClient.getSelectedItem();
                        selectedClientId = dItem.code;
                        Log.e("selectedClientId", "--" + selectedClientId);
                        if (!GeneralFunctions.isNetworkAvailable(activity)) {
                            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
                        } else {
                            // Replaces the project list for the new client; the edited project id,
                            // if any, is preselected when the response arrives.
                            getTimeSheetForm(rootView, selectedClientId);
                        }
                    }catch (Exception e){}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // A project choice loads its tasks, completing the client, project and task chain.
            spinnerProject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        DropdownList dItem = (DropdownList) spinnerProject.getSelectedItem();
                        selectedProjectId = dItem.code;
                        Log.e("projectId", "--" + selectedProjectId);
                        if (!GeneralFunctions.isNetworkAvailable(activity)) {
                            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
                        } else {
                            // Task list is fetched for the chosen project; the previous tasks stay
                            // in the spinner until the response replaces them.
                            getTaskList(rootView, selectedProjectId);
                        }
                    }catch (Exception e){}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Last step of the chain: the task choice only records its id for submit and sends no
            // request.
            spinnerTask.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        DropdownList dItem = (DropdownList) spinnerTask.getSelectedItem();
                        // A placeholder row with code "-1" is rejected later by validateFields.
                        selectedTaskId = dItem.code;
                        Log.e("selectedTaskId", "--" + selectedTaskId);
                    }catch (Exception e){}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }catch (Exception e){}

        // Stretches the root view to fill its container in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The activity is kept here because the request methods run later and check the network
     * through this reference.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Dismisses the shared progressDialog only when one exists and is showing, so extra calls do
     * nothing.
     */
    private void hideLoader() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a dialog only when the field is null, otherwise shows the existing one.
     * submitTimeSheet assigns a new dialog first, so here it just shows that dialog.
     */
    private void showLoader() {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage("Loading ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            // Cancelling the loader leaves the request running; a snackbar appears only when the
            // network is gone at that moment.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), getView());
                    }
                }
            });
        }
        progressDialog.show();
    }

    /**
     * Handles the date fields, the time fields and both buttons. Date and time pickers open at the
     * current date and time. Only etDate is limited to the payroll period taken from the form
     * response.
     */
    @Override
    public void onClick(View v) {
        // Today's date, used as the initial value for all three date pickers.
        final Calendar cal = Calendar.getInstance();
        int cuurentYear = cal.get(Calendar.YEAR);
        int cuurentMonth = cal.get(Calendar.MONTH);
        int cuurentDay = cal.get(Calendar.DAY_OF_MONTH);

        // Current hour and minute, used to open both time pickers.
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        // Payroll start as a Calendar. Integer.parseInt accepts strings such as "05", and the
        // month string is already zero based, so no correction is needed here.
        final Calendar startDateCal = Calendar.getInstance();
        startDateCal.set(Calendar.YEAR, Integer.parseInt(startYear));
        startDateCal.set(Calendar.MONTH, Integer.parseInt(startMonth));
        startDateCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDay));

        // Payroll end, built the same way from endYear, endMonth and endDay.
        final Calendar endDateCal = Calendar.getInstance();
        endDateCal.set(Calendar.YEAR, Integer.parseInt(endYear));
        endDateCal.set(Calendar.MONTH, Integer.parseInt(endMonth));
        endDateCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDay));

        try{
            switch (v.getId()) {
                // From and to dates have no limits; the picked value is written as day/month/year.
                case R.id.etFromDate:
                    DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                            int cudtYear = pickedYear;
                            int cudtMonth = pickedMonth;
                            int cudtDay = pickedDay;
                            // DatePicker months are zero based, hence the +1. Day 5 of month index
                            // 2 becomes "5/3/" followed by the year, with no zero padding.
                            etFromDate.setText(cudtDay + "/" + (cudtMonth + 1) + "/" + cudtYear);
                        }
                    };
                    DatePickerDialog fromDatePicker = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        fromDatePicker = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, fromDateListener, cuurentYear, cuurentMonth, cuurentDay);
                    } else {
                        fromDatePicker = new DatePickerDialog(getActivity(), fromDateListener, cuurentYear, cuurentMonth, cuurentDay);
                    }
                    fromDatePicker.setTitle("Select date");
                    fromDatePicker.show();

                    break;
                case R.id.etToDate:
                    DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                            int cudtYear = pickedYear;
                            int cudtMonth = pickedMonth;
                            int cudtDay = pickedDay;
                            etToDate.setText(cudtDay + "/" + (cudtMonth + 1) + "/" + cudtYear);
                        }
                    };
                    DatePickerDialog toDatePicker = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toDatePicker = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, toDateListener, cuurentYear, cuurentMonth, cuurentDay);
                    } else {
                        toDatePicker = new DatePickerDialog(getActivity(), toDateListener, cuurentYear, cuurentMonth, cuurentDay);
                    }
                    toDatePicker.setTitle("Select date");
                    toDatePicker.show();

                    break;
                // The entry date picker, the only one with min and max limits.
                case R.id.etDate:
                    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                            int cudtYear = pickedYear;
                            int cudtMonth = pickedMonth;
                            int cudtDay = pickedDay;
                            // The text has no zero padding, so validateFields sees it as filled,
                            // and it is posted as date_for exactly as shown.
                            etDate.setText(cudtDay + "/" + (cudtMonth + 1) + "/" + cudtYear);
                        }
                    };
                    DatePickerDialog datePicker = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePicker = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, dateListener, cuurentYear, cuurentMonth, cuurentDay);
                    } else {
                        datePicker = new DatePickerDialog(getActivity(), dateListener, cuurentYear, cuurentMonth, cuurentDay);
                    }
                    datePicker.setTitle("Select date");
                    // Restrict the date to the current payroll period
                    datePicker.getDatePicker().setMinDate(startDateCal.getTimeInMillis());
                    datePicker.getDatePicker().setMaxDate(endDateCal.getTimeInMillis());
                    datePicker.show();

                    break;

                // Passing false opens a 12-hour picker; the result is converted to "hh:mm:ss aa"
                // text so compareTwoTimeStamps can parse it back.
                case R.id.etInTime:
                    TimePickerDialog tp= new TimePickerDialog(getActivity(), R.style.MyDialogTheme,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                      int minute) {
                                    // Builds "H:m" text from the picked values; hour 14 and minute
                                    // 5 give "14:5", which parses with "HH:mm" because ':'
                                    // separates the fields.
                                    String time = hourOfDay+":"+minute;
                                    SimpleDateFormat displaySdf = new SimpleDateFormat("HH:mm");
                                    Date dateRepresentation = null;
                                    try {
                                        dateRepresentation = displaySdf.parse(time);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // Formats to 12-hour text with seconds, so "14:5" becomes
                                    // "02:05:00 PM" in an English locale.
                                    String timeIn12Hour = new SimpleDateFormat("hh:mm:ss aa").format(dateRepresentation);

                                    etInTime.setText(timeIn12Hour);
                                    // Recalculates total hours now. Until an out time exists,
                                    // parsing the empty text fails and the total is left
                                    // unchanged.
                                    compareTwoTimeStamps(etInTime.getText().toString().trim(), etOutTime.getText().toString().trim());
                                }
                            }, mHour, mMinute, false);
                    tp.setTitle("Select Time");
                    tp.show();
                    break;
                case R.id.etOutTime:
                    // Out time picker, mirroring the in time handler but writing etOutTime.
                    TimePickerDialog to= new TimePickerDialog(getActivity(), R.style.MyDialogTheme,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                      int minute) {
                                    // Same conversion as the in time. Total hours are recalculated
                                    // here and after each in time.
                                    String time = hourOfDay+":"+minute;
                                    SimpleDateFormat displaySdf = new SimpleDateFormat("HH:mm");
                                    Date dateRepresentation = null;
                                    try {
                                        dateRepresentation = displaySdf.parse(time);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    String timeIn12Hour = new SimpleDateFormat("hh:mm:ss aa").format(dateRepresentation);
                                    etOutTime.setText(timeIn12Hour);
                                    compareTwoTimeStamps(etInTime.getText().toString().trim(), etOutTime.getText().toString().trim());

                                }
                            }, mHour, mMinute, false);
                    to.setTitle("Select Time");
                    to.show();
                    break;

                // Leaves the form without saving: pops the back stack, then shows a new dashboard
                // in the container and adds that change to the back stack.
                case R.id.btnCancel:
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.popBackStack();
                    ft.replace(R.id.container, new MyTimesheetDashboard());
                    ft.addToBackStack(null);
                    ft.commit();
                    break;

                // Submit runs validateFields first. Only a valid form shows the confirmation
                // dialog, and only its Yes button sends the entry.
                case R.id.btnSubmit:
                    // Both branches select the same checkbox icon for the confirmation dialog.
                    Integer icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_checked;
                    if (validateFields()) {
                        AlertDialog.Builder alertDialogBuilder;

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        }

                        alertDialogBuilder.setIcon(icon)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Sends the current field values; the loader is shown
                                        // inside submitTimeSheet.
                                        submitTimeSheet();
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;

            }
        }catch(Exception e){}

    }

    /**
     * Description:  Get client list
     *
     * @param view
     */
    private void getClientList(final View view) {
        // Requests the timesheet form without a client or project. The response fills the client
        // spinner, employeeId, etDate for new entries and the payroll period used by the etDate
        // picker limits.
        try {
            // Replaces the shared dialog, so the hide calls below close this request's loader.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            // getTimeSheetForm and getTaskList post to the same endpoint. This call sends neither
            // client nor project and reads the "client" array.
            String url = Config.BASE_URL + "timeSheet/get_timesheet_form";

            // Session credentials are read once and captured as finals for getParams. Password
            // expiry is decrypted, and paramN is the SHA-2 hash of the decrypted unique id.
            MySession mSession = new MySession(getActivity().getApplicationContext());
            final String uname = mSession.getUserName();

            final String uid = mSession.getUniqueId();
            final String pwd = mSession.getPassword();
            final String _exdt_ = GeneralFunctions.aes_decrypt(mSession.getPasswordExpiryDate());
            final String sha2Hash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mSession.getUniqueId()));

            Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String ResultsTary) {
                    try {
                        // isAuthenticated reduces the body to a status word, and the switch
                        // compares it in lower case against "success", "failed" and
                        // "unauthorized".
                        String apiResponse = GeneralFunctions.isAuthenticated(ResultsTary);
                        JSONObject object = new JSONObject(ResultsTary);
                        switch (apiResponse.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);

                                // Even a successful response can carry an error status; codes
                                // listed in Config.EXCEPTTIONS are shown as an exception screen
                                // instead of being parsed.
                                String err = GeneralFunctions.getResponseStatus(ResultsTary);

                                if (Config.EXCEPTTIONS.contains(err)) {
                                    GeneralFunctions.showException(view, err.toUpperCase(), getActivity());
                                } else {
                                    JSONObject jObj = object.getJSONObject("result");
                                    JSONArray jsonArray = jObj.getJSONArray("client");

                                    // Both lists are cleared before clientList is replaced by the
                                    // newly parsed list, so rows from an earlier response are not
                                    // kept.
                                    clientList.clear();
                                    clientDropdownItems.clear();
                                    clientList = AttendanceAcknowledgementStatusDropdown.fromJson(jsonArray);
                                    // An empty client array leaves the spinner with its previous
                                    // adapter, and no client listener runs.
                                    if (clientList.size() > 0) {
                                        for (int z = 0; z < clientList.size(); z++) {

                                            AttendanceAcknowledgementStatusDropdown u = clientList.get(z);
                                            String cd = u.getId();
                                            String nm = u.getName();

                                            dropdownItem = new DropdownList(0, nm, cd);
                                            clientDropdownItems.add(dropdownItem);
                                        }

                                        // One row per client, with the name as text and the id as
                                        // code, in list order.
                                        ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, clientDropdownItems);
                                        adapter.setDropDownViewResource(R.layout.dropdown_item);
                                        spinnerClient.setAdapter(adapter);


                                        // Preselects the edited client by comparing ids
                                        // case-insensitively. The selection change fires the
                                        // client listener and so loads that client's projects.
                                        for(int i = 0; i < adapter.getCount(); i++) {
                                            if(editedSelectedClientId.equalsIgnoreCase(clientList.get(i).getId())){
                                                spinnerClient.setSelection(i);
                                                break;
                                            }
                                        }
                                    }

                                    // Stored for submitTimeSheet, which posts it as employee_id.
                                    employeeId = jObj.getString("employee_id");
                                    String logDate = jObj.getString("log_date_for");
                                    // For an edit, editedDate is already set and etDate already
                                    // holds the entry's date, so it is kept.
                                    if(editedDate.isEmpty())
                                        etDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd/MM/yyyy", logDate));
                                    startDate = jObj.getString("current_payroll_start_date");
                                    endDate = jObj.getString("current_payroll_end_date");

                                    // Only a 10-character "yyyy-MM-dd" value is split; any other
                                    // length keeps the previous parts, or "0" before the first
                                    // response.
                                    if (startDate.length() == 10) {
                                        String strdate[] = startDate.split("-");
                                        String year = strdate[0];
                                        String month = strdate[1];
                                        String day = strdate[2];
                                        // Calendar months are zero based, so a month part of "03"
                                        // is stored as "2".
                                        int finalMonth = Integer.parseInt(month) - 1;
                                        startYear = year;
                                        startMonth = String.valueOf(finalMonth);
                                        startDay = day;
                                    }

                                    // Same split for the payroll end date, which becomes the
                                    // picker's maximum.
                                    if (endDate.length() == 10) {
                                        String endastdate[] = endDate.split("-");
                                        String endyear = endastdate[0];
                                        String endmonth = endastdate[1];
                                        String endday = endastdate[2];
                                        int afterfinalMonth = Integer.parseInt(endmonth) - 1;
                                        endYear = endyear;
                                        endMonth = String.valueOf(afterfinalMonth);
                                        endDay = endday;
                                    }


                                }
                                break;
                            // A failed status only closes the loader and shows nothing.
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }

                    } catch (Exception e) {}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // networkResponse is null when no HTTP response came back, such as on a
                        // timeout. The no-connection screen is then shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                            return;
                        }
                        // The error body bytes are decoded as UTF-8 before the status checks.
                        String _Err = new String(error.networkResponse.data, "utf-8");
                        String State = GeneralFunctions.isAuthenticated(_Err);
                        // Both checks below can run, so a failed body with a listed status can
                        // show two exception screens in turn.
                        if (State.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }

                        String err = GeneralFunctions.getResponseStatus(_Err);
                        if (Config.EXCEPTTIONS.contains(err)) {
                            GeneralFunctions.showException(view, err.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {

                // Volley calls getParams when it builds the form body, so the captured finals are
                // what gets posted.
                @Override
                public Map<String, String> getParams() {
                    // Posting parameters
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", uid);
                    params.put("username", uname);
                    params.put("passwd", pwd);
                    params.put("expirydate", _exdt_);
                    params.put("platform", "ANDROID");
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", sha2Hash);
                    params.put("version", Config.MVERSION);

                    return params;
                }

            };

            // 30-second socket timeout with zero retries, so a slow server leads straight to
            // onErrorResponse.
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

            // The loader is shown after queuing. Volley delivers responses on the main thread, so
            // this runs before any callback can hide it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        }catch(Exception e){
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Description:  Get time sheet form
     * @param view
     * @param client
     */
    private void getTimeSheetForm(final View view, String client) {
        // Requests the form for one client and fills the project spinner from its "project" array.
        // No loader is shown, and the method is called on every client selection.
        try {
            String url = Config.BASE_URL + "timeSheet/get_timesheet_form";

            MySession mSession = new MySession(getActivity().getApplicationContext());
            final String uname = mSession.getUserName();

            final String uid = mSession.getUniqueId();
            final String pwd = mSession.getPassword();
            final String _exdt_ = GeneralFunctions.aes_decrypt(mSession.getPasswordExpiryDate());
            final String sha2Hash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mSession.getUniqueId()));
            // Captured so that getParams posts the client chosen when this request was built, even
            // if the selection changes before it is sent.
            final String clientId = client;

            Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String ResultsTary) {
                    try {

                        String apiResponse = GeneralFunctions.isAuthenticated(ResultsTary);
                        JSONObject object = new JSONObject(ResultsTary);
                        switch (apiResponse.toLowerCase()) {
                            case "success":

                                String err = GeneralFunctions.getResponseStatus(ResultsTary);

                                // Listed error codes stop the spinner update; otherwise the
                                // "result" object is read.
                                if (Config.EXCEPTTIONS.contains(err)) {
                                    GeneralFunctions.showException(view, err.toUpperCase(), getActivity());
                                } else {
                                    JSONObject jObj = object.getJSONObject("result");
                                    JSONArray jsonArray = jObj.getJSONArray("project");

                                    // Both project lists are rebuilt from scratch so that adapter
                                    // positions match projectList indices.
                                    projectList.clear();
                                    dropdownItems.clear();
                                    projectList = AttendanceAcknowledgementStatusDropdown.fromJson(jsonArray);
                                    // With no projects, the spinner keeps its earlier adapter and
                                    // its tasks stay as they were.
                                    if (projectList.size() > 0) {
                                        for (int z = 0; z < projectList.size(); z++) {

                                            AttendanceAcknowledgementStatusDropdown u = projectList.get(z);
                                            String cd = u.getId();
                                            String nm = u.getName();

                                            dropdownItem = new DropdownList(0, nm, cd);
                                            dropdownItems.add(dropdownItem);
                                        }

                                        ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
                                        adapter.setDropDownViewResource(R.layout.dropdown_item);
                                        // Setting a new adapter changes the project selection,
                                        // which sends getTaskList through the project listener.
                                        spinnerProject.setAdapter(adapter);

                                        // Preselects the edited project when its id appears; for a
                                        // new entry editedSelectedProjectId is empty.
                                        for(int i = 0; i < adapter.getCount(); i++) {
                                            if(editedSelectedProjectId.equalsIgnoreCase(projectList.get(i).getId())){
                                                spinnerProject.setSelection(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            // A failed status is ignored silently, since there is no loader to
                            // close.
                            case "failed":
                                break;
                            case "unauthorized":
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }

                    } catch (Exception e) {}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same error handling as getClientList, except that no loader exists to close.
                    try {
                        // No loader exists for this request. A null networkResponse shows the
                        // no-connection screen.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                            return;
                        }
                        String _Err = new String(error.networkResponse.data, "utf-8");
                        String State = GeneralFunctions.isAuthenticated(_Err);
                        if (State.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }

                        String err = GeneralFunctions.getResponseStatus(_Err);
                        if (Config.EXCEPTTIONS.contains(err)) {
                            GeneralFunctions.showException(view, err.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {

                @Override
                public Map<String, String> getParams() {
                    // Posting parameters
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", uid);
                    params.put("username", uname);
                    params.put("passwd", pwd);
                    params.put("expirydate", _exdt_);
                    params.put("platform", "ANDROID");
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", sha2Hash);
                    // The client id is what makes the server return that client's projects.
                    params.put("client", clientId);
                    params.put("version", Config.MVERSION);

                    return params;
                }

            };

            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

        }catch(Exception e){
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Description:  Get task list
     *
     * @param view
     * @param project
     */
    private void getTaskList(final View view, String project) {
        // Requests the form for one project and fills the task spinner from its "task" array. Like
        // getTimeSheetForm, it shows no loader.
        try {
            String url = Config.BASE_URL + "timeSheet/get_timesheet_form";

            MySession mSession = new MySession(getActivity().getApplicationContext());
            final String uname = mSession.getUserName();

            final String uid = mSession.getUniqueId();
            final String pwd = mSession.getPassword();
            final String _exdt_ = GeneralFunctions.aes_decrypt(mSession.getPasswordExpiryDate());
            final String sha2Hash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mSession.getUniqueId()));
            // Captured project id, posted as "project" in getParams.
            final String projectId = project;

            Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String ResultsTary) {
                    try {

                        String apiResponse = GeneralFunctions.isAuthenticated(ResultsTary);
                        JSONObject object = new JSONObject(ResultsTary);
                        switch (apiResponse.toLowerCase()) {
                            case "success":

                                String err = GeneralFunctions.getResponseStatus(ResultsTary);

                                if (Config.EXCEPTTIONS.contains(err)) {
                                    GeneralFunctions.showException(view, err.toUpperCase(), getActivity());
                                } else {
                                    JSONObject jObj = object.getJSONObject("result");
                                    // The task array is read from the same "result" object shape
                                    // as the client and project arrays.
                                    JSONArray jsonArray = jObj.getJSONArray("task");

                                    // Both task lists are rebuilt so that positions in the adapter
                                    // and in taskList match during preselection.
                                    taskList.clear();
                                    taskDropdownItems.clear();
                                    taskList = AttendanceAcknowledgementStatusDropdown.fromJson(jsonArray);
                                    if (taskList.size() > 0) {
                                        for (int z = 0; z < taskList.size(); z++) {

                                            AttendanceAcknowledgementStatusDropdown u = taskList.get(z);
                                            String cd = u.getId();
                                            String nm = u.getName();

                                            dropdownItem = new DropdownList(0, nm, cd);
                                            taskDropdownItems.add(dropdownItem);
                                        }

                                        ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, taskDropdownItems);
                                        adapter.setDropDownViewResource(R.layout.dropdown_item);
                                        // The new adapter changes the task selection, so the task
                                        // listener updates selectedTaskId.
                                        spinnerTask.setAdapter(adapter);

                                        // Restores the edited task when its id is present in this
                                        // project's tasks.
                                        for(int i = 0; i < adapter.getCount(); i++) {
                                            if(editedSelectedTaskId.equalsIgnoreCase(taskList.get(i).getId())){
                                                spinnerTask.setSelection(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            case "failed":
                                break;
                            case "unauthorized":
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }

                    } catch (Exception e) {}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // A null networkResponse means no HTTP reply arrived, and the
                        // no-connection screen is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                            return;
                        }
                        String _Err = new String(error.networkResponse.data, "utf-8");
                        String State = GeneralFunctions.isAuthenticated(_Err);
                        if (State.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }

                        String err = GeneralFunctions.getResponseStatus(_Err);
                        if (Config.EXCEPTTIONS.contains(err)) {
                            GeneralFunctions.showException(view, err.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {

                @Override
                public Map<String, String> getParams() {
                    // Posting parameters
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", uid);
                    params.put("username", uname);
                    params.put("passwd", pwd);
                    params.put("expirydate", _exdt_);
                    params.put("platform", "ANDROID");
                    // The project id selects which tasks the server returns.
                    params.put("project", projectId);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", sha2Hash);
                    params.put("version", Config.MVERSION);

                    return params;
                }

            };

            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

        }catch(Exception e){
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * This function compares two timestamps and shows the difference as total hours
     */

    private void compareTwoTimeStamps(String fTime,String lTime)
    {
        // Runs after an in or out time is picked. An empty in or out time fails to parse below,
        // and nothing is updated.
        Log.e("inTime", "--"+fTime);
        // Logs both inputs, which come from the time fields and are in the "hh:mm:ss aa" form.
        Log.e("outTime", "--"+lTime);

        // Custom date format
        SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss aa");

        try
        {
            // Text in another form throws ParseException, caught at the end, and the displayed
            // total is left as it was.
            Date d1 = format.parse(fTime);
            Date d2 = format.parse(lTime);

            // Get msec from each, and subtract.
            long diff = d2.getTime() - d1.getTime();

            // Time Hours
            int secondsInMilli = 1000;
            int minutesInMilli = secondsInMilli * 60;
            int hoursInMilli = minutesInMilli * 60;
            int daysInMilli = hoursInMilli * 24;

            // Both times parse onto the same default calendar day. An out time before the in time
            // ends the next day, so a day is added to a negative difference: 10:00 PM to 02:00 AM
            // is "04:00:00". daysInMilli is 86,400,000, which still fits in an int.
            diff = (diff + daysInMilli) % daysInMilli;

            // Example: 09:30:00 AM to 06:15:00 PM is 31,500,000 ms. That gives 8 hours and a
            // remainder of 2,700,000 ms, which is 45 minutes, shown as "08:45:00".
            long elapsedHours = diff / hoursInMilli;
            diff = diff % hoursInMilli;

            long elapsedMinutes = diff / minutesInMilli;
            // The difference is not negative here, so both parts keep their values.
            elapsedHours = elapsedHours < 0 ? -elapsedHours : elapsedHours;
            elapsedMinutes = elapsedMinutes < 0 ? -elapsedMinutes : elapsedMinutes;

            // Pads single digits, so 8 hours and 5 minutes read "08:05".
            String hours = elapsedHours < 10 ? "0"+elapsedHours : String.valueOf(elapsedHours);
            String minutes = elapsedMinutes < 10 ? "0"+elapsedMinutes : String.valueOf(elapsedMinutes);

            // Seconds are always written as "00". This text is what submitTimeSheet posts as
            // hours.
            String totalHrs = hours + ":" + minutes + ":" + "00";
            txtTotalHrs.setText(totalHrs);
            Log.e("===== Hours","::"+totalHrs);
        }

        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Function to validate fields
     *
     * @return true if all required fields are filled
     */

    private boolean validateFields() {
        // Checks the fields in a fixed order and stops at the first problem, showing one alert for
        // it. It returns true only when the date, the three selections and both times pass.
        boolean isValid = false;
        // The date is required; its border turns red when empty.
        if(etDate.getText().length() == 0) {
            etDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the date");
        }
        else if (selectedClientId.equalsIgnoreCase("-1")) {
            GeneralFunctions.showAlert(getActivity(), "Please select client");
        }
        else if (selectedProjectId.equalsIgnoreCase("-1")) {
            GeneralFunctions.showAlert(getActivity(), "Please select project");
        }
        else if (selectedTaskId.equalsIgnoreCase("-1")) {
            GeneralFunctions.showAlert(getActivity(), "Please select task");
        }
        else if(etInTime.getText().length() == 0) {
            etInTime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the from time");
        }
        else if(etOutTime.getText().length() == 0) {
            // Reaching this branch means the in time is filled, so its red border is reset to grey
            // before the out time is marked.
            etInTime.setBackgroundResource(R.drawable.grey_border);
            etOutTime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the to time");
        }
        else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Description: This function invokes Web Api (TIME SHEET SUBMIT)
     */

    private void submitTimeSheet() {
        // Posts the whole form to APPLY_TIME_SHEET. On success it shows the server's message and
        // returns to the dashboard. Failures are shown as an alert, snackbar or status dialog
        // depending on the response.
        try{
            // A new dialog is assigned first, so showLoader below reuses it instead of building
            // its own.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            Request<String> request = new StringRequest(Request.Method.POST, APPLY_TIME_SHEET, new Response.Listener<String>() {

                @Override
                public void onResponse(String ResultsTary) {
                    // The loader is closed before the body is parsed, so a parse exception in the
                    // try below cannot leave it open.
                    hideLoader();
                    try {
                        String apiResponse = GeneralFunctions.isAuthenticated(ResultsTary);
                        JSONObject object = new JSONObject(ResultsTary);
                        switch (apiResponse.toLowerCase()) {
                            case "success":
                                hideLoader();
                                // The "result" field carries the server's confirmation text.
                                Toast.makeText(activity, object.getString("result"), Toast.LENGTH_SHORT).show();
                                // Same navigation as Cancel, but this back stack entry is named
                                // "timesheet".
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                fm.popBackStack();
                                ft.replace(R.id.container, new MyTimesheetDashboard());
                                ft.addToBackStack("timesheet");
                                ft.commit();
                                break;
                            case "failed": {
                                hideLoader();
                                // The failure text may contain HTML; Html.fromHtml turns it into
                                // plain text for the alert.
                                String result = String.valueOf(Html.fromHtml(object.getString("result")));
                                GeneralFunctions.showAlert(getActivity(), result);
                                break;
                            }
                            case "unauthorized":
                                hideLoader();
                                // An unauthorized reply shows the server's status text, or a fixed
                                // message when getResponseStatus returns null.
                                String error = GeneralFunctions.getResponseStatus(ResultsTary);
                                if (error != null) {
                                    hideLoader();
                                    GeneralFunctions.showSnackbar(error, getView());
                                } else {
                                    GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                                }
                                break;
                        }
                    } catch (Exception e) {}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Runs before the body is decoded, so an error without a networkResponse
                        // also hides the loader.
                        hideLoader();
                        if (error.networkResponse == null) {
                            GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), getView());
                            return;
                        }
                        String _Err = new String(error.networkResponse.data, "utf-8");
                        String State = GeneralFunctions.isAuthenticated(_Err);
                        // Only a "failed" error body is reported, through the status dialog with
                        // the error icon.
                        if (State.equalsIgnoreCase("failed")) {
                            String errorMessage = GeneralFunctions.getResponseStatus(_Err);
                            if (errorMessage != null)
                                showStatusMessage(errorMessage, "error");
                            else {
                                GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                            }
                        }
                    }catch(Exception e) {}
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // Posting parameters
                    Map<String, String> params = new HashMap<String, String>();


                    // The session is read when Volley builds the body, so it reflects the session
                    // at send time.
                    MySession mSession = new MySession(getActivity().getApplicationContext());
                    String sha2Hash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mSession.getUniqueId()));

                    params.put("userid",mSession.getUniqueId());
                    params.put("username",mSession.getUserName());
                    params.put("passwd",mSession.getPassword());
                    params.put("expirydate",GeneralFunctions.aes_decrypt(mSession.getPasswordExpiryDate()));
                    params.put("paramN", sha2Hash);
                    params.put("version", Config.MVERSION);
                    params.put("platform", "ANDROID");
                    // Selections, texts and total hours are all read at send time, so any change
                    // made after confirmation is included.
                    params.put("client_id",selectedClientId);
                    params.put("project_id",selectedProjectId);
                    params.put("task_id",selectedTaskId);
                    // Posted as shown: "d/M/yyyy" when picked in this form, or the
                    // server-formatted date when loaded.
                    params.put("date_for",etDate.getText().toString().trim());
                    params.put("hours",txtTotalHrs.getText().toString().trim());
                    params.put("from_time",etInTime.getText().toString().trim());
                    params.put("to_time",etOutTime.getText().toString().trim());
                    params.put("employee_id",employeeId);
                    params.put("notes",etRemarks.getText().toString().trim());
                    // An empty timeSheetId here marks the entry as new; an edit sends the id it
                    // was opened with.
                    params.put("key_id",timeSheetId);

                    return params;
                }

            };

            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            // Queued with a 30-second timeout and no retries, like the other requests.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // Both loader calls act on the dialog assigned at the start of this method.
            GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
            showLoader();
        }catch(Exception e){}
    }

    /**
     * Description: This function cancels the current time sheet entry
     *
     * @param timeSheetEntryId
     * @param view
     */
    private void cancelTimeSheetRecord(String timeSheetEntryId, View view) {
        // Sends the remarks as the reason for cancelling the entry in timeSheetId. On success it
        // returns to the dashboard the same way submit does.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            MySession mSession = new MySession(getActivity().getApplicationContext());
            final String uname = mSession.getUserName();

            final String uid = mSession.getUniqueId();
            final String pwd = mSession.getPassword();
            final String _exdt_ = GeneralFunctions.aes_decrypt(mSession.getPasswordExpiryDate());
            final String sha2Hash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mSession.getUniqueId()));

            // Posts to WEB_SERVICE_URL with the same credential parameters as the other requests.
            Request<String> request = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String ResultsTary) {
                    try {
                        String apiResponse = GeneralFunctions.isAuthenticated(ResultsTary);
                        JSONObject object = new JSONObject(ResultsTary);
                        switch (apiResponse.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                // The server's "result" text is shown as a toast before the
                                // dashboard replaces this form.
                                Toast.makeText(getActivity(), object.getString("result"), Toast.LENGTH_SHORT).show();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                fm.popBackStack();
                                ft.replace(R.id.container, new MyTimesheetDashboard());
                                ft.addToBackStack("timesheet");
                                ft.commit();
                                break;
                            // A failed cancellation closes the loader and shows the server's
                            // "result" text.
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showAlert(getActivity(), object.getString("result"));
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception e) {}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The error body is decoded as UTF-8 before the loader is hidden and the
                        // status is checked.
                        String _Err = new String(error.networkResponse.data, "utf-8");
                        GeneralFunctions.hideLoader(progressDialog);
                        String State = GeneralFunctions.isAuthenticated(_Err);
                        if (State.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                        }

                        String err = GeneralFunctions.getResponseStatus(_Err);
                        if (Config.EXCEPTTIONS.contains(err)) {
                            GeneralFunctions.showException(getView(), err.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // Posting parameters
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", uid);
                    params.put("username", uname);
                    params.put("passwd", pwd);
                    params.put("expirydate", _exdt_);
                    params.put("platform", "ANDROID");
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", sha2Hash);
                    params.put("version", Config.MVERSION);
                    // The entry comes from the timeSheetId field, and the reason comes from the
                    // remarks text.
                    params.put("key_id", timeSheetId);
                    params.put("reason", etRemarks.getText().toString().trim());

                    return params;
                }
            };

            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        }catch(Exception e){}
    }

    /**
     * Function to display status message
     *
     * @param message
     *            status message
     * @param type
     *            "error" shows the error icon
     */
    private void showStatusMessage(final String message, final String type) {
        // Only the exact type "error" gets the platform delete icon; any other type gets the
        // checkbox icon.
        Integer icon = type.equals("error") ? android.R.drawable.ic_delete : R.drawable.ic_checkbox_checked;
        AlertDialog.Builder alertDialogBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
        }

        alertDialogBuilder.setIcon(icon)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // OK has no action, so the dialog is only closed.
                    public void onClick(DialogInterface dialog, int which) { }
                })
                .show();
    }

    /**
     * Description:  Edit time sheet entry
     *
     * @param view
     * @param timeSheetEntryId
     */
    private void editTimeSheetEntry(final View view, final String timeSheetEntryId) {
        // Loads one entry by id, fills the form from it and switches to read-only or update mode.
        // It then calls getClientList so that the client, project and task spinners can preselect
        // the stored ids.
        try {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            // Separate edit endpoint; it returns the entry inside a "records" array.
            String url = Config.BASE_URL + "timeSheet/edit_employee_timesheet_entry";

            MySession mSession = new MySession(getActivity().getApplicationContext());
            final String uname = mSession.getUserName();

            final String uid = mSession.getUniqueId();
            final String pwd = mSession.getPassword();
            final String _exdt_ = GeneralFunctions.aes_decrypt(mSession.getPasswordExpiryDate());
            final String sha2Hash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mSession.getUniqueId()));

            Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String ResultsTary) {
                    try {
                        String apiResponse = GeneralFunctions.isAuthenticated(ResultsTary);
                        JSONObject object = new JSONObject(ResultsTary);
                        switch (apiResponse.toLowerCase()) {
                            case "success":

                                String err = GeneralFunctions.getResponseStatus(ResultsTary);
                                if (Config.EXCEPTTIONS.contains(err)) {
                                    GeneralFunctions.showException(view, err.toUpperCase(), getActivity());
                                } else {
                                    JSONObject jObj = object.getJSONObject("result");
                                    // Every record is applied in turn, so with several records the
                                    // last one decides the fields; with none, nothing is filled
                                    // but clients still load.
                                    JSONArray jrecords = jObj.getJSONArray("records");
                                    for (int i = 0; i < jrecords.length(); i++) {
                                        JSONObject jObject = jrecords.getJSONObject(i);
                                        // Stored before getClientList runs, so each spinner
                                        // response can find and select its matching row.
                                        editedSelectedClientId = jObject.getString("client_id");
                                        editedSelectedProjectId = jObject.getString("project_id");
                                        editedSelectedTaskId = jObject.getString("task_id");
                                        // The times are set as returned; compareTwoTimeStamps can
                                        // only recompute them later if they match "hh:mm:ss aa".
                                        etInTime.setText(jObject.getString("from_time"));
                                        etOutTime.setText(jObject.getString("to_time"));
                                        txtTotalHrs.setText(jObject.getString("hours"));
                                        etRemarks.setText(jObject.getString("notes"));
                                        // Setting editedDate here keeps getClientList from
                                        // replacing the entry's date with the log date.
                                        editedDate = jObject.getString("date_for");
                                        currentStatus = jObject.getString("current_status");
                                        txtStatus.setText(currentStatus);

                                        //make readonly
                                        if (backDate.equalsIgnoreCase("2")) {
                                            getActivity().setTitle("TimeSheet Entry Details");
                                            etRemarks.setFocusable(false);
                                            etRemarks.setEnabled(false);
                                            etDate.setFocusable(false);
                                            etDate.setEnabled(false);
                                            etInTime.setFocusable(false);
                                            etInTime.setEnabled(false);
                                            etOutTime.setFocusable(false);
                                            etOutTime.setEnabled(false);

                                            layoutTimeSheetBottom.setVisibility(View.GONE);
                                            layoutStatus.setVisibility(View.VISIBLE);

                                            spinnerProject.setEnabled(false);
                                            spinnerProject.setClickable(false);

                                            spinnerClient.setEnabled(false);
                                            spinnerClient.setClickable(false);

                                            spinnerTask.setEnabled(false);
                                            spinnerTask.setClickable(false);
                                        }else{
                                            getActivity().setTitle("Update TimeSheet Entry");
                                            layoutNotes.setVisibility(View.VISIBLE);
                                            layoutTimeSheetBottom.setVisibility(View.VISIBLE);
                                            layoutStatus.setVisibility(View.VISIBLE);
                                            btnSubmit.setText(getString(R.string.update));

                                            etRemarks.setFocusable(true);
                                            etRemarks.setEnabled(true);
                                        }
                                        // getDbDateFormat converts the stored date for display in
                                        // etDate.
                                        etDate.setText(GeneralFunctions.getDbDateFormat(editedDate));
                                        // from_date and to_date arrive as "yyyy-MM-dd HH:mm:ss"
                                        // and are shown as "dd/MM/yyyy". If either fails to parse,
                                        // both fields keep their text.
                                        SimpleDateFormat apiSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                                        Date startDate = null;
                                        Date endDate = null;
                                        String fromDate;
                                        String toDate;

                                        try {
                                            startDate = apiSdf.parse(jObject.getString("from_date"));
                                            endDate = apiSdf.parse(jObject.getString("to_date"));
                                            fromDate = sdf.format(startDate);
                                            toDate = sdf.format(endDate);
                                            etFromDate.setText(fromDate);
                                            etToDate.setText(toDate);
                                        }catch(Exception e){}

                                    }
                                    // Runs after the loop so that the edited ids are in place. Its
                                    // client selection then cascades to projects and tasks.
                                    getClientList(view);
                                }
                                break;
                            // A failed edit lookup is ignored: no clients are loaded and the form
                            // stays empty.
                            case "failed":
                                break;
                            case "unauthorized":
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception e) {}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                            return;
                        }
                        String _Err = new String(error.networkResponse.data, "utf-8");
                        String State = GeneralFunctions.isAuthenticated(_Err);
                        if (State.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }
                        String err = GeneralFunctions.getResponseStatus(_Err);
                        if (Config.EXCEPTTIONS.contains(err)) {
                            GeneralFunctions.showException(view, err.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // Posting parameters
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("userid", uid);
                    params.put("username", uname);
                    params.put("passwd", pwd);
                    params.put("expirydate", _exdt_);
                    params.put("platform", "ANDROID");
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", sha2Hash);
                    // The id passed in from the arguments names the entry to load.
                    params.put("timesheet_entry_id", timeSheetEntryId);
                    params.put("version", Config.MVERSION);

                    return params;
                }
            };

            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        }catch(Exception e){
            Log.e("Exception", e.getMessage());
        }
    }

}

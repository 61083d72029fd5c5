/*
 * Runs a leave-application form: onCreateView reads a LeaveApplication and a LeaveTypeBalance from
 * the fragment arguments, fills the half-day spinners and compoff list, and prepares the
 * document-upload rule. Picking either date recomputes the inclusive day count in
 * diffBetweenTwoDates. That method and both spinner listeners re-apply the rule to show or hide
 * the upload section. An attachment arrives through an image chooser and crop panel as Base64 JPEG
 * text in imgScreenshot, or through a document picker as Base64 file text in encodeFile. Submit
 * runs validateFields, asks for confirmation, posts the form with Volley and returns to
 * MyLeaveDashboard when the server reports success.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.DropdownList;
import com.ixrano.mStoHRM.objects.LeaveApplication;
import com.ixrano.mStoHRM.objects.LeaveTypeBalance;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.FileUtil;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Leave application form
 *
 * Validates the leave application input fields,
 * attaches a document and submits the leave request
 *
 */

public class MyLeaveApplicationFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated form layout. showCroppedImage and showSelectedImage look up the picker panel's
     * views through it, so they depend on onCreateView having run first.
     */
    public View rootView;
    // Progress Dialog Object
    public ProgressDialog progressDialog = null;
    /**
     * The two date fields hold text written by the date pickers as day/month/year without zero
     * padding, for example 5/3/2024. That text is parsed locally and is also sent to the server
     * unchanged.
     */
    public EditText txtFromDate, txtToDate, txtReason;
    /**
     * Half-day selectors whose positions mean 0 full day, 1 first half and 2 second half, matching
     * the order in which populateHalfDayDropDown adds its entries.
     */
    public Spinner spinnerFromDate, spinnerToDate;
    /**
     * Leave type id from the arguments, sent as the leave_type parameter.
     */
    public String leaveTypeId;
    /**
     * layoutCompoff shows only for leave types that require compoff days. layoutUploadDocument is
     * shown or hidden by the document rule each time the dates or halves change.
     */
    public LinearLayout layoutCompoff, layoutUploadDocument;
    /**
     * ivUploadDocument opens the image chooser. ivAttach opens a preview of the last cropped image
     * and receives a 50 by 50 thumbnail after each crop.
     */
    public ImageView ivUploadDocument, ivAttach;
    public RecyclerView recyclerViewCompoffList;
    /**
     * Adapter over the balance's compoff entries; it reports the ticked entries back through
     * CompoffListInterface.
     */
    public CompoffListAdapter compoffListAdapter;
    /**
     * Replaced by the adapter's list on each callback. It starts empty, so a submit with nothing
     * ticked still finds a list and sends a single empty compoff_days value.
     */
    public List<String> adapterCheckedList;
    /**
     * Parsed from the balance in onCreateView. Status 1 or 3 always shows the upload section.
     * Status 2 shows it only once appliedNoOfDays reaches documentNoOfDays and also meets the
     * whole-day or half-day minimum.
     */
    public double documentStatus = 0.0, documentNoOfDays = 0.0;
    /**
     * appliedNoOfDays is the inclusive count of leave days. It stays 0 until both dates are set,
     * so for status 2 the upload section stays hidden until then.
     */
    public long appliedNoOfDays = 0, daysDifference = 0;
    public RadioGroup rgAttachmentType;
    public RadioButton rbAttachmentImage, rbAttachmentPdf;
    /**
     * attachmentTypeSelected is "image" or "file" once a radio button is checked, and empty before
     * that. getParams reads it to choose which encoded attachment to send, and rewrites
     * attachmentExtension on every call.
     */
    public String attachmentTypeSelected = "", attachmentExtension = "";
    /**
     * These two layouts make up the form. The crop and preview methods hide them while
     * idImagePicker is shown, and restore them when the panel closes.
     */
    public LinearLayout layoutLeaveDetails, layoutBottomButtons;
    public RelativeLayout idImagePicker;
    /**
     * Base64 text of the cropped JPEG and of the picked document. Checking one radio button clears
     * the other string, and validateFields treats both being empty as no attachment.
     */
    public String imgScreenshot = "", encodeFile = "";
    /**
     * The same crop view found in showCroppedImage, kept in a field so the crop button's listener
     * can read the cropped bitmap.
     */
    public CropImageView mCropImageView;
    /**
     * Selected spinner positions, sent as from_half and to_half and read by the upload rule. Both
     * start at 0, full day.
     */
    public Integer strFromHalf = 0, strToHalf = 0;
    /**
     * JPEG bytes of the last crop, decoded again by showSelectedImage for the preview.
     */
    public byte[] imageBytes;

    /**
     * Endpoint for the POST in submitLeaveApplication, built once from Config.BASE_URL when the
     * class loads.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "smartApp/apply_leave";
    /**
     * Code of the leave type, the same value shown in txtLeaveType.
     */
    public String applyLeaveType = "";
    /**
     * Image URI held while the storage permission request is pending. Once permission is granted,
     * onRequestPermissionsResult opens the crop panel with it.
     */
    public Uri mCropImageUri;

    /**
     * Data comes through the arguments bundle instead of constructor parameters, because the
     * framework re-creates fragments through this no-argument constructor.
     */
    public MyLeaveApplicationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof Activity) {

            Activity activity = (Activity) context;

        }
    }

    /**
     * Builds the form from the arguments "leaveApplication" and "leaveType". If either is missing,
     * or a number in the balance does not parse, the exception ends setup early. The view is then
     * returned with only the listeners registered up to that point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this Fragment
        getActivity().setTitle(R.string.apply_leave);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_leave_application, container, false);

        try {

            // Get leave Type and balance from the fragment arguments
            Bundle bundle = getArguments();

            LeaveApplication leaveApplication = (LeaveApplication)bundle.getSerializable("leaveApplication");
            final LeaveTypeBalance lTypeBalance = (LeaveTypeBalance)bundle.getSerializable("leaveType");

            ((TextView)rootView.findViewById(R.id.txtLeaveType)).setText(leaveApplication.getLeaveTypeCode());
            // applyLeaveType keeps the code; the request sends the id, not the code.
            applyLeaveType = leaveApplication.getLeaveTypeCode();
            leaveTypeId = leaveApplication.getLeaveTypeId();

            // Adapters go on the spinners here, before their listeners are set further down.
            populateHalfDayDropDown(rootView);

            // get Input Fields
            txtFromDate = (EditText)rootView.findViewById(R.id.txtFromDate);
            txtToDate = (EditText)rootView.findViewById(R.id.txtToDate);
            txtReason = (EditText)rootView.findViewById(R.id.txtReason);
            // From and To Date half dropdown
            spinnerFromDate = (Spinner)rootView.findViewById(R.id.ddlFromDate);
            spinnerToDate = (Spinner)rootView.findViewById(R.id.ddlToDate);

            layoutCompoff = (LinearLayout)rootView.findViewById(R.id.layoutCompoff);
            recyclerViewCompoffList = (RecyclerView)rootView.findViewById(R.id.recyclerViewCompoffList);
            layoutUploadDocument = (LinearLayout)rootView.findViewById(R.id.layoutUploadDocument);

            rgAttachmentType = (RadioGroup)rootView.findViewById(R.id.rgAttachmentType);
            rbAttachmentImage = (RadioButton)rootView.findViewById(R.id.rbAttachmentImage);
            rbAttachmentPdf = (RadioButton)rootView.findViewById(R.id.rbAttachmentPdf);

            ivUploadDocument = (ImageView)rootView.findViewById(R.id.ivUploadDocument);

            layoutLeaveDetails = (LinearLayout) rootView.findViewById(R.id.layoutLeaveDetails);
            layoutBottomButtons = (LinearLayout)rootView.findViewById(R.id.layoutBottomButtons);
            ivAttach = (ImageView) rootView.findViewById(R.id.ivAttach);
            idImagePicker = (RelativeLayout) rootView.findViewById(R.id.idImagePicker);

            // The compoff list is built for every leave type; only the section's visibility
            // depends on the required flag. The flag is matched ignoring case, so "y" also shows
            // the section.
            List<CompoffData> detailList = lTypeBalance.getCompoffDataList();
            if (lTypeBalance.getCompoff_required().equalsIgnoreCase("Y")) {

                layoutCompoff.setVisibility(View.VISIBLE);

            } else {
                  layoutCompoff.setVisibility(View.GONE);
            }
            // Set before the adapter exists so getParams always has a list, even if the callback
            // never fires.
            adapterCheckedList = new ArrayList<>();


            // Each callback swaps in the adapter's current ticked list, which is read again when
            // submit is confirmed.
            compoffListAdapter = new CompoffListAdapter(getActivity(), detailList, new CompoffListAdapter.CompoffListInterface() {
                @Override
                public void compoffListInterfaceMethod(List<String> compoffCheckedList) {

                    adapterCheckedList = compoffCheckedList;
                }

            });

            // Tells the RecyclerView that its own size does not change with adapter content, so
            // item changes do not force it to re-measure itself.
            recyclerViewCompoffList.setHasFixedSize(true);

            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerViewCompoffList.getContext());
            recyclerViewCompoffList.setLayoutManager(mLayoutManager);

            recyclerViewCompoffList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            recyclerViewCompoffList.setItemAnimator(new DefaultItemAnimator());
            recyclerViewCompoffList.setAdapter(compoffListAdapter);

            // Both values arrive as strings. A non-numeric value throws NumberFormatException here
            // and stops the rest of setup.
            documentStatus = Double.parseDouble(lTypeBalance.getDocument_status());
            documentNoOfDays = Double.parseDouble(lTypeBalance.getDocument_no_of_days());

            // Status 1 and 3 show the section at once. For status 2 the date and half-day
            // listeners decide later, once appliedNoOfDays is known.
            if (documentStatus == 1 || documentStatus == 3) {

                layoutUploadDocument.setVisibility(View.VISIBLE);

            }

            // Checking a radio button launches its picker at once, and onActivityResult routes the
            // result by request code.
            rgAttachmentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if(checkedId == R.id.rbAttachmentImage)
                    {
                        // Clearing encodeFile keeps an earlier document from counting as the
                        // attachment once an image is chosen.
                        attachmentTypeSelected = "image";
                        encodeFile="";

                        // The chooser result returns with CropImage's pick request code and leads
                        // to the crop panel.
                        startActivityForResult(getPickImageChooserIntent(), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
                    }
                    else
                    {
                        // Clearing imgScreenshot keeps an earlier cropped image from counting as
                        // the attachment once a document is chosen.
                        attachmentTypeSelected = "file";
                        imgScreenshot="";

                        Intent attachIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        attachIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        attachIntent.setType("*/*");
                        attachIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        attachIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        attachIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                                "application/pdf", "text/plain", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" });
                        // Request code 201 must match the check in onActivityResult, which reads
                        // the document and sets extension.
                        startActivityForResult(attachIntent, 201);
                    }

                }
            });

            // Adding onClick on Date TextBox
            txtFromDate.setOnClickListener(this);
            txtToDate.setOnClickListener(this);
            ivUploadDocument.setOnClickListener(this);
            ivAttach.setOnClickListener(this);

            // Adding onClick on Button Submit and Cancel
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

            // Both spinner listeners apply the same rule as diffBetweenTwoDates. Example: status 2
            // with documentNoOfDays 3. A 3-day leave with full days at both ends shows the
            // section. The same 3 days with a half day at either end needs at least 4 days, so it
            // stays hidden.
            spinnerFromDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {


                    // The listener reads the position again from the spinner; positions 0 to 2
                    // autobox into the Integer field.
                    strFromHalf = (Integer)spinnerFromDate.getSelectedItemPosition();

                    // First branch: status 1 or 3, or status 2 with at least documentNoOfDays and
                    // 3 days and full days at both ends.
                    if (documentStatus == 1 || documentStatus == 3 || (documentStatus == 2 && appliedNoOfDays >= documentNoOfDays
                                          && appliedNoOfDays >= 3 && strFromHalf == 0 && strToHalf == 0)) {

                        layoutUploadDocument.setVisibility(View.VISIBLE);

                   } else if (documentStatus == 1 || documentStatus == 3 || (documentStatus == 2 && appliedNoOfDays >= documentNoOfDays
                              && appliedNoOfDays >= 4 && (strFromHalf != 0 || strToHalf != 0))) {

                        // Second branch: status 2 with a half day at either end, where the minimum
                        // rises to 4 days. Its status 1 and 3 terms were already caught by the
                        // first branch.
                        layoutUploadDocument.setVisibility(View.VISIBLE);

                    } else {

                        // Hidden in every other case, including status 2 before both dates are
                        // picked, while appliedNoOfDays is still 0.
                        layoutUploadDocument.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            spinnerToDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {

                    // The to-half value is stored before the rule runs, so both ends are current.
                    // Example: status 2, threshold 2, 4 days, to-half set to 2. The second branch
                    // passes and the section shows.
                    strToHalf = (Integer)spinnerToDate.getSelectedItemPosition();

                   if (documentStatus == 1 || documentStatus == 3 || (documentStatus == 2 && appliedNoOfDays >= documentNoOfDays
                            && appliedNoOfDays >= 3 && strFromHalf == 0 && strToHalf == 0)) {

                        layoutUploadDocument.setVisibility(View.VISIBLE);

                    } else if (documentStatus == 1 || documentStatus == 3 || (documentStatus == 2 &&
                              appliedNoOfDays >= documentNoOfDays && appliedNoOfDays >= 4 && (strFromHalf != 0 || strToHalf != 0))) {

                        layoutUploadDocument.setVisibility(View.VISIBLE);

                    } else {

                        layoutUploadDocument.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

        } catch (Exception ex) {

        }

        // Makes the view fill its parent in both directions, whatever the layout's own root
        // parameters say.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }// end of onCreateView

    @Override
    public void onClick(final View v) {

        // Today's date is the initial selection of both date pickers.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        try {

            switch (v.getId()) {

                case R.id.txtFromDate:

                    DatePickerDialog datePickerDialog;

                    // From API 21 the dialog uses MyDialogTheme; earlier versions use the default
                    // theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,

                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                        // DatePicker months count from 0, hence month + 1. For
                                        // example, 5 March 2024 becomes 5/3/2024, without zero
                                        // padding.
                                        txtFromDate.setText(dayOfMonth + "/" + (month + 1) + "/" + year);


                                        // The day count is recomputed only when both fields hold a
                                        // date. Arguments go in to-date, from-date order, as
                                        // diffBetweenTwoDates declares them.
                                        if (!txtFromDate.getText().toString().isEmpty() && !txtToDate.getText().toString().isEmpty()) {

                                            diffBetweenTwoDates(txtToDate.getText().toString().trim(), (txtFromDate.getText().toString().trim()));
                                        }

                                    }
                                }, year, month, day);

                    }  else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,

                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                        txtFromDate.setText(dayOfMonth + "/" + (month + 1) + "/" + year);


                                        if (!txtFromDate.getText().toString().isEmpty() && !txtToDate.getText().toString().isEmpty()) {

                                            diffBetweenTwoDates(txtToDate.getText().toString().trim(), (txtFromDate.getText().toString().trim()));
                                        }

                                    }
                                }, year, month, day);
                    } else {

                        // Pre-API 21 variant with the default theme. Its callback writes the same
                        // text and triggers the same recount.
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                txtFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);


                                if (!txtFromDate.getText().toString().isEmpty() && !txtToDate.getText().toString().isEmpty()) {

                                    diffBetweenTwoDates(txtToDate.getText().toString().trim(), (txtFromDate.getText().toString().trim()));
                                }

                            }

                        }, year, month, day);


                    }

                    // The title and show apply to whichever dialog variant was built above.
                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();
                    break;

                // Mirrors the from-date case, so changing either date recomputes appliedNoOfDays
                // and the upload section.
                case R.id.txtToDate:


                    DatePickerDialog datePickerDialog1;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        datePickerDialog1 = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,

                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                                        // Same unpadded day/month/year text as the from-date
                                        // field.
                                        txtToDate.setText(dayOfMonth + "/" + (month + 1) + "/" + year);

                                        if (!txtFromDate.getText().toString().isEmpty() && !txtToDate.getText().toString().isEmpty()) {

                                            diffBetweenTwoDates(txtToDate.getText().toString().trim(), (txtFromDate.getText().toString().trim()));
                                        }

                                    }
                                }, year, month, day);

                        datePickerDialog1.setTitle("Select date");

                    } else {

                        datePickerDialog1 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                txtToDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                                if (!txtFromDate.getText().toString().isEmpty() && !txtToDate.getText().toString().isEmpty()) {

                                    diffBetweenTwoDates(txtToDate.getText().toString().trim(), (txtFromDate.getText().toString().trim()));
                                }

                            }

                        }, year, month, day);

                        datePickerDialog1.setTitle("Select date");
                    }

                    datePickerDialog1.show();
                    break;

                case R.id.ivUploadDocument:

                    // Opens the same image chooser as the image radio button, but leaves
                    // attachmentTypeSelected unchanged.
                    startActivityForResult(getPickImageChooserIntent(), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
                    break;

                case R.id.ivAttach:

                    // Previews the last cropped image in the picker panel.
                    showSelectedImage();
                    break;

                case R.id.btnSubmit:

                    // validateFields shows its own alert on failure, so the click just stops here.
                    if (!validateFields()) {

                        return;

                    } else {

                        AlertDialog.Builder builder;
                        String Message = "Are you sure you want to submit for approval?";
                        String Title = "Confirmation";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle(Title).setMessage(Message)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // v is passed on so the loader can be shown against it.
                                        // adapterCheckedList is read when Yes is tapped, not when
                                        // the dialog opened.
                                        submitLeaveApplication(v, adapterCheckedList);
                                    }
                                })


                                .setNegativeButton("No", null)
                                .show();
                    }

                    break;

                // Leaves the form for a fresh MyLeaveDashboard.
                case R.id.btnCancel:

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // popBackStack is queued, and the commit below is queued after it. The pop
                    // therefore runs first, and the dashboard then replaces whatever the container
                    // holds.
                    fragmentManager.popBackStack();
                    fragmentTransaction.replace(R.id.container, new MyLeaveDashboard());
                    // The back stack entry here has a null name, while the success path in
                    // submitLeaveApplication uses "myleave".
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
            }

        } catch (Exception ex) {

        }

    }

    /**
     * Computes the number of applied days between the two dates (dd/MM/yyyy)
     * and shows or hides the document upload section accordingly
     * @param toDate
     * @param fromDate
     */
    private void diffBetweenTwoDates(String toDate, String fromDate) {

        // SimpleDateFormat parses leniently by default and ignores the digit count of numeric
        // fields, so the unpadded 5/3/2024 text parses. Dates are read in the device's default
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        try {

            // An unparsable string throws ParseException. The catch below then leaves the previous
            // day counts and visibility unchanged.
            Date startDate = dateFormat.parse(fromDate);
            Date endDate = dateFormat.parse(toDate);

            // Whole days between the two dates, taken from the millisecond difference and
            // rounded so that a daylight-saving shift does not lose a day: 01/03/2024 to
            // 03/03/2024 gives 2.
            daysDifference = Math.round((endDate.getTime() - startDate.getTime()) / 86400000.0);
            // Inclusive count: 01/03/2024 to 03/03/2024 gives 2 + 1 = 3. A to-date before the
            // from-date gives a count below 1; for example, 05/03 to 03/03 gives -1, which fails
            // every status 2 threshold.
            appliedNoOfDays = daysDifference + 1;

            // Same rule as the spinner listeners. Trace: status 2, threshold 5, 6 days and both
            // halves 0 passes the first branch. With from-half 1, the second branch needs 6 >= 5
            // and 6 >= 4, which also passes.
            if (documentStatus == 1 || documentStatus == 3 || (documentStatus == 2 && appliedNoOfDays >= documentNoOfDays
                    && appliedNoOfDays >= 3 && strFromHalf == 0 && strToHalf == 0)) {

                layoutUploadDocument.setVisibility(View.VISIBLE);

            } else if (documentStatus == 1 || documentStatus == 3 || (documentStatus == 2 && appliedNoOfDays >= documentNoOfDays
                    && appliedNoOfDays >= 4 && (strFromHalf != 0 || strToHalf != 0))) {

                layoutUploadDocument.setVisibility(View.VISIBLE);

            } else {

                layoutUploadDocument.setVisibility(View.GONE);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Fills both half-day spinners from one list of three entries. The spinner position, not the
     * entry's id or code, is what gets stored and sent.
     */
    public void populateHalfDayDropDown(View v) {


        Spinner spinnerFromDate;
        Spinner spinnerToDate;


        spinnerFromDate = (Spinner) v.findViewById(R.id.ddlFromDate);
        spinnerToDate = (Spinner) v.findViewById(R.id.ddlToDate);

        List<DropdownList> dropdownList = new ArrayList<>();
        DropdownList leaveItem = new DropdownList();

        // Entries carry ids 0 to 2 in the same order as their positions.
        leaveItem = new DropdownList(0, "Full day", "FD");
        dropdownList.add(leaveItem);

        leaveItem = new DropdownList(1, "1st half", "FH");
        dropdownList.add(leaveItem);

        leaveItem = new DropdownList(2, "2nd half", "SF");
        dropdownList.add(leaveItem);

        // Creating adapter for spinner
        ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),
                android.R.layout.simple_spinner_item, dropdownList);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinnerFromDate.setAdapter(dataAdapter);
        // Both spinners share one adapter; the list does not change after this point.
        spinnerToDate.setAdapter(dataAdapter);
    }

    /**
     * Submit Leave Application and save the application
     * @param view
     * @param adapterCheckedList
     */
    private void submitLeaveApplication(final View view, final List<String> adapterCheckedList) {

        // A new progress dialog is created for each submit and shared with both response
        // listeners, which hide it.
        try {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);

            } else {

                progressDialog = new ProgressDialog(getActivity());
            }

            // getView() is captured now so the response handlers can still pass a view to
            // showException.
            final View fView = getView();

            // The three texts are read once into finals at submit time, so getParams sends what
            // the fields held when Yes was tapped. These locals shadow the EditText fields of the
            // same names.
            final String txtFromDate = ((EditText) getView().findViewById(R.id.txtFromDate)).getText().toString();
            final String txtToDate = ((EditText) getView().findViewById(R.id.txtToDate)).getText().toString();
            final String txtReason = ((EditText) getView().findViewById(R.id.txtReason)).getText().toString();

            // Request a string response
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {

                        // Routes on the status that isAuthenticated extracts from the body; each
                        // handled branch first hides the loader.
                        @Override
                        public void onResponse(String response) {

                            try {

                                String isAuth = GeneralFunctions.isAuthenticated(response);

                                switch (isAuth.toLowerCase()) {

                                    // Statuses listed in Config.EXCEPTTIONS go to showException in
                                    // upper case; any other status is shown as a plain alert.
                                    case "unauthorized":

                                        // Stopping Progress Bar
                                        GeneralFunctions.hideLoader(progressDialog);

                                        String responseStatus = GeneralFunctions.getResponseStatus(response);

                                        if (Config.EXCEPTTIONS.contains(responseStatus))
                                            GeneralFunctions.showException(fView, responseStatus.toUpperCase(), getActivity());
                                        else
                                            GeneralFunctions.showAlert(getActivity(), responseStatus);

                                        break;

                                    // A failed result shows the server's status text as an alert
                                    // and leaves the form open.
                                    case "failed":

                                        // Stopping Progress Bar
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String errorStatus = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), errorStatus);
                                        break;

                                    case "success":

                                        // Stopping Progress Bar
                                        GeneralFunctions.hideLoader(progressDialog);

                                        // The message field of the JSON body decides success. If
                                        // that field is missing or not a string, the JSONException
                                        // or ClassCastException ends up in the catch below.
                                        String status = (String) new JSONObject(response).get("message");
                                        String successStatus = GeneralFunctions.getResponseStatus(response);

                                        // Only an explicit "success" message, in any letter case,
                                        // navigates away. Otherwise the form stays open with a
                                        // generic snackbar.
                                        if (status.equalsIgnoreCase("success")) {

                                            GeneralFunctions.showSnackbar(successStatus, getView());
                                            // Replacing the main content with MyLeaveDashboard
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // As with the cancel button, the queued pop runs
                                            // before this commit, and the new dashboard is pushed
                                            // under the name "myleave".
                                            fragmentManager.popBackStack();

                                            fragmentTransaction.replace(R.id.container, new MyLeaveDashboard());
                                            fragmentTransaction.addToBackStack("myleave");
                                            fragmentTransaction.commit();

                                        } else {

                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                }

                            } catch (Exception ex) {

                            }
                        }
                    }, new Response.ErrorListener() {

                // Runs for timeouts, network failures and non-2xx responses, and hides the loader
                // first in every case.
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {

                        // Stopping Progress Bar
                        GeneralFunctions.hideLoader(progressDialog);

                        // No networkResponse means there is no server body to read, as after a
                        // timeout or a lost connection, so only a generic alert is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showAlert(getActivity(), "Problem while saving the record. Try again");
                            return;
                        }

                        // Here get the response from server and convert to UTF-8
                        String json_string = new String(error.networkResponse.data, "utf-8");

                        // Checking if the session is valid
                        String isAuth = GeneralFunctions.isAuthenticated(json_string);

                        // A failed session check shows INVALID_USER. The status check below still
                        // runs, so a listed status can produce a second message.
                        if (isAuth.equalsIgnoreCase("failed"))
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());

                        String responseStatus = GeneralFunctions.getResponseStatus(json_string);

                        if (Config.EXCEPTTIONS.contains(responseStatus))
                            GeneralFunctions.showException(getView(), responseStatus.toUpperCase(), getActivity());

                      } catch (Exception ex) {

                      }
                }
            }) {


                // Volley calls this when it builds the request body, so the map is rebuilt from
                // the current values each time.
                @Override
                public Map<String, String> getParams() {

                    // HashMap does not keep insertion order, and form-encoded parameters do not
                    // depend on order.
                    Map<String, String> params = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());

                    // Session values go out as stored, except the expiry date, which is decrypted
                    // first.
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate()));
                    // paramN is the hash that getSha2Hash computes from the decrypted unique id.
                    String uniqueId = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(uniqueId);

                    params.put("leave_type", leaveTypeId);
                    params.put("from_date", txtFromDate);
                    params.put("to_date", txtToDate);
                    // Spinner positions go out as text: "0" full day, "1" first half, "2" second
                    // half.
                    params.put("from_half", strFromHalf.toString());
                    params.put("to_half", strToHalf.toString());
                    params.put("leave_reason", txtReason);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);

                    // The radio choice decides which encoding is sent. With "image", the crop's
                    // Base64 text goes out with ".jpeg". Otherwise encodeFile goes out with a dot
                    // plus the extension found in onActivityResult, e.g. ".pdf". With no choice
                    // made, the else branch sends encodeFile, which is then empty.
                    if (attachmentTypeSelected.equalsIgnoreCase("image")) {

                        params.put("upload_document", imgScreenshot);
                        attachmentExtension = ".jpeg";

                    } else {

                        params.put("upload_document", encodeFile);
                        attachmentExtension = "." + extension;
                    }

                    // Only the dot and extension go out under this key, such as ".jpeg" or ".pdf".
                    params.put("upload_document_name", attachmentExtension);

                    // Ticked compoff entries go out as indexed keys: two ticked entries give
                    // compoff_days[0] and compoff_days[1]. With none ticked, a single empty
                    // compoff_days key is sent.
                    if (adapterCheckedList.size() > 0) {

                        for (int i = 0; i < adapterCheckedList.size(); i++) {

                            params.put("compoff_days[" + i + "]", adapterCheckedList.get(i));
                        }

                    } else {

                        params.put("compoff_days", "");
                    }

                    return params;
                }
            };

            // Adding request to request queue
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Volley Request Queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            // Showing the loader till we get the response from server
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception ex) {


        }
    }

    /**
     * Validate Input fields before submitting to the server
     * Date validation
     * @return State Bool
     */
    private boolean validateFields() {

        // Checks run in order and stop at the first failure, which gets a red border or an alert.
        // Only a form that passes every check returns true.
        boolean isValidate = false;

        // An empty from-date gets a red border and an alert.
        if (txtFromDate.getText().length() == 0) {

            txtFromDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Enter From Date");

        } else if (txtToDate.getText().length() == 0) {

            // The from-date is present at this point, so its border resets to grey before the
            // to-date is flagged.
            txtFromDate.setBackgroundResource(R.drawable.grey_border);
            txtToDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Enter To Date");

        } else if (!GeneralFunctions.compareDates(txtFromDate.getText().toString(), txtToDate.getText().toString())) {

            // compareDates decides the date order; when it returns false, the to-date gets a red
            // border.
            txtToDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "To date should be greater than From Date");

        } else if (txtReason.getText().length() == 0) {

            // Focus moves to the reason field. The to-date border resets because the dates have
            // already passed.
            txtReason.requestFocus();
            txtToDate.setBackgroundResource(R.drawable.grey_border);
            txtReason.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Enter the Reason");

        } else if (imgScreenshot.isEmpty() && encodeFile.isEmpty() && layoutUploadDocument.getVisibility() == View.VISIBLE
                && (documentStatus == 1 || (documentStatus == 2 && appliedNoOfDays >= documentNoOfDays))) {

            // A document is mandatory for this leave, once the upload section offers it
            GeneralFunctions.showAlert(getActivity(), "Please attach document");

        } else {

            // Reached once no check has failed. The document check applies only while the upload
            // section is visible and the status is 1, or 2 at the threshold. Status 3 therefore
            // shows the section but never requires a file.
            isValidate = true;
        }

        return isValidate;

    }

    /**
     * Swaps the form for the picker panel and runs a crop, then select-or-cancel sequence on the
     * chosen image. Its results are imgScreenshot, imageBytes and the ivAttach thumbnail.
     */
    public void showCroppedImage(final Uri mImageUri) {
        try {

            layoutLeaveDetails.setVisibility(View.GONE);
            layoutBottomButtons.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);

            final CropImageView imgCropImage ;
            final ImageView imgSelected = (ImageView) rootView.findViewById(R.id.imgSelected);
            imgCropImage = (CropImageView) rootView.findViewById(R.id.imgCropImage);
            // The image loads in the background. A crop tapped before loading finishes returns
            // null, which the crop listener ignores.
            imgCropImage.setImageUriAsync(mImageUri);
            mCropImageView = (CropImageView) rootView.findViewById(R.id.imgCropImage);
            final ImageButton iBtnCancel = (ImageButton) rootView.findViewById(R.id.iBtnCancel);
            final ImageButton btnSelect = (ImageButton)rootView.findViewById(R.id.btnSelect);
            final ImageButton btnCrop = (ImageButton)rootView.findViewById(R.id.btnCrop);

            // Starting state: only crop is offered, so the user must crop before the select button
            // appears.
            btnSelect.setVisibility(View.GONE);
            btnCrop.setVisibility(View.VISIBLE);

            imgSelected.setImageBitmap(null);
            imgSelected.setVisibility(View.GONE);
            imgCropImage.setVisibility(View.VISIBLE);

            // Select returns to the form and keeps the crop results as the attachment.
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    layoutLeaveDetails.setVisibility(View.VISIBLE);
                    layoutBottomButtons.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    Log.e("imgScreenshot123", "--" +imgScreenshot);
                }
            });

            // Cancel drops the cropped Base64 text and the thumbnail, so validateFields sees no
            // image.
            iBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    imgScreenshot="";
                    imgSelected.setVisibility(View.GONE);
                    ivAttach.setImageBitmap(null);
                    ivAttach.setVisibility(View.GONE);
                    layoutLeaveDetails.setVisibility(View.VISIBLE);
                    layoutBottomButtons.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                }
            });

            btnCrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Asks the cropper for a bitmap with an 800 by 800 request size; a null result
                    // means there is nothing to crop yet.
                    Bitmap cropImgBitmap = mCropImageView.getCroppedImage(800, 800);

                    if (cropImgBitmap != null) {

                        // The same bitmap is encoded twice at JPEG quality 100: as Base64 text for
                        // the request and as raw bytes for the preview.
                        imgScreenshot = BitMapToString(cropImgBitmap);

                        Log.e("imgScreenshot", "" + imgScreenshot);

                        imageBytes = BitMapToByteArray(cropImgBitmap);

                        imgSelected.setImageBitmap(cropImgBitmap);

                        // A 50 by 50 thumbnail is set on ivAttach, while ivAttach itself stays
                        // hidden.
                        Bitmap bm = Bitmap.createScaledBitmap(cropImgBitmap, 50, 50, true);

                        ivAttach.setImageBitmap(bm);
                        ivAttach.setVisibility(View.GONE);
                        System.gc();
                        // After a crop only select remains, and the cropped bitmap replaces the
                        // crop view on screen.
                        btnSelect.setVisibility(View.VISIBLE);
                        btnCrop.setVisibility(View.GONE);
                        imgSelected.setVisibility(View.VISIBLE);
                        mCropImageView.setVisibility(View.GONE);

                        rootView.invalidate();
                    }
                }
            });

        } catch (Exception ex) {

            Log.e("ExceptionCropped", ex.getMessage());
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns the bytes, or null if compression
     * throws.
     */
    public byte[] BitMapToByteArray(Bitmap bitmap) {

        byte [] byteArray = null;

        try {

            System.gc();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();

        } catch(Exception ex) {

            ex.printStackTrace();

        }
        return byteArray;
    }

    /**
     * Compresses to JPEG at quality 100, then encodes with Base64 DEFAULT flags, which wrap the
     * output text with newlines.
     */
    public String BitMapToString(Bitmap bitmap){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Reopens the picker panel as a preview only, with crop and select hidden. The image comes
     * from imageBytes when one exists; otherwise the panel is empty.
     */
    public void showSelectedImage() {
        try {

            layoutLeaveDetails.setVisibility(View.GONE);
            layoutBottomButtons.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);

            final ImageView imgSelected = (ImageView) rootView.findViewById(R.id.imgSelected);
            final ImageButton btnCancel = (ImageButton) rootView.findViewById(R.id.btnCancel);
            final ImageButton btnSelect = (ImageButton)rootView.findViewById(R.id.btnSelect);
            final ImageButton btnCrop = (ImageButton)rootView.findViewById(R.id.btnCrop);

            imgSelected.setImageBitmap(null);

            btnSelect.setVisibility(View.GONE);
            btnCrop.setVisibility(View.GONE);

            // If there has been no crop yet, imageBytes is null and the preview stays blank.
            if (imageBytes != null) {

                imgSelected.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                imgSelected.setVisibility(View.VISIBLE);
            }

            // This listener only returns to the form; imgScreenshot and imageBytes are left as
            // they are.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    layoutLeaveDetails.setVisibility(View.VISIBLE);
                    layoutBottomButtons.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                }
            });


        } catch (Exception ex) {

        }
    }

    public  Intent getPickImageChooserIntent() {

        Intent intent = null;

        try {

            Uri outputFileUri = getCaptureImageOutputUri();

            List<Intent> allIntents = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {

                // One copy is made per app, pinned to that app's component, so each app shows up
                // as its own chooser entry.
                Intent cIntent = new Intent(captureIntent);
                cIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                cIntent.setPackage(res.activityInfo.packageName);

                // Without a cache directory, the camera intents carry no EXTRA_OUTPUT.
                if (outputFileUri != null) {
                    cIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                }

                allIntents.add(cIntent);
            }

            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");

            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
            for (ResolveInfo res : listGallery) {

                Intent intentList = new Intent(galleryIntent);
                intentList.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentList.setPackage(res.activityInfo.packageName);
                allIntents.add(intentList);

            }

            // With no matching apps the list is empty, so get(-1) throws and the catch leaves the
            // method returning null.
            Intent mainIntent = allIntents.get(allIntents.size() - 1);

            for (Intent ele : allIntents) {

                if (ele.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {

                    mainIntent = ele;
                    break;
                }
            }

            // The main intent is removed so it does not appear twice, once as the target and once
            // among the initial intents.
            allIntents.remove(mainIntent);
            intent = Intent.createChooser(mainIntent, "Select Image");
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        } catch (Exception ex) {

        }

        return intent;
    }

    /**
     * Builds a document chooser the same way, from every app that handles ACTION_GET_CONTENT for
     * the listed PDF, text and Word MIME types. The system documents activity is preferred as the
     * main target.
     */
    public Intent getPickPdfChooserIntent() {

        Intent intent = null;

        try {

            List<Intent> allIntents = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();

            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("*/*");

            galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                    "application/pdf", "text/plain", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" });

            galleryIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            galleryIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);

            for (ResolveInfo res : listGallery) {

                Intent intentList = new Intent(galleryIntent);
                intentList.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentList.setPackage(res.activityInfo.packageName);
                allIntents.add(intentList);

            }

            // Same empty-list behavior as the image chooser: with no matching app, the catch runs
            // and the result is null.
            Intent mainIntent = allIntents.get(allIntents.size() - 1);

            for (Intent ele : allIntents) {

                if (ele.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {

                    mainIntent = ele;
                    break;
                }
            }

            allIntents.remove(mainIntent);
            intent = Intent.createChooser(mainIntent, "Select document");
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        } catch (Exception ex) {

        }

        return intent;
    }

    /**
     * Returns a file URI in the external cache directory under one fixed name, so each capture
     * overwrites the last. Returns null when that directory is unavailable.
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        try {

            File getImage = getActivity().getExternalCacheDir();
            if (getImage != null) {
                outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
            }
        } catch (Exception ex) {


        }
        return outputFileUri;
    }

    /**
     * Extension of the last picked document, such as pdf; null until a document is picked.
     * getParams prefixes it with a dot.
     */
    public String extension = null;
    /**
     * Handles the image chooser result, possibly after a storage permission request, and the
     * document picker result under request code 201. Cancelled results do nothing.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // CropImage works out whether the result came from the camera or a gallery app and
            // returns the matching URI.
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri)) {

                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;

                // The pick resumes in onRequestPermissionsResult, which reads mCropImageUri.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);

            } else {

                showCroppedImage(imageUri);
            }

        } else  if ((requestCode == 201) && resultCode == Activity.RESULT_OK) {

            // Document picked from the attachment type selection
            Uri uri = data.getData();

            // A content URI gets its extension from the resolver's MIME type; for example,
            // application/pdf gives pdf. Other URIs take the extension from the path.
            if (uri.getScheme().equals("content")) {

                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getActivity().getContentResolver().getType(uri));

            } else {

                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }

            Log.e("extension", "--" + extension);

            try {

                // FileUtil.from yields a File for the URI, and that file's whole content is then
                // Base64 encoded into encodeFile.
                File file = FileUtil.from(getActivity(), uri);

                if (file.exists()) {

                    // encodeFile changes only when the file exists; otherwise it keeps its
                    // previous value.
                    encodeFile = getStringFile(file);

                    Log.e("file123", "--" + file.getAbsolutePath());
                }

            } catch (IOException e) {

                e.printStackTrace();
                Log.e("IOException", e.getMessage());
            }


        }
    }

    /**
     * Read the file and encode as Base 64 format
     * @return the Base 64 encoded file content
     */
    public String getStringFile (File file) {

        // Returns "" when the file cannot be opened or read.
        String encFile= "";

        // Reads bytes from a byte
        int size = (int) file.length();
        Log.e("size", ""+size);

        InputStream inputStream = null;
        try {

            inputStream = new FileInputStream(file.getAbsolutePath());
            // The buffer is the file's size, with a minimum of 1 so an empty file still gets a
            // usable buffer. For an empty file the first read returns -1 and the result is "".
            byte[] buffer = new byte[Math.max(size, 1)];
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);
            int n = 0;

            // Short reads are handled by looping until read returns -1; each chunk is encoded as
            // it arrives.
            while (-1 != (n = inputStream.read(buffer))) {

                output64.write(buffer, 0, n);
            }

            // Closing the Base64 stream flushes the final partial group and its padding, so it
            // must happen before the output is read.
            output64.close();
            // Base64 output is ASCII, so converting it with the default charset leaves it
            // unchanged.
            encFile = output.toString();
        }
        catch (FileNotFoundException e1) {

            e1.printStackTrace();
        }

        catch (IOException e) {

            e.printStackTrace();
        }
        finally {

            // The input stream is closed on every path; a failure while closing is only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return encFile;
    }


    /**
     * Reacts to the results of permission requests made by this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2011 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CropImage.startPickImageActivity(getActivity());
        }
        // On a grant, the stored URI opens in the crop panel. A denial or an empty result leaves
        // the form as it is.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCroppedImage(mCropImageUri);
            }
        }
    }

}

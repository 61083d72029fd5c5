/*
 * Shows a form for letting out a property, with a dropdown, subject, remarks and a month/year
 * field, and posts it to the query web service. onCreateView inflates the layout, reads the
 * Housing argument, wires click and selection listeners and fills the spinner. onItemSelected
 * keeps the chosen entry's code in selectedQueryType, which getParams later sends along with the
 * two text fields. Submit asks for confirmation and then calls submitQuery, which queues a Volley
 * POST; on success the container is replaced with MyQueryFragment, while Cancel swaps in
 * MyEpsfHloanLetoutListFragment.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.general.MyQueryFragment;
import com.ixrano.mStoHRM.objects.CityList;
import com.ixrano.mStoHRM.objects.DropdownList;
import com.ixrano.mStoHRM.objects.Housing;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({ "all", "unchecked" })
public class MyEpsfLetOutPropertyFragment extends Fragment implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	// Assigned in onCreateView before populateQueryType runs, because both populateQueryType and
	// onItemSelected read it.
	public Spinner spinner = null;
	public Spinner spinnerSubQuery = null;
	// Starts as "0", the same code as the placeholder entry, so submitting without a choice sends
	// query_type_id "0".
	public String selectedQueryType = "0";
	public ProgressDialog progressDialog = null;
	public ArrayList<CityList> cities = new ArrayList<CityList>();
	public List<DropdownList> queryTypes = new ArrayList<DropdownList>();
	public DropdownList currentDropdown = new DropdownList();
	// Reused as the arguments of each MyQueryFragment created after a successful save, so every
	// save writes "category" into this same Bundle.
	public final Bundle addBundle = new Bundle();
	// Built once when the class loads, from Config.BASE_URL plus the add-query path.
	public static String WEB_SERVICE_URL = Config.BASE_URL+ "queryApp/add_query";
	
	public TextView txtHeader;
	public EditText txtSubject;
	public EditText txtRemarks;
	public Housing housingItem;
	public EditText txtCompletionDate;
	public String itdfCategory;


	public MyEpsfLetOutPropertyFragment() {
	}

	// Rebuilds queryTypes with a placeholder at index 0, followed by one entry per city in the
	// fixed inline JSON. Each city gets a running counter, starting at 1, and its id as the code.
	// For example, the second city becomes (2, name, "2").
	private void populateQueryType(View view) {
		try {
			queryTypes = new ArrayList<DropdownList>();
			currentDropdown = new DropdownList(0, "Please select", "0");
			queryTypes.add(currentDropdown);
			cities = CityList.fromJson(new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}")
					.getJSONArray("result"));
			int counter = 0;
			for (int i = 0; i < cities.size(); i++) {
				counter++;
				CityList city = cities.get(i);
				currentDropdown = new DropdownList(counter, city.getName(), city.getId());
				queryTypes.add(currentDropdown);
			}
			// ArrayAdapter shows each DropdownList through its toString, using dropdown_item for
			// both the closed spinner and the open list.
			ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(
					getActivity().getBaseContext(), R.layout.dropdown_item, queryTypes);
			adapter.setDropDownViewResource(R.layout.dropdown_item);
			spinner.setAdapter(adapter);
		} catch (Exception e) {
		}
	}

	// A status of "error" picks the delete icon, and any other status picks the checkmark. On
	// Lollipop and later the dialog uses MyDialogTheme, and OK only closes it.
	private void showStatusMessage(String message, String status) {
		int icon = status.equals("error") ? android.R.drawable.ic_delete
				: R.drawable.ic_checkbox_checked;
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
		builder.setIcon(icon)
			.setTitle("Status")
			.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}})
			.show();
	}

	// Subject and remarks are read into finals here, at call time, so getParams sends the text as
	// it was when Yes was tapped.
	private void submitQuery(final View view) {
		try {
			final String remarks = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();
			final String subject = ((EditText) getView().findViewById(R.id.txtSubject)).getText().toString();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							GeneralFunctions.hideLoader(MyEpsfLetOutPropertyFragment.this.progressDialog);
							// The lowercased auth status picks the branch. For "success" the
							// response's own message field must also equal "success". Any other
							// status only hides the loader.
							switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
								case "success":
									if (((String) new JSONObject(response).get("message")).equalsIgnoreCase("success")) {
										FragmentManager fragmentManager = getActivity()
												.getSupportFragmentManager();
										FragmentTransaction fragmentTransaction = fragmentManager
												.beginTransaction();
										// Popping the current entry before adding "myquery" keeps
										// Back on the query list from returning to this submitted
										// form.
										fragmentManager.popBackStack();
										Fragment mFrag = new MyQueryFragment();
										addBundle.putString("category", "");
										mFrag.setArguments(addBundle);
										fragmentTransaction.replace(R.id.container, mFrag);
										fragmentTransaction.addToBackStack("myquery");
										fragmentTransaction.commit();
										GeneralFunctions.showSnackbar("Record saved successfully.", getView());
									} else {
										GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
									}
								break;
								case "failed":
								case "unauthorized":
									GeneralFunctions.hideLoader(MyEpsfLetOutPropertyFragment.this.progressDialog);
									GeneralFunctions.showException(view, "INVALID_USER", getActivity());
								break;
							}
						} catch (Exception ex) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// A null networkResponse means no HTTP reply arrived (for example a
							// timeout or no connection), so only a generic retry snackbar can be
							// shown.
							if (error.networkResponse == null) {
								GeneralFunctions.hideLoader(MyEpsfLetOutPropertyFragment.this.progressDialog);
								GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
								return;
							}
							String body = new String(error.networkResponse.data, "utf-8");
							GeneralFunctions.hideLoader(MyEpsfLetOutPropertyFragment.this.progressDialog);
							// Both checks can fire for one body: a "failed" auth status shows
							// INVALID_USER, and an error code listed in Config.EXCEPTTIONS then
							// shows its own uppercased message.
							if (GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")) {
								GeneralFunctions.showException(view, "INVALID_USER", getActivity());
							}
							String errCode = GeneralFunctions.getResponseStatus(body);
							if (Config.EXCEPTTIONS.contains(errCode)) {
								GeneralFunctions.showException(view, errCode.toUpperCase(), getActivity());
							}
						} catch (Exception e) {
						}
					}
				}) {
				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					MySession session = new MySession(getActivity().getApplicationContext());
					params.put("userid", session.getUniqueId());
					params.put("username", session.getUserName());
					params.put("passwd", session.getPassword());
					String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
					params.put("query_type_id", selectedQueryType);
					params.put("subject", subject);
					params.put("message", remarks);
					params.put("paramN", paramN);
					params.put("version", Config.MVERSION);
					return params;
				}
			};
			// A 30-second timeout with zero retries, so the POST is sent only once.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			VolleySingleton.getInstance(getActivity().getBaseContext())
					.addToRequestQueue(stringRequest);
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		(getActivity()).setTitle("Let Out Property");
		View rootView = inflater.inflate(
				R.layout.fragment_myepsf_letout_property, container, false);
		try {
			// The caller must supply "housingItem" in the arguments. A missing Bundle throws
			// inside this try, which skips all the listener and spinner setup below.
			this.housingItem = (Housing) getArguments().getSerializable("housingItem");
			
			rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
			rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
			rootView.findViewById(R.id.txtCompletionDate).setOnClickListener(this);
			spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
			spinner.setOnItemSelectedListener(this);
			populateQueryType(rootView);
			txtRemarks = (EditText) rootView
					.findViewById(R.id.txtRemarks);
			txtSubject = (EditText) rootView
					.findViewById(R.id.txtSubject);
			txtHeader = (TextView) rootView
					.findViewById(R.id.txtHeader);
			txtHeader.setText("Property Particulars");
			// With no network, an error message is shown, but the view is still returned and the
			// form stays usable.
			if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
				GeneralFunctions.showException(rootView, "NO_INTERNET",
						getActivity());
			}
		} catch (Exception e) {
		}
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return rootView;
	}
	
	@Override
	public void onClick(View v) {	
		// Left empty and passed as the arguments of the list fragment on Cancel.
		Bundle bundle = new Bundle();
		// Today's year, month and day become the date picker's initial selection.
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DAY_OF_MONTH);
		try{
			switch (v.getId()) {
				case R.id.btnSubmit:
					// The result gates the confirmation dialog; as written it returns true for
					// every input. Both branches below only differ in the Lollipop dialog theme.
					if (validateFields() == true) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
							new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
								.setIcon(R.drawable.ic_checkbox_checked)
								.setTitle("Confirmation")
								.setMessage("Are you sure you want to submit?")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										submitQuery(getView());
									}})
								.setNegativeButton("No", null).show();
						} else {
							new AlertDialog.Builder(getActivity())
								.setIcon(R.drawable.ic_checkbox_checked)
								.setTitle("Confirmation")
								.setMessage("Are you sure you want to submit?")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										submitQuery(getView());
									}})
								.setNegativeButton("No", null).show();
						}		
					}
					
    					
    			break;
    			
    			case R.id.btnCancel:			
    				FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
					// Same pop-then-replace pattern as after a save, so Back from the list does
					// not reopen this form.
					fragmentManager.popBackStack();
					Fragment mFrag = new MyEpsfHloanLetoutListFragment();
					mFrag.setArguments(bundle);
					fragmentTransaction.replace(R.id.container, mFrag);
					fragmentTransaction.addToBackStack("letoutlist"); 
					fragmentTransaction.commit();
				break;	
				
				case R.id.txtCompletionDate:	
					// View.findViewById returns the view itself when its id matches, so this is
					// the clicked field.
					final EditText txtCompletionDate = (EditText) v.findViewById(R.id.txtCompletionDate);
					DatePickerDialog datePickerDialog;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerTransparent,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									// DatePicker months are 0-based, so one is added. For example,
									// monthOfYear 11 gives "12/" followed by the year, and the day
									// is dropped.
									txtCompletionDate.setText((monthOfYear + 1) + "/" + year);
								}
						}, y, m, d);
					} else {
						datePickerDialog = new DatePickerDialog(getActivity(),
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									txtCompletionDate.setText((monthOfYear + 1)
											+ "/" + year);
								}
						}, y, m, d);
					}
					datePickerDialog.setTitle(null);
					// Only month and year are picked, so the day column is hidden
					View dayView = datePickerDialog.getDatePicker()
							.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
					// The id lookup finds nothing when the platform picker has no view named
					// "day", so the null check skips hiding and shows the picker as is.
					if (dayView != null) dayView.setVisibility(View.GONE);
					datePickerDialog.show();			
				
				break;
			}
		} catch(Exception ex) {
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			switch (parent.getId()) {
				case R.id.ddlQueryType:
					// Stores the code of the selected entry, e.g. "0" for the placeholder or a
					// city's id. getParams sends it as query_type_id.
					selectedQueryType = ((DropdownList) spinner.getSelectedItem()).code;
				    String[] parts = selectedQueryType.split("#");
				break;
			}
		} catch(Exception ex) {
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	// Called only from the Submit click; a false result would stop the confirmation dialog from
	// appearing.
	private boolean validateFields() {
		boolean isValid = true;
		
		return isValid;
	}
}

/*
 * Builds the query dashboard from one QUERY_LIST_METHOD call with an empty category and limit,
 * reading the reply's "category" array into TaskGroup tiles. The grid click listener maps a tapped
 * position in the categories list to a task code and passes it to showQueries, and MyQueryFragment
 * reads that code as its "category" argument. New Query first fetches the query types into
 * queryTypes and only then builds the form, whose spinner positions match that list. The nested
 * RecyclerItemClickListener is also used by MyQueryFragment to turn row taps into item clicks.
 */
package com.ixrano.mStoHRM.fragments.general;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.adapter.CustomQueryGridViewAdapter;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.QueryType;
import com.ixrano.mStoHRM.objects.TaskGroup;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The query categories with their counts; a tile opens that category's queries, and New Query
 * raises a query of a chosen type, after which all queries are listed.
 */
public class MyQueryDashboardFragment extends Fragment {

    public GridView gridView;
    public CustomQueryGridViewAdapter gridviewAdapter;
    /**
     * The grid adapter is built on this same list, so a tile's position indexes it directly. Each
     * successful reply replaces the list.
     */
    public ArrayList<TaskGroup> categories = new ArrayList<>();
    /**
     * Filled from the QUERY_TYPES reply before the form opens. The spinner is built from it in the
     * same order.
     */
    public ArrayList<QueryType> queryTypes = new ArrayList<>();
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Query");
        rootView = inflater.inflate(R.layout.fragment_myquery_dashboard, container, false);

        gridView = (GridView) rootView.findViewById(R.id.gridQueryDashboard);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showQueries(getActivity(), categories.get(position).getTaskCode());
            }
        });
        rootView.findViewById(R.id.btnNewQuery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The types are fetched again on each press, and the form opens only if the reply
                // parses.
                SessionRequest.post(getActivity(), rootView, Config.QUERY_TYPES, new HashMap<String, String>(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    queryTypes = QueryType.fromJson(new JSONObject(response).getJSONArray("result"));
                                    showQueryForm();
                                } catch (Exception e) {
                                    // A reply without a "result" array shows this snackbar and
                                    // opens no form.
                                    GeneralFunctions.showSnackbar("Unable to load query types.", rootView);
                                }
                            }
                        });
            }
        });

        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        } else {
            Map<String, String> fields = new HashMap<>();
            // An empty category and an empty limit ask for the unfiltered data. Only the reply's
            // "category" array is used here.
            fields.put("category", "");
            fields.put("limit", "");
            SessionRequest.post(getActivity(), rootView, Config.QUERY_LIST_METHOD, fields, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        categories = TaskGroup.fromJson(new JSONObject(response).getJSONArray("category"));
                        gridviewAdapter = new CustomQueryGridViewAdapter(getActivity(), R.layout.fragment_query_grid_row, categories);
                        gridView.setAdapter(gridviewAdapter);
                    } catch (Exception e) {
                        GeneralFunctions.showSnackbar("Unable to load query categories.", rootView);
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Opens the queries of a category ("" for all of them) in the main container.
     */
    public static void showQueries(FragmentActivity activity, String category) {
        Fragment fragment = new MyQueryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        // Replaces whatever is in R.id.container and adds the change to the back stack under
        // "myquery", so Back returns to the screen that called this.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.container, fragment);
        ft.addToBackStack("myquery");
        ft.commit();
    }

    /**
     * The new-query form: a type, a subject and a message, all required.
     */
    private void showQueryForm() {
        // Inflated with a null parent because the dialog's setView attaches it.
        View form = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_query, null);
        final Spinner spinnerQueryType = (Spinner) form.findViewById(R.id.spinnerQueryType);
        final EditText etSubject = (EditText) form.findViewById(R.id.etSubject);
        final EditText etMessage = (EditText) form.findViewById(R.id.etMessage);
        // Names are added in queryTypes order, so at submit time the spinner's selected position
        // indexes queryTypes directly.
        ArrayList<String> names = new ArrayList<>();
        for (QueryType type : queryTypes) {
            names.add(type.getName());
        }
        spinnerQueryType.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));

        // Submit gets a null listener at build time and its real listener is set below on the
        // shown button. A failed check therefore leaves the dialog open, whereas a listener set on
        // the builder would dismiss the dialog on any press.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setTitle("New Query")
                .setView(form)
                .setPositiveButton("Submit", null)
                .setNegativeButton("Cancel", null)
                .show();
        // getButton returns the button only after show(), which is why this comes after the
        // builder chain.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = etSubject.getText().toString().trim();
                String message = etMessage.getText().toString().trim();
                // With no types loaded there is nothing to select, so Submit does nothing and
                // shows no error.
                if (queryTypes.isEmpty()) {
                    return;
                }
                // The checks run on the trimmed text, subject first and then message, and stop at
                // the first empty field. A subject made only of spaces gets the error and the
                // message is not checked.
                if (subject.isEmpty()) {
                    etSubject.setError("Please enter the subject");
                    return;
                }
                if (message.isEmpty()) {
                    etMessage.setError("Please enter the message");
                    return;
                }
                Map<String, String> fields = new HashMap<>();
                fields.put("query_type_id", queryTypes.get(spinnerQueryType.getSelectedItemPosition()).getId());
                fields.put("subject", subject);
                fields.put("message", message);
                SessionRequest.post(getActivity(), rootView, Config.QUERY_ADD_METHOD, fields, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // On a reply the dialog closes and the list of all queries (category "")
                        // replaces the dashboard.
                        dialog.dismiss();
                        showQueries(getActivity(), "");
                        GeneralFunctions.showSnackbar("Record saved successfully.", getActivity().findViewById(android.R.id.content));
                    }
                });
            }
        });
    }

    // Reports a single tap on a list child as a click on that item
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        /**
         * Receives the tapped child view and its adapter position. If it is null, taps are
         * ignored.
         */
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // The detector returns true only for a single tap-up, so scrolls, flings and long
            // presses never count as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point. A touch between rows or on padding gives null
            // and is skipped.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can return -1 for a row that has no adapter position.
                // MyQueryFragment drops negative positions.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always returns false, so the RecyclerView still handles the gesture itself, for
            // example scrolling, while the click is reported alongside.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }
}

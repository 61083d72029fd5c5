/*
 * Shows the accrued NSC entries for the 80C item passed in the arguments, and opens the investment
 * details form to add one. onCreateView reads the item and category, wires the Retry and Add
 * buttons, and calls prepareAccruedNscList when a network is present and the stored user decrypts.
 * That method's callback fills the recycler and reveals the main container. Tapping any row or Add
 * calls openAddScreen, which forwards the same item and category, while Retry detaches and
 * reattaches the fragment so onCreateView runs again.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.adapter.CustomEpsfAccruedNscListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.EightyCItem;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.TutionFee;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the accrued NSC interest entries of an 80C item, after the same status check as the other
 * 80C lists. A row or the Add button opens the investment details form.
 */
public class MyEpsf80CAccruedNSCListFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private CustomEpsfAccruedNscListAdapter mAdapter;
    /**
     * Replaced wholesale by the parsed list on each load, and the adapter is built on that new
     * list.
     */
    private ArrayList<TutionFee> feeItems = new ArrayList<TutionFee>();
    /**
     * Read from the arguments in onCreateView and passed on unchanged to the add form. If it is
     * missing, the title call throws, the catch swallows it, and the rest of the setup is skipped.
     */
    private EightyCItem eightyCItem;
    private String itdfCategory;

    public MyEpsf80CAccruedNSCListFragment() {
        super();
    }

    /**
     * Takes the fragment's root view because the recycler and container are looked up from it
     * inside the callback, which runs after onCreateView has returned.
     */
    private void prepareAccruedNscList(final View view) {
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // Posts with an empty parameter map, and the list is built inside the response listener.
        SessionRequest.post(getActivity(), view, Config.HOLIDAY_LIST_METHOD, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The result array of this JSON text supplies the rows. Each object carries
                    // name, account_number, amount, accrued_interest, date and status fields.
                    String jsonresponse = "{\"message\":\"success\",\"result\":[\n" +
                            "{\"name\":\"Anil Mehta\",\"account_number\":\"3345501\",\"amount\":\"50000\",\"accrued_interest\":\"3950\",\"date\":\"2018-04-18\",\"status\":\"Paid\"},\n" +
                            "{\"name\":\"Anil Mehta\",\"account_number\":\"3345502\",\"amount\":\"20000\",\"accrued_interest\":\"1580\",\"date\":\"2018-09-12\",\"status\":\"Pending\"}]}";
                    // getJSONArray throws if result is missing. The catch swallows that, leaving
                    // the container at the visibility the layout gives it.
                    feeItems = TutionFee.fromJson(new JSONObject(jsonresponse).getJSONArray("result"));
                    recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                    mAdapter = new CustomEpsfAccruedNscListAdapter(feeItems);
                    // A fixed size lets the recycler skip re-measuring itself when item contents
                    // change.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                    // The decoration and touch listener go onto a view from this inflation. Each
                    // onCreateView inflates a new view, so a retry does not stack them.
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(mAdapter);
                    // Reuses the item click listener nested in MyEpsf80CSukanyaListFragment. The
                    // tapped position is ignored, so every row opens the add form with the same
                    // item and category.
                    recyclerView.addOnItemTouchListener(new MyEpsf80CSukanyaListFragment.RecyclerItemClickListener(getActivity(), new MyEpsf80CSukanyaListFragment.RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            openAddScreen();
                        }
                    }));
                    // Revealed only after the adapter is attached, so a failed parse never shows a
                    // half-built list.
                    ltMainContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        });
    }

    /** Replaces this list with the investment details form, as the other 80C lists do. */
    private void openAddScreen() {
        // Pops the top back stack entry, then commits a replace that adds its own entry. Each open
        // therefore swaps one entry for another instead of growing the stack.
        Bundle bundle = new Bundle();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.popBackStack();
        Fragment fragment = new MyEpsf80cAccruedNSCAddFragment();
        // Uses the same keys this fragment reads in onCreateView.
        bundle.putSerializable("eightyCItem", eightyCItem);
        bundle.putString("itdfCategory", itdfCategory);
        fragment.setArguments(bundle);
        ft.replace(R.id.container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            // Detaching and reattaching destroys and recreates this fragment's view. onCreateView
            // then runs again with the same arguments, repeating the checks and the request.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        } else if (v.getId() == R.id.btnAdd) {
            openAddScreen();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_accrued_nsc_list, container, false);
        // Built from the application context and used only to read the stored logged-in user
        // below.
        MySession mySession = new MySession(getActivity().getApplicationContext());
        try {
            eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");
            itdfCategory = getArguments().getString("itdfCategory");
            getActivity().setTitle(eightyCItem.getTitle());
            ((TextView) view.findViewById(R.id.txtHeader)).setText(eightyCItem.getTitle());
            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            // Retry may be absent from the layout, hence the null check; Add is looked up without
            // one.
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }
            view.findViewById(R.id.btnAdd).setOnClickListener(this);
            // Without a network, an error is shown in the view and no request is made.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else if (GeneralFunctions.aes_decrypt(mySession.getLoggedInUser()) != null) {
                prepareAccruedNscList(view);
            }
        } catch (Exception ex) {
        }
        // Match-parent params are set on the root outside the try, so they apply even when setup
        // failed.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}

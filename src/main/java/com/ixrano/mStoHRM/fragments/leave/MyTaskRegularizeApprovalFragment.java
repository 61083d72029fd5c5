/*
 * Shows a confirmation screen whose subject text comes from the "Regularize" argument. Its
 * Continue button clears the back stack and returns to a fresh My Task screen.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;

public class MyTaskRegularizeApprovalFragment extends Fragment {


    public Button btnContinue;
    public TextView txtSubject;

    public MyTaskRegularizeApprovalFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle(R.string.pending_attendance_acknowledge);

        View view = inflater.inflate(R.layout.fragment_my_task_regularize_approval, container, false);
        txtSubject=(TextView)view.findViewById(R.id.txtSubject);
        btnContinue=(Button)view.findViewById(R.id.btnContinue);
        Bundle args = this.getArguments();
        // Without arguments the subject keeps its layout text.
        if(args!=null){
            txtSubject.setText(args.getString("Regularize"));
        }

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm1= getFragmentManager();
                FragmentTransaction ft= fm1.beginTransaction();
                // Pops every back stack entry, then the same transaction puts a new MyTaskFragment
                // in the container under the name "mytask", so the earlier approval screens are no
                // longer on the stack.
                fm1.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                MyTaskFragment mytask= new MyTaskFragment();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.replace(R.id.container, mytask);
                ft.addToBackStack("mytask");
                ft.commit();

            }
        });

        return view;
    }
}

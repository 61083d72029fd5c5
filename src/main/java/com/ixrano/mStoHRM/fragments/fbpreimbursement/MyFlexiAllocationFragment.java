package com.ixrano.mStoHRM.fragments.fbpreimbursement;

/**
 * My FBP (flexible benefit plan): the FBP category of the reimbursement types with its figures.
 */
public class MyFlexiAllocationFragment extends MyReimburseDashboard {

    public MyFlexiAllocationFragment() {
        code = "FBP";
        title = "My FBP";
    }
}

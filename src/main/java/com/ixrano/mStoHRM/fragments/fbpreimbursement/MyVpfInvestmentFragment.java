package com.ixrano.mStoHRM.fragments.fbpreimbursement;

/**
 * My VPF: the VPF category of the reimbursement types with its figures.
 */
public class MyVpfInvestmentFragment extends MyReimburseDashboard {

    public MyVpfInvestmentFragment() {
        code = "VPF";
        title = "My VPF";
    }
}

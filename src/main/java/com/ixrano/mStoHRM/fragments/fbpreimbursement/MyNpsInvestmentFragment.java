package com.ixrano.mStoHRM.fragments.fbpreimbursement;

/**
 * My NPS: the NPS category of the reimbursement types with its figures.
 */
public class MyNpsInvestmentFragment extends MyReimburseDashboard {

    public MyNpsInvestmentFragment() {
        code = "NPS";
        title = "My NPS";
    }
}

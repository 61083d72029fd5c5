/*
 * Checks the reimbursement screen and the three single-category screens, each opened by its menu
 * label. Every check first waits for a category heading, then asserts the figures that arrive with
 * it. The reimbursement screen lists several types and a latest-claims list, while each
 * single-category screen must show its own category only.
 */
package com.ixrano.mStoHRM.expense;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReimburseTest extends Harness {

    @Test
    public void reimbursementShowsTypesWithFiguresAndLatestClaims() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment f = open(main, "Reimbursement");
        idleUntil(() -> shown(f.getView(), "Medical - Medical Reimbursement"));
        // The figures agree: a balance of 12500 is the eligibility of 15000 less the 3500 claimed.
        assertTrue(shown(f.getView(), "Eligibility: Rs. 15000") && shown(f.getView(), "Claimed: Rs. 3500")
                && shown(f.getView(), "Balance: Rs. 12500"));
        RecyclerView claims = f.getView().findViewById(R.id.recycler_view);
        idleUntil(() -> claims.getChildCount() > 0);
        View latest = claims.getChildAt(0);
        assertTrue(shown(latest, "Voluntary Provident Fund") && shown(latest, "Applied on: 01, Dec 2026")
                && shown(latest, "Action required: Submit for approval"));
    }

    @Test
    public void npsVpfAndFbpShowTheirOwnCategory() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        String[][] cases = {{"My NPS", "NPS - National Pension Scheme", "Balance: Rs. 30000"},
                {"My VPF", "VPF - Voluntary Provident Fund", "Claimed: Rs. 0"},
                {"My FBP", "FBP - Flexible Benefit Plan", "Paid: Rs. 8000"}};
        for (String[] c : cases) {
            Fragment f = open(main, c[0]);
            idleUntil(() -> shown(f.getView(), c[1]));
            // The menu label is passed as the assertion message so a failure names its case; none
            // of these screens may show the medical type or the claims list.
            assertTrue(c[0], shown(f.getView(), c[2]));
            assertFalse(c[0], shown(f.getView(), "Medical") || shown(f.getView(), "Latest Claims"));
        }
    }
}

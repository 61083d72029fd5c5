/*
 * Covers the My Query screens: a grid of query categories, the list of queries in one category,
 * the details dialog for a query, and the dialog form for raising a new one. categories() opens
 * the grid and waits for its two tiles, and queries() waits for MyQueryFragment's list to hold a
 * given number of rows. The checks compare the views with the requests the test server recorded.
 */
package com.ixrano.mStoHRM.general;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.general.MyQueryDashboardFragment;
import com.ixrano.mStoHRM.fragments.general.MyQueryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QueryTest extends Harness {

    private static GridView categories(MainActivity main) {
        Fragment f = open(main, "My Query");
        assertTrue(f instanceof MyQueryDashboardFragment);
        GridView grid = f.getView().findViewById(R.id.gridQueryDashboard);
        // The condition needs both the adapter and two laid-out children, so getChildAt returns
        // real tiles afterwards.
        idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        return grid;
    }

    private static RecyclerView queries(MainActivity main, int rows) {
        return list(await(main, MyQueryFragment.class), R.id.query_recycler, rows);
    }

    @Test
    public void categoryOpensItsQueriesAndATapShowsTheDetails() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        GridView grid = categories(main);
        // The first tile shows its label and a count of 1, which matches the single row the
        // category's list then holds.
        assertTrue(shown(grid.getChildAt(0), "Ask Payroll") && shown(grid.getChildAt(0), "1"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        RecyclerView list = queries(main, 1);
        // The request checked is the second query_list call recorded, and it must carry the tile's
        // category code PR.
        assertEquals("PR", server.requests("queryApp/query_list").get(1).get("category"));
        assertTrue(shown(list, "Arrears"));

        tap(list, list.getChildAt(0));
        // Tapping a row opens the details as a support AlertDialog; its decor view holds the
        // numbered subject, the status and who responded.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(shown(details, "PR1: Arrears") && shown(details, "Status: Closed") && shown(details, "Responded by: Payroll Desk"));
    }

    @Test
    public void newQueryNeedsSubjectAndMessageThenShowsInTheList() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        categories(main);
        shown(main).getView().findViewById(R.id.btnNewQuery).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) form.findViewById(R.id.spinnerQueryType)).setSelection(2);
        // With a type chosen but both fields empty, the positive button leaves the dialog open and
        // marks only the subject. The message error appears once a subject is given, and no
        // add_query request is sent while either field is missing.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText subject = form.findViewById(R.id.etSubject), message = form.findViewById(R.id.etMessage);
        assertEquals("Please enter the subject", subject.getError().toString());
        subject.setText("Sick leave");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter the message", message.getError().toString());
        assertTrue(server.requests("queryApp/add_query").isEmpty());

        message.setText("Does sick leave need a certificate?");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A valid submit closes the form, and the list grows to three rows with the new query at
        // the top; spinner position 2 is sent as query_type_id 3.
        RecyclerView list = queries(main, 3);
        assertTrue(shown(list.getChildAt(0), "Sick leave"));
        Map<String, String> sent = server.requests("queryApp/add_query").get(0);
        assertEquals("3", sent.get("query_type_id"));
        assertTrue(!form.isShowing());
    }
}

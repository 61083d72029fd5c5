/*
 * Checks the expense dashboard, its history and the two-step application flow. dashboard() signs a
 * user in, opens My Expense and waits until a given balance text and the dashboard view are
 * visible. apply() opens one grid tile's details, fills date, amount and remarks, submits and
 * returns whatever fragment is then in front. Tests read the screens and the requests the server
 * recorded for submit_expense_application and submit_expense_for_approval.
 */
package com.ixrano.mStoHRM.expense;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.expense.MyExpenseDashboard;
import com.ixrano.mStoHRM.fragments.expense.MyExpenseDashboardGroupDetailsFragment;
import com.ixrano.mStoHRM.fragments.expense.MyExpenseTypeDetailsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExpenseTest extends Harness {

    /** Signs in as user and opens "My Expense" once its balances and history have come. */
    private static MainActivity dashboard(String user, String password, String balance) {
        MainActivity main = signIn("cagl", user, password);
        Fragment f = open(main, "My Expense");
        assertTrue(f instanceof MyExpenseDashboard);
        // The balance text is the sign that data has arrived, and callers pass the balance of the
        // tile they are about to use, so the wait also proves that tile's figure loaded.
        idleUntil(() -> shown(f.getView(), balance) && f.getView().findViewById(R.id.expenseDashboardView).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Opens the details of the type in tile position and applies for amount. */
    private static Fragment apply(MainActivity main, int position, String amount) {
        GridView grid = shown(main).getView().findViewById(R.id.gridExpenseDashboard);
        // Tiles are chosen by grid position, 0 or 1 in these tests, with the position given as the
        // item id as well.
        grid.performItemClick(grid.getChildAt(position), position, position);
        View details = await(main, MyExpenseTypeDetailsFragment.class).getView();
        // The month given to pick is one-based: 2 reaches the server as 02 in the expense_date
        // field.
        pick(details, R.id.txtExpenseDate, 28, 2, 2027);
        ((EditText) details.findViewById(R.id.txtAmount)).setText(amount);
        ((EditText) details.findViewById(R.id.txtRemarks)).setText("Airport cab");
        details.findViewById(R.id.btnSubmit).performClick();
        // Returning shown(main) rather than the details fragment lets a caller tell whether
        // submitting left the form, as on success, or kept it in front, as on refusal.
        return shown(main);
    }

    @Test
    public void dashboardShowsBalancesPerTypeAndHistory() {
        MainActivity main = dashboard("anita", "Anita@123", "\u20B915000");
        View v = shown(main).getView();
        assertTrue(shown(v, "\u20B94200") && shown(v, "NA") && shown(v, "LE") && shown(v, "Internet"));
        RecyclerView history = v.findViewById(R.id.recycler_view);
        idleUntil(() -> history.getAdapter().getItemCount() == 3 && history.getChildCount() > 0);
        assertTrue(shown(history.getChildAt(0), "Applied on: 05, Dec 2026") && shown(history.getChildAt(0), "Rejected"));
    }

    @Test
    public void applicationIsSentForApprovalAndShownOnTheDashboard() {
        MainActivity main = dashboard("anita", "Anita@123", "\u20B915000");
        apply(main, 0, "2000");
        // Applying 2000 against the 15000 balance must bring the dashboard back showing 13000, the
        // balance less the amount.
        idleUntil(() -> shown(main) instanceof MyExpenseDashboard && shown(shown(main).getView(), "\u20B913000"));
        assertEquals("Airport cab", server.requests("BusinessExpenseApp/submit_expense_application").get(0).get("remarks"));
        // The picked day, month and year arrive as a zero-padded year-month-day string.
        assertEquals("2027-02-28", server.requests("BusinessExpenseApp/submit_expense_application").get(0).get("expense_date"));
        assertEquals("4", server.requests("BusinessExpenseApp/submit_expense_for_approval").get(0).get("group_id"));
        RecyclerView history = shown(main).getView().findViewById(R.id.recycler_view);
        // History grows from three entries to four and the new Travel entry is the first row, so
        // the list is newest first.
        idleUntil(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 4 && history.getChildCount() > 0);
        assertTrue(shown(history.getChildAt(0), "Travel") && shown(history.getChildAt(0), "Pending")
                && shown(history.getChildAt(0), "Amount: \u20B92000"));
    }

    @Test
    public void applicationOverTheBalanceIsRefused() {
        MainActivity main = dashboard("anita", "Anita@123", "\u20B94200");
        Fragment details = apply(main, 1, "5000");
        // Tile 1 has a balance of 4200, so asking 5000 must show a dialog quoting that balance.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Amount exceeds the balance of 4200"));
        // The details form stays in front and nothing is sent for approval.
        assertTrue(shown(main) == details);
        assertTrue(server.requests("BusinessExpenseApp/submit_expense_for_approval").isEmpty());
    }

    @Test
    public void groupDetailsShowItsStatusAndExpenses() {
        MainActivity main = dashboard("anita", "Anita@123", "\u20B915000");
        RecyclerView history = shown(main).getView().findViewById(R.id.recycler_view);
        idleUntil(() -> history.getChildCount() > 0);
        // Tapping the first history row, the rejected group, opens its details with the expense
        // lines it holds.
        tap(history, history.getChildAt(0));
        idleUntil(() -> shown(main) instanceof MyExpenseDashboardGroupDetailsFragment
                && shown(shown(main).getView(), "Dinner") && shown(shown(main).getView(), "Rejected"));
        assertTrue(shown(shown(main).getView(), "Food: \u20B92000 on 04, Dec 2026"));
    }

    @Test
    public void emptyHistoryTellsNoRecords() {
        // The second user has a balance but no history: the page says No records found! and the
        // history list has no children.
        MainActivity main = dashboard("meera", "Meera@123", "\u20B920000");
        idleUntil(() -> shown(main.getWindow().getDecorView(), "No records found!"));
        assertEquals(0, ((RecyclerView) shown(main).getView().findViewById(R.id.recycler_view)).getChildCount());
    }
}

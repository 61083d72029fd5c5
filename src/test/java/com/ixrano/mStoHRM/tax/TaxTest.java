/*
 * Tests the tax screens: the My Tax dashboard whose category tiles route to section screens, its
 * FAQ, the housing loan and rent flows, the My DTC list, and the query forms these screens submit.
 * dashboard() opens My Tax as MyItdfDashboard, and category() taps a tile by group name through
 * the dashboard's gridView and itdfTypes. Most forms end by sending queryApp/add_query, and the
 * tests compare the spinner choice with the query_type_id the server recorded. One test makes the
 * server drop that call to check the failure message.
 */
package com.ixrano.mStoHRM.tax;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.dynamictax.MyDtcFragment;
import com.ixrano.mStoHRM.fragments.dynamictax.MyDtcHraAddFragment;
import com.ixrano.mStoHRM.fragments.dynamictax.MyDtcHraListFragment;
import com.ixrano.mStoHRM.fragments.dynamictax.MyDtcMedicalInsuranceFragment;
import com.ixrano.mStoHRM.fragments.dynamictax.MyDtcTax80cFragment;
import com.ixrano.mStoHRM.fragments.epsf.MyEpsfHloanLetoutListFragment;
import com.ixrano.mStoHRM.fragments.general.MyQueryFragment;
import com.ixrano.mStoHRM.fragments.itdf.MyItdfDashboard;
import com.ixrano.mStoHRM.fragments.itdf.MyItdfFaqDetailsFragment;
import com.ixrano.mStoHRM.fragments.itdf.MyItdfFaqFragment;
import com.ixrano.mStoHRM.fragments.itdf.MyItdfHloanIncomeFragment;
import com.ixrano.mStoHRM.fragments.itdf.MyItdfHloanListFragment;
import com.ixrano.mStoHRM.fragments.itdf.MyItdfHraAddFragment;
import com.ixrano.mStoHRM.fragments.itdf.MyItdfOtherIncomeFragment;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Map;

import hrserver.GeneralApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaxTest extends Harness {

    private static MyItdfDashboard dashboard(MainActivity main) {
        return open(main, "My Tax", MyItdfDashboard.class, R.id.itdfGroupView);
    }

    private static Fragment category(MainActivity main, MyItdfDashboard d, String group) {
        return tile(main, d, d.gridView, d.itdfTypes, group);
    }

    @Test
    public void dashboardShowsCategoriesAndEachOpensItsSection() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyItdfDashboard d = dashboard(main);
        assertTrue(shown(d.getView(), "Update your Tax Savings Details"));
        assertTrue(shown(d.getView(), "Housing Loan"));
        // Each pair maps a group name, as held in itdfTypes, to the simple class name of the
        // screen its tile opens; the last group routes to Fragment404.
        String[][] routes = {{"HRA", "MyItdfHraListFragment"}, {"Housing loan", "MyItdfHloanListFragment"},
                {"Ded. Under Sec 80C to 80CCG", "MyItdfTax80cFragment"}, {"Ded. Under Chapter VI A", "MyItdfTaxExemptionsFragment"},
                {"PREV_INCOME", "MyItdfIncomePrevEmployerFragment"}, {"OTHER_INCOME", "Fragment404"}};
        for (String[] route : routes) {
            assertEquals(route[1], category(main, d, route[0]).getClass().getSimpleName());
            // Popping returns to the same dashboard instance, and waiting for its group view to be
            // shown again lets the next tile be tapped on a visible grid.
            main.getSupportFragmentManager().popBackStackImmediate();
            idleUntil(() -> shown(main) == d && d.getView().findViewById(R.id.itdfGroupView).isShown());
        }
    }

    @Test
    public void faqListsQuestionsAndOpensOne() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        dashboard(main).getView().findViewById(R.id.btnFaq).performClick();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyItdfFaqFragment);
        // the FAQ rows only, not anita's own queries
        RecyclerView list = list(main.getSupportFragmentManager().findFragmentById(android.R.id.content), R.id.query_recycler, 3);
        assertTrue(shown(list, "What counts under Section 80C?") && !shown(list, "Arrears"));
        // Tapping the first FAQ row opens its answer screen in android.R.id.content.
        tap(main, list.getChildAt(0));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyItdfFaqDetailsFragment);
    }

    @Test
    public void housingLoanOpensLetOutListAndOtherIncomeForm() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyItdfDashboard d = dashboard(main);
        Fragment loans = category(main, d, "Housing loan");
        // Row 0 of the housing loan list opens the let-out list, which must show a row. After
        // popping, the dashboard is opened again, and row 2 leads to the other income form.
        tap(main, row(loans, 0));
        row(await(main, MyEpsfHloanLetoutListFragment.class), 0);
        main.getSupportFragmentManager().popBackStackImmediate();
        Fragment again = category(main, dashboard(main), "Housing loan");
        tap(main, row(again, 2));
        Fragment other = await(main, MyItdfOtherIncomeFragment.class);
        assertTrue(shown(other.getView(), "Other Income (Bank Interest, etc.)"));
    }

    @Test
    public void formPicksMonthAndSubmitSendsTheQueryAndShowsIt() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment form = category(main, dashboard(main), "Ded. Under Sec 80C to 80CCG");
        Spinner city = form.getView().findViewById(R.id.ddlQueryType);
        // Spinner position 2 is Mumbai and is sent as query_type_id 2; the picked completion date
        // is shown as month and year.
        assertEquals("Mumbai", city.getItemAtPosition(2).toString());
        city.setSelection(2);
        pick(form.getView(), R.id.txtCompletionDate, 1, 4, 2019);
        idleUntil(() -> shown(form.getView(), "4/2019"));
        ((EditText) form.getView().findViewById(R.id.txtSubject)).setText("PPF deposit");
        ((EditText) form.getView().findViewById(R.id.txtRemarks)).setText("Rs. 50000 in April");
        form.getView().findViewById(R.id.btnSubmit).performClick();
        // Submit asks for confirmation. Accepting it sends add_query and lands on MyQueryFragment,
        // where the new subject appears.
        answer(DialogInterface.BUTTON_POSITIVE);
        Fragment queries = await(main, MyQueryFragment.class);
        idleUntil(() -> shown(queries.getView(), "PPF deposit"));
        Map<String, String> sent = server.requests("queryApp/add_query").get(0);
        assertEquals("2", sent.get("query_type_id"));
        assertEquals("Rs. 50000 in April", sent.get("message"));
    }

    @Test
    public void dtcListOpensEditableRowsAndTheRentList() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment dtc = open(main, "My DTC");
        assertTrue(dtc instanceof MyDtcFragment);
        // Row 7 is the other-sources row. Row 1 has its arrow hidden, and tapping it leaves the
        // DTC list on top, while row 2 opens the rent list, whose row opens the rent form with the
        // same heading.
        assertTrue(shown(row(dtc, 7), "Income from other sources"));
        assertEquals(View.GONE, row(dtc, 1).findViewById(R.id.imageRightArrow).getVisibility());
        tap(main, row(dtc, 1));
        assertTrue(shown(main) == dtc);
        tap(main, row(dtc, 2));
        Fragment rents = await(main, MyDtcHraListFragment.class);
        assertTrue(shown(row(rents, 0), "Rent Paid: Apr 18"));
        tap(main, row(rents, 0));
        assertTrue(shown(await(main, MyDtcHraAddFragment.class).getView(), "Rent Paid: Apr 18"));
    }

    @Test
    public void selfOccupiedLoanFormSendsTheQueryAndShowsIt() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        tap(main, row(category(main, dashboard(main), "Housing loan"), 1));
        Fragment form = await(main, MyItdfHloanIncomeFragment.class);
        ((Spinner) form.getView().findViewById(R.id.ddlQueryType)).setSelection(3);
        // Position 3 on the self-occupied loan form is sent as query_type_id 3.
        assertEquals("3", submit(main, form, "Loan interest").get("query_type_id"));
    }

    @Test
    public void rentFormSendsThePickedCity() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        tap(main, row(category(main, dashboard(main), "HRA"), 0));
        Fragment form = await(main, MyItdfHraAddFragment.class);
        ((Spinner) form.getView().findViewById(R.id.ddlQueryType)).setSelection(2);
        assertEquals("2", submit(main, form, "Rent Apr 18").get("query_type_id"));
    }

    @Test
    public void dtcExemptionAndRentFormsSendTheQueryWithThePickedCity() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        tap(main, row(open(main, "My DTC"), 3));
        Fragment exemptions = await(main, MyDtcMedicalInsuranceFragment.class);
        Spinner city = exemptions.getView().findViewById(R.id.ddlQueryType);
        // Position 4 is Kolkata and is sent as query_type_id 4.
        assertEquals("Kolkata", city.getItemAtPosition(4).toString());
        city.setSelection(4);
        assertEquals("4", submit(main, exemptions, "Mediclaim premium").get("query_type_id"));
        // as the user waits for the snackbar, which covers the rent row, to go
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Reopening My DTC and going through the rent list produces the second add_query request,
        // read at index 1.
        tap(main, row(open(main, "My DTC"), 2));
        tap(main, row(await(main, MyDtcHraListFragment.class), 0));
        Fragment rent = await(main, MyDtcHraAddFragment.class);
        ((Spinner) rent.getView().findViewById(R.id.ddlQueryType)).setSelection(2);
        submit(main, rent, "Rent Apr 18");
        Map<String, String> sent = server.requests("queryApp/add_query").get(1);
        assertEquals("Rent Apr 18", sent.get("subject"));
        assertEquals("2", sent.get("query_type_id"));
    }

    @Test
    public void dtc80cFormWhoseConnectionDropsSaysTheSaveFailed() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        tap(main, row(open(main, "My DTC"), 5));
        Fragment form = await(main, MyDtcTax80cFragment.class);
        ((EditText) form.getView().findViewById(R.id.txtSubject)).setText("PPF deposit");
        // No answer at all: the server drops the connection, as a lost network does.
        server.on("queryApp/add_query", r -> null);
        try {
            click(form, R.id.btnSubmit);
            answer(DialogInterface.BUTTON_POSITIVE);
            // With no reply to the confirmed submit, the save-failure text must appear somewhere
            // in the activity window.
            idleUntil(() -> shown(main.getWindow().getDecorView(), "Problem while saving the record. Try again"));
        } finally {
            // GeneralApi's routes are registered on the server again in finally, so the handler
            // set by on() is replaced even when the wait fails.
            GeneralApi.register(server);
        }
    }
}

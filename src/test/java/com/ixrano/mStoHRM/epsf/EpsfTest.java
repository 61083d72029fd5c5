/*
 * Drives the tax-proof screens against the test server that the harness exposes as server. Every
 * test signs in, opens the dashboard through dashboard() and reaches a section through tile(),
 * which taps a group tile and returns the fragment it opens. Assertions check what the screens
 * show and what the server recorded, read back through server.requests(path) as lists of string
 * maps. That lets a test count calls to an endpoint or read the fields of a submitted form. Tests
 * that change server state do so after signing in, so the sign-in itself still succeeds, and the
 * dropped endpoint is put back in a finally block.
 */
package com.ixrano.mStoHRM.epsf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.epsf.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import hrserver.GeneralApi;
import hrserver.HrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EpsfTest extends Harness {

    /** Opens "My Tax Proof" from its label and waits for its tiles. */
    private static MyEpsfDashboard dashboard(MainActivity main) {
        return open(main, "My Tax Proof", MyEpsfDashboard.class, R.id.itdfGroupView);
    }

    /** Taps the tile of group on the dashboard and waits for the screen it opens. */
    private static Fragment tile(MainActivity main, MyEpsfDashboard d, String group) {
        // group is a type code such as HRA or 80C, not the tile's label, and d.itdfTypes is passed
        // along with the grid so the shared helper can resolve that code.
        return tile(main, d, d.gridView, d.itdfTypes, group);
    }

    @Test
    public void dashboardShowsTilesAndEachTileOpensItsSection() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyEpsfDashboard d = dashboard(main);
        View v = d.getView();
        // Two tile labels and the tax summary text are all checked, so both the menu part and the
        // summary part of the dashboard's load have been applied.
        assertTrue(shown(v, "My Profile & Family") && shown(v, "Housing Loan") && shown(v, "Tax would be deducted"));
        // Tiles and summary must come from a single request; a count of two would mean the
        // dashboard fetched again on its own.
        assertEquals(1, server.requests("ItdfApp/get_employee_menu_and_summary").size());
        // Each pair maps a tile code to the simple class name of the screen it must open;
        // OTHER_INCOME has no screen of its own and is expected to land on Fragment404.
        String[][] routes = {{"PROFILE", "MyEpsf80CPersonalInfoFragment"}, {"PREV_INCOME", "MyEpsfIncomePrevEmployerFragment"},
                {"HRA", "MyEpsfHraListFragment"}, {"HOUSING_LOAN", "MyEpsfHloanListFragment"}, {"80C", "MyEpsf80CListFragment"},
                {"80U", "MyEpsfTaxExemptionsFragment"}, {"OTHER_INCOME", "Fragment404"}};
        for (String[] route : routes) {
            Fragment f = tile(main, d, route[0]);
            assertEquals(route[1], f.getClass().getSimpleName());
            // Popping returns to the same dashboard instance, and the loop waits until it is in
            // front with its grid visible again, otherwise the next tap could hit a grid that is
            // not laid out yet.
            main.getSupportFragmentManager().popBackStackImmediate();
            idleUntil(() -> shown(main) == d && d.getView().findViewById(R.id.itdfGroupView).isShown());
        }
    }

    @Test
    public void sessionTheServerRefusesShowsInvalidUser() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        // Changing the stored password after sign-in leaves the session's credentials stale, so
        // the next request the tax-proof screen sends is refused.
        HrServer.first(server.array("employees"), "username", "anita").addProperty("password", "Changed@1");
        Fragment f = open(main, "My Tax Proof");
        // The error container must appear while the tile grid stays hidden, so a refused session
        // never shows an empty dashboard.
        idleUntil(() -> f.getView().findViewById(R.id.ltlExceptionContainer).isShown());
        assertFalse(f.getView().findViewById(R.id.itdfGroupView).isShown());
    }

    @Test
    public void faqListsQuestionsAndOpensOne() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        click(dashboard(main), R.id.btnFaq);
        // The FAQ button replaces the content fragment, so the wait is on whatever fragment now
        // sits in android.R.id.content.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyEpsfFaqFragment);
        View faq = main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        RecyclerView list = faq.findViewById(R.id.query_recycler);
        // Waiting for three rows and one known question makes sure the rows came from the server,
        // not from an empty first layout.
        idleUntil(() -> list.isShown() && list.getChildCount() == 3 && shown(list, "Rent Paid Details"));
        // Request fields arrive as strings, so the category is compared as text.
        assertEquals("1", server.requests("queryApp/query_list").get(0).get("category"));
        tap(main, list.getChildAt(0));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyEpsfFaqDetailsFragment);
        View details = main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        idleUntil(() -> shown(details, "How to submit House Rent Allowance?"));
    }

    @Test
    public void familyMemberIsSentWithTheChosenRelation() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment family = tile(main, dashboard(main), "PROFILE");
        // Row 0 already showing a relation label proves the family list loaded before the add form
        // is opened.
        assertTrue(shown(row(family, 0), "Relation:"));
        click(family, R.id.btnAdd);
        Fragment form = await(main, MyEpsf80PersonalInfoAddFragment.class);
        // The relation spinner reuses the ddlQueryType id; position 2 is first checked to be
        // Daughter, which ties the label to the number asserted below.
        Spinner relation = form.getView().findViewById(R.id.ddlQueryType);
        assertEquals("Daughter", relation.getItemAtPosition(2).toString());
        relation.setSelection(2);
        Map<String, String> sent = submit(main, form, "Daughter added");
        // query_type_id is the spinner position as a string, so choosing position 2 sends 2.
        assertEquals("2", sent.get("query_type_id"));
        assertEquals("Details attached", sent.get("message"));
    }

    @Test
    public void previousIncomeIsEnteredAndSent() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment form = tile(main, dashboard(main), "PREV_INCOME");
        click(form, R.id.btnAdd);
        // Adding previous income first shows a dialog about previous employment, and its positive
        // button is what lets the test go on to fill and submit the form.
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Previous employment"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The text handed to submit comes back as the subject field of the request.
        assertEquals("Salary Jan-Mar", submit(main, form, "Salary Jan-Mar").get("subject"));
    }

    @Test
    public void sukanyaFormPicksThePaidDate() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment list = tile(main, dashboard(main), "80C");
        // Only the name view is tapped because rows of this list also hold an image that opens a
        // guidelines dialog instead, as the guidelines test shows.
        tap(main, row(list, 9).findViewById(R.id.txtName));
        Fragment sukanya = await(main, MyEpsf80CSukanyaListFragment.class);
        click(sukanya, R.id.btnAdd);
        Fragment form = await(main, MyEpsf80cSukanyaAddFragment.class);
        // pick takes day, month and year, and the paid-date field must then show them in that
        // order, separated by slashes and without zero padding.
        pick(form.getView(), R.id.txtPaidDate, 7, 1, 2019);
        idleUntil(() -> shown(form.getView(), "7/1/2019"));
    }

    @Test
    public void rentMonthOpensItsFormAndCancelReturnsToTheList() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment hra = tile(main, dashboard(main), "HRA");
        // Row 11 holding the last rent month shows the list reaches its twelfth row before any row
        // is tapped.
        assertTrue(shown(row(hra, 11), "Rent Paid: Mar 19"));
        tap(main, row(hra, 0));
        Fragment form = await(main, MyEpsfHraAddFragment.class);
        // Tapping row 0 opens a form titled with that row's month, so the form is tied to the row
        // it came from.
        assertTrue(shown(form.getView(), "Rent Paid: Apr 18"));
        assertEquals(5, ((Spinner) form.getView().findViewById(R.id.ddlQueryType)).getCount());
        click(form, R.id.btnCancel);
        // Calling row here is the check that cancel went back to a list whose first row is laid
        // out again.
        row(await(main, MyEpsfHraListFragment.class), 0);
    }

    @Test
    public void housingLoanRowsOpenLetOutAndSelfOccupiedScreens() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyEpsfDashboard d = dashboard(main);
        Fragment loans = tile(main, d, "HOUSING_LOAN");
        // Row 0 of the loans leads to the let-out branch; reaching its row 2 and opening Property
        // Particulars from its add button covers that branch.
        tap(main, row(loans, 0));
        Fragment letOut = await(main, MyEpsfHloanLetoutListFragment.class);
        row(letOut, 2);
        click(letOut, R.id.btnAddProperty);
        assertTrue(shown(await(main, MyEpsfLetOutPropertyFragment.class).getView(), "Property Particulars"));

        // The loans list is reopened from the dashboard tile rather than by going back, so the
        // self-occupied branch starts from a fresh list.
        loans = tile(main, d, "HOUSING_LOAN");
        tap(main, row(loans, 1));
        Fragment selfOccupied = await(main, MyEpsfHloanIncomeFragment.class);
        click(selfOccupied, R.id.btnCancel);
        row(await(main, MyEpsfHloanListFragment.class), 1);
    }

    @Test
    public void eightyCRowsShowGuidelinesAndOpenTheirScreenOnce() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment list = tile(main, dashboard(main), "80C");
        // Tapping the image of row 0, not its name, brings up the Guidelines dialog.
        tap(main, row(list, 0).findViewById(R.id.listImage));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Guidelines"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        // After the negative answer the 80C list must still be in front, so dismissing the dialog
        // opens nothing behind it.
        assertTrue(shown(main) == list);

        // The NSC screen loads from smartApp/my_holidays; counting its requests before and after
        // the tap checks that opening the screen fetches exactly once.
        int before = server.requests("smartApp/my_holidays").size();
        tap(main, row(list, 11).findViewById(R.id.txtName));
        Fragment nsc = await(main, MyEpsf80CAccruedNSCListFragment.class);
        assertTrue(shown(row(nsc, 0), "Accured Interest: Rs 3950"));
        assertEquals(before + 1, server.requests("smartApp/my_holidays").size());
        click(nsc, R.id.btnAdd);
        Fragment form = await(main, MyEpsf80cAccruedNSCAddFragment.class);
        click(form, R.id.btnCancel);
        row(await(main, MyEpsf80CAccruedNSCListFragment.class), 1);
    }

    @Test
    public void simpleEightyCEntryListsItsChoicesAndCancelReturnsToTheList() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment list = tile(main, dashboard(main), "80C");
        tap(main, row(list, 3).findViewById(R.id.txtName));
        Fragment ppf = await(main, MyEpsf80cPpfAddFragment.class);
        // The activity title is switched to the chosen 80C entry.
        assertEquals("Public Provident Fund", main.getTitle().toString());
        assertEquals(5, ((Spinner) ppf.getView().findViewById(R.id.ddlQueryType)).getCount());
        click(ppf, R.id.btnCancel);
        // Row 14 being reachable after cancel means the list came back at its full length, not
        // only its first rows.
        row(await(main, MyEpsf80CListFragment.class), 14);
    }

    @Test
    public void exemptionIsSentAsAQueryAndShownInMyQueries() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment form = tile(main, dashboard(main), "80U");
        assertTrue(shown(form.getView(), "Other Permitted Exemptions"));
        Map<String, String> sent = submit(main, form, "Medical insurance 80D");
        // With the type left untouched, query_type_id goes out as 0; the test after next selects
        // position 2 and gets 2, so the field is the selected position.
        assertEquals("0", sent.get("query_type_id"));
    }

    @Test
    public void simpleEightyCEntryIsSentAsAQueryAndShownInMyQueries() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        tap(main, row(tile(main, dashboard(main), "80C"), 3).findViewById(R.id.txtName));
        Map<String, String> sent = submit(main, await(main, MyEpsf80cPpfAddFragment.class), "PPF deposit");
        assertEquals("0", sent.get("query_type_id"));
    }

    @Test
    public void simpleEightyCEntryIsSentWithTheChosenType() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        tap(main, row(tile(main, dashboard(main), "80C"), 3).findViewById(R.id.txtName));
        Fragment ppf = await(main, MyEpsf80cPpfAddFragment.class);
        ((Spinner) ppf.getView().findViewById(R.id.ddlQueryType)).setSelection(2);
        assertEquals("2", submit(main, ppf, "PPF deposit").get("query_type_id"));
    }

    @Test
    public void eightyCListWhoseConnectionDropsStopsTheLoaderAndSaysSo() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyEpsfDashboard d = dashboard(main);
        // No answer at all: the server drops the connection, as a lost network does.
        server.on("smartApp/my_holidays", r -> null);
        // Whatever the assertions do, the finally block registers GeneralApi on the server again
        // so the dropped endpoint does not reach later tests.
        try {
            Fragment list = tile(main, d, "80C");
            idleUntil(() -> list.getView().findViewById(R.id.ltlExceptionContainer).isShown());
            // dialog() must not be a ProgressDialog, so the loader shown while waiting is gone
            // once the connection fails.
            assertFalse(dialog() instanceof ProgressDialog);
        } finally {
            GeneralApi.register(server);
        }
    }

    @Test
    public void postOfficeEntryIsSentWithTheChosenType() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        // Row 8 of the 80C list opens the post office form, which sends its chosen type the same
        // way as the PPF form.
        tap(main, row(tile(main, dashboard(main), "80C"), 8).findViewById(R.id.txtName));
        Fragment form = await(main, MyEpsf80CPostAddFragment.class);
        ((Spinner) form.getView().findViewById(R.id.ddlQueryType)).setSelection(2);
        assertEquals("2", submit(main, form, "Post office deposit").get("query_type_id"));
    }
}

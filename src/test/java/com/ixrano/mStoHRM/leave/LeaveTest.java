/*
 * Tests the employee's My Leave screens: the balance tiles and history, the details of one
 * application, the yearly graph, and the application form with its date, reason, balance, document
 * and comp-off rules. myLeave() signs in and opens the dashboard, and form() goes from a tile
 * through the type details to the form. dates() and submit() fill in and send the form, with
 * submit() returning any alert text, and backOnDashboard() waits for the reload that follows a
 * successful application. Tile balances are checked as worked numbers against the days applied
 * for.
 */
package com.ixrano.mStoHRM.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.leave.MyLeaveApplicationFragment;
import com.ixrano.mStoHRM.fragments.leave.MyLeaveDashboard;
import com.ixrano.mStoHRM.fragments.leave.MyLeaveDetailsFragment;
import com.ixrano.mStoHRM.fragments.leave.MyLeaveTypeDetailsFragment;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Leave: balances, history and details, the monthly graph, and applying for leave. */
public class LeaveTest extends Harness {

    /** Signs in as anita and opens "My Leave" once its grid and history have come. */
    static MainActivity myLeave() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment f = open(main, "My Leave");
        assertTrue(f instanceof MyLeaveDashboard);
        idleUntil(() -> ((GridView) f.getView().findViewById(R.id.gridLeaveDashboard)).getChildCount() == 4
                && ((RecyclerView) f.getView().findViewById(R.id.leave_recycler)).getChildCount() > 0);
        return main;
    }

    /** Taps the leave type tile, then Apply on its details; returns the form's view. */
    static View form(MainActivity main, int tile) {
        GridView grid = shown(main).getView().findViewById(R.id.gridLeaveDashboard);
        idleUntil(() -> grid.getChildCount() > tile);
        // The tile index selects the leave type; in these tests 0 opens CL, 1 opens SL and 2 opens
        // the comp-off type.
        grid.performItemClick(grid.getChildAt(tile), tile, tile);
        await(main, MyLeaveTypeDetailsFragment.class).getView().findViewById(R.id.btnApply).performClick();
        return await(main, MyLeaveApplicationFragment.class).getView();
    }

    static void dates(View form, int fromDay, int toDay, int toHalf, String reason) {
        // Both dates fall in month 3 of a fixed future year, and the form sends them day first, so
        // fromDay 2 arrives as from_date 2/3 followed by the year.
        pick(form, R.id.txtFromDate, fromDay, 3, 2030);
        pick(form, R.id.txtToDate, toDay, 3, 2030);
        ((Spinner) form.findViewById(R.id.ddlToDate)).setSelection(toHalf);
        ((EditText) form.findViewById(R.id.txtReason)).setText(reason);
        // toHalf is the To-date half-day spinner position; waiting for the spinner to report it
        // keeps later checks from running before the selection has taken effect.
        idleUntil(() -> ((Spinner) form.findViewById(R.id.ddlToDate)).getSelectedItemPosition() == toHalf);
    }

    /** Submits the form; returns the error alert's message, or "" when it was confirmed and sent. */
    static String submit(View form) {
        form.findViewById(R.id.btnSubmit).performClick();
        // The latest alert is read after the click. A validation message is returned as it is,
        // while the confirmation starting with Are you sure is accepted and reported as the empty
        // string; String.valueOf turns a missing message into the text null instead of throwing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        if (!message.startsWith("Are you sure")) return message;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return "";
    }

    static String alertAfterReply(String path, int count) {
        // Waits until the path has been called count times and the newest alert is titled Error,
        // then returns that alert's text; this is how errors the server sends after a confirmed
        // submit are read.
        idleUntil(() -> server.requests(path).size() == count && ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("Error"));
        return alert();
    }

    /** Waits for the fresh My Leave that follows an application, with text on the tile. */
    static void backOnDashboard(MainActivity main, int tile, String text) {
        // The count is taken before waiting, so the condition needs exactly one more my_leaves
        // fetch than had happened at the call, plus the tile showing the expected balance.
        int loads = server.requests("smartApp/my_leaves").size() + 1;
        idleUntil(() -> shown(main) instanceof MyLeaveDashboard && server.requests("smartApp/my_leaves").size() == loads
                && ((GridView) shown(main).getView().findViewById(R.id.gridLeaveDashboard)).getChildCount() == 4
                && shown(((GridView) shown(main).getView().findViewById(R.id.gridLeaveDashboard)).getChildAt(tile), text));
    }

    @Test
    public void balancesHistoryAndDetails() {
        MainActivity main = myLeave();
        View v = shown(main).getView();
        // The tiles show type codes and balances, with CL at 8 and a 15.50 figure among them; the
        // top history row is the pending sick leave whose details follow.
        assertTrue(shown(v, "CL") && shown(v, "8") && shown(v, "SL") && shown(v, "CO") && shown(v, "15.50"));
        RecyclerView history = v.findViewById(R.id.leave_recycler);
        assertTrue(shown(history.getChildAt(0), "Sick Leave") && shown(history.getChildAt(0), "Pending"));
        tap(history, history.getChildAt(0));
        View d = await(main, MyLeaveDetailsFragment.class).getView();
        assertTrue(shown(d, "LA1002") && shown(d, "02, Jun 2026") && shown(d, "2 days") && shown(d, "Fever"));
    }

    @Test
    public void graphCountsThisYearsLeavesPerMonthAndTilesStillOpenTheirType() {
        int year = LocalDate.now().getYear();
        for (JsonElement e : server.db.getAsJsonArray("leave_applications")) {
            JsonObject a = e.getAsJsonObject();
            // Each application keeps everything after the first four characters of its dates and
            // gets the current year in front, so the graph of this year's leaves sees every
            // application.
            a.addProperty("leave_from", year + a.get("leave_from").getAsString().substring(4));
            a.addProperty("leave_to", year + a.get("leave_to").getAsString().substring(4));
        }
        MainActivity main = myLeave();
        View v = shown(main).getView();
        idleUntil(() -> v.findViewById(R.id.txtApprovedLeaves).getVisibility() == View.VISIBLE);
        for (int visit = 1; visit <= 2; visit++) {
            View page = shown(main).getView();
            page.findViewById(R.id.fabShowGraph).performClick();
            Dialog graph = ShadowDialog.getLatestDialog();
            for (BarChart chart : new BarChart[]{graph.findViewById(R.id.barChart), page.findViewById(R.id.barChart)}) {
                // The dialog chart and the chart on the page each hold twelve monthly entries;
                // index 2 and index 5, the third and sixth months, count 2 each, and index 3
                // counts 0.
                assertEquals(12, chart.getData().getDataSet().getEntries().size());
                assertEquals(2f, chart.getData().getDataSet().getEntries().get(2).getVal(), 0f);
                assertEquals(2f, chart.getData().getDataSet().getEntries().get(5).getVal(), 0f);
                assertEquals(0f, chart.getData().getDataSet().getEntries().get(3).getVal(), 0f);
            }
            graph.dismiss();
            GridView grid = page.findViewById(R.id.gridLeaveDashboard);
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            assertTrue(shown(await(main, MyLeaveTypeDetailsFragment.class).getView(), "Sick Leave (SL)"));
            // Back on My Leave, the graph is drawn again from a fresh answer
            main.onBackPressed();
            // The first visit made one my_leave_graph request, so 2 are expected after the first
            // return and 3 after the second, with no request still running.
            int loads = visit + 1;
            idleUntil(() -> server.requests("smartApp/my_leave_graph").size() == loads && currentRequests().isEmpty()
                    && shown(main) instanceof MyLeaveDashboard);
        }
    }

    @Test
    public void applicationLowersTheBalanceAndShowsInTheHistory() {
        MainActivity main = myLeave();
        View form = form(main, 0);
        assertTrue(shown(form, "CL"));
        // Day 2 to day 4 of CL, with the To date set to a half day, is 2.50 days. The tile starts
        // at 8, so afterwards it shows 8 - 2.50 = 5.50, and the new top history row shows 2.50 and
        // Pending.
        dates(form, 2, 4, 1, "Wedding");
        assertEquals("", submit(form));
        backOnDashboard(main, 0, "5.50");
        Map<String, String> sent = server.requests("smartApp/apply_leave").get(0);
        // Leave type 1 is CL, and to_half carries the spinner position 1.
        assertEquals("1", sent.get("leave_type"));
        assertEquals("2/3/2030", sent.get("from_date"));
        assertEquals("1", sent.get("to_half"));
        RecyclerView history = shown(main).getView().findViewById(R.id.leave_recycler);
        idleUntil(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 3 && history.getChildCount() > 0);
        assertTrue(shown(history.getChildAt(0), "Casual Leave") && shown(history.getChildAt(0), "2.50")
                && shown(history.getChildAt(0), "Pending"));
    }

    @Test
    public void wrongDatesMissingReasonAndOverdrawnBalanceAreRefused() {
        MainActivity main = myLeave();
        View form = form(main, 0);
        // Checks run in a fixed order, each reached only once the one before is satisfied: From
        // date, To date, To not before From, then the reason. To on day 4 after From on day 5 is
        // refused, while day 5 to day 5 passes on to the reason check; none of these sends
        // apply_leave.
        assertEquals("Enter From Date", submit(form));
        pick(form, R.id.txtFromDate, 5, 3, 2030);
        assertEquals("Enter To Date", submit(form));
        pick(form, R.id.txtToDate, 4, 3, 2030);
        assertEquals("To date should be greater than From Date", submit(form));
        pick(form, R.id.txtToDate, 5, 3, 2030);
        assertEquals("Enter the Reason", submit(form));
        assertTrue(server.requests("smartApp/apply_leave").isEmpty());
        // Twenty days passes the form's own checks and is confirmed; the refusal comes back from
        // the server as an Error alert, and the form stays on top.
        dates(form, 1, 20, 0, "Long trip");
        assertEquals("", submit(form));
        assertEquals("Insufficient leave balance", alertAfterReply("smartApp/apply_leave", 1));
        assertTrue(shown(main) instanceof MyLeaveApplicationFragment);
    }

    @Test
    public void longSickLeaveNeedsAnAttachedDocument() throws Exception {
        MainActivity main = myLeave();
        View form = form(main, 1);
        View upload = form.findViewById(R.id.layoutUploadDocument);
        // Day 2 to day 3 is two days and keeps the upload section hidden; day 2 to day 4 is three
        // days and shows it, and submitting then fails until a file is attached.
        dates(form, 2, 3, 0, "Fever");
        assertEquals(View.GONE, upload.getVisibility());
        dates(form, 2, 4, 0, "Fever");
        assertEquals(View.VISIBLE, upload.getVisibility());
        assertEquals("Please attach document", submit(form));

        File pdf = File.createTempFile("certificate", ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.1 certificate".getBytes());
        }
        // After the PDF option is chosen, the file comes back through onActivityResult with
        // request code 201. The application goes out with the name .pdf, and the three days take
        // the SL tile down to 5.
        form.findViewById(R.id.rbAttachmentPdf).performClick();
        shown(main).onActivityResult(201, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertEquals("", submit(form));
        backOnDashboard(main, 1, "5");
        Map<String, String> sent = server.requests("smartApp/apply_leave").get(0);
        assertEquals(".pdf", sent.get("upload_document_name"));
        // upload_document is checked only by its leading characters, which follow from the fixed
        // text written into the file above.
        assertTrue(sent.get("upload_document").startsWith("JVBERi0xLjEgY2VydGlmaWNhdGU"));

        // Three calendar days ending on a half day stay under the three days that need a document.
        form = form(main, 1);
        dates(form, 16, 18, 1, "Fever");
        assertEquals(View.GONE, form.findViewById(R.id.layoutUploadDocument).getVisibility());
        assertEquals("", submit(form));
        // The second application of 2.50 days takes the SL tile from 5 to 2.50.
        backOnDashboard(main, 1, "2.50");
    }

    @Test
    public void croppedImageIsSentAsTheAttachment() throws Exception {
        MainActivity main = myLeave();
        View form = form(main, 1);
        dates(form, 2, 5, 0, "Fracture");
        File png = File.createTempFile("xray", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registering a gallery activity for image GET_CONTENT lets the image option start a
        // chooser; the PNG is then fed back with CropImage's chooser request code.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "org.example.gallery";
        gallery.activityInfo.name = "org.example.gallery.Pick";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        form.findViewById(R.id.rbAttachmentImage).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        shown(main).onActivityResult(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // The picker view then shows. Crop and then Select return to the leave details, and the
        // attachment goes out named .jpeg with non-empty content; four days, day 2 to day 5, take
        // the SL tile to 4.
        assertEquals(View.VISIBLE, form.findViewById(R.id.idImagePicker).getVisibility());
        form.findViewById(R.id.btnCrop).performClick();
        form.findViewById(R.id.btnSelect).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutLeaveDetails).getVisibility());
        assertEquals("", submit(form));
        backOnDashboard(main, 1, "4");
        Map<String, String> sent = server.requests("smartApp/apply_leave").get(0);
        assertEquals(".jpeg", sent.get("upload_document_name"));
        assertFalse(sent.get("upload_document").isEmpty());
    }

    @Test
    public void compOffLeaveDrawsOnTheTickedDays() {
        MainActivity main = myLeave();
        View form = form(main, 2);
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutCompoff).getVisibility());
        RecyclerView compoffs = form.findViewById(R.id.recyclerViewCompoffList);
        // The comp-off form lists two earned days, the first dated as shown in the row.
        idleUntil(() -> compoffs.getChildCount() == 2);
        assertTrue(shown(compoffs.getChildAt(0), "02/05/2026"));
        dates(form, 7, 8, 0, "Rest");
        assertEquals("", submit(form));
        // Two days applied with no comp-off day ticked are refused by the server with the 2.00
        // days message; ticking both rows sends their ids as compoff_days[0] and compoff_days[1].
        assertEquals("Select comp-off days to cover the 2.00 days applied", alertAfterReply("smartApp/apply_leave", 1));
        compoffs.getChildAt(0).findViewById(R.id.cbCompoffDate).performClick();
        compoffs.getChildAt(1).findViewById(R.id.cbCompoffDate).performClick();
        assertEquals("", submit(form));
        // Two my_leaves loads are expected: one when the dashboard first opened and one after the
        // accepted application.
        idleUntil(() -> shown(main) instanceof MyLeaveDashboard && server.requests("smartApp/my_leaves").size() == 2);
        Map<String, String> sent = server.requests("smartApp/apply_leave").get(1);
        assertEquals("C501", sent.get("compoff_days[0]"));
        assertEquals("C502", sent.get("compoff_days[1]"));
        // Reopening the comp-off form shows no rows, because both days were used.
        View again = form(main, 2);
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recyclerViewCompoffList)).getAdapter().getItemCount());
    }
}

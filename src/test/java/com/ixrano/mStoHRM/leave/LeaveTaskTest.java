/*
 * Exercises the manager side of leave through the My Task screen: a grid of five task groups, the
 * pending leave list, and the approval screen where a request is approved or rejected. rows()
 * waits for the leave list to reach a row count, request() opens one row's approval screen, and
 * decide() enters remarks, confirms, and returns the recorded submission. application() reads a
 * leave application back from the server's data. The tests check views, recorded requests, and the
 * server's stored applications and balances, including through the applicant's own sign-in.
 */
package com.ixrano.mStoHRM.leave;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.leave.AttendanceRegularizationList;
import com.ixrano.mStoHRM.fragments.leave.MyLeaveApprovalFragment;
import com.ixrano.mStoHRM.fragments.leave.MyOndutyApprovalList;
import com.ixrano.mStoHRM.fragments.leave.PendingAttendanceAcknowledgementListFragment;
import com.ixrano.mStoHRM.fragments.leave.TimeSheetEmployeeListFragment;
import com.ixrano.mStoHRM.fragments.leave.MyLeaveTaskFragment;
import com.ixrano.mStoHRM.fragments.leave.MyTaskFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import hrserver.HrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Task: the manager's task groups and pending leave requests, and deciding a request. */
public class LeaveTaskTest extends Harness {

    static RecyclerView rows(Fragment f, int count) {
        RecyclerView list = f.getView().findViewById(R.id.leave_recycler);
        // The adapter count pins the number of pending items, and a non-zero child count means
        // rows are laid out and can be tapped.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    static View request(MainActivity main, RecyclerView list, int row) {
        tap(list, list.getChildAt(row));
        return await(main, MyLeaveApprovalFragment.class).getView();
    }

    /** Enters remarks and confirms the decision button; returns what was sent. */
    static Map<String, String> decide(MainActivity main, int button, String remarks) {
        View v = shown(main).getView();
        ((EditText) v.findViewById(R.id.txtRemarks)).setText(remarks);
        v.findViewById(button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Waits until the approval screen is no longer on top, then returns the first
        // leave_approval_submit request recorded; a second decision in the same test would still
        // return the first.
        idleUntil(() -> !(shown(main) instanceof MyLeaveApprovalFragment));
        return server.requests("smartApp/leave_approval_submit").get(0);
    }

    static JsonObject application(String number) {
        return HrServer.first(server.db.getAsJsonArray("leave_applications"), "application_number", number);
    }

    @Test
    public void approvingFromMyTaskShowsAsApprovedInTheHistory() {
        MainActivity main = signIn("cagl", "ravi", "Ravi@123");
        Fragment f = open(main, "My Task");
        assertTrue(f instanceof MyTaskFragment);
        // Five tiles appear, and the first is the Leave group with a count of 2, which matches the
        // two rows of the pending list.
        idleUntil(() -> ((GridView) f.getView().findViewById(R.id.gridLeaveDashboard)).getChildCount() == 5);
        assertTrue(shown(((GridView) f.getView().findViewById(R.id.gridLeaveDashboard)).getChildAt(0), "Leave")
                && shown(((GridView) f.getView().findViewById(R.id.gridLeaveDashboard)).getChildAt(0), "2"));
        RecyclerView list = rows(f, 2);
        // The list embedded in My Task asks for at most 10 items through limit, while the full
        // list opened from the tile sends no limit, as the second test checks.
        assertEquals("10", server.requests("smartApp/leave_approval").get(0).get("limit"));
        assertTrue(shown(list.getChildAt(0), "Anita Rao") && shown(list.getChildAt(0), "Sick Leave"));

        View v = request(main, list, 0);
        // The screen shows the applicant, a 2-day span, the request date and the reason; with no
        // document attached, the download button is gone.
        assertTrue(shown(v, "Anita Rao") && shown(v, "2 days") && shown(v, "Requested on 04 Jun, 2026") && shown(v, "Fever"));
        assertEquals(View.GONE, v.findViewById(R.id.btnDownload).getVisibility());
        Map<String, String> sent = decide(main, R.id.btnApprove, "Get well soon");
        // Approve sends status A with the remarks as approver_reason, and the pending list then
        // drops from 2 rows to 1.
        assertEquals("A", sent.get("approval_status"));
        assertEquals("Get well soon", sent.get("approver_reason"));
        rows(await(main, MyTaskFragment.class), 1);

        // After signing in as the applicant, the top row of their My Leave history reads Approved.
        MainActivity anita = signIn("cagl", "anita", "Anita@123");
        Fragment leave = open(anita, "My Leave");
        assertTrue(shown(rows(leave, 2).getChildAt(0), "Approved"));
    }

    @Test
    public void rejectingFromTheFullListGivesTheDaysBackAndTheDocumentDownloads() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = signIn("cagl", "ravi", "Ravi@123");
        Fragment f = open(main, "My Task");
        GridView grid = f.getView().findViewById(R.id.gridLeaveDashboard);
        idleUntil(() -> grid.getChildCount() == 5);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        RecyclerView list = rows(await(main, MyLeaveTaskFragment.class), 2);
        // Index 1 is the request made by the full list and must not carry limit, unlike the first
        // request made by My Task itself.
        assertFalse(server.requests("smartApp/leave_approval").get(1).containsKey("limit"));

        // The second row has a document, so its download button is visible. The newest
        // DownloadManager request must point at the server's files path, and fetching that URL
        // directly must give bytes that start with the PDF header.
        View download = request(main, list, 1).findViewById(R.id.btnDownload);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        String link = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
        assertEquals(server.url() + "files/LA1003.pdf", link);
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new String(in.readAllBytes()).startsWith("%PDF"));
        }

        // Reject sends status R with the register id. The server marks the application Rejected,
        // and the employee's availed count for leave type 2 returns to 0, so the rejected days are
        // no longer charged.
        Map<String, String> sent = decide(main, R.id.btnReject, "Need a fitness certificate");
        assertEquals("R", sent.get("approval_status"));
        assertEquals("LA1003", sent.get("leave_register_id"));
        rows(await(main, MyLeaveTaskFragment.class), 1);
        assertEquals("Rejected", application("LA1003").get("application_status").getAsString());
        JsonObject balance = HrServer.first(HrServer.where(server.db.getAsJsonArray("leave_balances"), "ecode", "E1002"),
                "leave_type_id", "2");
        assertEquals(0.0, balance.get("availed").getAsDouble(), 0);
    }

    @Test
    public void goingBackBeforeTheDecisionIsAnsweredKeepsTheAppRunning() {
        MainActivity main = signIn("cagl", "ravi", "Ravi@123");
        View v = request(main, rows(open(main, "My Task"), 2), 0);
        synchronized (server) { // a slow server: it answers once the manager has cancelled the loader and gone back
            v.findViewById(R.id.btnApprove).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            idleUntil(() -> dialog() instanceof ProgressDialog);
            ((ProgressDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idleUntil(() -> dialog() == null);
            main.onBackPressed();
        }
        // Once the monitor is released the server answers. The test waits until no requests are in
        // flight and checks that My Task is on top, so a late answer reaching a screen that has
        // gone must not bring the app down.
        idleUntil(() -> currentRequests().isEmpty());
        assertTrue(shown(main) instanceof MyTaskFragment);
    }

    @Test
    public void eachTaskGroupOpensItsScreen() {
        MainActivity main = signIn("cagl", "ravi", "Ravi@123");
        Class<?>[] screens = {MyLeaveTaskFragment.class, AttendanceRegularizationList.class,
                PendingAttendanceAcknowledgementListFragment.class, TimeSheetEmployeeListFragment.class, MyOndutyApprovalList.class};
        // My Task is reopened on each pass, so tile i is clicked on a fresh grid. screens[i] gives
        // the expected fragment for each of the five tiles in grid order, and screen is copied to
        // a local so the lambda can capture it.
        for (int i = 0; i < screens.length; i++) {
            Fragment f = open(main, "My Task");
            GridView grid = f.getView().findViewById(R.id.gridLeaveDashboard);
            idleUntil(() -> grid.getChildCount() == 5);
            grid.performItemClick(grid.getChildAt(i), i, i);
            Class<?> screen = screens[i];
            idleUntil(() -> screen.isInstance(shown(main)));
        }
    }

    @Test
    public void managersPushOpensAllPendingLeaveRequests() {
        // A push of type LEAVE_APPR_MGR lands on the full pending list instead of My Task, and the
        // list's second row shows a 4.
        MainActivity main = push("LEAVE_APPR_MGR");
        RecyclerView list = rows(await(main, MyLeaveTaskFragment.class), 2);
        assertTrue(shown(list.getChildAt(1), "Meera Shah") && shown(list.getChildAt(1), "4"));
    }
}

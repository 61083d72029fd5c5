/*
 * Drives the manager's approval flows against the server from Harness. Each test signs in or
 * arrives through a push type, goes from a task list to a detail screen, decides, and then checks
 * the rows the server stored in server.db. The helpers form one path: group opens a My Task tile,
 * first taps the single row of a list and waits for the detail fragment, confirm presses a button
 * and accepts the alert it raises, and row looks a record up by field. The assertions read server
 * rows, so each test relies on Harness resetting the server before it.
 */
package com.ixrano.mStoHRM.attendance;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.leave.AttendanceRegularizationApproval;
import com.ixrano.mStoHRM.fragments.leave.AttendanceRegularizationList;
import com.ixrano.mStoHRM.fragments.leave.MyAttendanceLogin;
import com.ixrano.mStoHRM.fragments.leave.MyOndutyApprovalList;
import com.ixrano.mStoHRM.fragments.leave.MyOndutyDashboard;
import com.ixrano.mStoHRM.fragments.leave.MyTaskFragment;
import com.ixrano.mStoHRM.fragments.leave.MyTaskRegularizeApprovalFragment;
import com.ixrano.mStoHRM.fragments.leave.PendingAttendanceAcknowledgementApprovalFragment;
import com.ixrano.mStoHRM.fragments.leave.PendingAttendanceAcknowledgementListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hrserver.HrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manager's side: the regularization blocker, regularization and acknowledgement decisions, on duty. */
public class AttendanceApprovalTest extends Harness {

    /** Opens My Task and taps the task group at position. */
    static Fragment group(MainActivity main, int position) {
        // Going through My Task's grid means each tile position is tested as the user reaches it.
        // The tests use 1 for regularizations, 2 for acknowledgements and 4 for on duty approvals.
        Fragment f = open(main, "My Task");
        GridView grid = f.getView().findViewById(R.id.gridLeaveDashboard);
        // Item clicks on a grid whose tiles are not yet laid out would hit nothing, so this waits
        // for all five tiles.
        idleUntil(() -> grid.getChildCount() == 5);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Waits until the fragment in the container has changed away from My Task and has a view,
        // so callers can look up views at once.
        idleUntil(() -> shown(main) != f && shown(main).getView() != null);
        return shown(main);
    }

    /** Taps the first row of the list and waits for the screen it opens. */
    static View first(MainActivity main, Fragment list, Class<? extends Fragment> next) {
        RecyclerView rows = list.getView().findViewById(R.id.leave_recycler);
        // Each flow here expects exactly one pending record, so the wait is for one row, not at
        // least one.
        idleUntil(() -> rows.getChildCount() == 1);
        // Sent as a touch at the row's corner rather than an item click, because these lists react
        // through touch listeners.
        tap(rows, rows.getChildAt(0));
        return await(main, next).getView();
    }

    /**
     * Every decision button here raises a confirmation alert, and nothing reaches the server until
     * its positive button is pressed.
     */
    static void confirm(View v, int button) {
        v.findViewById(button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static JsonObject row(String key, String field, String value) {
        // Reads the server's live in-memory table, so it reflects decisions made earlier in the
        // same test.
        return HrServer.first(server.db.getAsJsonArray(key), field, value);
    }

    @Test
    public void pendingRegularizationsBlockAttendanceUntilDecided() {
        MainActivity main = signIn("cagl", "ravi", "Ravi@123");
        // The Attendance tile routes on the user menu the dashboard fetched, so this waits for
        // that answer before opening it.
        idleUntil(() -> server.requests("smartApp/user_menu").size() == 1);
        open(main, "Attendance");
        // With one pending regularization, Attendance opens this blocking screen instead of the
        // punch screen.
        View v = await(main, MyTaskRegularizeApprovalFragment.class).getView();
        assertTrue(shown(v, "1 attendance regularization request(s) are waiting for your approval"));
        v.findViewById(R.id.btnContinue).performClick();
        await(main, MyTaskFragment.class);

        // Position 1 of My Task is the regularization list.
        Fragment list = group(main, 1);
        assertTrue(list instanceof AttendanceRegularizationList);
        v = first(main, list, AttendanceRegularizationApproval.class);
        assertTrue(shown(v, "Meera Shah") && shown(v, "Requested on 12 Dec, 2026") && shown(v, "Forgot to punch , Punch machine was busy"));
        ((EditText) v.findViewById(R.id.txtRemarks)).setText("Verified");
        confirm(v, R.id.btnApprove);
        idleUntil(() -> !(shown(main) instanceof AttendanceRegularizationApproval));
        // Approval writes the decision onto the regularization row and also creates or updates the
        // employee's attendance day, which the next lines read.
        assertEquals("Approved", row("att_regularizations", "register_id", "R101").get("status").getAsString());
        JsonObject day = HrServer.first(HrServer.where(server.db.getAsJsonArray("att_days"), "ecode", "E1002"), "attendance_date", "2026-12-11");
        assertEquals("09:30:00", day.get("in_time").getAsString());
        assertEquals("09:00:00", day.get("work_hours").getAsString());

        // A count taken before signing in again lets the wait below detect the new session's menu
        // fetch rather than the old one.
        int menus = server.requests("smartApp/user_menu").size();
        MainActivity again = signIn("cagl", "ravi", "Ravi@123");
        idleUntil(() -> server.requests("smartApp/user_menu").size() > menus);
        // With nothing left pending, the blocker no longer appears and Attendance opens the punch
        // screen directly.
        assertTrue(open(again, "Attendance") instanceof MyAttendanceLogin);
    }

    @Test
    public void aRejectionFromThePushLeavesTheDayAsItWas() {
        // The push type opens MainActivity straight on the regularization list, with no tile taps.
        MainActivity main = push("ATT_REG_APPR_MGR");
        View v = first(main, await(main, AttendanceRegularizationList.class), AttendanceRegularizationApproval.class);
        confirm(v, R.id.btnReject);
        idleUntil(() -> "Rejected".equals(row("att_regularizations", "register_id", "R101").get("status").getAsString()));
        // The server receives the rejection as action "R".
        assertEquals("R", server.requests("smartApp/regularization_approval").get(0).get("action"));
        // A rejected request writes no attendance day, so the lookup finds none.
        assertEquals(null, HrServer.first(HrServer.where(server.db.getAsJsonArray("att_days"), "ecode", "E1002"), "attendance_date", "2026-12-11"));
    }

    @Test
    public void theApproversPickedTimesAreTheDays() {
        MainActivity main = push("ATT_REG_APPR_MGR");
        View v = first(main, await(main, AttendanceRegularizationList.class), AttendanceRegularizationApproval.class);
        // Each entry holds a field id, an hour and a minute. Picking 9:05 and 17:45 gives work
        // hours of 17:45 − 9:05 = 8:40, the last value asserted below.
        int[][] picks = {{R.id.txtInTime, 9, 5}, {R.id.txtOutTime, 17, 45}};
        for (int[] pick : picks) {
            v.findViewById(pick[0]).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // Setting the picker and pressing its positive button goes through the same listener a
            // user's choice would.
            picker.updateTime(pick[1], pick[2]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        confirm(v, R.id.btnApprove);
        idleUntil(() -> "Approved".equals(row("att_regularizations", "register_id", "R101").get("status").getAsString()));
        JsonObject day = HrServer.first(HrServer.where(server.db.getAsJsonArray("att_days"), "ecode", "E1002"), "attendance_date", "2026-12-11");
        assertEquals("09:05:00|17:45:00|08:40:00", day.get("in_time").getAsString() + "|" + day.get("out_time").getAsString()
                + "|" + day.get("work_hours").getAsString());
    }

    @Test
    public void acknowledgingAnAttendanceSetsTheDayStatus() {
        MainActivity main = push("ATT_ACK_APR_MGR");
        // The push type opens the acknowledgement list directly.
        Fragment list = await(main, PendingAttendanceAcknowledgementListFragment.class);
        View v = first(main, list, PendingAttendanceAcknowledgementApprovalFragment.class);
        assertTrue(shown(v, "Anita Rao") && shown(v, "Tue, 15 Dec 2026") && shown(v, "09:45"));
        ((Spinner) v.findViewById(R.id.spinnerStatus)).setSelection(1);
        // Lets the spinner's selection listener run before submit reads the chosen status.
        shadowOf(Looper.getMainLooper()).idle();
        confirm(v, R.id.btnSubmit);
        idleUntil(() -> "Attendance acknowledged as Half day".equals(ShadowToast.getTextOfLatestToast()));
        // The status reaches the server as the code "H". The day row then records its second half
        // as Absent.
        assertEquals("H", server.requests("smartApp/approve_attendance_acknowledgement").get(0).get("status"));
        JsonObject day = HrServer.first(HrServer.where(server.db.getAsJsonArray("att_days"), "ecode", "E1001"), "attendance_date", "2026-12-15");
        assertEquals("Absent", day.get("second_half").getAsString());
        // The same list is also reachable as My Task position 2.
        assertTrue(group(main, 2) instanceof PendingAttendanceAcknowledgementListFragment);
    }

    @Test
    public void onDutyIsAppliedForThenApprovedAndRejected() {
        MainActivity anita = signIn("cagl", "anita", "Anita@123");
        // The employee applies first, so the manager later sees two pending items: the stored one
        // and this new one.
        Fragment f = open(anita, "On duty");
        assertTrue(f instanceof MyOndutyDashboard);
        ListView applications = f.getView().findViewById(R.id.lvOnduty);
        idleUntil(() -> applications.getCount() == 1);
        // The stored application appears in the list, and the purpose field shows its hint because
        // it is still empty.
        assertTrue(String.valueOf(applications.getItemAtPosition(0)).contains("Quarterly audit at client site") && "Purpose".equals(
                ((EditText) f.getView().findViewById(R.id.txtPurpose)).getHint().toString()));
        // The to-date is one day before the from-date, so the first submit must be refused with an
        // alert. The fields are named as strings and resolved to ids with getIdentifier.
        String[][] form = {{"txtClient", "Globex"}, {"txtFromDate", "22/12/2026"}, {"txtToDate", "21/12/2026"},
                {"txtInTime", "10:00"}, {"txtOutTime", "17:00"}, {"txtPurpose", "Payroll migration"}};
        for (String[] field : form) {
            ((EditText) f.getView().findViewById(f.getResources().getIdentifier(field[0], "id", f.getContext().getPackageName()))).setText(field[1]);
        }
        f.getView().findViewById(R.id.btnSubmit).performClick();
        assertEquals("To date cannot be before the from date", alert());
        ((EditText) f.getView().findViewById(R.id.txtToDate)).setText("23/12/2026");
        f.getView().findViewById(R.id.btnSubmit).performClick();
        // After the to-date is corrected, the submit is accepted and the new application appears
        // as a second, pending row.
        idleUntil(() -> applications.getCount() == 2);
        assertTrue(String.valueOf(applications.getItemAtPosition(1)).endsWith("Globex: Payroll migration\nStatus: Pending"));

        MainActivity ravi = signIn("cagl", "ravi", "Ravi@123");
        Fragment list = group(ravi, 4);
        assertTrue(list instanceof MyOndutyApprovalList);
        ListView pending = list.getView().findViewById(R.id.lvOnduty);
        // Both applications wait for the manager's decision.
        idleUntil(() -> pending.getChildCount() == 2);
        pending.performItemClick(pending.getChildAt(0), 0, 0);
        // The positive button approves the first row. Once that row leaves the list, the next tap
        // reaches the remaining one.
        answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> pending.getChildCount() == 1);
        pending.performItemClick(pending.getChildAt(0), 0, 0);
        // The negative button rejects the remaining row, which empties the list.
        answer(DialogInterface.BUTTON_NEGATIVE);
        idleUntil(() -> pending.getCount() == 0);
        // The first row was the stored application OD1, so it is approved and the new OD2 is
        // rejected.
        assertEquals("Approved", row("att_onduty", "id", "OD1").get("status").getAsString());
        assertEquals("Rejected", row("att_onduty", "id", "OD2").get("status").getAsString());
    }
}

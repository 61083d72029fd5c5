/*
 * Robolectric tests that drive the app's timesheet and shift screens against the test server
 * `server` and check both the screen text and what the server stored or received. The helpers
 * locate views, wait for `RecyclerView` rows, pick spinner items, and set times through the latest
 * `TimePickerDialog`. Each test signs in through the inherited harness and opens a screen by its
 * title. Tests that submit confirm a dialog with `answer(BUTTON_POSITIVE)`. They then read the
 * server's JSON arrays, such as `ts_entries`, to check what was saved.
 */
package com.ixrano.mStoHRM.timesheet;

import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.leave.DisplayTimesheetEntryDetailsFragment;
import com.ixrano.mStoHRM.fragments.leave.MyShiftChangeFragment;
import com.ixrano.mStoHRM.fragments.leave.MyTaskFragment;
import com.ixrano.mStoHRM.fragments.leave.MyTimesheetDashboard;
import com.ixrano.mStoHRM.fragments.leave.TimeSheetAddFragment;
import com.ixrano.mStoHRM.fragments.leave.TimeSheetApprovalFormFragment;
import com.ixrano.mStoHRM.fragments.leave.TimeSheetApprovalListFragment;
import com.ixrano.mStoHRM.fragments.leave.TimeSheetEmployeeListFragment;
import com.ixrano.mStoHRM.objects.DropdownList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

import hrserver.HrServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TimesheetTest extends Harness {

    /**
     * Finds a view in the fragment's own view tree and casts it to whatever type the caller
     * assigns it to, so a wrong id or type shows up only at the call site.
     */
    static <T extends View> T v(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    static void tap(RecyclerView rv, int pos) {
        // Rows are bound lazily after layout, so the click waits until a holder exists for `pos`;
        // clicking right away could hit a null holder.
        idleUntil(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** Picks the item with code once the server's list holds it, until the form keeps it (late answers reset a list). */
    static void choose(Fragment f, int id, String code, Supplier<String> chosen) {
        Spinner sp = v(f, id);
        idleUntil(() -> {
            int p = position(sp, code);
            // `setSelection(p, false)` is called only when the spinner is not already at `p`, so a
            // kept choice is not re-selected on every round.
            if (p >= 0 && sp.getSelectedItemPosition() != p) sp.setSelection(p, false);
            int sent = server.log.size();
            long end = System.currentTimeMillis() + 200;
            // Idles the main looper in 20 ms steps until 200 ms of wall-clock time have passed, so
            // scheduled callbacks and server replies can arrive before the checks below.
            idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return System.currentTimeMillis() > end;
            });
            return p >= 0 && code.equals(chosen.get()) && server.log.size() == sent;
        });
    }

    /**
     * Returns the index of the first adapter item whose `DropdownList.code` equals `code`, or -1
     * if there is none or the adapter is still null.
     */
    static int position(Spinner sp, String code) {
        for (int i = 0; sp.getAdapter() != null && i < sp.getAdapter().getCount(); i++)
            if (((DropdownList) sp.getAdapter().getItem(i)).code.equals(code)) return i;
        return -1;
    }

    /**
     * Clicking the field is expected to open a `TimePickerDialog`. The time is set on the latest
     * dialog shown and then confirmed with its positive button, which is the path a user's OK
     * would take.
     */
    static void pickTime(Fragment f, int id, int hour, int minute) {
        click(f, id);
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Looks up the row in the server's `ts_entries` array whose `id` equals `id`, so assertions
     * see what the app actually stored.
     */
    static JsonObject entry(String id) {
        return HrServer.first(server.array("ts_entries"), "id", id);
    }

    @Test
    public void myTimesheetListsEntriesAndExportsThem() throws Exception {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyTimesheetDashboard f = (MyTimesheetDashboard) open(main, "My Timesheet");
        idleUntil(() -> shown(f.getView(), "Project: Mobile App"));
        assertTrue(shown(f.getView(), "Task: Design") && shown(f.getView(), "Date: Wednesday, 01, August 2018")
                && shown(f.getView(), "Approved") && shown(f.getView(), "Applied"));

        // The export link is filled in asynchronously, so the test waits for it. Write-storage
        // permission is granted before tapping Export so the download can be queued.
        idleUntil(() -> !f.fullDocumentPath.isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        click(f, R.id.txtExport);
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The newest `DownloadManager` request must point at the same URL the fragment holds. The
        // CSV fetched from that URL must include the 2018-08-02 Development row with its 08:45:00
        // hours.
        assertEquals(f.fullDocumentPath, shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1)).getUri().toString());
        try (InputStream in = new URL(f.fullDocumentPath).openStream()) {
            String csv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(csv, csv.contains("2018-08-02,Northwind Traders,Mobile App,Development,09:30:00 AM,06:15:00 PM,08:45:00"));
        }
    }

    @Test
    public void emptyTimesheetShowsItsText() {
        MainActivity main = signIn("cagl", "ravi", "Ravi@123");
        Fragment f = open(main, "My Timesheet");
        idleUntil(() -> shown(f.getView(), "No timesheet entries"));
        // With no entries the Export link is hidden, not just disabled.
        assertEquals(View.GONE, v(f, R.id.txtExport).getVisibility());
    }

    @Test
    public void addEntryThroughTheCascade() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        click(open(main, "My Timesheet"), R.id.btnAddTimeSheet);
        TimeSheetAddFragment f = await(main, TimeSheetAddFragment.class);
        // Client, project and task are chosen in that order because each list appears to be loaded
        // from the choice before it.
        choose(f, R.id.spinnerClient, "1", () -> f.selectedClientId);
        choose(f, R.id.spinnerProject, "11", () -> f.selectedProjectId);
        choose(f, R.id.spinnerTask, "112", () -> f.selectedTaskId);
        idleUntil(() -> ((EditText) v(f, R.id.etDate)).getText().length() > 0);
        pickTime(f, R.id.etInTime, 9, 30);
        pickTime(f, R.id.etOutTime, 18, 15);
        // The total is derived from the picked times: 09:30 to 18:15 is 8 h 45 min, shown as
        // "08:45:00".
        assertTrue(shown(f.getView(), "08:45:00"));
        ((EditText) v(f, R.id.etRemarks)).setText("Test cases");
        click(f, R.id.btnSubmit);
        answer(BUTTON_POSITIVE);
        MyTimesheetDashboard d = await(main, MyTimesheetDashboard.class);
        idleUntil(() -> shown(d.getView(), "Task: Testing"));
        // The new row gets id "4", after the three entries already present. Its date is today's
        // date and its times use 12-hour text such as "06:15:00 PM".
        JsonObject t = entry("4");
        assertEquals(LocalDate.now().toString(), HrServer.str(t, "date_for"));
        assertEquals("E1001|112|09:30:00 AM|06:15:00 PM|08:45:00|Test cases|Applied", String.join("|", HrServer.str(t, "ecode"),
                HrServer.str(t, "task_id"), HrServer.str(t, "from_time"), HrServer.str(t, "to_time"), HrServer.str(t, "hours"),
                HrServer.str(t, "notes"), HrServer.str(t, "status")));
    }

    @Test
    public void addRefusesMissingChoicesAndAnOutTimeBeforeTheInTime() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        click(open(main, "My Timesheet"), R.id.btnAddTimeSheet);
        TimeSheetAddFragment f = await(main, TimeSheetAddFragment.class);
        // Waits until the task spinner has an item with code "-1", so that submitting with nothing
        // chosen reaches the first check, "Please select client".
        idleUntil(() -> position(v(f, R.id.spinnerTask), "-1") >= 0);
        click(f, R.id.btnSubmit);
        assertEquals("Please select client", alert());

        choose(f, R.id.spinnerClient, "2", () -> f.selectedClientId);
        choose(f, R.id.spinnerProject, "21", () -> f.selectedProjectId);
        click(f, R.id.btnSubmit);
        assertEquals("Please select task", alert());

        choose(f, R.id.spinnerTask, "211", () -> f.selectedTaskId);
        pickTime(f, R.id.etInTime, 10, 30);
        click(f, R.id.btnSubmit);
        assertEquals("Please enter the to time", alert());
        pickTime(f, R.id.etOutTime, 9, 15);
        click(f, R.id.btnSubmit);
        answer(BUTTON_POSITIVE);
        // This refusal comes only after the confirmation, and the entry count stays at 3, so
        // nothing was stored.
        idleUntil(() -> "Out time must be after in time".equals(alert()));
        assertEquals(3, server.array("ts_entries").size());
    }

    @Test
    public void totalHoursCrossMidnightAndFollowAChangedInTime() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        click(open(main, "My Timesheet"), R.id.btnAddTimeSheet);
        TimeSheetAddFragment f = await(main, TimeSheetAddFragment.class);
        pickTime(f, R.id.etInTime, 22, 0);
        pickTime(f, R.id.etOutTime, 2, 0);
        // An out time earlier than the in time is treated as the next day: 22:00 to 02:00 gives 2
        // h before midnight plus 2 h after, shown as "04:00:00".
        assertEquals("04:00:00", ((TextView) v(f, R.id.txtTotalHrs)).getText().toString());
        // the hours sent are the ones shown
        pickTime(f, R.id.etInTime, 23, 30);
        // Changing only the in time recomputes the total: 23:30 to 02:00 is 30 min plus 2 h, shown
        // as "02:30:00".
        assertEquals("02:30:00", ((TextView) v(f, R.id.txtTotalHrs)).getText().toString());
    }

    @Test
    public void openEntryIsReadOnlyWhenBackDatedAndUpdatesInPlaceOtherwise() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        // The first row is entry "2", dated in 2018. Opening it shows the form with its bottom bar
        // hidden and its fields disabled.
        tap(v(open(main, "My Timesheet"), R.id.rvTimeSheet), 0);
        TimeSheetAddFragment ro = await(main, TimeSheetAddFragment.class);
        idleUntil(() -> "TimeSheet Entry Details".equals(main.getTitle().toString()));
        assertEquals(View.GONE, v(ro, R.id.layoutTimeSheetBottom).getVisibility());
        assertFalse(v(ro, R.id.etInTime).isEnabled() || v(ro, R.id.spinnerClient).isEnabled());

        // Moving entry 2 to today's date on the server makes the same row open as an editable
        // "Update TimeSheet Entry" form once the dashboard reloads after the pop.
        entry("2").addProperty("date_for", LocalDate.now().toString());
        main.getSupportFragmentManager().popBackStack();
        tap(v(await(main, MyTimesheetDashboard.class), R.id.rvTimeSheet), 0);
        TimeSheetAddFragment f = await(main, TimeSheetAddFragment.class);
        // The task id is the last value to settle, so waiting for "121" means the client "1" and
        // project "12" are already set.
        idleUntil(() -> "121".equals(f.selectedTaskId));
        assertEquals("Update TimeSheet Entry|1|12", main.getTitle() + "|" + f.selectedClientId + "|" + f.selectedProjectId);
        ((EditText) v(f, R.id.etRemarks)).setText("Login and logout");
        click(f, R.id.btnSubmit);
        answer(BUTTON_POSITIVE);
        idleUntil(() -> "Login and logout".equals(HrServer.str(entry("2"), "notes")));
        // The update changes the notes of entry 2 and adds no new row, so the count stays at 3.
        assertEquals(3, server.array("ts_entries").size());
    }

    @Test
    public void entryDetailsCancelTheEntry() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        RecyclerView rv = v(open(main, "My Timesheet"), R.id.rvTimeSheet);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // Taps the row's edit icon rather than the row itself, which opens the details screen
        // instead of the form.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivEdit).performClick();
        DisplayTimesheetEntryDetailsFragment f = await(main, DisplayTimesheetEntryDetailsFragment.class);
        idleUntil(() -> shown(f.getView(), "Anita Rao"));
        assertTrue(shown(f.getView(), "Development") && shown(f.getView(), "02/08/2018"));
        ((EditText) v(f, R.id.etRemarks)).setText("Wrong day");
        click(f, R.id.btnCancel);
        answer(BUTTON_POSITIVE);
        MyTimesheetDashboard d = await(main, MyTimesheetDashboard.class);
        idleUntil(() -> shown(d.getView(), "Cancelled"));
        // The status becomes "Cancelled", and the remarks typed before cancelling are stored as
        // the entry's `reason`.
        assertEquals("Cancelled|Wrong day", HrServer.str(entry("2"), "status") + "|" + HrServer.str(entry("2"), "reason"));
    }

    /** My Task, the TIME_SHEET_APPR group, Anita, then her pending entry's form. */
    static TimeSheetApprovalFormFragment approvalForm(MainActivity main) {
        MyTaskFragment task = (MyTaskFragment) open(main, "My Task");
        idleUntil(() -> task.gridView.getAdapter() != null && task.taskGroups.size() > 0);
        for (int i = 0; i < task.taskGroups.size(); i++)
            if (task.taskGroups.get(i).getTaskCode().equals("TIME_SHEET_APPR")) task.gridView.performItemClick(null, i, i);
        TimeSheetEmployeeListFragment emp = await(main, TimeSheetEmployeeListFragment.class);
        idleUntil(() -> shown(emp.getView(), "Meera Shah"));
        RecyclerView rv = v(emp, R.id.rvTimeSheetApprovalList);
        // The employee list also shows "Meera Shah", so this picks whichever of the first two rows
        // is Anita's.
        tap(rv, shown(rv.findViewHolderForAdapterPosition(0).itemView, "Anita Rao") ? 0 : 1);
        TimeSheetApprovalListFragment list = await(main, TimeSheetApprovalListFragment.class);
        idleUntil(() -> shown(list.getView(), "Project: Mobile App"));
        tap(v(list, R.id.rvTimeSheetApprovalList), 0);
        return await(main, TimeSheetApprovalFormFragment.class);
    }

    @Test
    public void managerApprovesAPendingTimesheet() {
        MainActivity main = signIn("cagl", "ravi", "Ravi@123");
        TimeSheetApprovalFormFragment f = approvalForm(main);
        assertTrue(shown(f.getView(), "Anita Rao") && shown(f.getView(), "08:45:00"));
        click(f, R.id.btnApprove);
        answer(BUTTON_POSITIVE);
        TimeSheetApprovalListFragment list = await(main, TimeSheetApprovalListFragment.class);
        idleUntil(() -> shown(list.getView(), "No timesheets to approve"));
        assertEquals("Approved", HrServer.str(entry("2"), "status"));
        // The approval request sends `timesheet_id` as a bracketed list, here "[2]" for the single
        // entry approved.
        assertEquals("[2]", server.requests("timeSheet/timesheet_employee_approval").get(0).get("timesheet_id"));
    }

    @Test
    public void managerRejectsWithTheRemarks() {
        MainActivity main = signIn("cagl", "ravi", "Ravi@123");
        TimeSheetApprovalFormFragment f = approvalForm(main);
        ((EditText) v(f, R.id.etRemarks)).setText("Wrong project");
        click(f, R.id.btnReject);
        answer(BUTTON_POSITIVE);
        await(main, TimeSheetApprovalListFragment.class);
        // For a rejection the remarks field becomes the entry's `reason`, just as in a
        // cancellation.
        idleUntil(() -> "Rejected".equals(HrServer.str(entry("2"), "status")));
        assertEquals("Wrong project", HrServer.str(entry("2"), "reason"));

    }

    @Test
    public void shiftChangeRequestReachesRegularization() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment shifts = open(main, "My Shift");
        // Waits for the 06:00 pm - 02:00 am shift to load before reading rows from the list.
        idleUntil(() -> shown(shifts.getView(), "Shift: 06:00 pm - 02:00 am"));
        RecyclerView rv = v(shifts, R.id.recycler_view);
        tap(rv, rv.findViewHolderForAdapterPosition(3).itemView);
        MyShiftChangeFragment f = await(main, MyShiftChangeFragment.class);
        assertTrue(shown(f.getView(), "06:00 pm - 02:00 am") && shown(f.getView(), "02/08/2018"));
        click(f, R.id.btnSubmit);
        // Submitting with the in time empty is refused before any confirmation is asked.
        assertEquals("Please enter the in time", alert());
        ((EditText) v(f, R.id.txtIntime)).setText("08:00");
        ((EditText) v(f, R.id.txtOutTime)).setText("17:00");
        click(f, R.id.btnSubmit);
        answer(BUTTON_POSITIVE);
        // Waits until exactly one `regularize_attendance` request has reached the server. Its
        // fields hold the shift date and the two times as typed, in "HH:mm" form.
        idleUntil(() -> server.requests("smartApp/regularize_attendance").size() == 1);
        Map<String, String> sent = server.requests("smartApp/regularize_attendance").get(0);
        assertEquals("02/08/2018|08:00|17:00", sent.get("attendance_date") + "|" + sent.get("in_time") + "|" + sent.get("out_time"));
    }
}

/*
 * Tests the employee's attendance screen against the server, steering the device position through
 * two system properties that the location client reads. Each location fix is delivered by
 * advancing the main looper 10 seconds. Before each test the location permissions are granted and
 * the position is set at the office. After it the properties are cleared, so a position set here
 * does not carry into other test classes in the same JVM. The helpers attendance, punch and
 * regularize open the screen, press a punch and wait for its alert, or fill the regularization
 * form. Assertions read the requests the server received and its att_ tables.
 */
package com.ixrano.mStoHRM.attendance;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.gson.JsonObject;
import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.leave.MyAttendanceLogin;
import com.ixrano.mStoHRM.fragments.leave.MyAttendanceRegularizeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Set;

import hrserver.AttendanceApi;
import hrserver.HrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The employee's attendance: punches inside and outside the office fence, breaks, regularization. */
public class AttendanceTest extends Harness {

    /**
     * Formatted with single-digit day and month, the form's own input format; it is computed when
     * the class loads.
     */
    static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("d/M/yyyy"));

    @Before
    public void atTheOffice() {
        // With both permissions granted, the app gets locations without stopping at the system's
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // This point lies inside the office fence; the geocoder shadow names it "Office Road
        // (12.9718, 77.5946)".
        at("12.9718", "77.5946");
    }

    @After
    public void defaultPosition() {
        // System properties are JVM-wide, so leaving these set would move the device in later
        // tests.
        System.clearProperty(FusedLocationProviderClient.LAT_PROPERTY);
        System.clearProperty(FusedLocationProviderClient.LNG_PROPERTY);
    }

    static void at(String lat, String lng) {
        // Only new fixes see a change, so tests call nextFix after moving.
        System.setProperty(FusedLocationProviderClient.LAT_PROPERTY, lat);
        System.setProperty(FusedLocationProviderClient.LNG_PROPERTY, lng);
    }

    /** Opens Attendance and waits for the server's answer on it. */
    static MyAttendanceLogin attendance(MainActivity main) {
        Fragment f = open(main, "Attendance");
        assertTrue(f instanceof MyAttendanceLogin);
        idleUntil(() -> f.getView().findViewById(R.id.layoutHeading).isShown());
        return (MyAttendanceLogin) f;
    }

    /** Lets the next location update arrive (one every 10 s). */
    static void nextFix() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** Clicks the button and waits for the alert that follows the server's answer. */
    static void punch(MyAttendanceLogin f, int button, String popup) {
        f.getView().findViewById(button).performClick();
        // Matches by prefix because the message carries the time of the punch after "recorded at".
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && alert().startsWith(popup));
    }

    static JsonObject setting(String ecode) {
        // The returned object is the server's live row, so changing it changes what the app is
        // served next.
        return HrServer.first(server.db.getAsJsonArray("att_settings"), "ecode", ecode);
    }

    @Test
    public void insideTheFenceLoginAndLogoutAreRecordedAndShownInTheHistory() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyAttendanceLogin f = attendance(main);
        View v = f.getView();
        idleUntil(() -> shown(v, "Monday, 14, December 2026") && shown(v, "In: 9:30 AM   Out: 6:15 PM (08:45 Hrs.)"));
        // One office gives one registered geofence once the server's answer is loaded.
        assertEquals(1, f.geofencingClient.getGeofences().size());
        nextFix();
        // The fence circle and the office marker are drawn only after the first location fix.
        assertEquals(1, f.mGoogleMap.getCircles().size());
        assertEquals("Bengaluru Office", f.mGoogleMap.getMarkers().get(0).getTitle());
        assertTrue(v.findViewById(R.id.btnLogin).isShown());

        punch(f, R.id.btnLogin, "Login recorded at");
        List<Map<String, String>> punches = server.requests("smartApp/my_attendance");
        // The latest punch request is taken, because earlier requests to the same endpoint carry
        // the screen's loads.
        Map<String, String> sent = punches.get(punches.size() - 1);
        // Action "1" is a login punch. The geocoded street of the current fix is sent as its
        // location.
        assertEquals("1", sent.get("action"));
        assertEquals("Office Road (12.9718, 77.5946)", sent.get("location"));
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, dd, MMMM yyyy"));
        ViewGroup history = v.findViewById(R.id.attendance_recycler);
        // After login, the first history row is today with the day still partly open, shown as
        // "Present / Absent".
        idleUntil(() -> shown(history.getChildAt(0), today) && shown(history.getChildAt(0), "Day Status: Present / Absent"));
        nextFix();
        assertTrue(v.findViewById(R.id.btnLogOut).isShown() && !v.findViewById(R.id.btnLogin).isShown());

        punch(f, R.id.btnLogOut, "Logout recorded at");
        idleUntil(() -> shown(history.getChildAt(0), today) && !shown(history.getChildAt(0), "/ Absent"));
        // Login and logout are two punch rows for today.
        assertEquals(2, HrServer.where(server.db.getAsJsonArray("att_punches"), "att_date", LocalDate.now().toString()).size());
        // reloaded twice, the one office still gives one fence and one circle; the day is closed: no punch is offered
        nextFix();
        // Holding one after reloads means fences and circles are replaced each time, not added.
        assertEquals(1, f.geofenceList.size());
        assertEquals(1, f.geofencingClient.getGeofences().size());
        assertEquals(1, f.mGoogleMap.getCircles().size());
        assertFalse(v.findViewById(R.id.btnLogin).isShown() || v.findViewById(R.id.btnLogOut).isShown());
    }

    @Test
    public void outsideTheFenceThePunchIsNotOffered() {
        // Latitude 13.0500 is about 0.078 degrees, roughly 8.7 km, north of the office point,
        // which is well outside the fence.
        at("13.0500", "77.5946");
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyAttendanceLogin f = attendance(main);
        nextFix();
        assertEquals(1, f.mGoogleMap.getCircles().size());
        // The whole punch panel is hidden, not only its buttons.
        assertFalse(f.getView().findViewById(R.id.layoutLoginLogout).isShown());
    }

    @Test
    public void leavingTheFenceWithdrawsThePunch() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyAttendanceLogin f = attendance(main);
        nextFix();
        assertTrue(f.getView().findViewById(R.id.btnLogin).isShown());
        // The position moves out mid-session; the next fix must withdraw the punch panel that was
        // offered.
        at("13.0500", "77.5946");
        nextFix();
        assertFalse(f.getView().findViewById(R.id.layoutLoginLogout).isShown());
    }

    @Test
    public void aSecondLoginIsRefusedAndItsPopupIsTheNewAnswers() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyAttendanceLogin f = attendance(main);
        nextFix();
        punch(f, R.id.btnLogin, "Login recorded at");
        // The server refuses the second login, and the alert shows the server's answer rather than
        // a stored message.
        punch(f, R.id.btnLogin, "You are already logged in.");
        assertEquals(1, HrServer.where(server.db.getAsJsonArray("att_punches"), "att_date", LocalDate.now().toString()).size());
    }

    @Test
    public void aLoginTheServerRefusesCanBeTriedAgain() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyAttendanceLogin f = attendance(main);
        nextFix();
        // The server answers the punch "failed", as it does when it refuses one.
        server.on("smartApp/my_attendance", r -> HrServer.failed("Punch not recorded"));
        try {
            // The set is a live view of unanswered requests, so the wait ends once the failed
            // punch has been answered.
            Set<?> current = currentRequests();
            f.getView().findViewById(R.id.btnLogin).performClick();
            idleUntil(current::isEmpty);
        } finally {
            // Re-registering the attendance handlers lets the retry below get a normal answer,
            // even when an assertion fails earlier.
            AttendanceApi.register(server);
        }
        // A refused login must leave the login button offered for another try.
        assertTrue(f.getView().findViewById(R.id.btnLogin).isShown());
        punch(f, R.id.btnLogin, "Login recorded at");
    }

    @Test
    public void breakInAndBreakOutFollowTheServer() {
        // Geofencing is turned off for this employee before sign-in, so the screen offers punches
        // without a fence check.
        setting("E1001").addProperty("geofencing", "N");
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        MyAttendanceLogin f = attendance(main);
        View v = f.getView();
        assertFalse(v.findViewById(R.id.btnBreakIn).isShown());
        // The punch sends the login location, so this waits until the app has resolved one.
        idleUntil(() -> !f.loginLocation.isEmpty());
        punch(f, R.id.btnLogin, "Login recorded at");
        idleUntil(() -> v.findViewById(R.id.btnBreakIn).isShown());
        v.findViewById(R.id.btnBreakIn).performClick();
        idleUntil(() -> v.findViewById(R.id.btnBreakOut).isShown());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Break in recorded at"));
        // A break in reaches the server with flag "2".
        assertEquals("2", server.requests("smartApp/update_attendance_break_in_out").get(0).get("flag"));
        v.findViewById(R.id.btnBreakOut).performClick();
        // Break in and break out alternate: each accepted one shows the other button.
        idleUntil(() -> v.findViewById(R.id.btnBreakIn).isShown());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Break out recorded at"));
    }

    /** Opens Regularize from Attendance and fills the form. */
    static View regularize(MainActivity main, String date) {
        MyAttendanceLogin f = attendance(main);
        f.getView().findViewById(R.id.btnRegularize).performClick();
        // The form is its own fragment in the main container. The fields with ids txtToDate and
        // txtReason get 09:00 and 18:30, and the test below expects 18:30 back as the out time.
        View v = await(main, MyAttendanceRegularizeFragment.class).getView();
        ((EditText) v.findViewById(R.id.txtFromDate)).setText(date);
        ((EditText) v.findViewById(R.id.txtToDate)).setText("09:00");
        ((EditText) v.findViewById(R.id.txtReason)).setText("18:30");
        return v;
    }

    @Test
    public void aRegularizationWaitsForTheManager() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        View v = regularize(main, TODAY);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) v.findViewById(R.id.spinnerReason)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) v.findViewById(R.id.etOtherRemarks)).setText("Met the auditors");
        v.findViewById(R.id.btnSubmit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // A successful submit returns the user to the punch screen.
        idleUntil(() -> shown(main) instanceof MyAttendanceLogin);
        assertEquals("2", server.requests("smartApp/regularize_attendance").get(0).get("remarks_id"));
        JsonObject reg = HrServer.first(server.db.getAsJsonArray("att_regularizations"), "ecode", "E1001");
        assertEquals("Pending", reg.get("status").getAsString());
        assertEquals("Client visit", reg.get("remarks").getAsString());
        assertEquals("18:30:00", reg.get("out_time").getAsString());
    }

    @Test
    public void aFutureDateOrASecondRequestForTheDayIsRefused() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        // Tomorrow's date is refused on the device with an alert, before anything reaches the
        // server.
        View v = regularize(main, LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("d/M/yyyy")));
        v.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Date cannot be greater than today", alert());

        JsonObject pending = new JsonObject();
        pending.addProperty("ecode", "E1001");
        pending.addProperty("in_date", LocalDate.now().toString());
        pending.addProperty("status", "Pending");
        // Adding a pending row for today to the server's table makes the next submit a duplicate
        // on the server side.
        server.array("att_regularizations").add(pending);
        ((EditText) v.findViewById(R.id.txtFromDate)).setText(TODAY);
        v.findViewById(R.id.btnSubmit).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // This refusal comes from the server, after the confirmation, unlike the future-date
        // check.
        idleUntil(() -> "A regularization for this date is already waiting for approval".equals(
                alert()));
        // A refused request keeps the form open for correction.
        assertTrue(shown(main) instanceof MyAttendanceRegularizeFragment);
    }
}

/*
 * Covers the login screen, where the client code entered first decides between password sign-in, a
 * plain password form and OTP sign-in; the tests follow each path into MainActivity. The static
 * helpers stage, type, employee and otpOf are shared with the other core tests. stage answers the
 * client-code step, and employee returns the fake server's record for a username; tests change
 * that record to steer the server's answers. Refused, timed-out and OTP sign-ins are checked
 * through the snackbar, field errors, dialogs and the requests the server recorded.
 */
package com.ixrano.mStoHRM.core;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.google.gson.JsonObject;
import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.LoginActivity;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.activity.VerifyOTPActivity;
import com.ixrano.mStoHRM.fragments.general.DashboardFragment;
import com.ixrano.mStoHRM.objects.MySession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import hrserver.HrServer;

import static org.junit.Assert.*;

public class SignInTest extends Harness {

    /** LoginActivity after Next with this client code has been answered. */
    static LoginActivity stage(String client) {
        // A fresh activity on each call, so one test can stage several client codes.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUniqueId)).setText(client);
        login.findViewById(R.id.btnNext).performClick();
        // The wait ends once the progress bar is hidden, whether the client code was accepted or
        // refused.
        idleUntil(() -> login.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE);
        return login;
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static JsonObject employee(String user) {
        // The first record in the server's employees array with this username; tests change it in
        // place and expect the server to answer from the change.
        return HrServer.first(server.array("employees"), "username", user);
    }

    @Test
    public void passwordSignInOpensTheShellWithMenuAndHeader() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        assertTrue(shown(main) instanceof DashboardFragment);
        assertEquals("Anita Rao", main.userName.getText().toString());
        // The second header line shows the employee code.
        assertEquals("E1001", main.userEmail.getText().toString());
        ListView drawer = main.findViewById(R.id.liveoList);
        // Drawer rows and navigation-bar items agree one to one.
        assertEquals(drawer.getAdapter().getCount(), main.mNavigationBar.getHelp().size());
        // Index 1, not 0, holds My Profile, and the last row is Log out.
        assertEquals("My Profile", main.mNavigationBar.get(1).getName());
        assertEquals("Log out", main.mNavigationBar.get(drawer.getAdapter().getCount() - 1).getName());
        // no push token has arrived: the login still went out, with an empty one
        assertEquals("", server.requests("smartApp/user_login").get(0).get("fcm_token"));
    }

    @Test
    public void clientFlagChoosesThePath() {
        LoginActivity withLinks = stage("cagl");
        // One client code gives password sign-in with the forgotten-password link, another a
        // password form without the reset link, and a third OTP only.
        assertEquals(View.VISIBLE, withLinks.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.VISIBLE, withLinks.findViewById(R.id.txtForgotPassword).getVisibility());
        LoginActivity plain = stage("plain");
        assertEquals(View.VISIBLE, plain.findViewById(R.id.lblPassword).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.txtResetPassword).getVisibility());
        LoginActivity otp = stage("acme");
        assertEquals(View.VISIBLE, otp.findViewById(R.id.btnGenerateOTP).getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.lblPassword).getVisibility());
        // On the OTP path, the client-code field is locked.
        assertFalse(otp.findViewById(R.id.txtUniqueId).isEnabled());
        // an unknown client code is refused: the spinner stops and the screen stays at Next
        LoginActivity unknown = stage("nosuch");
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.btnNext).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void refusedSignInsShowTheirMessage() {
        LoginActivity login = stage("cagl");
        View bar = login.findViewById(R.id.snackbarlocation);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter the Username", ((EditText) login.findViewById(R.id.txtUsername)).getError().toString());
        // An empty username is caught on the form, before any login request.
        assertTrue(server.requests("smartApp/user_login").isEmpty());

        type(login, R.id.txtUsername, "anita");
        type(login, R.id.txtPassword, "wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password reaches the server and comes back as the invalid-login message in the
        // snackbar.
        idleUntil(() -> shown(bar, login.getString(R.string.invalidLogin)));

        type(login, R.id.txtPassword, "Anita@123");
        String[][] statuses = {{"BLOCKED", login.getString(R.string.blockedLogin)},
                {"PASSWDEXPIRED", login.getString(R.string.blockedPassword)},
                {"FORCELOGOUT", login.getString(R.string.forcedLogout)},
                {"FORCEUPDATE", login.getString(R.string.forcedUpdate)}};
        for (String[] s : statuses) {
            // Each status is written into the record before the next tap, so the same valid
            // credentials get a different refusal and message each round.
            employee("anita").addProperty("status", s[0]);
            login.findViewById(R.id.btnLogin).performClick();
            idleUntil(() -> shown(bar, s[1]));
        }
        // No refusal leaves a signed-in user in the session.
        assertNull(new MySession(login).getLoggedInUser());
    }

    @Test
    public void aSignInThatTimesOutStopsTheSpinnerAndSaysSo() {
        LoginActivity login = stage("cagl");
        type(login, R.id.txtUsername, "anita");
        type(login, R.id.txtPassword, "Anita@123");
        login.findViewById(R.id.btnLogin).performClick();
        // no answer comes back: the request times out
        Request<?> sent = (Request<?>) currentRequests().iterator().next();
        sent.deliverError(new TimeoutError());
        sent.cancel();
        idleUntil(() -> shown(login.findViewById(R.id.snackbarlocation), login.getString(R.string.noInternet)));
        // The spinner must also be off after the error, not just the message shown.
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void otpSignInVerifiesTheSentCode() {
        LoginActivity login = stage("acme");
        login.findViewById(R.id.btnGenerateOTP).performClick();
        // Generate OTP also demands a username first.
        assertEquals("Enter the Username", ((EditText) login.findViewById(R.id.txtUsername)).getError().toString());
        type(login, R.id.txtUsername, "nobody");
        login.findViewById(R.id.btnGenerateOTP).performClick();
        // The unknown username's reply is allowed to settle before the real username is typed.
        idleUntil(() -> login.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE);
        type(login, R.id.txtUsername, "john");
        login.findViewById(R.id.btnGenerateOTP).performClick();
        VerifyOTPActivity verify = Robolectric.buildActivity(VerifyOTPActivity.class, started(VerifyOTPActivity.class)).setup().get();
        // The verify screen shows the mobile number masked.
        assertTrue(shown(verify.findViewById(R.id.txtMobileNumber), "99****2233"));

        String sent = otpOf("john");
        // Changing the first digit makes a code that cannot match: a leading 1 becomes 2 and any
        // other digit becomes 1, e.g. 4821 gives 1821 and 1821 gives 2821.
        enterOtp(verify, (sent.charAt(0) == '1' ? "2" : "1") + sent.substring(1));
        verify.btnVerifyClick(null);
        assertNotNull(dialogWith(verify.getString(R.string.invalid_otp)));

        // after the countdown, Resend asks for a new code, which replaces the first
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        idleUntil(() -> verify.findViewById(R.id.txtResendOTP).getVisibility() == View.VISIBLE);
        verify.findViewById(R.id.txtResendOTP).performClick();
        // Three send requests in all (the unknown name's, the first code's and the resend's), with
        // the spinner off as well.
        idleUntil(() -> server.requests("AscentAPI/send_OTP").size() == 3 && verify.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE);
        // otpOf reads the record again, so it now gives the replacement code.
        enterOtp(verify, otpOf("john"));
        verify.btnVerifyClick(null);
        // The correct code starts MainActivity, which is built from that intent and shows this
        // user's name.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        assertEquals("John Mathew", main.userName.getText().toString());
    }

    static String otpOf(String user) {
        // The current OTP from the employee's server record, read fresh on every call.
        return HrServer.str(employee(user), "otp");
    }
}

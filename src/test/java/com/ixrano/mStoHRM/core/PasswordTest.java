/*
 * Drives both password-change paths. The forgotten-password path sends an OTP and takes it in
 * place of the current password. The reset link on the login screen needs the real current
 * password. Each path builds the next activity from the intent the previous one started, fills the
 * reset form through submit, and then checks the fake server's employee record or a fresh sign-in.
 */
package com.ixrano.mStoHRM.core;

import android.app.AlertDialog;
import android.widget.EditText;

import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.ForgotPasswordActivity;
import com.ixrano.mStoHRM.activity.LoginActivity;
import com.ixrano.mStoHRM.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.ixrano.mStoHRM.core.SignInTest.employee;
import static com.ixrano.mStoHRM.core.SignInTest.stage;
import static com.ixrano.mStoHRM.core.SignInTest.type;
import static org.junit.Assert.*;

public class PasswordTest extends Harness {

    /** Fills the reset form, submits it and waits until done holds. */
    static void submit(ResetPasswordActivity reset, String current, String password, java.util.function.BooleanSupplier done) {
        type(reset, R.id.etCurrentPassword, current);
        type(reset, R.id.etNewPassword, password);
        type(reset, R.id.etConfirmPassword, password);
        reset.findViewById(R.id.btnChangePassword).performClick();
        idleUntil(done);
    }

    @Test
    public void forgotPasswordResetsWithTheSentOtp() {
        LoginActivity login = stage("cagl");
        login.findViewById(R.id.txtForgotPassword).performClick();
        // Built from the intent the login screen started, so whatever that intent carries reaches
        // the new screen.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, started(ForgotPasswordActivity.class)).setup().get();
        // The client code typed on the login screen is carried over, not entered again.
        assertEquals("cagl", ((EditText) forgot.findViewById(R.id.etUniqueId)).getText().toString());
        type(forgot, R.id.etUsername, "anita");
        forgot.findViewById(R.id.btnNext).performClick();
        String sent = "OTP has been sent to 9876543210 and anita@cagl.example";
        idleUntil(() -> dialogWith(sent) != null);
        ((AlertDialog) dialogWith(sent)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started(ResetPasswordActivity.class)).setup().get();
        // Reached from the OTP path, the current-password field is labelled OTP.
        assertEquals("OTP", ((android.support.design.widget.TextInputLayout) reset.findViewById(R.id.tilCurrentPassword)).getHint().toString());
        // The OTP is read from the server's record for this employee, and the wait ends at the
        // first toast.
        submit(reset, employee("anita").get("reset_otp").getAsString(), "Fresh@2024", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
        // Success returns to the login screen; signing in with the new password then proves the
        // change was stored.
        started(LoginActivity.class);
        assertEquals("Anita Rao", signIn("cagl", "anita", "Fresh@2024").userName.getText().toString());
    }

    @Test
    public void resetFromLoginNeedsTheCurrentPassword() {
        LoginActivity login = stage("cagl");
        login.findViewById(R.id.txtResetPassword).performClick();
        // Reset needs a username first; without one, the username field shows an error.
        assertEquals("Please enter Username", ((EditText) login.findViewById(R.id.txtUsername)).getError().toString());
        type(login, R.id.txtUsername, "ravi");
        login.findViewById(R.id.txtResetPassword).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started(ResetPasswordActivity.class)).setup().get();

        type(reset, R.id.etCurrentPassword, "Ravi@123");
        type(reset, R.id.etNewPassword, "Next@2024");
        type(reset, R.id.etConfirmPassword, "Other@2024");
        reset.findViewById(R.id.btnChangePassword).performClick();
        // Differing new and confirm values are caught on the form, with the error on the confirm
        // field.
        assertEquals("New and Confirm  password should be the same", ((EditText) reset.findViewById(R.id.etConfirmPassword)).getError().toString());

        // A wrong current password is answered with a dialog, not a toast.
        submit(reset, "Wrong@123", "Next@2024", () -> dialogWith("The current password or OTP is incorrect.") != null);
        submit(reset, "Ravi@123", "Next@2024", () -> ShadowToast.getLatestToast() != null);
        // The server now holds the new password for this employee.
        assertEquals("Next@2024", employee("ravi").get("password").getAsString());
    }
}

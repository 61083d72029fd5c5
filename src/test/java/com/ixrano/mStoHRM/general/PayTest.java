/*
 * Tests the pay screens that end in a PDF and the OTP gate in front of My Pay. signInForPay waits
 * until the session holds the OTP-required answer the dashboard fetches. openedPdf waits for a
 * view intent, checks it points at the shared file and reads that file back from the app's files
 * folder. The OTP test moves into VerifyOTPActivity, built from the intent the app started, and
 * back into a new MainActivity built from the intent that activity started. forgetFileRoots clears
 * FileProvider's static cache before each test.
 */
package com.ixrano.mStoHRM.general;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.activity.VerifyOTPActivity;
import com.ixrano.mStoHRM.fragments.general.MyPayslipFragment;
import com.ixrano.mStoHRM.fragments.general.MyProfileFragment;
import com.ixrano.mStoHRM.objects.MySession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import hrserver.HrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My Pay (with its OTP gate), PF slip and the global payslips, with their PDFs. */
public class PayTest extends Harness {

    /** FileProvider keeps the files folder of the first test's app in a static cache: each test has its own. */
    @Before
    public void forgetFileRoots() throws Exception {
        // The field is private, hence getDeclaredField and setAccessible, and get(null) reads it
        // as a static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Signs in and waits for the dashboard's My Pay OTP check to be stored. */
    private static MainActivity signInForPay(String user, String password) {
        MainActivity main = signIn("cagl", user, password);
        // getOtpRequired stays null until the answer is stored, so waiting on non-null keeps tests
        // from tapping My Pay before the gate knows whether to ask.
        idleUntil(() -> new MySession(main).getOtpRequired() != null);
        return main;
    }

    /** Waits for the PDF viewer to be started on the saved file, and returns the file's text. */
    private static String openedPdf(MainActivity main, String name) throws Exception {
        Intent[] next = new Intent[1];
        // next[0] is assigned inside the lambda, which can only capture effectively final
        // variables, hence the one-element array; started intents that are not ACTION_VIEW are
        // consumed and skipped.
        idleUntil(() -> (next[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(next[0].getAction()));
        assertEquals("application/pdf", next[0].getType());
        assertTrue(next[0].getData().toString().endsWith("/shared/" + name));
        // ISO-8859-1 maps every byte to one char, so the binary parts of the PDF read without
        // decoding errors and its text can still be searched.
        String pdf = new String(Files.readAllBytes(new File(main.getFilesDir(), "shared/" + name).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.trim().endsWith("%%EOF"));
        return pdf;
    }

    @Test
    public void payslipLinesAndPdfWithoutOtp() throws Exception {
        // Setting mypay_otp_required to N for this user before sign-in lets My Pay open without
        // the OTP dialog.
        HrServer.first(server.array("employees"), "ecode", "E1001").addProperty("mypay_otp_required", "N");
        MainActivity main = signInForPay("anita", "Anita@123");
        Fragment f = open(main, "My Pay");
        assertTrue(f instanceof MyPayslipFragment);
        RecyclerView lines = list(f, R.id.recycler_view, 4);
        assertTrue(shown(lines.getChildAt(3), "Net Pay") && shown(lines.getChildAt(3), "38400"));
        f.getView().findViewById(R.id.btnDownload).performClick();
        // The PDF carries each line as a string in parentheses, so the search includes them.
        assertTrue(openedPdf(main, "payslip.pdf").contains("(Net Pay    38400)"));
    }

    @Test
    public void otpGateSendsToTheMaskedNumberAndVerifyOpensThePayslip() {
        MainActivity main = signInForPay("anita", "Anita@123");
        tapDrawer(main, "My Pay");
        AlertDialog confirm = confirmation();
        // The number is shown with only its first two and last four digits.
        assertEquals("Are you sure you want to send OTP to 98****3210?", Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining leads to My Profile and sends no OTP.
        idleUntil(() -> shown(main) instanceof MyProfileFragment);
        assertTrue(server.requests("AscentAPI/my_pay_send_otp").isEmpty());

        tapDrawer(main, "My Pay");
        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Building VerifyOTPActivity from the intent the app started gives it the same extras,
        // such as the masked number.
        VerifyOTPActivity verify = Robolectric.buildActivity(VerifyOTPActivity.class, started(VerifyOTPActivity.class)).setup().get();
        assertTrue(shown(verify.findViewById(R.id.txtMobileNumber), "98****3210"));

        // Moving the clock on 31 seconds must make the resend link visible; tapping it sends a
        // second OTP request and shows a toast.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        idleUntil(() -> verify.findViewById(R.id.txtResendOTP).getVisibility() == View.VISIBLE);
        verify.findViewById(R.id.txtResendOTP).performClick();
        idleUntil(() -> server.requests("AscentAPI/my_pay_send_otp").size() == 2 && ShadowToast.showedToast("OTP sent to 98****3210"));
        // The code entered is the one the server stored in this user's employees record, and
        // btnVerifyClick is called directly with a null view.
        enterOtp(verify, HrServer.str(HrServer.first(server.array("employees"), "ecode", "E1001"), "mypay_otp"));
        verify.btnVerifyClick(null);
        Intent back = started(MainActivity.class);
        // The intent back to MainActivity must carry the VerifyOTP extra, and the activity built
        // from it must open the payslip with its four lines.
        assertTrue(back.hasExtra("VerifyOTP"));
        MainActivity paid = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        idleUntil(() -> shown(paid) instanceof MyPayslipFragment);
        list(shown(paid), R.id.recycler_view, 4);
    }

    @Test
    public void aMobileThatCantTakeTheOtpLeadsToMyProfile() {
        MainActivity main = signInForPay("meera", "Meera@123");
        tapDrawer(main, "My Pay");
        AlertDialog ask = confirmation();
        // For this user the app does not send an OTP and offers My Profile instead; accepting goes
        // there, and still no OTP is requested.
        assertEquals("The OTP can't be sent to your mobile number \"98123\". Update it in My Profile now?", Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shown(main) instanceof MyProfileFragment);
        assertTrue(server.requests("AscentAPI/my_pay_send_otp").isEmpty());
    }

    @Test
    public void pfSlipShowsContributionsAndBothPdfs() throws Exception {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment f = open(main, "PF Slip");
        assertTrue(shown(list(f, R.id.recycler_view, 3), "PF Balance"));
        // Each download button gives its own PDF, saved under its own name in the shared folder.
        f.getView().findViewById(R.id.btnTrustDownload).performClick();
        assertTrue(openedPdf(main, "pf_trust_card.pdf").contains("(PF Trust Card)"));
        f.getView().findViewById(R.id.btnDownload).performClick();
        assertTrue(openedPdf(main, "pf_statement.pdf").contains("(Employer Contribution    43200)"));
    }

    @Test
    public void aUserWithoutSlipsIsToldNoRecordsFound() {
        // A user with no PF slips gets the No records found! text and an empty list.
        MainActivity main = signIn("cagl", "ravi", "Ravi@123");
        Fragment f = open(main, "PF Slip");
        idleUntil(() -> shown(main.getWindow().getDecorView(), "No records found!"));
        assertEquals(0, ((RecyclerView) f.getView().findViewById(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void globalPayslipOpensTheTappedReport() throws Exception {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment f = open(main, "My Payslip");
        RecyclerView reports = list(f, R.id.recycler_view, 2);
        // Tapping the second report opens a PDF named after its report_type, the same value sent
        // in the global_report_type request.
        tap(reports, reports.getChildAt(1));
        assertTrue(openedPdf(main, "TAXSHEET_2026.pdf").contains("(Tax Worksheet 2026-27)"));
        assertEquals("TAXSHEET_2026", server.requests("smartApp/global_report_type").get(0).get("report_type"));
    }
}

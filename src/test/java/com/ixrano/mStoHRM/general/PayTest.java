package com.ixrano.mStoHRM.general;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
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
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Signs in and waits for the dashboard's My Pay OTP check to be stored. */
    private static MainActivity signInForPay(String user, String password) {
        MainActivity main = signIn("cagl", user, password);
        idleUntil(() -> new MySession(main).getOtpRequired() != null);
        return main;
    }

    private static RecyclerView list(Fragment f, int rows) {
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    /** Waits for the PDF viewer to be started on the saved file, and returns the file's text. */
    private static String openedPdf(MainActivity main, String name) throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(next[0].getAction()));
        assertEquals("application/pdf", next[0].getType());
        assertTrue(next[0].getData().toString().endsWith("/shared/" + name));
        String pdf = new String(Files.readAllBytes(new File(main.getFilesDir(), "shared/" + name).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.trim().endsWith("%%EOF"));
        return pdf;
    }

    /** The last alert shown that is no loader. */
    static AlertDialog confirmation() {
        AlertDialog last = null;
        for (Object d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) last = (AlertDialog) d;
        return last;
    }

    @Test
    public void payslipLinesAndPdfWithoutOtp() throws Exception {
        HrServer.first(server.array("employees"), "ecode", "E1001").addProperty("mypay_otp_required", "N");
        MainActivity main = signInForPay("anita", "Anita@123");
        Fragment f = open(main, "My Pay");
        assertTrue(f instanceof MyPayslipFragment);
        RecyclerView lines = list(f, 4);
        assertTrue(shown(lines.getChildAt(3), "Net Pay") && shown(lines.getChildAt(3), "38400"));
        f.getView().findViewById(R.id.btnDownload).performClick();
        assertTrue(openedPdf(main, "payslip.pdf").contains("(Net Pay    38400)"));
    }

    @Test
    public void otpGateSendsToTheMaskedNumberAndVerifyOpensThePayslip() {
        MainActivity main = signInForPay("anita", "Anita@123");
        open(main, "My Pay");
        AlertDialog confirm = confirmation();
        assertEquals("Are you sure you want to send OTP to 98****3210?", Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> shown(main) instanceof MyProfileFragment);
        assertTrue(server.requests("AscentAPI/my_pay_send_otp").isEmpty());

        open(main, "My Pay");
        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null);
        VerifyOTPActivity verify = Robolectric.buildActivity(VerifyOTPActivity.class, next[0]).setup().get();
        assertTrue(shown(verify.findViewById(R.id.txtMobileNumber), "98****3210"));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        idleUntil(() -> verify.findViewById(R.id.txtResendOTP).getVisibility() == View.VISIBLE);
        verify.findViewById(R.id.txtResendOTP).performClick();
        idleUntil(() -> server.requests("AscentAPI/my_pay_send_otp").size() == 2 && ShadowToast.showedToast("OTP sent to 98****3210"));
        String otp = HrServer.str(HrServer.first(server.array("employees"), "ecode", "E1001"), "mypay_otp");
        int[] ids = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4, R.id.etOTP5, R.id.etOTP6};
        for (int i = 0; i < 6; i++) ((EditText) verify.findViewById(ids[i])).setText(otp.substring(i, i + 1));
        verify.btnVerifyClick(null);
        Intent back = Shadows.shadowOf(verify).getNextStartedActivity();
        MainActivity paid = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        idleUntil(() -> shown(paid) instanceof MyPayslipFragment);
        list(shown(paid), 4);
    }

    @Test
    public void pfSlipShowsContributionsAndBothPdfs() throws Exception {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment f = open(main, "PF Slip");
        assertTrue(shown(list(f, 3), "PF Balance"));
        f.getView().findViewById(R.id.btnTrustDownload).performClick();
        assertTrue(openedPdf(main, "pf_trust_card.pdf").contains("(PF Trust Card)"));
        f.getView().findViewById(R.id.btnDownload).performClick();
        assertTrue(openedPdf(main, "pf_statement.pdf").contains("(Employer Contribution    43200)"));
    }

    @Test
    public void globalPayslipOpensTheTappedReport() throws Exception {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Fragment f = open(main, "My Payslip");
        RecyclerView reports = list(f, 2);
        View row = reports.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        reports.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5, 0));
        reports.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5, 0));
        assertTrue(openedPdf(main, "TAXSHEET_2026.pdf").contains("(Tax Worksheet 2026-27)"));
        assertEquals("TAXSHEET_2026", server.requests("smartApp/global_report_type").get(0).get("report_type"));
    }
}

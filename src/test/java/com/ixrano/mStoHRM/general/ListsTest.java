/*
 * Covers the CTC screen behind its device-credential prompt, the directory and its search filter,
 * the holiday list, the error view for a stale session and deleting a message. Fingerprint and
 * keyguard state are set through Robolectric shadows after sign-in, and prompt() picks the last
 * alert dialog shown, since loaders can appear after it. Each list is checked through the harness
 * list helper, passing the number of rows expected.
 */
package com.ixrano.mStoHRM.general;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.general.DashboardFragment;
import com.ixrano.mStoHRM.objects.MySession;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import hrserver.HrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** CTC, directory, holidays and messages. */
public class ListsTest extends Harness {

    private static MainActivity signInWithFingerprint(boolean enrolled) {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        // The session's security flag is set to Y so that opening CTC first asks the user to
        // confirm.
        new MySession(main).setSecurityFlag("Y");
        // enrolled sets both hardware presence and the enrolled count, one or none; with false
        // there is no fingerprint route and the prompt falls to the device credential.
        fingerprints(main).setIsHardwareDetected(enrolled);
        fingerprints(main).setDefaultFingerprints(enrolled ? 1 : 0);
        return main;
    }

    private static ShadowFingerprintManager fingerprints(MainActivity main) {
        // Shadow.extract returns the Robolectric shadow of the fingerprint service, through which
        // hardware and enrolment are set.
        return Shadow.extract(main.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    /** The sign-in dialog last shown (loaders may come after it). */
    private static AlertDialog prompt() {
        AlertDialog last = null;
        // ProgressDialog is not the support AlertDialog type, so loaders are skipped; returns null
        // if no alert was shown.
        for (Object d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) last = (AlertDialog) d;
        return last;
    }

    @Test
    public void ctcWithoutFingerprintAsksForTheDeviceCredentialAndCancelGoesHome() {
        MainActivity main = signInWithFingerprint(false);
        // The keyguard is made secure so the device-credential route is open when no fingerprint
        // is enrolled.
        Shadows.shadowOf((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        Shadows.shadowOf((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        Fragment f = open(main, "CTC Info");
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the positive button's handler start the confirm request
        // before the intents are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Started-for-result intents are taken in order until the one whose action contains
        // CONFIRM_DEVICE_CREDENTIAL; String.valueOf copes with intents that have no action.
        ShadowActivity.IntentForResult asked;
        do asked = Shadows.shadowOf(main).getNextStartedActivityForResult(); // past the dashboard's permission requests
        while (!String.valueOf(asked.intent.getAction()).contains("CONFIRM_DEVICE_CREDENTIAL"));
        // Feeding RESULT_OK back for that intent stands in for the user confirming, after which
        // the four CTC rows load.
        Shadows.shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        list(f, R.id.recycler_view, 4);

        open(main, "CTC Info");
        // The second visit is cancelled at the prompt and must land on the dashboard, while the
        // CTC request count stays at one, so nothing is fetched without confirmation.
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> shown(main) instanceof DashboardFragment);
        assertEquals(1, server.requests("smartApp/my_current_ctc").size());
    }

    @Test
    public void directoryListsColleaguesAndFiltersByName() {
        Fragment f = open(signIn("cagl", "anita", "Anita@123"), "Directory");
        RecyclerView rows = list(f, R.id.directory_recycler, 3);
        assertTrue(shown(rows, "Ravi Kumar") && shown(rows, "E1002"));
        ((EditText) f.getView().findViewById(R.id.etSearch)).setText("meera");
        idleUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        assertTrue(shown(rows, "Meera Shah"));
        ((EditText) f.getView().findViewById(R.id.etSearch)).setText("");
        idleUntil(() -> rows.getAdapter().getItemCount() == 3);
    }

    @Test
    public void holidaysOfTheClientAreListed() {
        Fragment f = open(signIn("cagl", "anita", "Anita@123"), "My Holiday");
        RecyclerView rows = list(f, R.id.holiday_recycler, 3);
        assertTrue(shown(rows, "Republic Day") && shown(rows, "2027-01-26"));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsShowsTheInvalidUserView() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        // Changing the stored password after sign-in makes the next holiday request fail for this
        // session.
        HrServer.first(server.array("employees"), "ecode", "E1001").addProperty("password", "Changed@1");
        View v = open(main, "My Holiday").getView();
        idleUntil(() -> v.findViewById(R.id.ltlExceptionContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.ltMainContainer).getVisibility());
    }

    @Test
    public void messageIsDeletedOnTheServerAndFromTheList() {
        Fragment f = open(signIn("cagl", "anita", "Anita@123"), "Message");
        RecyclerView rows = list(f, R.id.message_recycler, 2);
        assertTrue(shown(rows.getChildAt(0), "Payslip released"));
        // Deleting the first row sends its message_id, and the list drops to one row, the one left
        // being the holiday message.
        rows.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("1", server.requests("smartApp/delete_notification").get(0).get("message_id"));
        assertEquals(2, server.array("general_messages").size());
        assertTrue(shown(rows, "Holiday list"));
    }
}

/*
 * Exercises the signed-in dashboard: tiles built from the employee's menu codes, a menu refresh
 * that changes them, a policy dialog that must be accepted, and a security tip tied to a
 * fingerprint-gated CTC screen. The helpers find the grid of the fragment currently shown and
 * click a tile by its title. The tests then check which fragment replaced the dashboard. They read
 * and change the fake server's employee records through SignInTest.employee, so server data and
 * app state are checked side by side.
 */
package com.ixrano.mStoHRM.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.epsf.MyEpsfDashboard;
import com.ixrano.mStoHRM.fragments.general.DashboardFragment;
import com.ixrano.mStoHRM.fragments.general.MyCTCFragment;
import com.ixrano.mStoHRM.fragments.leave.MyTaskRegularizeApprovalFragment;
import com.ixrano.mStoHRM.objects.MySession;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static com.ixrano.mStoHRM.core.SignInTest.employee;
import static org.junit.Assert.*;

public class DashboardTest extends Harness {

    static GridView grid(MainActivity main) {
        // Works only while the shown fragment is the dashboard, since other fragments' views have
        // no gridDashboard.
        return shown(main).getView().findViewById(R.id.gridDashboard);
    }

    static Object tap(MainActivity main, String title) {
        GridView grid = grid(main);
        DashboardFragment dash = (DashboardFragment) shown(main);
        // Tiles are matched in dashboardList order, which the grid adapter follows, so index i
        // serves as both adapter position and item id; e.g. a title at index 2 is clicked as
        // position 2, id 2.
        for (int i = 0; i < dash.dashboardList.size(); i++) {
            if (dash.dashboardList.get(i).getTitle().equals(title)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                // Lets the click's fragment change run before the shown fragment is read back.
                idleUntil(() -> true);
                return shown(main);
            }
        }
        // Reached when no tile has this exact title, so a renamed or missing tile fails instead of
        // returning the dashboard itself.
        throw new AssertionError("no tile " + title);
    }

    @Test
    public void tilesFollowTheMenuAndTaxProofOpens() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        // every code of anita's menu but the drawer-only MYTAX has a tile
        assertEquals(employee("anita").getAsJsonArray("menu").size() - 1, grid(main).getAdapter().getCount());
        assertTrue(tap(main, "My Tax Proof") instanceof MyEpsfDashboard);
    }

    @Test
    public void menuRefreshBringsTheRegularizationFlag() {
        MainActivity main = signIn("cagl", "ravi", "Ravi@123");
        // The server-side menu is cut to one code before the drawer tap, so the next menu the app
        // fetches differs from the one it signed in with.
        JsonArray menu = new JsonArray();
        menu.add("MY_PROFILE");
        employee("ravi").add("menu", menu);
        Object regularize = tapDrawer(main, "Attendance");
        assertTrue(regularize instanceof MyTaskRegularizeApprovalFragment);
        assertTrue(shown(((MyTaskRegularizeApprovalFragment) regularize).getView(), "waiting for your approval"));

        // the refreshed menu is stored, and the next dashboard shows it
        tapDrawer(main, "Dashboard");
        // Waits on the stored session menu rather than the screen: MY_PROFILE present and MY_LEAVE
        // gone shows the new menu replaced the old one.
        idleUntil(() -> new MySession(main).getMenu().contains("MY_PROFILE") && !new MySession(main).getMenu().contains("MY_LEAVE"));
        tapDrawer(main, "Dashboard");
        // A fresh dashboard built after the stored menu changed: the single code MY_PROFILE gives
        // one tile.
        assertEquals(1, grid(main).getAdapter().getCount());
    }

    @Test
    public void pendingPolicyMustBeAcceptedOnce() {
        MainActivity main = signIn("plain", "priya", "Priya@123");
        String accept = "I have read and accept the Code of Conduct.";
        idleUntil(() -> dialogWith(accept) != null);
        Dialog policy = dialogWith(accept);
        policy.findViewById(R.id.btnAccept).performClick();
        // Accept with the box unticked is refused with a toast.
        assertEquals("Please accept Code of Conduct", ShadowToast.getTextOfLatestToast());
        policy.findViewById(R.id.cbAcceptInterceptor).performClick();
        policy.findViewById(R.id.btnAccept).performClick();
        // Waits both for the dialog to close and for at least a second interceptor_details request
        // after the save.
        idleUntil(() -> server.requests("smartApp/interceptor_details").size() >= 2 && !policy.isShowing());
        // The server recorded the accepted policy code, and the save carried accept=1.
        assertEquals("COC2", employee("priya").getAsJsonArray("accepted_interceptors").get(0).getAsString());
        assertEquals("1", server.requests("smartApp/save_interceptor").get(0).get("accept"));
        assertNull(dialogWith(accept));
    }

    static android.support.v7.app.AlertDialog securityTip() {
        // Looked up by its text; the tests rely on null here to check that the tip is gone.
        return (android.support.v7.app.AlertDialog) dialogWith("Security tip");
    }

    @Test
    public void securityTipShowsUntilEnabledThenCtcWaitsForTheFingerprint() {
        MainActivity main = signIn("plain", "priya", "Priya@123");
        securityTip().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> securityTip() == null);
        // Enabling stores Y as the security flag, and a dashboard opened afterwards shows no tip.
        assertEquals("Y", new MySession(main).getSecurityFlag());
        tapDrawer(main, "Dashboard");
        assertNull(securityTip());

        ShadowFingerprintManager fingerprints = Shadow.extract(main.getSystemService(Context.FINGERPRINT_SERVICE));
        // Detected hardware with one enrolled fingerprint makes CTC ask for the fingerprint first.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Fragment ctc = tapDrawer(main, "CTC Info");
        // No CTC request has gone out yet, because the screen waits for authentication.
        assertTrue(ctc instanceof MyCTCFragment && server.requests("smartApp/my_current_ctc").isEmpty());
        fingerprints.authenticationSucceeds();
        // After success the list loads; three rows are awaited, and one must show the expected
        // amount.
        assertTrue(shown(list(ctc, R.id.recycler_view, 3), "420000"));
    }
}

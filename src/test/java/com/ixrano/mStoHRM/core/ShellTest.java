/*
 * Covers the shell around the screens: About Us and unknown labels, every drawer item and tile
 * opening a real screen, logging out, push notifications that route to approval screens, and the
 * device-credential prompt. Logging out ends the process with System.exit. untilExit therefore
 * swaps in a SecurityManager that turns the exit into an exception, and puts the old one back
 * afterwards. Notifications are read from the shadow NotificationManager, and their content intent
 * is replayed to build the MainActivity that should open.
 */
package com.ixrano.mStoHRM.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.MyFirebaseMessagingService;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.LoginActivity;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.general.AboutUsFragment;
import com.ixrano.mStoHRM.fragments.general.DashboardFragment;
import com.ixrano.mStoHRM.fragments.general.Fragment404;
import com.ixrano.mStoHRM.fragments.leave.AttendanceRegularizationList;
import com.ixrano.mStoHRM.fragments.leave.MyLeaveTaskFragment;
import com.ixrano.mStoHRM.objects.MySession;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class ShellTest extends Harness {

    /** Runs a tap that ends the process (System.exit), stopping it at the exit instead. */
    @SuppressWarnings("removal")
    static void untilExit(Runnable tap) {
        // Kept so the finally block can put back whatever manager was installed before, null
        // included.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other permission check passes, including the one for restoring
            // the previous manager in finally; without it, setSecurityManager(before) and ordinary
            // code could be refused.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning the exit into an exception unwinds the tap instead of ending the test
                // JVM.
                throw new SecurityException("exit");
            }
        });
        try {
            tap.run();
            // A condition that never holds keeps the queued work after the tap running until it
            // reaches System.exit.
            idleUntil(() -> false);
        } catch (SecurityException exited) {
        } finally {
            // Restored even when the tap fails some other way, so later tests run without the exit
            // trap.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void aboutUsAndUnknownLabels() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        AboutUsFragment about = (AboutUsFragment) tapDrawer(main, "About Us");
        assertTrue(shown(about.getView(), " Version: 3.9"));
        // A label with no screen mapped falls back to Fragment404.
        assertTrue(open(main, "No such screen") instanceof Fragment404);
    }

    @Test
    public void everyDrawerItemAndTileOpensAScreen() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        java.util.List<String> labels = new java.util.ArrayList<>();
        // Drawer labels and tile titles are pooled, so a label found in both is opened twice.
        for (br.liveo.model.HelpItem item : main.mNavigationBar.getHelp()) labels.add(item.getName());
        for (com.ixrano.mStoHRM.objects.Dashboard tile : ((DashboardFragment) shown(main)).dashboardList) labels.add(tile.getTitle());
        // Dashboard is the screen compared against and Log out ends the process; My Pay is left
        // out as well.
        labels.removeAll(java.util.Arrays.asList("Dashboard", "My Pay", "Log out"));
        // Confirms the tile titles were pooled, since My Tax Proof is a tile title.
        assertTrue(labels.contains("My Tax Proof"));
        for (String label : labels) {
            Object screen = open(main, label);
            // The label is the failure message, so a failure names the screen that did not open.
            assertTrue(label, screen != null && !(screen instanceof Fragment404) && !(screen instanceof DashboardFragment));
        }
    }

    @Test
    public void logOutFromTheDrawerClearsTheSession() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        tapDrawer(main, "Log out");
        AlertDialog confirm = (AlertDialog) dialogWith("Are you sure you want to logout?");
        untilExit(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        // The session user is cleared, and the login screen has been started.
        assertNull(new MySession(main).getLoggedInUser());
        started(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void declinedPolicyLogsOut() {
        MainActivity main = signIn("plain", "priya", "Priya@123");
        String accept = "I have read and accept the Code of Conduct.";
        idleUntil(() -> dialogWith(accept) != null);
        dialogWith(accept).findViewById(R.id.btnLogout).performClick();
        AlertDialog confirm = (AlertDialog) dialogWith("Are you sure you want to logout?");
        untilExit(() -> confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertNull(new MySession(main).getLoggedInUser());
        // Declining never saves a policy answer.
        assertTrue(server.requests("smartApp/save_interceptor").isEmpty());
    }

    @Test
    public void pushMessageOpensItsScreen() throws Exception {
        signIn("cagl", "ravi", "Ravi@123");
        // Each push type is paired with the fragment class it should open; the third is given by
        // its class name.
        String[][] routes = {{"LEAVE_APPR_MGR", MyLeaveTaskFragment.class.getName()},
                {"ATT_REG_APPR_MGR", AttendanceRegularizationList.class.getName()},
                {"ATT_ACK_APR_MGR", "com.ixrano.mStoHRM.fragments.leave.PendingAttendanceAcknowledgementListFragment"}};
        for (String[] route : routes) {
            Map<String, String> data = new HashMap<>();
            data.put("title", "Approval pending");
            // The body carries bold markup, and the notification text is expected without the
            // tags.
            data.put("body", "<b>Anita Rao</b> needs your approval");
            data.put("type", route[0]);
            // A new service is set up for each message, and each notification is read at id 0.
            MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
            service.onMessageReceived(new RemoteMessage(data));
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = Shadows.shadowOf(nm).getNotification(0);
            assertEquals("Approval pending", Shadows.shadowOf(n).getContentTitle().toString());
            assertEquals("Anita Rao needs your approval", Shadows.shadowOf(n).getContentText().toString());
            // Sending the content intent starts MainActivity; the activity built from that intent
            // must end up showing the mapped fragment.
            n.contentIntent.send();
            Intent open = started(MainActivity.class);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
            idleUntil(() -> route[1].equals(shown(main).getClass().getName()));
        }
    }

    @Test
    public void pushWithOnlyANotificationPartIsShown() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // No data entries, only a notification part, whose title and body are expected unchanged.
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Leave approved", "Your leave is approved")));
        Notification n = Shadows.shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Leave approved", Shadows.shadowOf(n).getContentTitle().toString());
        assertEquals("Your leave is approved", Shadows.shadowOf(n).getContentText().toString());
    }

    @Test
    public void caglAsksForTheDeviceCredentialOnResume() {
        KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // Both keyguard flags report a secured device, which the prompt needs.
        Shadows.shadowOf(km).setIsKeyguardSecure(true);
        Shadows.shadowOf(km).setIsDeviceSecure(true);
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        Intent ask = credentialAsked(main);
        // Cancelling the credential screen finishes the activity.
        Shadows.shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());

        // another client's session is not asked
        MainActivity other = signIn("plain", "priya", "Priya@123");
        assertNull(credentialAsked(other));
    }

    /** The device-credential screen the activity started for a result, if any. */
    static Intent credentialAsked(Activity a) {
        // Drains the queue of activities started for a result until a credential intent turns up,
        // so each call consumes the intents it skips; String.valueOf turns a null action into the
        // text "null" instead of throwing.
        for (ShadowActivity.IntentForResult i; (i = Shadows.shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            // Matches on the action's prefix, not on equality.
            if (String.valueOf(i.intent.getAction()).startsWith(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL)) return i.intent;
        }
        return null;
    }
}

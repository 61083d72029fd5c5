package com.ixrano.mStoHRM;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrano.mStoHRM.activity.LoginActivity;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import br.liveo.model.HelpItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import hrserver.HrServer;

import static org.junit.Assert.fail;

/** Base of the app's tests: one replacement server per JVM, its state reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected static HrServer server;

    @Before
    public void resetServer() throws Exception {
        if (server == null) {
            server = new HrServer(0, new File("stubs/server/data"));
            System.setProperty("BASE_URL", server.url());
            System.setProperty("MY_PAY_OTP_REQUIRED", server.url() + "AscentAPI/my_pay_otp_required");
            System.setProperty("MY_PAY_SEND_OTP", server.url() + "AscentAPI/my_pay_send_otp");
        }
        server.reset();
    }

    /**
     * Lets the requests this test queued answer within it (else they would answer into the next
     * test, whose screens and state they don't belong to), then drops any left.
     */
    @After
    public void settleRequests() throws Exception {
        Set<?> current = currentRequests();
        for (long end = System.currentTimeMillis() + 3000; !current.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        queue().cancelAll(request -> true);
    }

    private static RequestQueue queue() throws ReflectiveOperationException {
        Field q = VolleySingleton.class.getDeclaredField("mRequestQueue");
        q.setAccessible(true);
        return (RequestQueue) q.get(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The requests of the app's shared queue not answered yet (a live view). */
    public static Set<?> currentRequests() {
        try {
            Field c = RequestQueue.class.getDeclaredField("mCurrentRequests");
            c.setAccessible(true);
            return (Set<?>) c.get(queue());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until cond holds (Volley answers arrive there), failing after 10 s. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs in through LoginActivity's password path and starts the MainActivity it opens. */
    public static MainActivity signIn(String client, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUniqueId)).setText(client);
        login.findViewById(R.id.btnNext).performClick();
        idleUntil(() -> login.findViewById(R.id.btnLogin).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        // as a user waits for the dashboard (My Pay and Attendance route on what it fetches)
        Set<?> current = currentRequests();
        idleUntil(current::isEmpty);
        return main;
    }

    /**
     * The next intent the app started for an activity of that class, waiting for it; intents for
     * other screens (such as the system's permission request) are passed over.
     */
    public static Intent started(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && screen.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** Opens a screen by its label, as a drawer item or dashboard tile does. */
    public static Fragment open(MainActivity main, String label) {
        main.onGridviewItemPicked(label);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    /** Taps the drawer item of that label, as the user does; fails when the drawer has none. */
    public static Fragment tapDrawer(MainActivity main, String label) {
        ListView list = main.findViewById(R.id.liveoList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((HelpItem) list.getAdapter().getItem(i)).getName().equals(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return shown(main);
            }
        }
        fail("no drawer item " + label);
        return null;
    }

    /** The latest dialog shown, if it is still showing, else null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The showing dialog whose screen shows text (whole or in part), else null. */
    public static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && shown(d.getWindow().getDecorView(), text)) return d;
        }
        return null;
    }

    /** The fragment in the main container. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Whether a visible TextView under root shows text (whole or in part). */
    public static boolean shown(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) if (shown(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}

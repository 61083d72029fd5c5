package com.ixrano.mStoHRM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrano.mStoHRM.activity.LoginActivity;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.fragments.general.MyQueryFragment;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.MySession;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.liveo.model.HelpItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import hrserver.HrServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Base of the app's tests: one replacement server per JVM, its state reset before each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Harness.DeviceGeocoder.class)
public abstract class Harness {
    protected static HrServer server;

    /** The device's geocoder (Robolectric's finds no address): a street named with the fix it is asked for. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Office Road (" + latitude + ", " + longitude + ")");
            return Collections.singletonList(address);
        }
    }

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

    /**
     * Signs in through LoginActivity's password path and starts the MainActivity it opens, from a
     * signed-out app as after a logout (no stored user, no screen waiting to start).
     */
    public static MainActivity signIn(String client, String user, String password) {
        new MySession(RuntimeEnvironment.getApplication()).setMySessionNull();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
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

    /** Signs in as the manager ravi, then opens MainActivity as a push message of type does. */
    public static MainActivity push(String type) {
        MainActivity signedIn = signIn("cagl", "ravi", "Ravi@123");
        return Robolectric.buildActivity(MainActivity.class, new Intent(signedIn, MainActivity.class).putExtra("type", type)).setup().get();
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

    /** Types otp into the six boxes of the OTP screen. */
    public static void enterOtp(Activity verify, String otp) {
        int[] ids = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4, R.id.etOTP5, R.id.etOTP6};
        for (int i = 0; i < 6; i++) ((EditText) verify.findViewById(ids[i])).setText(otp.substring(i, i + 1));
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

    /** The last alert shown that is no loader. */
    public static AlertDialog confirmation() {
        AlertDialog last = null;
        for (Object d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) last = (AlertDialog) d;
        return last;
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

    /** Opens the screen of label, checks it is a type and waits until its view of id is shown. */
    public static <T extends Fragment> T open(MainActivity main, String label, Class<T> type, int id) {
        Fragment f = open(main, label);
        assertTrue(label, type.isInstance(f));
        idleUntil(() -> f.getView().findViewById(id).isShown());
        return type.cast(f);
    }

    /** Waits for a screen of type to be shown, with its view, and returns it. */
    public static <T extends Fragment> T await(MainActivity main, Class<T> type) {
        idleUntil(() -> type.isInstance(shown(main)) && shown(main).getView() != null);
        return type.cast(shown(main));
    }

    /** Taps the tile of group on a tax dashboard d (its grid of types) and waits for the screen it opens. */
    public static Fragment tile(MainActivity main, Fragment d, GridView grid, List<ITDFCategory> types, String group) {
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).getITDFGroup().equals(group)) grid.performItemClick(null, i, i);
        }
        idleUntil(() -> shown(main) != d && shown(main).getView() != null);
        return shown(main);
    }

    /** Clicks the view of id on the screen f and lets the main looper run. */
    public static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idleUntil(() -> true);
    }

    /** A finger tap at the middle of view, sent through the window as the screen would (the lists' touch listeners). */
    public static void tap(MainActivity main, View view) {
        idleUntil(() -> view.getWidth() > 0);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = main.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger tap near the top left corner of row, sent to its list. */
    public static void tap(View list, View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getX() + 5, y = row.getY() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The row at position of the screen's list (holiday_recycler), scrolled into view once the list is shown. */
    public static View row(Fragment f, int position) {
        RecyclerView list = f.getView().findViewById(R.id.holiday_recycler);
        idleUntil(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list of id on f once it holds and shows rows rows. */
    public static RecyclerView list(Fragment f, int id, int rows) {
        RecyclerView list = f.getView().findViewById(id);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /** Picks a date through the field's date picker. */
    public static void pick(View form, int field, int day, int month, int year) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !picker.isShowing());
    }

    /** Answers the latest alert with its button (DialogInterface.BUTTON_POSITIVE...). */
    public static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /**
     * Fills subject and remarks of a query form, submits and confirms; waits for My Query to show
     * the subject with "Record saved successfully." and returns the query the server got.
     */
    public static Map<String, String> submit(MainActivity main, Fragment form, String subject) {
        ((EditText) form.getView().findViewById(R.id.txtSubject)).setText(subject);
        ((EditText) form.getView().findViewById(R.id.txtRemarks)).setText("Details attached");
        click(form, R.id.btnSubmit);
        answer(DialogInterface.BUTTON_POSITIVE);
        Fragment queries = await(main, MyQueryFragment.class);
        idleUntil(() -> shown(queries.getView(), subject) && shown(main.getWindow().getDecorView(), "Record saved successfully."));
        return server.requests("queryApp/add_query").get(0);
    }

    /** The message of the latest alert. */
    public static String alert() {
        return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}

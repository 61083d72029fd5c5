/*
 * Hosts the app's main screen. It has a navigation drawer built from a menu list stored in the
 * session, and one fragment container (R.id.container) that drawer, dashboard-grid and toolbar
 * choices fill. It also shows the confirmation dialogs for logout and for the My Pay OTP. onInt
 * reads the session, fills the drawer header and builds the drawer items through getMenuBar.
 * onItemClick then maps the chosen label to a fragment, emptying the back stack before each
 * switch; grid picks reuse that path by parking their label in selectedGridMenu. onResume,
 * onPause, onStop and onActivityResult share onResumeFlag to decide when a device-credential
 * prompt appears, and sendOTP posts to the server with Volley and hands the reply to
 * VerifyOTPActivity.
 */
package com.ixrano.mStoHRM.activity;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import br.liveo.interfaces.OnItemClickListener;
import br.liveo.model.HelpLiveo;
import br.liveo.navigationliveo.NavigationLiveo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.dynamictax.MyDtcFragment;
import com.ixrano.mStoHRM.fragments.epsf.MyEpsfDashboard;
import com.ixrano.mStoHRM.fragments.expense.MyExpenseDashboard;
import com.ixrano.mStoHRM.fragments.fbpreimbursement.MyFlexiAllocationFragment;
import com.ixrano.mStoHRM.fragments.fbpreimbursement.MyNpsInvestmentFragment;
import com.ixrano.mStoHRM.fragments.fbpreimbursement.MyReimburseDashboard;
import com.ixrano.mStoHRM.fragments.fbpreimbursement.MyVpfInvestmentFragment;
import com.ixrano.mStoHRM.fragments.general.AboutUsFragment;
import com.ixrano.mStoHRM.fragments.general.DashboardFragment;
import com.ixrano.mStoHRM.fragments.general.Fragment404;
import com.ixrano.mStoHRM.fragments.general.MyCTCFragment;
import com.ixrano.mStoHRM.fragments.general.MyDirectoryFragment;
import com.ixrano.mStoHRM.fragments.general.MyGlobalPayDashboard;
import com.ixrano.mStoHRM.fragments.general.MyHolidayFragment;
import com.ixrano.mStoHRM.fragments.general.MyMessageFragment;
import com.ixrano.mStoHRM.fragments.general.MyPayslipFragment;
import com.ixrano.mStoHRM.fragments.general.MyPfslipFragment;
import com.ixrano.mStoHRM.fragments.general.MyProfileFragment;
import com.ixrano.mStoHRM.fragments.general.MyQueryDashboardFragment;
import com.ixrano.mStoHRM.fragments.itdf.MyItdfDashboard;
import com.ixrano.mStoHRM.fragments.leave.AttendanceRegularizationList;
import com.ixrano.mStoHRM.fragments.leave.MyAttendanceLogin;
import com.ixrano.mStoHRM.fragments.leave.MyLeaveDashboard;
import com.ixrano.mStoHRM.fragments.leave.MyLeaveTaskFragment;
import com.ixrano.mStoHRM.fragments.leave.MyOndutyDashboard;
import com.ixrano.mStoHRM.fragments.leave.MyShiftDashboard;
import com.ixrano.mStoHRM.fragments.leave.MyTaskFragment;
import com.ixrano.mStoHRM.fragments.leave.MyTaskRegularizeApprovalFragment;
import com.ixrano.mStoHRM.fragments.leave.MyTimesheetDashboard;
import com.ixrano.mStoHRM.fragments.leave.PendingAttendanceAcknowledgementListFragment;
import com.ixrano.mStoHRM.handlers.BackHandledFragment;
import com.ixrano.mStoHRM.objects.AppMenu;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.FingerAuthDialog;
import com.ixrano.mStoHRM.utils.FingerAuthentication;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main activity of the application, here the fragments are loaded and the drawer menu and the dashboard
 * is presented to the user. All the user operations are being performed on this screen.
 */
public class MainActivity extends NavigationLiveo implements OnItemClickListener, DashboardFragment.OnGridviewItemSelectedListener, BackHandledFragment.BackHandlerInterface {

    /**
     * Root layout used as the anchor for the snackbar shown when a menu switch throws. It is
     * assigned in onInt, so it stays null until that method has run.
     */
    public LinearLayout cLayout;
    public MyApplication application;
    /**
     * Request code shared by the credential prompts launched from onResume and from
     * showFingerprintDialog. onActivityResult matches on it to accept the result or to finish the
     * activity.
     */
    public static int CODE_AUTHENTICATION_VERIFICATION = 241;
    /**
     * Decrypted name of the session user, read in onInt. A null value there sends the user to
     * LoginActivity.
     */
    public String loggedInUser = null;
    public Boolean exit = false;
    public HelpLiveo mNavigationBar;
    /**
     * Fragment that last registered through setSelectedFragment. onBackPressed offers it the back
     * press before any back-stack popping, and it stays null until some fragment registers.
     */
    public BackHandledFragment selectedFragment;
    /**
     * Label handed over by onGridviewItemPicked. While it is non-empty, onItemClick uses it
     * instead of the drawer label and resets it to empty straight after reading it.
     */
    public String selectedGridMenu = "";
    public ArrayList<AppMenu> menuList = new ArrayList<>();
    /**
     * Both values are decrypted again from the session on every onItemClick. Any
     * regularizationApproval other than "N" sends Attendance to the approval list, and an
     * otpRequired of "Y" sends My Pay through the OTP dialogs instead of opening the payslip
     * directly.
     */
    public String regularizationApproval = "", otpRequired = "N";
    /**
     * Session wrapper created in onInt. onResume and onItemClick dereference it, so both rely on
     * onInt having assigned it first.
     */
    public MySession mySession = null;
    /**
     * Loader shown while sendOTP waits for the server. Each sendOTP call replaces it with a newly
     * built dialog.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Copied from the launching intent's ClientCode extra and passed on only to the
     * DashboardFragment opened from the toolbar. It stays empty when the extra is absent.
     */
    public String clientCode = "";
    /**
     * Set to true by onStop and to false by onPause, by onResume after its check, and by an
     * accepted credential result. onResume considers a credential prompt only while it is true.
     */
    public boolean onResumeFlag = true;
    public boolean onRestartFlag = true;
    /**
     * Holds the most recent dialog built by showFingerprintDialog after show() has been called on
     * it.
     */
    public FingerAuthDialog fingerAuthDialog = null;

    /**
     * Initializes the screen and opens the fragment requested by the launching intent, if any.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /// prevent screen shots in recent apps

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // Cast to the app's own Application subclass, whose foreground and background hooks
        // onResume calls.
        application = ((MyApplication) getApplication());

        // Every extra value is compared against the three approval codes, whatever its key. Each
        // match commits its own replace transaction with a back-stack entry. If two values match,
        // the later transaction's fragment is the one left in the container.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                // String.valueOf turns a null or non-string extra into text, so a null value
                // becomes "null" and simply matches none of the codes.
                String value = String.valueOf(getIntent().getExtras().get(key));
                if (value.equalsIgnoreCase("LEAVE_APPR_MGR")) {
                    Fragment fragment = new MyLeaveTaskFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment).addToBackStack(null).commit();
                } else if (value.equalsIgnoreCase("ATT_REG_APPR_MGR")) {
                    Fragment fragment = new AttendanceRegularizationList();
                    getSupportFragmentManager()
                            .beginTransaction().replace(R.id.container, fragment)
                            .addToBackStack(null).commit();
                } else if (value.equalsIgnoreCase("ATT_ACK_APR_MGR")) {
                    Fragment fragment = new PendingAttendanceAcknowledgementListFragment();
                    getSupportFragmentManager()
                            .beginTransaction().replace(R.id.container, fragment).addToBackStack(null)
                            .commit();
                }
            }
        }

        // Only the presence of a VerifyOTP extra is checked, not its value. It opens the same
        // payslip fragment, under the same "mypay" entry, that My Pay opens when no OTP is
        // required.
        if (getIntent().hasExtra("VerifyOTP")) {
            FragmentManager fragmentManager = null;
            FragmentTransaction fragmentTransaction = null;
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            // The pop is queued before the commit below, so it also removes any fragment an
            // approval extra above put on the stack. The payslip then ends up as the only
            // back-stack entry.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            MyPayslipFragment fragment = new MyPayslipFragment();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.replace(R.id.container,
                    fragment);
            fragmentTransaction.addToBackStack("mypay");
            fragmentTransaction.commit();
        }

        // Read once at creation; only the toolbar Dashboard action in onOptionsItemSelected uses
        // it.
        if (getIntent().hasExtra("ClientCode"))
            clientCode = getIntent().getStringExtra("ClientCode");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.menu into the toolbar; returning true lets it show.
        // onOptionsItemSelected handles taps on its items.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onAppForegrounded decides the branch. When it returns false, the activity reports a
        // background transition instead and no credential prompt is considered.
        if (application.onAppForegrounded()) {
            if (onResumeFlag) {
                // The decrypted unique id is compared with the one literal below. Only for that
                // id, and only when the device has a secure lock screen, is the system
                // confirm-credential screen started. Its result comes back in onActivityResult
                // under CODE_AUTHENTICATION_VERIFICATION.
                String appID = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                if (appID.equalsIgnoreCase("cagl")) {
                    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    if (km.isKeyguardSecure()) {
                        Intent authIntent = km.createConfirmDeviceCredentialIntent("Authentication required", "Confirm your Pin/Pattern to continue");
                        startActivityForResult(authIntent, CODE_AUTHENTICATION_VERIFICATION);
                    }
                }
                // Cleared whether or not a prompt was launched. So one return to the foreground
                // prompts at most once until the next onStop sets the flag again.
                onResumeFlag = false;
            }
        } else
            application.onAppBackgrounded();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Works together with onStop. A pause that is never followed by a stop, for example one
        // caused by a partly covering window, leaves the flag false, so the next onResume skips
        // the credential check.
        onResumeFlag = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // This is the only place the flag becomes true. The check can therefore run again only
        // after the activity has been fully hidden.
        onResumeFlag = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Click handler for a back view. It reads the back stack of getFragmentManager(): an empty
     * stack falls through to the activity's default back handling, otherwise the top entry is
     * popped.
     */
    public void btnBackClick(View v) {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * <p> Method will be called automatically when the user performs any operation on the drawer menu, the fragments
     * on the application is decided here. Based on which menu is been selected now, the particular fragment will be loaded </p>.
     *
     * @param position
     */
    @Override
    public void onItemClick(int position) {
        // The transaction is begun before the label is known and committed by whichever case runs.
        // The Log out case and the OTP branch of My Pay leave it uncommitted.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // mNavigationBar.get(position) runs even for grid picks, so the drawer must hold an item
        // at the given position before a grid label can take over.
        String selectedFooter = mNavigationBar.get(position).getName();

        // A pending grid label wins over the drawer label. For example, picking "My Shift" on the
        // dashboard calls onItemClick(0); the drawer's first label is read, then replaced by "My
        // Shift", and the field is emptied so the next real drawer tap uses its own label.
        if (selectedGridMenu != "") {
            selectedFooter = selectedGridMenu;
            selectedGridMenu = "";
        }

        // Decrypted again on each selection, so a session value changed elsewhere takes effect on
        // the next menu choice.
        regularizationApproval = GeneralFunctions.aes_decrypt(mySession.getRegularizationApprovalPending());

        otpRequired = GeneralFunctions.aes_decrypt(mySession.getOtpRequired());
        Log.e("otpRequired", "--" + otpRequired);

        try {
            // Cases match the exact labels written by getMenuBar or sent by the dashboard grid;
            // any other string lands in default and shows Fragment404. "My Shift", "On duty", "My
            // DTC", "My NPS", "My VPF", "My FBP" and "My Tax Proof" are never added by getMenuBar,
            // so in this class they can only arrive as a grid pick.
            switch (selectedFooter) {
                case "Dashboard":
                    // Dashboard empties the stack and replaces the container without
                    // addToBackStack. It therefore becomes the base layer that the other sections
                    // sit on.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    DashboardFragment dashboardFragment = new DashboardFragment();

                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container,
                            dashboardFragment);
                    fragmentTransaction.commit();
                    break;
                case "Directory":
                    // Same steps for each section below: empty the whole back stack, replace the
                    // container, and push one named entry. After the switch, the newly opened
                    // section is the only entry on the stack.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Fragment myDirectoryFragment = new MyDirectoryFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myDirectoryFragment);
                    fragmentTransaction.addToBackStack("directory");
                    fragmentTransaction.commit();
                    break;
                case "My Profile":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myProfileFragment = new MyProfileFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myProfileFragment);
                    fragmentTransaction.addToBackStack("myprofile");
                    fragmentTransaction.commit();
                    break;
                case "My Pay":

                    // When OTP is required, nothing is committed here; the dialogs in
                    // checkOTPRequired decide whether the profile opens or an OTP is sent.
                    if (otpRequired.equalsIgnoreCase("Y")) {
                        // A non-empty OTP-failed marker in the session skips the stored number and
                        // takes the dialog path that has no number.
                        String isNotFailed = new MySession(getApplicationContext()).getOtpFailed();
                        if (!isNotFailed.isEmpty())
                            checkOTPRequired("");
                        else {
                            // Only a 10-character number is masked and offered. For example,
                            // "9876543210" becomes "98" + "****" + "3210", giving "98****3210";
                            // any other length falls back to the dialog with no number.
                            String mobileNumber = GeneralFunctions.aes_decrypt(mySession.getMyPayMobileNumber());
                            if (mobileNumber.length() == 10)
                                checkOTPRequired(mobileNumber.substring(0, 2) + "****" + mobileNumber.substring(6, 10));
                            else
                                checkOTPRequired("");
                        }
                    } else {
                        // Without OTP, the payslip opens directly, pushed under the "mypay" entry.
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Fragment fragmentPayslip = new MyPayslipFragment();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        fragmentTransaction.replace(R.id.container, fragmentPayslip);
                        fragmentTransaction.addToBackStack("mypay");
                        fragmentTransaction.commit();
                    }
                    break;
                case "Attendance":
                    // The comparison ignores case, so "n" also opens the plain attendance screen.
                    // Any other value, an empty string included, opens the approval list with that
                    // value passed under the "Regularize" argument.
                    if (!regularizationApproval.equalsIgnoreCase("N")) {
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Fragment myTaskRegularizeApprovalFragment = new MyTaskRegularizeApprovalFragment();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        Bundle regularize = new Bundle();
                        regularize.putString("Regularize", regularizationApproval);
                        myTaskRegularizeApprovalFragment.setArguments(regularize);
                        fragmentTransaction.replace(R.id.container, myTaskRegularizeApprovalFragment);
                        fragmentTransaction.addToBackStack("attendance");
                        fragmentTransaction.commit();
                    } else {
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        Fragment myAttendanceDashboard = new MyAttendanceLogin();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        fragmentTransaction.replace(R.id.container, myAttendanceDashboard);
                        fragmentTransaction.addToBackStack("attendance");
                        fragmentTransaction.commit();
                    }
                    break;
                case "My Leave":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myLeaveDashboard = new MyLeaveDashboard();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myLeaveDashboard);
                    fragmentTransaction.addToBackStack("myleave");
                    fragmentTransaction.commit();

                    break;
                case "My Task":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myTaskFragment = new MyTaskFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myTaskFragment);
                    fragmentTransaction.addToBackStack("mytask");
                    fragmentTransaction.commit();
                    break;
                case "My Query":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Fragment myQuery = new MyQueryDashboardFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myQuery);
                    fragmentTransaction.addToBackStack("myquerydash");
                    fragmentTransaction.commit();
                    break;
                case "My Holiday":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Fragment myHoliday = new MyHolidayFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myHoliday);
                    fragmentTransaction.addToBackStack("myholiday");
                    fragmentTransaction.commit();
                    break;

                case "About Us":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment aboutusFragment = new AboutUsFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, aboutusFragment);
                    fragmentTransaction.addToBackStack("aboutus");
                    fragmentTransaction.commit();
                    break;
                case "Message":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment messageFragment = new MyMessageFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, messageFragment);
                    fragmentTransaction.addToBackStack("message");
                    fragmentTransaction.commit();
                    break;
                case "My Shift":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myShiftDashboard = new MyShiftDashboard();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myShiftDashboard);
                    fragmentTransaction.addToBackStack("myshift");
                    fragmentTransaction.commit();
                    break;
                case "On duty":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myOndutyDashboard = new MyOndutyDashboard();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myOndutyDashboard);
                    fragmentTransaction.addToBackStack("myonduty");
                    fragmentTransaction.commit();
                    break;
                case "PF Slip":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myPfFragment = new MyPfslipFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myPfFragment);
                    fragmentTransaction.addToBackStack("pfslip");
                    fragmentTransaction.commit();
                    break;
                case "My Expense":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myExpenseDashboard = new MyExpenseDashboard();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myExpenseDashboard);
                    fragmentTransaction.addToBackStack("myexpense");
                    fragmentTransaction.commit();
                    break;
                case "CTC Info":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myCtcFragment = new MyCTCFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myCtcFragment);
                    fragmentTransaction.addToBackStack("myctc");
                    fragmentTransaction.commit();
                    break;
                case "My DTC":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myDtcFragment = new MyDtcFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myDtcFragment);
                    fragmentTransaction.addToBackStack("mydtc");
                    fragmentTransaction.commit();
                    break;
                case "Reimbursement":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myReimburseFragment = new MyReimburseDashboard();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myReimburseFragment);
                    fragmentTransaction.addToBackStack("myreimb");
                    fragmentTransaction.commit();
                    break;
                case "My NPS":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myNpsInvestmentFragment = new MyNpsInvestmentFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myNpsInvestmentFragment);
                    fragmentTransaction.addToBackStack("mynps");
                    fragmentTransaction.commit();
                    break;
                case "My VPF":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myVpfInvestmentFragment = new MyVpfInvestmentFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myVpfInvestmentFragment);
                    fragmentTransaction.addToBackStack("myvpf");
                    fragmentTransaction.commit();
                    break;
                case "My FBP":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myFlexiAllocationFragment = new MyFlexiAllocationFragment();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myFlexiAllocationFragment);
                    fragmentTransaction.addToBackStack("myvpf");
                    fragmentTransaction.commit();
                    break;
                case "My Timesheet":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myTimesheetDashboard = new MyTimesheetDashboard();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myTimesheetDashboard);
                    fragmentTransaction.addToBackStack("mytime");
                    fragmentTransaction.commit();
                    break;
                // "My Payslip" opens MyGlobalPayDashboard, while "My Pay" opens MyPayslipFragment;
                // the two labels lead to different screens.
                case "My Payslip":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myglobalPayDashboard = new MyGlobalPayDashboard();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myglobalPayDashboard);
                    fragmentTransaction.addToBackStack("myglobalpay");
                    fragmentTransaction.commit();

                    break;

                case "My Tax":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myItdfDashboard = new MyItdfDashboard();

                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myItdfDashboard);
                    fragmentTransaction.addToBackStack("myitdf");
                    fragmentTransaction.commit();
                    break;

                case "My Tax Proof":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment myEpsfDashboard = new MyEpsfDashboard();

                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, myEpsfDashboard);
                    fragmentTransaction.addToBackStack("myepsf");
                    fragmentTransaction.commit();
                    break;

                // Only shows the confirmation dialog; the transaction begun above is never
                // committed on this path.
                case "Log out":
                    logout();
                    break;
                // Unknown labels still empty the back stack and push Fragment404 under the "404"
                // entry, so back from it behaves as from any other section.
                default:
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment fragment404 = new Fragment404();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.replace(R.id.container, fragment404);
                    fragmentTransaction.addToBackStack("404");
                    fragmentTransaction.commit();
            }

        } catch (Exception ex) {
            // Any exception thrown while switching sections is logged with its stack trace and
            // reported to the user through a snackbar on cLayout.
            Log.e("MainActivity", "Menu selection failed", ex);
            GeneralFunctions.showSnackbar("Something went wrong, please try again.", cLayout);
        }
    }

    /**
     * Shows one of two "Send OTP" dialogs. An empty number or the text "null" gives a dialog with
     * the session's OTP message: Yes opens My Profile and No just closes it. A masked number gives
     * a dialog naming that number: Yes calls sendOTP and No opens My Profile. Either way, the
     * profile opens on an emptied back stack under the "myprofile" entry.
     */
    private void checkOTPRequired(String mobileNumber) {

        if (mobileNumber.isEmpty() || mobileNumber.equalsIgnoreCase("null")) {
            AlertDialog.Builder builder;
            // From Lollipop on, the builder uses MyDialogTheme; older releases get the default
            // dialog style. logout and sendOTP pick their dialog styles the same way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);
            } else {
                builder = new AlertDialog.Builder(MainActivity.this);
            }
            builder
                    .setIcon(R.drawable.ic_checkbox_checked)
                    .setTitle("Send OTP")
                    .setMessage(mySession.getOtpMsg())
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            FragmentManager fragmentManager = null;
                            FragmentTransaction fragmentTransaction = null;
                            fragmentManager = getSupportFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();

                            // Queued before the commit below, so the profile replaces the current
                            // section rather than stacking on top of it.
                            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                            MyProfileFragment myProfileFragment = new MyProfileFragment();
                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            fragmentTransaction.replace(R.id.container, myProfileFragment);
                            fragmentTransaction.addToBackStack("myprofile");
                            fragmentTransaction.commit();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);
            } else {
                builder = new AlertDialog.Builder(MainActivity.this);
            }
            builder
                    .setIcon(R.drawable.ic_checkbox_checked)
                    .setTitle("Send OTP")
                    .setMessage("Are you sure you want to send OTP to " + mobileNumber + "?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // No view is passed and the send status is "Y". The view is used only
                            // by showException and showLoader inside sendOTP.
                            sendOTP(null, "Y");
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            FragmentManager fragmentManager = null;
                            FragmentTransaction fragmentTransaction = null;
                            fragmentManager = getSupportFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();

                            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                            MyProfileFragment myProfileFragment = new MyProfileFragment();
                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            fragmentTransaction.replace(R.id.container, myProfileFragment);
                            fragmentTransaction.addToBackStack("myprofile");
                            fragmentTransaction.commit();
                        }
                    })
                    .show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInt(Bundle savedInstanceState) {

        // Fills the drawer from the session: values are decrypted, the header photo and two text
        // lines are set, and the drawer items are built and handed to the library through
        // with(this).
        cLayout = (LinearLayout) findViewById(R.id.mainActivity);
        // This separate session object supplies the photo and the header texts. The mySession
        // field assigned below is the one the other methods read.
        MySession session = new MySession(getApplicationContext());
        String profileImage = GeneralFunctions.aes_decrypt(session.getProfileImage());

        // The rest of the setup runs in one try block. A failure is only logged, which leaves the
        // drawer unbuilt from that point on.
        try {
            mySession = new MySession(getApplicationContext());
            loggedInUser = GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());

            Log.e("loggedInUser", "--" + loggedInUser);
            Log.e("profileImage", "--" + profileImage);

            // A null user finishes this activity and starts LoginActivity. The remaining setup in
            // this method still runs during the same call.
            if (loggedInUser == null) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                MainActivity.this.finish();
                startActivity(loginIntent);
            }

            // The stored photo is Base64 text, decoded first to bytes and then to a bitmap for the
            // header. A null or empty value shows the ic_dummy placeholder instead.
            if (profileImage != null && profileImage.length() > 0) {
                byte[] decodedString = Base64.decode(profileImage.getBytes(), Base64.DEFAULT);
                Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                userPhoto.setImageBitmap(decodedImage);

            } else {
                userPhoto.setImageResource(R.drawable.ic_dummy);
            }

            // The first header line shows the decrypted user name; the line in the email view
            // shows the decrypted employee id.
            userName.setText(GeneralFunctions.aes_decrypt(session.getLoggedInUser()));
            userEmail.setText(GeneralFunctions.aes_decrypt(session.getEmployeeId()));

            Log.e("userEmail", "--" + GeneralFunctions.aes_decrypt(session.getEmployeeId()));
            // Creating items navigation
            mNavigationBar = getMenuBar(mNavigationBar);
            // Position 0 is "Dashboard" whenever getMenuBar got past parsing the menu, because
            // that item is always added first.
            with(this).startingPosition(0); //Starting position in Fragment
            with(this).addAllHelpItem(mNavigationBar.getHelp());
            // Tapping the header photo only closes the drawer, through onClickPhoto.
            with(this).setOnClickUser(onClickPhoto);
            // The instance NavigationLiveo
            with(this).build();

        } catch (Exception ex) {
            Log.e("MainActivity", "Screen setup failed", ex);
        }
    }

    /**
     * <b>Method to create the drawer menu based on the user access</b>
     *
     * @param liveo
     * @return
     */
    private HelpLiveo getMenuBar(HelpLiveo liveo) {
        // Builds the drawer from the session's menu JSON: Dashboard first, then one item per
        // recognised menu code in the order received, then About Us and Log out. Unrecognised
        // codes are skipped, and a repeated code adds a repeated item. For example, codes MY_PAY,
        // UNKNOWN, MY_LEAVE yield Dashboard, My Pay, My Leave, About Us, Log out.
        HelpLiveo helpLiveo = new HelpLiveo();

        MySession session = new MySession(getApplicationContext());

        Gson gson = new Gson();

        try {
            // Gson maps the stored JSON array to AppMenu objects. A parse error returns an empty
            // bar. A null list throws at size(), leaving only Dashboard, because the empty catch
            // returns whatever items were added before the failure.
            List<AppMenu> drawerMenu = gson.fromJson(session.getMenu(), new TypeToken<List<AppMenu>>() {
            }.getType());
            helpLiveo.add("Dashboard", R.drawable.ic_s_home);

            for (int i = 0; i < drawerMenu.size(); i++) {
                String mnuCode = drawerMenu.get(i).getMenuCode();
                // Each label written here must equal a case in onItemClick character for
                // character, or selecting that item opens Fragment404.
                switch (mnuCode) {
                    case "MY_PROFILE":
                        helpLiveo.add("My Profile", R.drawable.ic_s_profile);
                        break;
                    case "DIRECTORY":
                        helpLiveo.add("Directory", R.drawable.ic_s_directory);
                        break;
                    case "MY_PAY":
                        helpLiveo.add("My Pay", R.drawable.ic_s_pay);
                        break;
                    case "PF_SLIP":
                        helpLiveo.add("PF Slip", R.drawable.ic_payslip_s);
                        break;
                    case "MY_LEAVE":
                        helpLiveo.add("My Leave", R.drawable.ic_s_leaves);
                        break;
                    case "MY_TASK":
                        helpLiveo.add("My Task", R.drawable.ic_s_task);
                        break;
                    case "TIME_SHEET":
                        helpLiveo.add("My Timesheet", R.drawable.ic_timesheet);
                        break;
                    case "QUERY":
                        helpLiveo.add("My Query", R.drawable.ic_s_queries);
                        break;
                    case "MY_HOLIDAY":
                        helpLiveo.add("My Holiday", R.drawable.ic_s_holiday);
                        break;
                    case "MY_ATTEND":
                        helpLiveo.add("Attendance", R.drawable.ic_s_attendance);
                        break;
                    case "MESSAGE":
                        helpLiveo.add("Message", R.drawable.ic_s_message);
                        break;

                    case "MYEXPENSE":
                        // Several codes share the ic_s_message or ic_s_pay icon; only the label
                        // tells their items apart in onItemClick.
                        helpLiveo.add("My Expense", R.drawable.ic_s_message);
                        break;
                    case "MYCTC":
                        helpLiveo.add("CTC Info", R.drawable.ic_s_message);
                        break;

                    case "CTC_REIM":
                        helpLiveo.add("Reimbursement", R.drawable.ic_s_pay);
                        break;
                    case "MYTAX":
                        helpLiveo.add("My Tax", R.drawable.ic_s_message);
                        break;
                    case "MY_GLOBAL_PAY":
                        helpLiveo.add("My Payslip", R.drawable.ic_s_pay);
                        break;

                }
            }
            // Added after all server items, so these two always close the list whenever parsing
            // completes.
            helpLiveo.add("About Us", R.drawable.ic_s_aboutus);
            helpLiveo.add("Log out", R.drawable.ic_s_logout);
        } catch (Exception ex) {

        }
        return helpLiveo;
    }

    @Override
    public void onBackPressed() {
        // Let the selected fragment handle the back press first
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Reached when no fragment has registered or the registered one returned false. The
            // same stack check as btnBackClick follows.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getFragmentManager().popBackStack();
            }
        }

    }

    /**
     * The click event of the user photo of the drawer menu, the drawer menu is getting closed.
     */
    public View.OnClickListener onClickPhoto = new View.OnClickListener() {
        // Attached to the drawer header through setOnClickUser in onInt.
        @Override
        public void onClick(View v) {
            closeDrawer();
        }
    };

    /**
     * <p> The click event of the drawer menu footer, the drawer is closed and the user is presented
     * with the logout popup</p>
     */
    public View.OnClickListener onClickFooter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The drawer is closed before the logout confirmation is shown over the main content.
            closeDrawer();
            logout();
        }
    };

    /**
     * <b>Method to perform logout operation</b> the drawer will prompt the user with a popup dialog to make sure he
     * wants to logout or cancel, only if 'YES' button is clicked logout process continues else
     * popup dialog will be closed.
     */
    private void logout() {
        // Asks for confirmation before ending the session; only Yes clears the session and leaves.
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(MainActivity.this);
        }
        builder
                .setIcon(R.drawable.ic_checkbox_checked)
                .setTitle("Sign out")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Session values are cleared through setMySessionNull before LoginActivity
                        // is started.
                        new MySession(getApplicationContext()).setMySessionNull();
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("finish", true);
                        // NEW_TASK with CLEAR_TASK clears the current task, so LoginActivity
                        // starts as the root of a fresh one; the "finish" extra travels with it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        MainActivity.this.finish();
                        // After finishing this activity, System.exit(0) ends the whole process.
                        System.exit(0);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * <p> This method is responsible to trigger OTP send operation, the session credentials are sent to
     * the server and on success the OTP verification screen is opened </p>
     */
    private void sendOTP(View view, String otpSendStatus) {
        // This local session object shadows the mySession field; every value below is read from
        // it.
        final MySession mySession = new MySession(getApplicationContext());

        // The loader is created here but shown only after the request has been queued, at the end
        // of the try block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(MainActivity.this, R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(MainActivity.this);
        }

        try {
            // The user name, unique id and password go to the server as stored in the session,
            // without the aes_decrypt applied elsewhere. paramN instead carries the SHA-2 hash of
            // the decrypted unique id.
            final String emailId = mySession.getUserName();
            final String employeeId = mySession.getUniqueId();
            final String pinVal = mySession.getPassword();
            // Captured once, before the request is built, so every parameter reflects the moment
            // the OTP was requested.
            final String deviceIpAddress = GeneralFunctions.getDeviceIpAddress(MainActivity.this);
            final String param3 = Config.MVERSION;

            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

            // POSTs to Config.MY_PAY_SEND_OTP. Volley delivers both listeners on the main thread,
            // so they may start activities and show dialogs directly.
            final StringRequest otpSendRequest = new StringRequest(Request.Method.POST, Config.MY_PAY_SEND_OTP, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The loader is hidden first, so every reply branch leaves the screen
                        // usable.
                        GeneralFunctions.hideLoader(progressDialog);


                        // isAuthenticated's result is lowercased and matched against three values.
                        // Any other value falls through the switch with nothing further done.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                String status = GeneralFunctions.getResponseStatus(response);

                                // A status listed in Config.EXCEPTTIONS is shown uppercased
                                // through showException, and the verification screen is not
                                // opened.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), MainActivity.this);
                                } else {
                                    // Expects a "result" object holding "otp" and "mobile_number".
                                    // A missing key throws a JSONException, which the empty catch
                                    // swallows, so nothing opens.
                                    JSONObject jResult = new JSONObject(response).getJSONObject("result");
                                    String otpValue = jResult.getString("otp");
                                    String mobileNumber = jResult.getString("mobile_number");


                                    // VerifyOTPActivity receives the number, the OTP and the MyPay
                                    // marker. CLEAR_TOP removes any activities above an existing
                                    // instance of it.
                                    Intent intent = new Intent(MainActivity.this, VerifyOTPActivity.class);
                                    intent.putExtra("MobileNumber", mobileNumber);
                                    intent.putExtra("OTPValue", otpValue);
                                    intent.putExtra("MyPay", "MyPay");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);

                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);

                                break;
                        }
                    } catch (Exception ex) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);

                        // A null networkResponse means no HTTP reply arrived at all, for example
                        // after the timeout set below, so a generic alert is shown.
                        if (e.networkResponse == null) {
                            GeneralFunctions.showAlert(MainActivity.this, "Unable to reach the server. Please try again.");
                            return;
                        }
                        // The error body is decoded as UTF-8, and its "result" string becomes the
                        // alert text. A body that is not JSON, or has no "result" key, shows
                        // nothing further.
                        String responseBody = new String(e.networkResponse.data, StandardCharsets.UTF_8);
                        GeneralFunctions.hideLoader(progressDialog);

                        GeneralFunctions.isAuthenticated(responseBody);

                        try {
                            JSONObject objResponse = new JSONObject(responseBody);
                            String errorMessage = objResponse.getString("result");
                            GeneralFunctions.showAlert(MainActivity.this, errorMessage);
                        } catch (JSONException e1) {

                        }
                    } catch (Exception ex) {

                    }
                }
            }) {
                /**
                 * Setting up the parameters which are going to be sent to the server.
                 *
                 * @return Parameters
                 */
                @Override
                public Map<String, String> getParams() {
                    // Volley calls this when it builds the POST body and form-encodes each entry
                    // into it.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", employeeId);
                    params.put("username", emailId);
                    params.put("passwd", pinVal);
                    params.put("param1", deviceIpAddress);
                    params.put("param3", param3);
                    params.put("paramN", paramN);
                    // The status passed by the caller; the masked-number dialog sends "Y".
                    params.put("otp_send_status", otpSendStatus);
                    params.put("platform", "ANDROID");
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // A 30000 ms timeout with 0 retries gives exactly one attempt, which fails into
            // onErrorResponse if no reply comes within 30 seconds.
            otpSendRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is queued on the shared queue from VolleySingleton using the base
            // context.
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(otpSendRequest);
            // The loader appears only after queueing; both listeners above hide it again.
            GeneralFunctions.showLoader(view, progressDialog, MainActivity.this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        FragmentManager fragmentManager = null;
        FragmentTransaction fragmentTransaction = null;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        int id = item.getItemId();

        // Every item other than mnuDashboard just opens the drawer.
        if (id != R.id.mnuDashboard) {
            openDrawer();
        } else {
            // The toolbar Dashboard passes clientCode under "ClientCode", while the drawer's
            // Dashboard passes no arguments. Neither adds a back-stack entry.
            Bundle bundle = new Bundle();

            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Fragment dashFragment = new DashboardFragment();

            bundle.putString("ClientCode", clientCode);
            dashFragment.setArguments(bundle);

            fragmentTransaction.replace(R.id.container,
                    dashFragment);
            fragmentTransaction.commit();
        }

        // Returns true for every item, so no other handler receives the tap.
        return true;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        // Replaces any earlier registration; only the latest fragment gets first refusal on back
        // presses.
        this.selectedFragment = backHandledFragment;

    }

    @Override
    public void onGridviewItemPicked(String selectedFooter) {
        // The label decides the fragment. Position 0 is passed only so the drawer lookup at the
        // start of onItemClick has an item to read.
        selectedGridMenu = selectedFooter;
        onItemClick(0);
    }

    private void showFingerprintDialog(Boolean status) {
        // Shows a fingerprint sign-in dialog that cannot be cancelled by tapping outside or
        // pressing back; status goes to the FingerAuthDialog constructor unchanged. "Use password"
        // falls back to the system credential screen under the same request code, so
        // onActivityResult treats it like the onResume prompt. Cancel dismisses, and a recognised
        // fingerprint only logs onRestartFlag.
        try {

            fingerAuthDialog = new FingerAuthDialog(this, status)
                    .setTitle("Sign in")
                    .setCancelable(false)
                    .setPositiveButton("Use password", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                            // Without a secure lock screen there is nothing to confirm, so no
                            // credential screen starts and the dialog stays open.
                            if (km.isKeyguardSecure()) {
                                Intent authIntent = km.createConfirmDeviceCredentialIntent("Authentication required", "Confirm your Pin/Pattern to continue");
                                startActivityForResult(authIntent, CODE_AUTHENTICATION_VERIFICATION);
                            }

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .setOnFingerAuthListener(new FingerAuthentication.OnFingerAuthListener() {
                        @Override
                        public void onSuccess() {
                            Log.e("onRestartFlag2", "-" + onRestartFlag);
                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });

            fingerAuthDialog.show();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, whatever its request code, is passed to each fragment currently held by
        // the support manager before the credential check below.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // An accepted credential clears onResumeFlag. onActivityResult runs before the following
        // onResume, so that resume does not prompt again. FLAG_DISMISS_KEYGUARD lets the window
        // dismiss a non-secure keyguard.
        if (resultCode == RESULT_OK && requestCode == CODE_AUTHENTICATION_VERIFICATION) {

            onResumeFlag = false;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        } else if (resultCode == RESULT_CANCELED && requestCode == CODE_AUTHENTICATION_VERIFICATION) {
            // Backing out of the credential screen finishes this activity. Any other result code
            // for this request leaves it running unchanged.
            finish();
        }

    }
}

/*
 * Drives the profile screen against the test server from Harness. Each test signs in, opens My
 * Profile through profile(), and then acts either on that screen or on a fragment it adds on top,
 * which overlay() finds. Results are checked in three places: the views, the requests the server
 * recorded, and the server's own employee records. The photo and password flows put their fragment
 * over the profile, so those tests wait for that fragment to appear or disappear instead of
 * reading the profile view.
 */
package com.ixrano.mStoHRM.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.ixrano.mStoHRM.Harness;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.LoginActivity;
import com.ixrano.mStoHRM.activity.MainActivity;
import com.ixrano.mStoHRM.fragments.general.ChangePasswordFragment;
import com.ixrano.mStoHRM.fragments.general.MyProfileChangePhoto;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import hrserver.HrServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends Harness {

    /** Opens "My Profile" and waits for the employee's name. */
    private static View profile(MainActivity main, String name) {
        Fragment f = open(main, "My Profile");
        // The name appearing shows the server's answer has been bound to the view; f.getView() is
        // read inside the lambda, so it is fetched again on each check.
        idleUntil(() -> shown(f.getView(), name));
        return f.getView();
    }

    private static Fragment overlay(MainActivity main, Class<?> type) {
        // Returns the first fragment in the activity's fragment manager that is an instance of
        // type, or null when none is. Callers use non-null to wait for an overlay to open and null
        // to wait for it to close.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    @Test
    public void profileShowsTheServersDetails() {
        View v = profile(signIn("cagl", "anita", "Anita@123"), "Anita Rao");
        assertTrue(shown(v, "E1001") && shown(v, "Ravi Kumar") && shown(v, "anita@cagl.example") && shown(v, "9876543210"));
        // For this account the mobile-number update icon is hidden; the next test clicks it for an
        // account whose stored number has five digits and sees it hidden once a ten-digit number
        // is saved.
        assertEquals(View.GONE, v.findViewById(R.id.ivUpdateMobile).getVisibility());
    }

    @Test
    public void shortMobileIsRefusedAndAGoodOneIsSaved() {
        MainActivity main = signIn("cagl", "meera", "Meera@123");
        View v = profile(main, "Meera Shah");
        v.findViewById(R.id.ivUpdateMobile).performClick();
        // The dialog is prefilled with the stored five-digit number, so pressing Update unchanged
        // exercises the length check: an alert with mobile_validation appears and no
        // update_mobile_number request reaches the server.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.etUpdatePhone);
        assertEquals("98123", phone.getText().toString());
        dialog.findViewById(R.id.btnUpdate).performClick();
        AlertDialog alert = confirmation();
        assertEquals(main.getString(R.string.mobile_validation), Shadows.shadowOf(alert).getMessage().toString());
        assertTrue(server.requests("smartApp/update_mobile_number").isEmpty());

        // A ten-digit number passes. The test waits for it on the profile, sees the update icon
        // hidden, and reads the server's record for E1002 to prove the number was stored and not
        // only displayed.
        phone.setText("9123456789");
        dialog.findViewById(R.id.btnUpdate).performClick();
        idleUntil(() -> shown(v, "9123456789"));
        assertEquals(View.GONE, v.findViewById(R.id.ivUpdateMobile).getVisibility());
        assertEquals("9123456789", HrServer.str(HrServer.first(server.array("employees"), "ecode", "E1002"), "telephone"));
    }

    @Test
    public void croppedPhotoIsSentAndShownInTheDrawer() throws Exception {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        // Change Photo adds the photo fragment over the profile, and Select must start an
        // ACTION_GET_CONTENT picker for result; its intent is kept so the result can be sent back
        // to it.
        profile(main, "Anita Rao").findViewById(R.id.txtChangePhoto).performClick();
        idleUntil(() -> overlay(main, MyProfileChangePhoto.class) != null);
        View v = overlay(main, MyProfileChangePhoto.class).getView();
        v.findViewById(R.id.btnSelect).performClick();
        Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A 40 by 40 solid blue PNG is written to the cache directory and returned as the picker's
        // data URI, so its colour can be checked after the crop and upload.
        File image = new File(main.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Crop becomes visible only after the picked image has loaded; after pressing it, the test
        // waits for the photo fragment to be removed before it reads the server.
        idleUntil(() -> v.findViewById(R.id.btnCrop).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.btnCrop).performClick();
        idleUntil(() -> overlay(main, MyProfileChangePhoto.class) == null);

        // The value sent as profile_img must match in three places: the server's record for E1001
        // and the session's image after aes_decrypt, and the drawer bitmap's centre pixel must be
        // the picked blue.
        String sent = server.requests("smartApp/update_profile_image").get(0).get("profile_img");
        assertEquals(sent, HrServer.str(HrServer.first(server.array("employees"), "ecode", "E1001"), "profile_img"));
        assertEquals(sent, GeneralFunctions.aes_decrypt(new MySession(main).getProfileImage()));
        Bitmap drawer = ((BitmapDrawable) main.userPhoto.getDrawable()).getBitmap();
        assertEquals(Color.BLUE, drawer.getPixel(drawer.getWidth() / 2, drawer.getHeight() / 2));
    }

    @Test
    public void passwordChangeNeedsMatchingFieldsThenSignsOut() {
        MainActivity main = signIn("cagl", "anita", "Anita@123");
        profile(main, "Anita Rao").findViewById(R.id.txtChangePassword).performClick();
        idleUntil(() -> overlay(main, ChangePasswordFragment.class) != null);
        View v = overlay(main, ChangePasswordFragment.class).getView();
        EditText current = v.findViewById(R.id.etCurrentPassword), fresh = v.findViewById(R.id.etNewPassword),
                confirm = v.findViewById(R.id.etConfirmPassword);
        // Checks run before any request is sent. Empty fields put an error on the current-password
        // box, and a confirmation that differs from the new password puts one on the confirm box;
        // change_password is never called in either case.
        v.findViewById(R.id.btnChangePassword).performClick();
        assertNotNull(current.getError());
        current.setText("Anita@123");
        fresh.setText("Anita@456");
        confirm.setText("Anita@789");
        v.findViewById(R.id.btnChangePassword).performClick();
        assertNotNull(confirm.getError());
        assertTrue(server.requests("AscentAPI/change_password").isEmpty());

        // Once the fields match, the app starts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK set
        // and shows a toast; signing in again with the new password proves the server stored it.
        confirm.setText("Anita@456");
        v.findViewById(R.id.btnChangePassword).performClick();
        Intent next = started(LoginActivity.class);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        signIn("cagl", "anita", "Anita@456");
    }
}

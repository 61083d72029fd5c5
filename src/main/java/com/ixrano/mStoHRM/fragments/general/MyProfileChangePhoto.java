/*
 * Lets the user pick an image through a content chooser, shows it in a CropImageView, and on the
 * crop button sends a 300 by 300 crop to Config.SUBMIT_PHOTO as Base64 JPEG. The steps run in
 * order: btnSelect starts the picker, onActivityResult loads the picked URI and reveals the crop
 * button, and only then can btnCrop produce a bitmap. When the server replies, the photo is stored
 * encrypted in MySession. If the host is the NavigationLiveo drawer, its header image is set too,
 * and then the screen closes.
 */
package com.ixrano.mStoHRM.fragments.general;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.liveo.navigationliveo.NavigationLiveo;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Changes the profile photo: the user picks an image, crops it, and Save sends it to the server;
 * the session and the drawer header then show the new photo.
 */
public class MyProfileChangePhoto extends Fragment implements View.OnClickListener {

    public CropImageView imgCropImage;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_photo, container, false);
        imgCropImage = (CropImageView) rootView.findViewById(R.id.imgCropImage);
        rootView.findViewById(R.id.btnSelect).setOnClickListener(this);
        rootView.findViewById(R.id.btnCrop).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Starts a plain ACTION_GET_CONTENT for images with the cropper library's request
            // code, so that onActivityResult can recognise the reply by that code.
            case R.id.btnSelect:
                Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
                break;
            case R.id.btnCrop:
                // Asks for the crop scaled to 300 by 300. A null bitmap sends nothing, and the
                // screen stays open.
                Bitmap cropped = imgCropImage.getCroppedImage(300, 300);
                if (cropped != null) {
                    submitPhoto(cropped);
                }
                break;
            case R.id.btnCancel:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and replies with other request codes are ignored, and the crop view and
        // button keep whatever state they had.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);
            imgCropImage.setImageUriAsync(imageUri);
            imgCropImage.setVisibility(View.VISIBLE);
            // The crop button is shown only after an image has been picked.
            rootView.findViewById(R.id.btnCrop).setVisibility(View.VISIBLE);
        }
    }

    private void submitPhoto(final Bitmap photo) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is saved as JPEG at quality 90 and then encoded as Base64 with NO_WRAP, so
        // the form field holds one unbroken line of text.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        final String base64Photo = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

        Map<String, String> fields = new HashMap<>();
        fields.put("profile_img", base64Photo);
        fields.put("platform", "ANDROID");
        SessionRequest.post(getActivity(), rootView, Config.SUBMIT_PHOTO, fields, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The session keeps the same Base64 text that was sent, passed through
                // aes_encrypt, rather than the bitmap itself.
                new MySession(getActivity().getApplicationContext()).setProfileImage(GeneralFunctions.aes_encrypt(base64Photo));
                // For any other host activity only the snackbar appears. The drawer header gets
                // the bitmap that is already in memory, so it is not decoded again.
                if (getActivity() instanceof NavigationLiveo) {
                    ((NavigationLiveo) getActivity()).userPhoto.setImageBitmap(photo);
                }
                GeneralFunctions.showSnackbar("Profile photo updated.", getActivity().findViewById(android.R.id.content));
                // Closes this screen with a back press, the same way Cancel does.
                getActivity().onBackPressed();
            }
        });
    }
}

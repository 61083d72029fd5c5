package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), written from its callers in this app:
 * the request codes of picking an image and of asking leave to read it, and the helpers around the
 * pick: the picked image's Uri (the camera's output file in the external cache, pickImageResult.jpeg,
 * when the result carries no data, as the app's own chooser sets it up), whether reading it needs a
 * permission, and a gallery chooser.
 */
public final class CropImage {
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final int PICK_IMAGE_PERMISSIONS_REQUEST_CODE = 201;

    private CropImage() {
    }

    /** Starts a chooser of the gallery apps; the result comes back with PICK_IMAGE_CHOOSER_REQUEST_CODE. */
    public static void startPickImageActivity(Activity activity) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(gallery, "Select source"), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /** The picked image: the result's data, or the camera's output file when it has none (a capture). */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        boolean isCamera = data == null || data.getData() == null
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
        if (!isCamera) {
            return data.getData();
        }
        File cache = context.getExternalCacheDir();
        return cache == null ? null : Uri.fromFile(new File(cache.getPath(), "pickImageResult.jpeg"));
    }

    /** True when the image can't be read as it is and the read-storage permission isn't held. */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) {
                stream.close();
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }
}

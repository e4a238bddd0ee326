/*
 * Starts a camera or gallery activity for result from a FragmentActivity or a support Fragment. It
 * uses request code 22 for the camera and 24 for the gallery, and the host must check those codes
 * in onActivityResult. Any exception while building or starting the intent is printed and
 * swallowed.
 */
package com.welderia.library.compress;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Intent启动器
 *
 */
public class IntentLauncher {

    /**
     * The Uri from ImageUtils.createImageUri for this path is passed to
     * IntentFactory.cameraIntent; the result arrives in the activity under request code 22.
     */
    public static void launchCameraWithPath(FragmentActivity activity, String path){
        try {
            Uri imageUri = ImageUtils.createImageUri(activity, path);
            Intent cameraIntent = IntentFactory.cameraIntent(imageUri);
            activity.startActivityForResult(cameraIntent,22);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The result arrives in the activity under request code 24.
     */
    public static void launchGallery(FragmentActivity activity){
        try {
            Intent intent = IntentFactory.galleryIntent();
            activity.startActivityForResult(intent,24);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //fragment
    public static void launchCameraWithPath(Fragment fragment, String path){
        // Started through the fragment, so the result is delivered to the fragment's
        // onActivityResult with code 22.
        try {
            Uri imageUri = ImageUtils.createImageUri(fragment.getContext(), path);
            Intent cameraIntent = IntentFactory.cameraIntent(imageUri);
            fragment.startActivityForResult(cameraIntent,22);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Started through the fragment, so the result is delivered to the fragment's onActivityResult
     * with code 24.
     */
    public static void launchGallery(Fragment fragment){
        try {
            Intent intent = IntentFactory.galleryIntent();
            fragment.startActivityForResult(intent,24);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

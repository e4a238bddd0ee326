/*
 * Builds the two intents for getting a picture: a camera capture written into a given Uri, and a
 * pick from the external images collection.
 */
package com.welderia.library.compress;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Intent工厂
 *
 */
public class IntentFactory {

    /**
     * 拍照Intent，照片写入imageUri
     */
    public static Intent cameraIntent(Uri imageUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The grants let the camera app write to imageUri when it is a FileProvider content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * 相册Intent
     */
    public static Intent galleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}

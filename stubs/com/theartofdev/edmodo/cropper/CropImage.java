// Stand-in for the Android Image Cropper (com.theartofdev.edmodo.cropper), which no registry here serves: no crop screen, the chosen image comes back unchanged as the crop result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result carried by the intent start() delivers, or null without one. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null || data.getData() == null ? null : new ActivityResult(data.getData());
    }

    public static class ActivityBuilder {
        private final Uri uri;

        private ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        /** Hands the image back to the fragment, on the main looper, as an accepted crop. */
        public void start(Context context, final Fragment fragment) {
            final Intent result = new Intent().setData(uri);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    fragment.onActivityResult(CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, result);
                }
            });
        }
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}

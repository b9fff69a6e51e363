// Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which no registry here serves: picks a photo with the system camera or picker and hands it back as a file.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class EasyImage {
    public enum ImageSource { GALLERY, CAMERA_IMAGE }

    public static final int REQ_CAMERA = 0x3461, REQ_GALLERY = 0x3462;
    /** The caller's type, handed back with the result. */
    private static int lastType;

    /** Where the camera writes: getCacheDir()/images, which the app's FileProvider shares. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        // Always gives this one fixed path, whether or not a photo is there; the EasyImage library
        // instead gives null when no cancelled photo is on record.
        return new File(new File(context.getCacheDir(), "images"), "easyimage_camera.jpg");
    }

    public static void openCameraForImage(Fragment fragment, int type) {
        Context context = fragment.requireContext();
        File file = lastlyTakenButCanceledPhoto(context);
        file.getParentFile().mkdirs();
        file.delete();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        lastType = type;
        fragment.startActivityForResult(intent, REQ_CAMERA);
    }

    public static void openGallery(Fragment fragment, int type) {
        lastType = type;
        fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_GALLERY);
    }

    /** Answers only its own request codes: the picked image as a file, a cancel, or an error. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        if (requestCode != REQ_CAMERA && requestCode != REQ_GALLERY) return;
        ImageSource source = requestCode == REQ_CAMERA ? ImageSource.CAMERA_IMAGE : ImageSource.GALLERY;
        if (resultCode != Activity.RESULT_OK) {
            callback.onCanceled(source, lastType);
            return;
        }
        try {
            File file;
            if (source == ImageSource.CAMERA_IMAGE) {
                file = lastlyTakenButCanceledPhoto(activity);
                if (file.length() == 0) throw new FileNotFoundException("The camera wrote no photo to " + file);
            } else {
                if (data == null || data.getData() == null) throw new FileNotFoundException("The picker returned no image");
                File dir = new File(activity.getCacheDir(), "images");
                dir.mkdirs();
                file = new File(dir, "easyimage_" + System.currentTimeMillis() + ".jpg");
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                if (in == null) throw new FileNotFoundException("Cannot read " + data.getData());
                try (InputStream i = in; OutputStream o = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = i.read(buf)) > 0; ) o.write(buf, 0, n);
                }
            }
            callback.onImagesPicked(Collections.singletonList(file), source, lastType);
        } catch (Exception e) {
            callback.onImagePickerError(e, source, lastType);
        }
    }
}

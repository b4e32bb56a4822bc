/*
 * Runs one pick inside a short-lived activity: onCreate starts the camera or gallery app from the
 * option extra, onActivityResult takes the photo file or the returned Uri, and copyToCache turns
 * it into the returned JPEG. The camera target mCameraFile is the only state carried between those
 * calls, so onSaveInstanceState keeps it across recreation. Inside copyToCache, decoding samples
 * the image down, rotateUpright applies the EXIF turn and a final scale fits the box. The failures
 * it catches end in fail or cancel, which finish with RESULT_CANCELED. showImagePickerOptions and
 * clearCache are static and are not called by the activity itself.
 */
package lorvabex.utils.customView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.iw.manishaggarwal.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one image from the camera or the gallery and hands it back to the screen that started it
 * for a result (the signature, cheque and mandate uploads).
 *
 * Extras: "image_picker_option" 0 = camera, 1 = gallery; "set_bitmap_max_width_height" with
 * "max_width" / "max_height" to scale the image down to fit that box. "lock_aspect_ratio",
 * "aspect_ratio_x" and "aspect_ratio_Y" are accepted, but there is no crop screen: the whole
 * image comes back (cutting a cheque to a fixed ratio without letting the user frame it would
 * lose part of it).
 *
 * Result: RESULT_OK with the extra "path", the Uri of a JPEG copy in the app's cache (under
 * image_picker/, which clearCache empties); RESULT_CANCELED when nothing was picked.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * These keys must match the callers' strings exactly, including case.
     */
    public static final String INTENT_IMAGE_PICKER_OPTION = "image_picker_option";
    public static final String INTENT_LOCK_ASPECT_RATIO = "lock_aspect_ratio";
    public static final String INTENT_ASPECT_RATIO_X = "aspect_ratio_x";
    public static final String INTENT_ASPECT_RATIO_Y = "aspect_ratio_Y";
    public static final String INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT = "set_bitmap_max_width_height";
    public static final String INTENT_BITMAP_MAX_WIDTH = "max_width";
    public static final String INTENT_BITMAP_MAX_HEIGHT = "max_height";
    public static final String RESULT_PATH = "path";

    /**
     * The request codes double as values of the option extra: onCreate compares the option with
     * them, so 0 starts the camera and 1 the gallery.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0;
    public static final int REQUEST_GALLERY_IMAGE = 1;

    private static final String CACHE_FOLDER = "image_picker";
    private static final String STATE_CAMERA_FILE = "camera_file";
    /**
     * Used for either side when size limiting is on but no maximum was passed.
     */
    private static final int DEFAULT_MAX_SIDE = 1000;

    /** Where the camera app writes the photo. */
    private File mCameraFile;

    /** The choice offered before starting this activity: camera or gallery. */
    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    /** Asks the user to take a photo or pick one from the gallery, and tells the listener which. */
    public static void showImagePickerOptions(Context context, final PickerOptionListener listener) {
        String[] options = {
                context.getString(R.string.shared_image_picker_camera),
                context.getString(R.string.shared_image_picker_gallery)
        };
        new AlertDialog.Builder(context)
                .setTitle(R.string.shared_image_picker_title)
                .setItems(options, (dialog, which) -> {
                    // The order of options matters: index 0 is the camera, and any other index
                    // means the gallery.
                    if (which == 0) {
                        listener.onTakeCameraSelected();
                    } else {
                        listener.onChooseGallerySelected();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** Deletes the images earlier picks left in the cache. */
    public static void clearCache(Context context) {
        // Only files directly inside the folder are deleted; listFiles returns null if the folder
        // cannot be listed, and then nothing happens.
        File[] files = cacheFolder(context).listFiles();
        if (files != null) {
            for (File file : files) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    private static File cacheFolder(Context context) {
        File folder = new File(context.getCacheDir(), CACHE_FOLDER);
        // A failed mkdirs is not reported here; writing into the folder later throws an
        // IOException, which onActivityResult turns into fail.
        if (!folder.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
        return folder;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the camera or gallery is not started again, which would open a second one.
        // Only the photo path is restored, so onActivityResult can still find the camera's file.
        if (savedInstanceState != null) {
            // Recreated while the camera or gallery was open: wait for its result.
            String cameraPath = savedInstanceState.getString(STATE_CAMERA_FILE);
            if (cameraPath != null) {
                mCameraFile = new File(cameraPath);
            }
            return;
        }
        // A missing option reads as -1, and that cancels at once.
        int option = getIntent().getIntExtra(INTENT_IMAGE_PICKER_OPTION, -1);
        if (option == REQUEST_IMAGE_CAPTURE) {
            takeCameraImage();
        } else if (option == REQUEST_GALLERY_IMAGE) {
            chooseImageFromGallery();
        } else {
            cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a photo taken while the process was killed could not be found when the
        // result arrives.
        if (mCameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, mCameraFile.getAbsolutePath());
        }
    }

    private void takeCameraImage() {
        mCameraFile = new File(cacheFolder(this), "camera_" + System.currentTimeMillis() + ".jpg");
        try {
            // The authority must be the package name plus ".fileprovider", and the provider must
            // cover the cache folder; otherwise getUriForFile throws IllegalArgumentException,
            // which ends in fail.
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mCameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // The grants let the camera app write the photo through the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            fail();
        }
    }

    private void chooseImageFromGallery() {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(pick, REQUEST_GALLERY_IMAGE);
        } catch (ActivityNotFoundException e) {
            // No gallery app: let any app that serves images answer.
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            content.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(content, REQUEST_GALLERY_IMAGE);
            } catch (ActivityNotFoundException e2) {
                fail();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press or a cancelled camera or gallery finishes without the failure toast.
        if (resultCode != RESULT_OK) {
            cancel();
            return;
        }
        Uri source;
        // The camera writes to the EXTRA_OUTPUT file and may return no data, so the file is used
        // instead of data.
        if (requestCode == REQUEST_IMAGE_CAPTURE && mCameraFile != null) {
            source = Uri.fromFile(mCameraFile);
        } else if (requestCode == REQUEST_GALLERY_IMAGE && data != null && data.getData() != null) {
            source = data.getData();
        } else {
            cancel();
            return;
        }
        try {
            // Gallery picks are copied too, so the caller always gets a file Uri in the cache. The
            // camera's own file also stays in the cache until clearCache.
            Uri result = Uri.fromFile(copyToCache(source));
            Intent intent = new Intent();
            intent.putExtra(RESULT_PATH, result);
            setResult(RESULT_OK, intent);
            finish();
        } catch (IOException | RuntimeException e) {
            fail();
        }
    }

    /**
     * Decodes the image (down-sampled when a maximum size was asked for), turns it upright from
     * its EXIF orientation, scales it into the maximum box and writes it as a JPEG into the cache.
     */
    private File copyToCache(Uri source) throws IOException {
        boolean limitSize = getIntent().getBooleanExtra(INTENT_SET_BITMAP_MAX_WIDTH_HEIGHT, false);
        int maxWidth = getIntent().getIntExtra(INTENT_BITMAP_MAX_WIDTH, DEFAULT_MAX_SIDE);
        int maxHeight = getIntent().getIntExtra(INTENT_BITMAP_MAX_HEIGHT, DEFAULT_MAX_SIDE);

        // With limiting off, options keeps inSampleSize at its default and the image decodes at
        // full size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (limitSize) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Reads only the dimensions, allocating no pixels.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(source)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            // Halves the size while both halved sides still reach the box, so the decode never
            // drops below it. Example: 4000x3000 into 1000x1000 gives sample 2 (4000/4 = 1000 but
            // 3000/4 = 750 < 1000), a 2000x1500 decode, then a scale of 0.5 to 1000x750. If the
            // bounds pass failed, outWidth is -1 and the sample stays 1.
            while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }
        Bitmap bitmap;
        // A second stream is opened because the bounds pass used up the first one.
        try (InputStream in = open(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // decodeStream returns null for data it cannot decode as an image.
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        // The rotation comes before the scaling, so the box applies to the upright sides, which
        // are swapped for a 90 or 270 degree turn.
        bitmap = rotateUpright(bitmap, source);
        if (limitSize && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            // The Math.max(1, ...) keeps at least one pixel on a very thin image.
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        File out = new File(cacheFolder(this), "picked_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        return out;
    }

    private InputStream open(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot read " + source);
        }
        return in;
    }

    private Bitmap rotateUpright(Bitmap bitmap, Uri source) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            // Camera results are file Uris and are read by path. Reading EXIF from a stream needs
            // API 24 or later, so gallery Uris on older releases keep the normal orientation.
            if ("file".equals(source.getScheme()) && source.getPath() != null) {
                orientation = new ExifInterface(source.getPath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try (InputStream in = open(source)) {
                    orientation = new ExifInterface(in)
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Unreadable EXIF leaves the image as decoded.
            return bitmap;
        }
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Normal, flipped and transposed orientations are returned unchanged.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Differs from cancel only by the toast, and is used where something went wrong rather than
     * where the user backed out.
     */
    private void fail() {
        Toast.makeText(this, R.string.shared_image_picker_failed, Toast.LENGTH_SHORT).show();
        cancel();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}

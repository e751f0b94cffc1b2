package com.brivoro.data.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Gets a new head portrait: takes a photo with the camera (into {@code dir/IMAGE_FILE_NAME}) or picks
 * one from the gallery, then has the system crop it to a square, written to {@link #getUri()}. The
 * activity gets each step back in onActivityResult under the CODE_* request codes.
 */
public class PhotoUtils {

    public static final int CODE_GALLERY_REQUEST = 0xa0;
    public static final int CODE_CAMERA_REQUEST = 0xa1;
    public static final int CODE_RESULT_REQUEST = 0xa2;
    public static final String IMAGE_FILE_NAME = "head_image.jpg";
    private static final String CROP_FILE_NAME = "head_image_crop.jpg";
    private static final int OUTPUT_SIZE = 480;

    private final Activity activity;
    private final String dir;
    private Uri uri;

    public PhotoUtils(Activity activity, String dir) {
        this.activity = activity;
        this.dir = dir;
    }

    /** The cropped picture (a file Uri). */
    public Uri getUri() {
        return uri;
    }

    public boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private File file(String name) {
        File folder = new File(dir);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        return new File(folder, name);
    }

    public void choseHeadImageFromCameraCapture() {
        if (!hasSdcard()) {
            Toast.makeText(activity, "没有存储卡，无法拍照", Toast.LENGTH_SHORT).show();
            return;
        }
        File photo = file(IMAGE_FILE_NAME);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", photo));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        }
        activity.startActivityForResult(intent, CODE_CAMERA_REQUEST);
    }

    public void choseHeadImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, CODE_GALLERY_REQUEST);
    }

    /** Starts the system crop of {@code source} to a square picture written to {@link #getUri()}. */
    public void cropRawPhoto(Uri source) {
        if (source == null) {
            return;
        }
        uri = Uri.fromFile(file(CROP_FILE_NAME));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", OUTPUT_SIZE);
        intent.putExtra("outputY", OUTPUT_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /** The media-store content Uri of a picture file (added to the store if it is not there yet); null if the file is missing. */
    public Uri getImageContentUri(File imageFile) {
        String path = imageFile.getAbsolutePath();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getLong(0)));
            }
        }
        if (!imageFile.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}

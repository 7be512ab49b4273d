package cn.welnenia.medilinks.other.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the gallery (request code 1) and the camera (request code 2). The context must be the
 * Activity whose onActivityResult receives the result.
 */
public class CameraUtils {
    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_CAMERA = 2;

    public static void launchGallery(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Returns the file:// Uri of the new photo under the root folder's "imgs", where the camera
     * writes it.
     */
    public static Uri launchCamera(Context context) {
        File dir = new File(FileUtils.getRootPath() + "imgs");
        dir.mkdirs();
        Uri uri = Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
        return uri;
    }

    /**
     * The file path of the picked image. A content Uri without a readable path column is copied
     * into the cache dir and the copy's path is returned.
     */
    public static String dealGalleryData(Intent data, Activity activity) {
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0 && !cursor.isNull(index)) {
                    return cursor.getString(index);
                }
            }
        } catch (IllegalArgumentException e) {
            // The provider has no such column.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        File file = new File(activity.getCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // The upload of the missing file then fails and tells the user.
            Log.e("MedilinksLog", "Gallery copy failed: " + e.getMessage());
        }
        return file.getAbsolutePath();
    }
}

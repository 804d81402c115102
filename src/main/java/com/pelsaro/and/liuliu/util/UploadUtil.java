/*
 * Drives a screenshot upload: openPhoto asks for storage access when needed and then opens the
 * gallery; the screen forwards onRequestPermissionsResult, which reopens the gallery once access
 * is granted, and onActivityResult, which resolves the picked image to a file, shrinks it with
 * resizeFile and passes the result to postFile. Request codes keep these callbacks apart from the
 * screen's other requests, and act is set to 1 just before postFile so the subclass can tell how
 * the image came. getLatestPhoto is a separate static query for the newest gallery image.
 */
package com.pelsaro.and.liuliu.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Pair;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Picks a screenshot from the gallery, shrinks it and hands it to postFile, which each screen
 * implements with its own upload address. The screen forwards its permission and activity results
 * here.
 */
public abstract class UploadUtil {

    /**
     * Results carrying any other request code are ignored by the forwarded callbacks.
     */
    private static final int REQUEST_PERMISSION = 7101;
    private static final int REQUEST_PHOTO = 7102;
    private static final int MAX_WIDTH = 1080;

    /**
     * How the last image came: 1 picked by the user, 2 taken automatically as the latest photo.
     */
    public int act = 1;

    public abstract void postFile(File file);

    /**
     * Verification data a screen keeps for its upload; null when it has none.
     */
    public Map<String, Object> getParams() {
        return null;
    }

    /**
     * Opens the gallery, asking for storage access first when it is not granted yet.
     */
    public void openPhoto(Activity activity) {
        // Before Android 6 storage access is granted at install, so the gallery opens straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PHOTO);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // Only one permission is asked for, so the first result decides; an empty array, as when
        // the dialog is cancelled, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPhoto(activity);
        } else {
            Toast.makeText(activity, "请允许访问相册，才能上传截图", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the picked image: remembers its path, shrinks it and posts it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File file = null;
        try {
            Uri uri = data.getData();
            String path = pathOf(activity, uri);
            File src;
            boolean copied = false;
            // A readable file path is used in place and saved for later; a null or unreadable one
            // falls back to copying the content stream.
            if (path != null && new File(path).canRead()) {
                src = new File(path);
                SPUtil.setSubmitImagPath(activity, path);
            } else {
                copied = true;
                // The copy goes to a temp file in the app's cache folder and is deleted after
                // resizing; the user's own file is never deleted.
                src = File.createTempFile("pick", ".img", activity.getCacheDir());
                InputStream in = activity.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(src);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
            }
            file = resizeFile(src);
            if (copied) {
                src.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure above, in the query, the copy or the decode, leaves file null and ends here
        // without calling postFile.
        if (file == null) {
            Toast.makeText(activity, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
            return;
        }
        act = 1;
        postFile(file);
    }

    private static String pathOf(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // The DATA column holds the file path when the provider exposes it; when it is null or
            // the query fails, null is returned.
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A JPEG copy at most MAX_WIDTH wide, in the temp folder; null when the image can't be read.
     */
    public File resizeFile(File file) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first decode reads only the image size, without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            int sample = 1;
            // The sample doubles while the halved width would still be at least MAX_WIDTH: a
            // 4000px-wide image stops at 2 and decodes about 2000px wide, which the scaling step
            // below brings to 1080.
            while (opts.outWidth / (sample * 2) >= MAX_WIDTH) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), opts);
            if (bmp == null) {
                return null;
            }
            if (bmp.getWidth() > MAX_WIDTH) {
                // Height keeps the aspect ratio with integer math: 2000x1500 becomes 1080x810.
                bmp = Bitmap.createScaledBitmap(bmp, MAX_WIDTH, bmp.getHeight() * MAX_WIDTH / bmp.getWidth(), true);
            }
            // No folder is given, so the file lands in the default temp directory.
            File out = File.createTempFile("upload", ".jpg");
            FileOutputStream os = new FileOutputStream(out);
            // Output is always JPEG at quality 80, whatever format the source had.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.close();
            return out;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The newest image in the gallery as (seconds it was added, file path); null when there is
     * none.
     */
    public static Pair<Long, String> getLatestPhoto(Activity activity) {
        // Sorting by DATE_ADDED descending puts the newest image in the first row.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return new Pair<>(cursor.getLong(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}

/*
 * Bitmap and file helpers for plate images. One rewrites an image file in place, scaled to a
 * maximum side length. Another decodes camera JPEG bytes, scales and rotates them, and writes the
 * result to a new uniquely named JPEG. A third chooses external or internal app storage for that
 * file. resizeBitmap may recycle the bitmap it is given, so every caller replaces its reference
 * with the returned one.
 */
package com.talrerix.nativelib.platerecognize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Decodes the file at path, scales it so neither side is larger than maxL, and writes it back
     * over the same path as a JPEG at quality 100. The returned File points at that path even if
     * writing failed, because errors are only logged.
     */
    public static File resizeBitmapFile(Context context, String path, int maxL, int rotation)
    {
        Bitmap bm = BitmapFactory.decodeFile(path);

       bm = resizeBitmap(maxL,bm);

        File file =  new File(path);
        try {
            FileOutputStream os = new FileOutputStream(file);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
            } finally {
                os.close();
            }
            bm.recycle();
        } catch (Exception e) {
            Log.e(FileUtils.TAG, e.toString());
        }
        return file;

    }
    /**
     * Returns the absolute path of the saved JPEG. It returns null when the temp file could not be
     * created. If creation succeeded but writing failed, the path of a possibly incomplete file is
     * still returned.
     */
    public static String createImageFileFromBinary(Context context, byte[] jpegData, int rotation) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // File.createTempFile adds a unique part between this prefix and ".jpg", so two captures
        // in the same second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getStorageDir(context);

        Bitmap bm = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);

        // The picture is scaled before rotating, so the longer side is at most 640 px; this is the
        // same limit imageProc uses for picked images.
        bm = resizeBitmap(640, bm);

        // 按屏幕方向旋转图片
        if (rotation == Surface.ROTATION_0) {
            Bitmap newbm = rotateBitmap(bm, 90);
            // The rotated copy replaces the source, so the source is recycled to free its pixels
            // at once.
            bm.recycle();
            bm = newbm;
        }
        else if (rotation == Surface.ROTATION_270) {
            Bitmap newbm = rotateBitmap(bm, 180);
            bm.recycle();
            bm = newbm;
        }
        else if (rotation == Surface.ROTATION_180) {
            Bitmap newbm = rotateBitmap(bm, 270);
            bm.recycle();
            bm = newbm;
        }

        FileOutputStream os = null;
        File image = null;

        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );


            os = new FileOutputStream(image);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            // The stream is also closed in the finally block; closing a FileOutputStream a second
            // time has no effect.
            os.close();
            bm.recycle();
        } catch (Exception e) {
            Log.e(FileUtils.TAG, "保存图片遇到错误" + e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.e(FileUtils.TAG, "关闭文件流错误" + e);
                }
            }
        }
        return image != null ? image.getAbsolutePath() : null;
    }

    public static boolean hasSDCardMounted() {
        String state = Environment.getExternalStorageState();
        // Returns true only for MEDIA_MOUNTED; for example, a read-only mount gives false.
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap resizes the output to fit the rotated image; for example, 640x480 turned by
        // 90° comes out 480x640. The last argument turns on filtering.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    public static File getStorageDir(Context context) {

        // Uses external app storage when it is mounted, and otherwise falls back to internal
        // files.
        return hasSDCardMounted() ? context.getExternalFilesDir(null) : context.getFilesDir();
    }

    /**
     * Keeps the aspect ratio with integer math, multiplying before dividing. For example, with
     * maxL 640, 1280x720 becomes 640x360 and 720x1280 becomes 360x640. A square 1000x1000 goes to
     * the else branch and becomes 640x640. When both sides are already within maxL, the same
     * bitmap is returned and is not recycled.
     */
    private static Bitmap resizeBitmap(int maxL, Bitmap bm) {

        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
        if (bmWidth > maxL || bmHeight > maxL) {
            Bitmap newbm = null;
            if (bmWidth > bmHeight) {
                newbm = Bitmap.createScaledBitmap(bm, maxL, maxL * bmHeight / bmWidth, false);
                bm.recycle();
            }
            else  {
                newbm = Bitmap.createScaledBitmap(bm, maxL * bmWidth / bmHeight, maxL, false);
                bm.recycle();
            }
            return newbm;
        }
        return bm;
    }

}

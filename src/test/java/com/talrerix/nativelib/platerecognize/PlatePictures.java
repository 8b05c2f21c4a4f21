/*
 * Builds a test picture of the given size as a white ARGB pixel array, draws the plate text, when
 * there is one, as a black QR code centred in it, saves it as a JPEG at quality 95 and returns the
 * same file so that calls can be nested.
 */
package com.talrerix.nativelib.platerecognize;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/** Writes the JPEG pictures that runs show the recognizer: a plate's text as a QR code on white, or blank. */
public class PlatePictures {

    public static File write(File file, String plate, int width, int height) throws Exception {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFFFFFF);
        if (plate != null) {
            // The QR square takes three quarters of the shorter side. For example, 1280x960 gives
            // 960*3/4 = 720, so left = 280 and top = 120, and the square always fits inside both
            // sides.
            int size = Math.min(width, height) * 3 / 4;
            BitMatrix qr = new QRCodeWriter().encode(plate, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The index is row-major: row top+y times the width, plus column left+x. Only
                    // the size by size area of the matrix is read.
                    if (qr.get(x, y)) pixels[(top + y) * width + left + x] = 0xFF000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        FileOutputStream os = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        os.close();
        return file;
    }
}

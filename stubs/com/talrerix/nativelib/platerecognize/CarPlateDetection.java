// Stand-in for the native plate recognizer CarPlateDetection, a C++ library loaded over JNI that is not part of
// this code and whose work nothing served does. It checks its model files like the recognizer, then reads the
// plate text from a QR code in the picture, so that a run can show it a plate whose text it knows.
package com.talrerix.nativelib.platerecognize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public class CarPlateDetection {

    /**
     * Returns the plate text, or "0" when a model file is missing, the image cannot be read or holds no plate.
     */
    public static String ImageProc(String imagePath, String svmPath, String annPath, String provinceMappingPath) {
        if (!new File(svmPath).isFile() || !new File(annPath).isFile() || !new File(provinceMappingPath).isFile())
            return "0";
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null)
            return "0";
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return "0";
        }
    }
}

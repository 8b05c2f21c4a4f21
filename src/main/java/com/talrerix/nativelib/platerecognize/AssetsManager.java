package com.talrerix.nativelib.platerecognize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the plate recognizer's model files from the app's assets into getFilesDir(), where the
 * recognizer's callers read them.
 */
public class AssetsManager {

    private static final String TAG = AssetsManager.class.getSimpleName();

    private static final String[] MODEL_FILES = {"ann.xml", "svm.xml", "province_mapping"};

    /**
     * Copies each model file that is not in the files directory yet.
     */
    public void copyIfNeed(Context context) {
        for (String name : MODEL_FILES) {
            File target = new File(context.getFilesDir(), name);
            if (target.exists())
                continue;
            try {
                InputStream is = context.getAssets().open(name);
                OutputStream os = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "复制识别模型文件失败 " + name, e);
            }
        }
    }
}

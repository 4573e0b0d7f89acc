// Stand-in for the Baidu OCR demo's FileUtil (com.baidu.ocr.demo), which is not served: the file
// the camera screen writes the ID card photo to.
package com.baidu.ocr.demo;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}

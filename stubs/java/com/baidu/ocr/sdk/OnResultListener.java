// Stand-in for Baidu OCR's result listener (com.baidu.ocr.sdk), which is not served.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}

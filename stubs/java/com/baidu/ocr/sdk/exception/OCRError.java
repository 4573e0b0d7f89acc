// Stand-in for Baidu OCR's error (com.baidu.ocr.sdk), which is not served.
package com.baidu.ocr.sdk.exception;

/**
 * Holds only a message here; the SDK's OCRError also carries an error code.
 */
public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}

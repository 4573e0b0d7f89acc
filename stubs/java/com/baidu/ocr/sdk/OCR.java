// Stand-in for Baidu OCR (com.baidu.ocr.sdk.OCR), which is not served. Getting its access token is
// a licence check against Baidu's server: this stand-in always refuses it, so no recognition runs.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onError(new OCRError("licence 校验失败: Baidu OCR 不可用"));
    }

    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        listener.onError(new OCRError("AK/SK 校验失败: Baidu OCR 不可用"));
    }

    /**
     * The error reaches the listener before this method returns, while the SDK's recognizeIDCard
     * answers only after its network request.
     */
    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        listener.onError(new OCRError("未获取 access token"));
    }
}

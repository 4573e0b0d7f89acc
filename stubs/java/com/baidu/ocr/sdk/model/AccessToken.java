// Stand-in for Baidu OCR's access token (com.baidu.ocr.sdk), which is not served. The stand-in
// OCR never grants one.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}

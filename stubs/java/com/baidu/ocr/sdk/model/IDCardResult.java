// Stand-in for Baidu OCR's ID card result (com.baidu.ocr.sdk), which is not served.
package com.baidu.ocr.sdk.model;

/**
 * Every field stays null here, as nothing sets them; the SDK fills them from the recognition
 * reply.
 */
public class IDCardResult {
    private Word address;
    private Word idNumber;
    private Word name;
    private Word birthday;
    private Word gender;

    public Word getAddress() {
        return address;
    }

    public Word getIdNumber() {
        return idNumber;
    }

    public Word getName() {
        return name;
    }

    public Word getBirthday() {
        return birthday;
    }

    public Word getGender() {
        return gender;
    }
}

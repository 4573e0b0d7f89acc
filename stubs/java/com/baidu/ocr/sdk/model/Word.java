// Stand-in for Baidu OCR's recognised word (com.baidu.ocr.sdk), which is not served.
package com.baidu.ocr.sdk.model;

public class Word {
    private final String words;

    public Word(String words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return words;
    }
}

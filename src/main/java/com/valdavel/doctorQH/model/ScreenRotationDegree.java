/*
 * Each constant exposes its angle as a plain int through degree; for example, D_90.degree is 90.
 */
package com.valdavel.doctorQH.model;

/**
 * 画面旋转角度（顺时针）
 */
public enum ScreenRotationDegree {
    D_0(0), D_90(90), D_270(270);

    public final int degree;

    ScreenRotationDegree(int degree) {
        this.degree = degree;
    }
}

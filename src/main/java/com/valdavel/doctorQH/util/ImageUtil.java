/*
 * Converts images between Base64 text and Bitmaps, measures bitmap memory and fits a bitmap into a
 * pixel budget; getMaxSize gives the Size that zoomBitmap then scales to.
 */
package com.valdavel.doctorQH.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具：Base64 与位图互转、大小计算和缩放
 */
public class ImageUtil {

    /** Base64 文本（如健康卡二维码图片）解码为位图；空文本或无法解码时返回 null */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.length() == 0) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** 位图压缩为 JPEG 后转为 Base64 文本（不换行）；null 返回 null */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is written as JPEG at quality 90, so any alpha channel is dropped and the
        // encoding is lossy.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** 位图占用的字节数 */
    public static long getBitmapSize(Bitmap bitmap) {
        // Row bytes include any row padding, so 100 rows of 400 bytes give 40000; the cast to long
        // comes before the multiply so large bitmaps do not overflow int.
        return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
    }

    /** 保持宽高比、像素数不超过 maxPixels 的最大尺寸 */
    public static Size getMaxSize(Bitmap bitmap, long maxPixels) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        long pixels = (long) width * height;
        if (pixels <= maxPixels) {
            return new Size(width, height);
        }
        // Both sides scale by the square root so the area shrinks by maxPixels/pixels. For
        // example, 4000x3000 with a budget of 3000000 gives a scale of 0.5 and 2000x1500.
        // Truncation keeps the result within budget, and max(1, …) keeps each side nonzero.
        double scale = Math.sqrt((double) maxPixels / pixels);
        return new Size(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)));
    }

    /** 缩放位图到指定宽高 */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

/*
 * Stateless static helpers used across screens, grouped by concern: request parameters, ID
 * numbers, dates and numbers, images and NV21 camera frames, and a child draft list. The only
 * shared state is one SharedPreferences file holding the login token and that draft list. Every
 * change to the draft list reads it in full as a JSON array and writes it back.
 */
package com.valdavel.doctorQH.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.WindowManager;

import com.valdavel.doctorQH.model.ScreenRotationDegree;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 公共工具类
 */
public class DoctorUtil {

    /**
     * One preferences file holds both the token read by isLogin and the child draft list.
     */
    private static final String PREFS_NAME = "com.valdavel.doctorQH";
    private static final String CHILD_KEY = "birth_child_list";

    /** 不检查登录超时的界面: 登录和注册 */
    private static final Set<String> NOT_CHECK_CLASSES = new HashSet<>(Arrays.asList(
            "LoginActivity", "RegisterActivity", "RegisterAgreeMentActivity",
            "ChooseCityActivity02", "ChooseHospitalActivity"));

    public static SweetAlertDialog getLoadDialog(Context context, String title) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(TextUtils.isEmpty(title) ? "加载中..." : title);
        // Not cancelable, so back and outside taps don't dismiss it; the caller must call dismiss.
        dialog.setCancelable(false);
        return dialog;
    }

    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until read returns 0 or -1 and decodes only once at the end, so a UTF-8 character
        // split across two 4096-byte reads still decodes correctly; the stream is closed here.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** 用户是否已登录: 本地保存了登录返回的token */
    public static boolean isLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Logged in only means a non-empty token is stored; no expiry is checked here.
        return !TextUtils.isEmpty(prefs.getString("token", null));
    }

    /** 登录和注册的界面不检查登录超时 */
    public static boolean isNotCheckClass(Class<?> cls) {
        // Matched by simple name only, so a class in any package with one of these names also
        // counts.
        return cls != null && NOT_CHECK_CLASSES.contains(cls.getSimpleName());
    }

    /** 每个后台请求都带的参数 */
    public static JsonObject getHttpDefaultJsonParam(Context context) {
        JsonObject object = new JsonObject();
        object.addProperty("sys_type", "android");
        return object;
    }

    @SafeVarargs
    public static JsonObject getHttpJsonParam(Context context, Pair<String, String>... params) {
        // Pairs are added in order after sys_type; a repeated key, sys_type included, keeps the
        // last value.
        JsonObject object = getHttpDefaultJsonParam(context);
        for (Pair<String, String> param : params) {
            object.addProperty(param.first, param.second);
        }
        return object;
    }

    /** 出生登记代理服务的请求参数, 调用方再加入 no 和 data */
    public static JsonObject getHttpBirthJsonParam() {
        // Only the system tag is set here; unlike getHttpDefaultJsonParam, these proxy parameters
        // carry no sys_type.
        JsonObject object = new JsonObject();
        object.addProperty("system", "birth");
        return object;
    }

    /** 家庭医生代理服务的请求参数 */
    public static JsonObject getHttpFamilyJsonParam() {
        JsonObject object = new JsonObject();
        object.addProperty("system", "family");
        return object;
    }

    /** 智慧防疫代理服务的请求参数 */
    public static JsonObject getHttpPreventiveJsonParam() {
        JsonObject object = new JsonObject();
        object.addProperty("system", "preventive");
        return object;
    }

    /** 自由文本发送前的编码(URL编码, UTF-8), 服务端解码 */
    public static String convert(String text) {
        if (text == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as + and other characters outside letters, digits and .-*_
            // as %XX of their UTF-8 bytes, e.g. "a b" becomes "a+b".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** 香港身份证: 1-2个字母, 6位数字, 校验码(0-9或A, 可带括号) */
    public static boolean checkHongKongIDCard(String id) {
        // The pattern is checked on an upper-cased copy, so lower-case letters pass, and the
        // brackets around the check digit are optional.
        if (id == null || !id.toUpperCase(Locale.US).matches("^[A-Z]{1,2}[0-9]{6}\\(?[0-9A]\\)?$")) {
            return false;
        }
        String s = id.toUpperCase(Locale.US).replace("(", "").replace(")", "");
        String body = s.substring(0, s.length() - 1);
        // A one-letter prefix is padded with a leading space, so the weights 9 down to 2 always
        // line up with eight characters.
        if (body.length() == 7) {
            body = " " + body;
        }
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            char c = body.charAt(i);
            // The space counts as 36, digits as their value and letters as A=10 to Z=35; e.g.
            // A123456 gives 36*9+10*8+1*7+2*6+3*5+4*4+5*3+6*2 = 481.
            int value = c == ' ' ? 36 : Character.isDigit(c) ? c - '0' : c - 'A' + 10;
            sum += value * (9 - i);
        }
        // 481 % 11 = 8, so check = 3 and A123456(3) is valid; a check of 10 must be written as A,
        // and when sum % 11 is 0 the outer % 11 turns 11 into 0.
        int check = (11 - sum % 11) % 11;
        char last = s.charAt(s.length() - 1);
        return check == 10 ? last == 'A' : last == (char) ('0' + check);
    }

    /** 临时证件号: 字母T加17位数字 */
    public static boolean checkTempCard(String id) {
        return id != null && id.matches("^[Tt][0-9]{17}$");
    }

    public static Date getBirthdayFromIdCard(String idCard) {
        if (idCard == null) {
            return null;
        }
        if (idCard.length() == 18) {
            // Characters 6 to 13 of an 18-digit number are yyyyMMdd; a 15-digit number holds
            // yyMMdd at 6 to 11 and its century is fixed as 19. Digits that are not a real date
            // give null.
            return stringToDate("yyyyMMdd", idCard.substring(6, 14));
        } else if (idCard.length() == 15) {
            return stringToDate("yyyyMMdd", "19" + idCard.substring(6, 12));
        }
        return null;
    }

    /** 1 男, 2 女, 0 无法识别 */
    public static int getSexCodeFromIdCard(String idCard) {
        char c;
        if (idCard != null && idCard.length() == 18) {
            // The 17th character of an 18-digit number, or the last of a 15-digit one, is odd for
            // male and even for female, e.g. 3 gives 1 and 4 gives 2; an X or other non-digit
            // gives 0.
            c = idCard.charAt(16);
        } else if (idCard != null && idCard.length() == 15) {
            c = idCard.charAt(14);
        } else {
            return 0;
        }
        if (!Character.isDigit(c)) {
            return 0;
        }
        return (c - '0') % 2 == 1 ? 1 : 2;
    }

    /** 按格式解析日期, 解析不了返回null */
    public static Date stringToDate(String format, String text) {
        if (TextUtils.isEmpty(format) || TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over; a bad pattern throws IllegalArgumentException, which also maps to null.
            dateFormat.setLenient(false);
            return dateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String formatDate(String format, Date date) {
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /** monthOfYear 从0开始(与日期控件一致) */
    public static String formatDate(String format, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the formatted time is midnight rather than the
        // current time.
        c.clear();
        c.set(year, monthOfYear, dayOfMonth);
        return formatDate(format, c.getTime());
    }

    public static Double parseDouble(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed; anything Double.valueOf rejects gives null instead
            // of an exception.
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 保留scale位小数(四舍五入) */
    public static String formatDouble(double value, int scale) {
        // Going through the decimal string avoids binary error: 2.675 rounds to 2.68 here, while
        // new BigDecimal(2.675) would give 2.67.
        return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String formatNumber(Double value, int scale) {
        return value == null ? null : formatDouble(value, scale);
    }

    public static <T> T getItemFromList(List<T> list, int index) {
        // A null list and a negative or too-large index give null instead of throwing.
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, null);
    }

    public static String getVersionName(Context context, String defaultName) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Any lookup failure or a missing versionName falls back to defaultName, which is null
            // in the one-argument overload.
            return name == null ? defaultName : name;
        } catch (Exception e) {
            return defaultName;
        }
    }

    public static boolean copyText(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || text == null) {
            return false;
        }
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each digest byte becomes two lower-case hex digits, giving 32 characters; a null
                // text throws inside the try and so also returns null.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** 条形码(CODE_128), margin 为两侧留白 */
    public static Bitmap createBarcode(String content, int width, int height, int margin) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, margin);
        // ZXing may widen the matrix beyond the requested width to fit the content, so the bitmap
        // size is taken from the matrix; content CODE_128 cannot encode throws WriterException.
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height, hints);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** 设置当前界面的亮度(0-255) */
    public static void changeAppBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // A negative value hands brightness back to the system setting; other values are capped at
        // 255 and scaled to 0..1, e.g. 128 gives about 0.502. This affects this window only.
        lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.min(brightness, 255) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    public static int getSystemBrightness(Context context) {
        // Falls back to 255 when the setting is missing.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Returns false only when a foreground process lists this package; an unavailable
                // process list counts as background.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.pkgList != null && Arrays.asList(info.pkgList).contains(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 裁切NV21数据 */
    public static byte[] cropYUVData(byte[] data, int width, int height, int cropWidth, int cropHeight, int offsetX, int offsetY) {
        // Offsets are rounded down to even, e.g. 5 becomes 4, so each cropped row starts on a
        // whole VU pair and on the chroma row that covers it.
        offsetX &= ~1;
        offsetY &= ~1;
        // Output holds cropWidth*cropHeight luma bytes followed by half as many interleaved VU
        // bytes, e.g. 100x50 gives 7500 bytes.
        byte[] out = new byte[cropWidth * cropHeight * 3 / 2];
        for (int y = 0; y < cropHeight; y++) {
            System.arraycopy(data, (offsetY + y) * width + offsetX, out, y * cropWidth, cropWidth);
        }
        int uv = width * height;
        int outUv = cropWidth * cropHeight;
        // Each chroma row serves two luma rows and holds cropWidth bytes as cropWidth/2 VU pairs,
        // so cropHeight/2 rows are copied, starting at row offsetY/2.
        for (int y = 0; y < cropHeight / 2; y++) {
            System.arraycopy(data, uv + (offsetY / 2 + y) * width + offsetX, out, outUv + y * cropWidth, cropWidth);
        }
        return out;
    }

    /** 顺时针旋转NV21数据, 旋转90或270度后宽高互换 */
    public static byte[] rotationNV21Data(byte[] data, int width, int height, ScreenRotationDegree degree) {
        // A missing or zero rotation returns the input array itself, not a copy.
        if (degree == null || degree.degree == 0) {
            return data;
        }
        // 90 reads each source column bottom to top; every other non-zero degree reads the columns
        // right to left, which turns the frame 270 degrees.
        boolean d90 = degree.degree == 90;
        byte[] out = new byte[data.length];
        int i = 0;
        // Output is written row by row with width and height swapped; for 90, output row 0, column
        // 0 comes from source pixel column 0, row height-1.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int sx = d90 ? x : width - 1 - x;
                int sy = d90 ? height - 1 - y : y;
                out[i++] = data[sy * width + sx];
            }
        }
        int uv = width * height;
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height / 2; y++) {
                int sx = d90 ? x : width / 2 - 1 - x;
                int sy = d90 ? height / 2 - 1 - y : y;
                // The chroma plane keeps width bytes per row, so pair sx starts at byte sx*2 of
                // row sy, and its V and U bytes are moved together.
                int src = uv + sy * width + sx * 2;
                out[i++] = data[src];
                out[i++] = data[src + 1];
            }
        }
        return out;
    }

    // ---- 出生登记的子女信息(草稿), 保存在本地配置中, 跨界面使用 ----

    public static ArrayList<ArrayMap<String, String>> getChildHashMap(Context context) {
        ArrayList<ArrayMap<String, String>> list = new ArrayList<>();
        // The list lives as one JSON array string; a missing or empty value gives an empty list,
        // while malformed JSON throws from JsonParser.
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(CHILD_KEY, null);
        if (!TextUtils.isEmpty(json)) {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                ArrayMap<String, String> map = new ArrayMap<>();
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    // JSON null maps back to a null value; any other element is read with
                    // getAsString.
                    map.put(entry.getKey(), entry.getValue().isJsonNull() ? null : entry.getValue().getAsString());
                }
                list.add(map);
            }
        }
        return list;
    }

    public static void saveChildHashMap(Context context, ArrayMap<String, String> child) {
        // Reads, appends and rewrites the whole stored list.
        ArrayList<ArrayMap<String, String>> list = getChildHashMap(context);
        list.add(child);
        saveChildList(context, list);
    }

    public static void deleteChildHashMap(Context context, int index) {
        ArrayList<ArrayMap<String, String>> list = getChildHashMap(context);
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            saveChildList(context, list);
        }
    }

    public static void removeAllHashMap(Context context) {
        // Removes only the draft list key; the token in the same file stays.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(CHILD_KEY).apply();
    }

    private static void saveChildList(Context context, List<ArrayMap<String, String>> list) {
        JsonArray array = new JsonArray();
        for (ArrayMap<String, String> map : list) {
            JsonObject object = new JsonObject();
            // A null entry is saved as an empty object, so later indexes stay aligned; null values
            // become JSON null.
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    object.addProperty(entry.getKey(), entry.getValue());
                }
            }
            array.add(object);
        }
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // an immediate getChildHashMap sees the change.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(CHILD_KEY, array.toString()).apply();
    }
}

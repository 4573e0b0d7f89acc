/*
 * Base activity that gives each screen a private preferences file, a loading dialog, a background
 * HandlerThread and an error handler that pops up an error dialog built from a message's text. On
 * every resume it sends the user back to login once the stored login time is more than 72 hours
 * old. It wraps HTTP requests, and it can run a callback after login by starting LoginActivity for
 * a result and running the callback when that result comes back OK. Two image flows, one with
 * cropping and one without, share fields. A popup stores the target ImageView, a permission check
 * or grant starts the camera or gallery, and onActivityResult puts the decoded bitmap into that
 * ImageView and also sets it as the view's tag. Date, string and spinner pickers write their
 * choices straight into the given views.
 */
package com.valdavel.doctorQH.activity.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.LoginActivity;
import com.valdavel.doctorQH.lib.DatePicker;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.HttpRequestCallBackHelper;
import com.valdavel.doctorQH.model.PubCodeItem;
import com.valdavel.doctorQH.util.ApplicationConst;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.HttpRequestUtil;
import com.valdavel.doctorQH.utils.PhotoUtils;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.valdavel.doctorQH.view.DatePickerDialog;
import com.valdavel.doctorQH.view.StringPickerDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * As the HttpRequestCallBackHelper, the activity hands HTTP code its loading dialog through
 * getLoadDialog and its error handler through getHandler.
 */
@SuppressLint("Registered")
public class BaseAppCompatActivity extends AppCompatActivity implements HttpRequestCallBackHelper {
    /**
     * Opened in onCreate on the private file named after the package; checkLastLoginDate reads
     * "login_date" from the same file.
     */
    protected SharedPreferences prefs;
    protected Gson gson = new Gson();
    protected SweetAlertDialog loadDialog;
    /**
     * Runs work on the background thread started in onCreate; after onDestroy quits that thread,
     * posted work no longer runs.
     */
    protected Handler asynHandler;
    protected InputMethodManager imm;
    protected Context mContext;
    private HandlerThread asynThread;
    /**
     * Created during field initialisation, so it handles messages on the looper of the thread that
     * builds the activity. msg.obj must be a String, or the cast throws.
     */
    protected Handler errorHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String msgStr = (String) msg.obj;
            new SweetAlertDialog(BaseAppCompatActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("错误提示")
                    .setContentText(msgStr)
                    .setConfirmText("确认")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    }).show();
            return false;
        }
    });

    /**
     * Set by loginAndCallback and run in onActivityResult when request 0x100 returns RESULT_OK;
     * nothing clears it afterwards.
     */
    protected Runnable loginCallback; //用户登录后的回调接口

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        prefs = getSharedPreferences("com.valdavel.doctorQH", MODE_PRIVATE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loadDialog = DoctorUtil.getLoadDialog(this, null);
        // The thread must be started before getLooper() is called, or the Handler would have no
        // looper to bind to.
        asynThread = new HandlerThread("asynchronous thread");
        asynThread.start();
        asynHandler = new Handler(asynThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLastLoginDate();
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper drops any work still queued on asynHandler.
        asynThread.quit();
        super.onDestroy();
    }

    @Override
    public SweetAlertDialog getLoadDialog() {
        // Rebuilt on demand, so callers always get a dialog even if the field was cleared.
        if (loadDialog == null) {
            loadDialog = DoctorUtil.getLoadDialog(this, null);
        }
        return loadDialog;
    }

    @Override
    public Handler getHandler() {
        return errorHandler;
    }

    public void httpRequest(String url, JsonObject reqParams, String token, HttpRequestCallBack callBackHelper) {
        // Default overload; it passes a timeout of 40_000 to the full version.
        httpRequest(url, reqParams, token, 40_000, callBackHelper);
    }

    public void httpRequest(String url, JsonObject reqParams, String token, int timeout, HttpRequestCallBack callBackHelper) {
        HttpRequestUtil.httpRequest(mContext, url, reqParams, token, timeout, callBackHelper);
    }


    /**
     * Classes that DoctorUtil.isNotCheckClass accepts are skipped. A stored value of 0 means no
     * login time was saved, so there is no expiry. Otherwise the limit is 72*60*60*1000 =
     * 259,200,000 ms, which still fits in an int. Example: 259,200,001 ms after login_date, the
     * user is sent to LoginActivity.
     */
    private void checkLastLoginDate() {
        if (DoctorUtil.isNotCheckClass(getClass())) {
            return;
        }
        SharedPreferences pref = getSharedPreferences("com.valdavel.doctorQH", MODE_PRIVATE);
        long lastUpdateTime = pref.getLong("login_date", 0);
        if (lastUpdateTime != 0) {
            if (System.currentTimeMillis() - lastUpdateTime > 72 * 60 * 60 * 1000) {
                Toast.makeText(BaseAppCompatActivity.this, "登录超时，请重新登录！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, LoginActivity.class);
                // NEW_TASK with CLEAR_TOP brings up the login screen and clears the activities
                // above it; finish() then removes this screen too.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // Passing 0 for both animations makes the switch to login happen with no
                // transition.
                overridePendingTransition(0, 0);
            }

        }
    }

    /**
     * Shows the title bar layout in the action bar, with the title in its title_text.
     */
    public static View initTitleBar(AppCompatActivity activity, int layout, CharSequence title) {
        // The layout needs a TextView with id title_text. The custom view's parent must be a
        // Toolbar, or the casts below throw. Zeroing the content insets lets the custom view span
        // the full bar width.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View titleView = activity.getLayoutInflater().inflate(layout, null);
        actionBar.setCustomView(titleView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        ((Toolbar) titleView.getParent()).setContentInsetsAbsolute(0, 0);
        ((TextView) titleView.findViewById(R.id.title_text)).setText(title);
        return titleView;
    }

    protected boolean checkUserInfo() {
        return DoctorUtil.isLogin(this);
    }

    /**
     * A null callback is ignored. NO_HISTORY keeps the login screen off the back stack, and the
     * "is_for_result" extra marks this as a login that returns a result.
     */
    public void loginAndCallback(Runnable callback) {
        if (callback == null) {
            return;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("is_for_result", true);
        startActivityForResult(intent, 0x100);
        // The callback is stored after the launch; the result arrives later on the main thread, so
        // the field is already set by then.
        loginCallback = callback;
    }

    //图片获取
    private static final int CODE_GALLERY_REQUEST = 160;
    /**
     * Request codes 160–162 chain the cropping flow. The permission codes 3 and 4 belong to the
     * cropping flow and 5 and 6 to the non-cropping flow, so a permission result can tell which
     * flow asked.
     */
    private static final int CODE_CAMERA_REQUEST = 161;
    private static final int CODE_RESULT_REQUEST = 162;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x03;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 0x04;
    private static final int CAMERA_N_PERMISSIONS_REQUEST_CODE = 0x05;
    private static final int STORAGE_N_PERMISSIONS_REQUEST_CODE = 0x06;

    /**
     * Where the cropping flow's camera writes its photo; the CODE_CAMERA_REQUEST result reads it
     * back as the crop source.
     */
    private Uri imageUri;
    private Uri cropImageUri;

    /**
     * The target of the current image flow. It is set by showSelectFile or showNoShearingFile, and
     * the result handlers dereference it, so one of those must be called first.
     */
    private ImageView imageView;

    /**
     * Fixed paths on external storage, so each cropping capture and crop overwrites the previous
     * temporary images.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/tmp_image.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/tmp_crop_image.jpg");

    //剪切尺寸
    private int width = 600;
    /**
     * Crop output size. It defaults to 600×400 and is replaced by the arguments of each
     * showSelectFile call.
     */
    private int height = 400;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs first; 0x100 (256) matches no image request code, so the switches below never
        // act on a login result.
        if (resultCode == RESULT_OK && requestCode == 0x100 && loginCallback != null) {
            runOnUiThread(loginCallback);
        }
        if (resultCode == RESULT_OK) {
            // Cropping chain: a gallery pick (160) or camera shot (161) is sent to the crop screen
            // with a 3:2 aspect and width×height output to fileCropUri, and the crop result (162)
            // loads that file.
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri);
                        // The picked content Uri is resolved by PhotoUtils.getPath to a path
                        // string and re-parsed as a Uri, which becomes the crop source.
                        PhotoUtils.cropImageUri(this, Uri.parse(PhotoUtils.getPath(this, data.getData())), cropImageUri,
                                3, 2, width, height, CODE_RESULT_REQUEST);
                    } else {
                        ToastUtils.showShort(this, "设备没有SD卡！");
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    cropImageUri = Uri.fromFile(fileCropUri);
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 3, 2,
                            width, height, CODE_RESULT_REQUEST);
                    break;
                case CODE_RESULT_REQUEST:
                    Bitmap bitmap = null;
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // The ImageView shows the bitmap loaded through PhotoUtils. Its tag gets a
                    // second, separate decode of the same file, so code that reads the tag gets
                    // the bitmap itself.
                    bitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setTag(BitmapFactory.decodeFile(cropImageUri.getPath()));
                    }
                    break;
            }
        }

        // Handles the non-cropping codes 165 and 166. They differ from 160–162, so for any request
        // at most one of the two switches acts.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_N_GALLERY_REQUEST:
                    // No crop step: the chosen file is decoded directly for both the display and
                    // the tag.
                    Uri uri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(uri, this);
                    imageView.setImageBitmap(bitmap);
                    imageView.setTag(BitmapFactory.decodeFile(uri.getPath()));
                    break;
                case CODE_N_CAMERA_REQUEST:
                    // mPhotoFile was set just before the capture intent was sent, and the camera
                    // wrote the full photo there.
                    imageView.setImageBitmap(BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath()));
                    imageView.setTag(BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null callback is ignored. If the user is already logged in, the callback runs now;
     * otherwise it runs after a successful login through loginAndCallback.
     */
    public void checkUserInfoAndCallback(Runnable callback) {
        if (callback == null) {
            return;
        }
        if (checkUserInfo()) {
            runOnUiThread(callback);
        } else {
            loginAndCallback(callback);
        }
    }

    protected void showDatePickerYM(final TextView dateView, String title) {
        // Month-only picker; the day-level version goes through showDatePicker with "yyyy-MM-dd".
        showDatePickerYM(dateView, title, "yyyy-MM");
    }

    protected void showDatePickerYMD(final TextView dateView, String title) {
        showDatePicker(dateView, title, "yyyy-MM-dd");
    }

    protected void showDatePickerYM(final TextView dateView, String title, final String dataFormat) {
        final Calendar c = Calendar.getInstance();
        // The TextView's current text is parsed with the same format. When parsing fails and
        // returns null, the picker opens on today. The listener writes the result back in that
        // format, so the text can be parsed again next time.
        Date initDate = DoctorUtil.stringToDate(dataFormat, dateView.getText().toString());
        if (initDate != null) {
            c.setTime(initDate);
        }
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                dateView.setText(DoctorUtil.formatDate(dataFormat, year, monthOfYear, dayOfMonth));
            }
        };
        // This constructor takes only a year and a month, so no day is set as the initial value.
        DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, title == null ? "" : title, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH));
        dialog.show();
    }

    protected void showDatePicker(final TextView dateView, String title, final String dataFormat) {
        final Calendar c = Calendar.getInstance();
        Date initDate = DoctorUtil.stringToDate(dataFormat, dateView.getText().toString());
        if (initDate != null) {
            c.setTime(initDate);
        }
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                dateView.setText(DoctorUtil.formatDate(dataFormat, year, monthOfYear, dayOfMonth));
            }
        };
        // The same flow as the month picker, but the current day of month is also passed as the
        // initial value.
        DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, title == null ? "" : title, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    protected AlertDialog.Builder getAlertDialogBuilder() {
        // Every builder from here uses the holo light theme, matching the pickers.
        return new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
    }


    /**
     * 图片按钮的点击事件(图片截取判断)
     */
    protected void showSelectFile(View parent, ImageView view, int width, int height) {
        // The size and target are stored in fields because the result arrives later in
        // onActivityResult, which reads them for the crop and for the display.
        this.width = width;
        this.height = height;
        this.imageView = view;
        View content = getLayoutInflater().inflate(R.layout.get_image_select, null);
        // The popup fills the window. It is focusable, and the transparent
        // background lets it react to outside touches and back.
        final PopupWindow dialog = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        dialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // One listener serves both source buttons: it picks by view id and dismisses the popup
        // after either choice.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (clicked.getId() == R.id.img_source_cam) {
                    BaseAppCompatActivity.this.autoObtainCameraPermission();
                } else if (clicked.getId() == R.id.img_source_lib) {
                    BaseAppCompatActivity.this.autoObtainStoragePermission();
                }
                dialog.dismiss();
            }
        };

        content.findViewById(R.id.img_source_cam).setOnClickListener(listener);
        content.findViewById(R.id.img_source_lib).setOnClickListener(listener);

        dialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 自动获取相机权限
     */
    private void autoObtainCameraPermission() {

        // Taking a photo needs both CAMERA and READ_EXTERNAL_STORAGE. If either is missing, both
        // are requested with code 3, and onRequestPermissionsResult starts the camera after a
        // grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The toast only tells the user about the earlier refusal; the request below is made
            // either way.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ToastUtils.showShort(this, "您已经拒绝过一次");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
            }

        } else {//有权限直接调用系统相机拍照
            if (hasSdcard()) {
                imageUri = Uri.fromFile(fileUri);
                PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
            } else {
                ToastUtils.showShort(this, "设备没有SD卡！");
            }

        }
    }

    /**
     * 自动获取相册权限
     */
    private void autoObtainStoragePermission() {

        // The gallery needs only READ_EXTERNAL_STORAGE; after a grant, the result with code 4
        // opens it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .READ_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST_CODE);
            }

        } else {
            PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The non-cropping flow requests with its own code, so a grant goes back to the flow
            // that asked. Only grantResults[0], the CAMERA result, is checked.
            case CAMERA_N_PERMISSIONS_REQUEST_CODE:
            case CAMERA_PERMISSIONS_REQUEST_CODE://调用系统相机申请拍照权限回调
                // Both flows arrive here; requestCode decides between a fresh timestamped file
                // (non-cropping) and the fixed temporary file (cropping).
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (hasSdcard() && requestCode == CAMERA_N_PERMISSIONS_REQUEST_CODE) {
                        // Files are named after the current milliseconds under an image folder;
                        // mkdirs creates that folder if it is missing.
                        mPhotoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/image/" + System.currentTimeMillis() + ".jpg");
                        mPhotoFile.getParentFile().mkdirs();
                        PhotoUtils.takePicture(this, Uri.fromFile(mPhotoFile), CODE_N_CAMERA_REQUEST);
                    } else if (hasSdcard()) {
                        imageUri = Uri.fromFile(fileUri);
                        PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
                    } else {
                        ToastUtils.showShort(this, "设备没有SD卡！");
                    }

                } else {
                    ToastUtils.showShort(this, "请允许打开相机！！");
                }
                break;
            // Likewise a gallery grant opens the gallery for the flow that asked.
            case STORAGE_N_PERMISSIONS_REQUEST_CODE:
            case STORAGE_PERMISSIONS_REQUEST_CODE://调用系统相册申请Sdcard权限回调
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The request code for the gallery is picked from the flow that asked, so the
                    // result reaches the matching switch in onActivityResult.
                    PhotoUtils.openPic(this, requestCode == STORAGE_N_PERMISSIONS_REQUEST_CODE ? CODE_N_GALLERY_REQUEST : CODE_GALLERY_REQUEST);
                } else {
                    ToastUtils.showShort(this, "请允许打操作SDCard！！");
                }
                break;
        }
    }

    /**
     * True only for MEDIA_MOUNTED; any other state, such as read-only mounted, counts as no card.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Result codes of the non-cropping flow, which differ from 160–162 and from 0x100.
     */
    private static final int CODE_N_GALLERY_REQUEST = 166;
    private static final int CODE_N_CAMERA_REQUEST = 165;
    /**
     * Set before each non-cropping capture and read back when CODE_N_CAMERA_REQUEST returns.
     */
    private File mPhotoFile;

    /**
     * 图片按钮的点击事件(不截取图片)
     */
    public void showNoShearingFile(View parent, ImageView view) {
        // Only the target is stored here; width and height keep the values of the last cropping
        // call.
        this.imageView = view;
        View content = getLayoutInflater().inflate(R.layout.get_image_select, null);
        final PopupWindow dialog = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        dialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (clicked.getId() == R.id.img_source_cam) {
                    BaseAppCompatActivity.this.autoObtainCameraPermissionN();
                } else if (clicked.getId() == R.id.img_source_lib) {
                    BaseAppCompatActivity.this.autoObtainStoragePermissionN();
                }
                dialog.dismiss();
            }
        };

        content.findViewById(R.id.img_source_cam).setOnClickListener(listener);
        content.findViewById(R.id.img_source_lib).setOnClickListener(listener);

        dialog.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The same permission logic as the cropping camera, but with code 5, so a grant resumes the
     * non-cropping flow.
     */
    private void autoObtainCameraPermissionN() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ToastUtils.showShort(this, "您已经拒绝过一次");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_N_PERMISSIONS_REQUEST_CODE);
            }

        } else {//有权限直接调用系统相机拍照
            if (hasSdcard()) {
                // EXTRA_OUTPUT makes the camera save the full image into mPhotoFile, which
                // onActivityResult decodes later.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mPhotoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/image/" + System.currentTimeMillis() + ".jpg");
                mPhotoFile.getParentFile().mkdirs();
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                startActivityForResult(intent, CODE_N_CAMERA_REQUEST);
            } else {
                ToastUtils.showShort(this, "设备没有SD卡！");
            }

        }
    }

    /**
     * Like the cropping gallery check, but with code 6 for the request and code 166 for the
     * result.
     */
    private void autoObtainStoragePermissionN() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .READ_EXTERNAL_STORAGE}, STORAGE_N_PERMISSIONS_REQUEST_CODE);
            }

        } else {
            PhotoUtils.openPic(this, CODE_N_GALLERY_REQUEST);
        }
    }

    private String getRename(String filepath) {
        // The name is SAVE_IMAGE_PATH, then the current Date's hashCode, then the original file
        // name. The hash comes from the time in milliseconds and can be negative, which puts a
        // minus sign in the name.
        int code = Calendar.getInstance().getTime().hashCode();
        return ApplicationConst.SAVE_IMAGE_PATH + String.valueOf(code) + new File(filepath).getName();
    }

    private String renameImageFile(String filepath) {
        // The new path is returned whether or not a file was moved; the move happens only when the
        // source file exists.
        String filename = getRename(filepath);
        File file = new File(filepath);
        if (file.exists()) {
            file.renameTo(new File(filename));
        }
        return filename;
    }

    /**
     * 根据文本查找选中项的位置
     */

    protected int getIndexByText(String text, List<PubCodeItem> src) {
        // Matches against each item's value field. An empty text or a null or empty list gives -1,
        // and with duplicates the first index wins.
        if (!TextUtils.isEmpty(text) && src != null && !src.isEmpty()) {
            for (int i = 0; i < src.size(); i++) {
                if (TextUtils.equals(text, src.get(i).value)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }


    protected void initSpinnerSelectItem(Spinner spinner, List<?> arrList) {
        // Spinner rows and drop-down rows use separate layouts; ArrayAdapter shows each item
        // through its toString().
        ArrayAdapter<?> adapter = new
                ArrayAdapter<>(mContext, R.layout.spinner_item_2, arrList);
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
        spinner.setAdapter(adapter);
    }

    protected void hideSoftKeyboard() {
        // Runs only when a view has focus, since its window token is needed to hide the keyboard.
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showStringPickerDialog(String title, String currentId, List<StringPickerDialog.StringPickerItem> data, StringPickerDialog.OnStringPickListener listener) {
        // A null title or current id is replaced by an empty string before it reaches the dialog.
        StringPickerDialog sDialog = new StringPickerDialog(this, listener, AlertDialog.THEME_HOLO_LIGHT, title == null ? "" : title, data, currentId == null ? "" : currentId);
        sDialog.show();
    }

    protected void showTextViewPicker(final String title, final TextView text, List<StringPickerDialog.StringPickerItem> sourceList) {
        // The TextView's shown text is passed as the current id. On a pick, the text gets the
        // item's value and the string_picker_tag tag gets its key, so callers read the chosen key
        // from the tag.
        showStringPickerDialog(title, text.getText().toString(), sourceList, new StringPickerDialog.OnStringPickListener() {
            @Override
            public void onStringPick(StringPickerDialog.StringPickerItem selected) {
                text.setText(selected.value);
                text.setTag(R.id.string_picker_tag, selected.key);
            }
        });
    }

}

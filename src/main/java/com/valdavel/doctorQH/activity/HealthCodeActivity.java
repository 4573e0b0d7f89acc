/*
 * Shows the user's health-card QR code and keeps it in step with the card's status on the server.
 * Each time the screen resumes, a status query is sent for the saved identity id, and its reply is
 * parsed into a Status. refreshViews then picks between the image and a text message. Status "1"
 * draws the code that came with the status, and status "4" offers to register a new code, whose
 * reply is shown the same way. Decoding runs through asynHandler and the image is set on the UI
 * thread. The shared status field carries the raw status reply into the registration result, so
 * registration must follow a status query.
 */
package com.valdavel.doctorQH.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.HealthCardActivity.QRCode;
import com.valdavel.doctorQH.activity.HealthCardActivity.Status;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HealthCardResult;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.HttpRequestCallBackShowDialog;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.HealthCardRequest;
import com.valdavel.doctorQH.util.HealthCardUtil;
import com.valdavel.doctorQH.util.ImageUtil;
import com.valdavel.doctorQH.util.LogUtil;
import com.valdavel.doctorQH.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class HealthCodeActivity extends BaseAppCompatActivity {

    /**
     * Read once in onCreate and used by both the status query and the registration request.
     */
    private String identity_id;
    private ImageView iv_code;
    private TextView error_empty;
    private HealthCardRequest request;
    /**
     * Holds the last status parsed from a status reply; registerQRCode reads its info, so it must
     * be non-null by then, which holds because registration is only offered from a non-null
     * status.
     */
    Status status;

    private Handler mHandler = new Handler();
    /**
     * Posted on resume and removed on stop, so the status is queried again, with the loading
     * dialog, every time the screen comes back to the foreground.
     */
    private Runnable getStatusCommand = new Runnable() {
        @Override
        public void run() {
            initPageData(identity_id, true);
        }
    };
    private boolean isRunning = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_health_code);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        error_empty = (TextView) findViewById(R.id.error_empty);
        // May be null if no id was saved. getQRCodeParam sends an empty id_card in that case.
        identity_id = prefs.getString("identyId", null);
        // The instance obtained and initialised here is released in onDestroy.
        request = HealthCardRequest.getInstance(this);
        request.init();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View customView = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        ((Toolbar) customView.getParent()).setContentInsetsAbsolute(0, 0);
        TextView title = (TextView) customView.findViewById(R.id.title_text);
        title.setText("我的二维码");
    }

    /**
     * Takes a View so it can serve as a click handler; overridePendingTransition(0, 0) after
     * finish suppresses the exit animation.
     */
    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getStatusCommand != null) {
            // Posting rather than calling directly runs the query after onResume has returned.
            mHandler.post(getStatusCommand);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getStatusCommand != null) {
            // Only a pending post is removed; a request already sent still delivers its callbacks.
            mHandler.removeCallbacks(getStatusCommand);
        }
    }

    /**
     * 初始化页面数据
     */
    private void initPageData(final String identityId, final boolean showDialog) {
        // The service takes two positional arguments: arg0 is the header and arg1 the content for
        // this identity.
        List<WebServiceUtil.Param> params = new ArrayList<>(2);
        params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getStatusHeader()));
        params.add(new WebServiceUtil.Param("arg1", HealthCardUtil.getStatusContent(identityId)));

        HealthCardUtil.callWebService(mContext, params, new HttpRequestCallBack() {

            @Override
            public void beforeRequest() {
                if (showDialog) {
                    loadDialog.show();
                }
            }

            @Override
            public boolean afterRequest() {
                if (showDialog) {
                    loadDialog.dismiss();
                }
                return false;
            }

            @Override
            public void error(Object error) {
                // A null error is ignored, and an error that is neither a String nor a Throwable
                // is dropped without a message.
                if (error == null) {
                    return;
                }
                if (error instanceof String) {
                    showErrorMessage((String) error);
                } else if (error instanceof Throwable) {
                    showErrorMessage(((Throwable) error).getMessage());
                }
            }

            @Override
            public void onReturnString(String response) {
                try {
                    LogUtil.e("getHealthCardStatus", "result:" + response);
                    // Parses the ehc_cardinfo element into a Status; any exception here or in the
                    // branches below ends in the generic parse-error message.
                    HealthCardResult<Status> result = new HealthCardResult<Status>(Status.class, response, "ehc_cardinfo");
                    status = result.data;
                    if (status != null) {
                        // Keeps the raw reply on the status so that a later registration can
                        // attach it to the new QRCode.
                        status.info = response;
                    }
                    // Runs before the branches, so statuses "0", "2", "3" and "5", which take no
                    // further action, still update the views.
                    refreshViews(status);
                    if (status != null) {
                        if ("0".equalsIgnoreCase(status.ehc_card_status)) {
//                            不处理
                        } else if ("1".equalsIgnoreCase(status.ehc_card_status)) {
                            QRCode qrCode = status.createQRCode();
                            if (qrCode != null) {
                                // Falls back to the stored user_name when the server gives no
                                // name; it stays null if none was stored.
                                if (TextUtils.isEmpty(qrCode.name)) {
                                    qrCode.name = prefs.getString("user_name", null);
                                }
                                showCodeView(qrCode);
                            } else {
                                error(result.desc);
                            }
                        } else if ("2".equalsIgnoreCase(status.ehc_card_status)) {
//                            不处理
                        } else if ("3".equalsIgnoreCase(status.ehc_card_status)) {
//                            不处理
                        } else if ("4".equalsIgnoreCase(status.ehc_card_status)) {
                            showRequestHealthCardQRCodeDialog(identityId);
                        } else if ("5".equalsIgnoreCase(status.ehc_card_status)) {
//                            不处理
                        }
                    } else {
                        // refreshViews(null) has already shown the image and hidden the message,
                        // so only the error text reports the failure.
                        error("后台数据异常，请重试！");
                    }
                } catch (Exception e) {
                    error("后台数据解析异常！");
                }
            }

            private void showErrorMessage(String error) {
                errorHandler.obtainMessage(1, error).sendToTarget();
            }
        });
    }

    private void showRequestHealthCardQRCodeDialog(final String ehealth_card_id) {
        // The negative button only closes the dialog; the positive one starts registration.
        getAlertDialogBuilder().setTitle("审核已通过，是否立即申请二维码？").setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                registerQRCode(ehealth_card_id);
            }
        }).show();
    }

    private void registerQRCode(String ehealthCardId) {
        List<WebServiceUtil.Param> params = new ArrayList<WebServiceUtil.Param>(2);
        params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getQRCodeHeader()));
        // The request is built from the identity_id field, not from the method's argument.
        params.add(new WebServiceUtil.Param("arg1", getQRCodeParam(identity_id)));
        HealthCardUtil.callWebService(mContext, params, new HttpRequestCallBackShowDialog(this) {
            @Override
            public void error(Object error) {
                if (error == null) {
                    return;
                }
                if (error instanceof String) {
                    showErrorMessage((String) error);
                } else if (error instanceof Throwable) {
                    showErrorMessage(((Throwable) error).getMessage());
                }
            }

            @Override
            public void onReturnString(String response) {
                try {
                    HealthCardResult<QRCode> result = new HealthCardResult<QRCode>(QRCode.class, response, "ehc_cardinfo");
                    QRCode qrCode = result.data;
                    if (qrCode != null) {
                        // Copies the raw reply of the last status query onto the new code; a null
                        // status would throw here and end in the parse-error message.
                        qrCode.info = status.info;
                        if (TextUtils.isEmpty(qrCode.name)) {
                            qrCode.name = prefs.getString("user_name", null);
                        }
                        showCodeView(qrCode);
                        // This local Status shadows the field, so the field keeps the status from
                        // the query while the views follow the status derived from the new code.
                        Status status = qrCode.createStatus();
                        refreshViews(status);
                    } else {
                        error(result.desc);
                    }
                } catch (Exception e) {
                    error("后台数据解析异常！");
                }
            }

            private void showErrorMessage(String error) {
                errorHandler.obtainMessage(1, error).sendToTarget();
            }
        });
    }

    private void showCodeView(QRCode qrCode) {
        // The base64 text is read before posting, so the runnable works only on this string.
        final String base64 = qrCode.qr_code_imgtext;
        asynHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap barcodeBitmap = null;
                try {
                    barcodeBitmap = ImageUtil.base64ToBitmap(base64);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If decoding fails or returns null, the previous image and click handler stay in
                // place and the user is told.
                if (barcodeBitmap == null) {
                    errorHandler.obtainMessage(1, "后台数据解析异常！").sendToTarget();
                }
                // On success the image and its click listener are set together on the UI thread,
                // so tapping always enlarges the code currently shown.
                if (barcodeBitmap != null && iv_code != null) {
                    final Bitmap finalBarcodeBitmap = barcodeBitmap;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_code.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showQRCodeDialog(finalBarcodeBitmap);
                                }
                            });
                            iv_code.setImageBitmap(finalBarcodeBitmap);
                        }
                    });

                }
            }
        });
    }

    private void showQRCodeDialog(Bitmap qrCodeBitmap) {
        // Sets the app brightness to a fixed value while the enlarged code is on screen; the
        // dismiss listener undoes this.
        DoctorUtil.changeAppBrightness(this, 275);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_qr_code, null);
        ImageView qrCode = (ImageView) view.findViewById(R.id.qr_code);
        if (qrCodeBitmap != null) {
            qrCode.setImageBitmap(qrCodeBitmap);
        }
        AlertDialog dialog = new AlertDialog.Builder(mContext).setView(view).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Restores the app brightness to the system value read at dismiss time.
                DoctorUtil.changeAppBrightness(HealthCodeActivity.this, DoctorUtil.getSystemBrightness(mContext));
            }
        });
        dialog.show();
    }

    private void refreshViews(Status status) {
        // A null status and a status without ehc_card_status are handled alike. Statuses "1" and
        // "5" show the image; "0", "2", "3" and "4" hide it and show a message. For example, "2"
        // hides the image and shows the under-review text. Any other value leaves both views
        // unchanged.
        String cardStatus = status == null ? null : status.ehc_card_status;
        if (cardStatus == null) {
            iv_code.setVisibility(View.VISIBLE);
            error_empty.setVisibility(View.GONE);
            // Clearing the text stops a stale message from reappearing if the view is shown again
            // without new text.
            error_empty.setText("");
            return;
        }
        switch (cardStatus) {
            case "0":
                iv_code.setVisibility(View.GONE);
                error_empty.setVisibility(View.VISIBLE);
                error_empty.setText("卡已注销，请重新申请");
                break;
            case "1":
                iv_code.setVisibility(View.VISIBLE);
                error_empty.setVisibility(View.GONE);
                error_empty.setText("");
                break;
            case "2":
                iv_code.setVisibility(View.GONE);
                error_empty.setVisibility(View.VISIBLE);
                error_empty.setText("健康卡审核中...");
                break;
            case "3":
                iv_code.setVisibility(View.GONE);
                error_empty.setVisibility(View.VISIBLE);
                error_empty.setText("审核未通过，请重新申请");
                break;
            case "4":
                iv_code.setVisibility(View.GONE);
                error_empty.setVisibility(View.VISIBLE);
                error_empty.setText("你还未申请二维码");
                break;
            case "5":
                iv_code.setVisibility(View.VISIBLE);
                error_empty.setVisibility(View.GONE);
                error_empty.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        request.release();
    }

    /**
     * Builds the XML for the registration request, with qrcode_type fixed at 1; for id "123" it
     * gives <request><id_card>123</id_card><qrcode_type>1</qrcode_type></request>.
     */
    private String getQRCodeParam(String identityId) {
        StringBuilder param = new StringBuilder();
        param.append("<request>");
        param.append("<id_card>").append(identityId == null ? "" : identityId).append("</id_card>");//身份证
        param.append("<qrcode_type>").append("1").append("</qrcode_type>");
        param.append("</request>");
        return param.toString();
    }
}

/*
 * Shows the signed-in resident's health card and drives its lifecycle: each resume posts a status
 * query for the identity id kept in preferences, and the parsed reply is stored in the status
 * field, passed to refreshViews to set the status panel and action button, and for card status "1"
 * turned into the first list entry. After the user's own card is shown, loadingFamilyCard fetches
 * family members with active cards, and queryQRCode appends one list entry for each member reply
 * that reports status "1", while their id numbers collect in familyList for the newborn screen.
 * The action button's tag carries the last status code, so onClick can route only after a status
 * reply has arrived; before that it shows a retry toast. Requesting a QR code or cancelling the
 * card ends by re-running the status query, so the screen is rebuilt from the server's reply. The
 * nested Status and QRCode types parse XML replies field by field and convert into each other.
 */
package com.valdavel.doctorQH.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.BaseListAdapter;
import com.valdavel.doctorQH.model.HealthCardResult;
import com.valdavel.doctorQH.model.HealthCardResultNew;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.HttpRequestCallBackShowDialog;
import com.valdavel.doctorQH.util.DoctorApplication;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.HealthCardRequest;
import com.valdavel.doctorQH.util.HealthCardUtil;
import com.valdavel.doctorQH.util.ImageUtil;
import com.valdavel.doctorQH.util.LogUtil;
import com.valdavel.doctorQH.util.WebServiceUtil;
import com.valdavel.doctorQH.util.XmlUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HealthCardActivity extends BaseAppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private HealthCardAdapter adapter;
    private View emptyView;
    private Button btnAddCard;
    /**
     * Obtained as a shared instance and initialised in onCreate, then released in onDestroy; it
     * carries the JSON form of each request.
     */
    private HealthCardRequest request;
    private View btnNote;
    private View statusLayout;
    private TextView statusTextView;
    private View errorIconView;
    /**
     * Last status parsed from a status reply, or null before the first reply. onClick reads it for
     * the newborn and QR code routes, loadingFamilyCard reads its id fields, and the QR code reply
     * copies its info.
     */
    Status status;
    private View healthCardLayout;
    private TextView unRegister;
    private Handler mHandler = new Handler();
    /**
     * Backs the adapter. Index 0 is the user's own card, placed there by showQRCode, which clears
     * the list first; family cards are appended after it by addShowQRCode. onItemClick and the
     * cancel action both rely on index 0 being the user's own card.
     */
    private ArrayList<QRCode> dataList = new ArrayList<>();
    /**
     * Id numbers of family members whose card status is "1". The list is cleared and refilled on
     * each family reply and handed to the newborn screen, so it is empty until that reply has been
     * handled.
     */
    private ArrayList<String> familyList=new ArrayList<>();
    /**
     * Read from preferences in onCreate and possibly null; the status, QR code and cancel requests
     * all use this field, and the XML builders turn null into an empty element.
     */
    private String identity_id;
    /**
     * Name on the user's own card, set by showQRCode; family entries built in queryQRCode copy it
     * so their rows can name the account owner.
     */
    private String userName;
    /**
     * Status query with the loading dialog. It is posted on every resume and any pending run is
     * removed on stop, so coming back from the request, modify or newborn screens reloads the
     * card.
     */
    private Runnable getStatusCommand = new Runnable() {
        @Override
        public void run() {
            getHealthCardStatus(identity_id,true);
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉截图
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        initActionBar();
        setContentView(R.layout.activity_health_card);
        // The identity id must be read before the first status query, which runs only after
        // onResume posts getStatusCommand.
        identity_id = prefs.getString("identyId",null);
        btnNote = findViewById(R.id.xuzhi);
        btnNote.setOnClickListener(this);
        statusLayout = findViewById(R.id.status_layout);
        errorIconView = findViewById(R.id.error_icon);
        statusTextView = (TextView) findViewById(R.id.status_text);
        healthCardLayout = findViewById(R.id.health_card_layout);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        // The adapter starts with no data, so the empty view is shown and is clickable until a
        // card arrives; its clicks go through the same route as the action button.
        adapter = new HealthCardAdapter(mContext, null);
        listView.setAdapter(adapter);
        emptyView = findViewById(R.id.empty);
        emptyView.setOnClickListener(this);
        listView.setEmptyView(emptyView);

        btnAddCard = (Button) findViewById(R.id.btn_request);
        btnAddCard.setOnClickListener(this);
        request = HealthCardRequest.getInstance(this);
        request.init();
        // Hides the button and clears its tag until a status reply sets a code; a click on the
        // empty view in this state only shows the retry toast.
        refreshButton(null);
    }

    /**
     * Replaces the toolbar title with a custom layout whose extra text acts as the cancel-card
     * action. That action starts hidden, and refreshButton shows it when the status is "1".
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.layout_title_back_text, null);
        actionBar.setCustomView(mActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent =(Toolbar) mActionBarView.getParent();
        parent.setContentInsetsAbsolute(0,0);
        ((TextView) mActionBarView.findViewById(R.id.title_text)).setText("居民健康卡");
        unRegister= ((TextView) mActionBarView.findViewById(R.id.extra_text));
        unRegister.setText("注销");
        unRegister.setVisibility(View.GONE);
        unRegister.setOnClickListener(this);
    }

    /**
     * Closes the screen with no exit animation; the public View parameter gives it the signature a
     * layout onClick attribute calls.
     */
    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(getStatusCommand!=null){
            mHandler.post(getStatusCommand);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(getStatusCommand!=null){
            mHandler.removeCallbacks(getStatusCommand);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        request.release();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_request:
            case R.id.empty:
                Object tag = btnAddCard.getTag();
                if (tag != null && (tag instanceof String)) {
                    switch ((String) tag) {
                        case "0":
                            requestHealthCard();
                            break;
                        case "3":
                            requestHealthCard();
                            break;
                        case "5":
                            requestHealthCard();
                            break;
                        case "1":
                            Intent i=new Intent(mContext,HealthNeonateActivity.class);
                            i.setPackage(getPackageName());
                            i.putExtra("name",status.name);
                            // The stored id type is converted with XmlUtil.cardType_CODE before it
                            // is passed on; loadingFamilyCard applies the same conversion.
                            i.putExtra("id_type", XmlUtil.cardType_CODE(status.id_type));
                            i.putExtra("id_number",status.id_number);
                            i.putExtra("card_id",status.ehealth_card_id);
                            i.putExtra("sex",status.sex);
                            i.putStringArrayListExtra("family",familyList);
                            startActivity(i);
                            overridePendingTransition(0,0);
                            break;
                        case "2":
                            Toast.makeText(mContext,"请等待审核！",Toast.LENGTH_LONG).show();
                            break;
                        case "4":
                            requestHealthCardQRCode(status.ehealth_card_id);
                            break;
                    }
                } else {
                    Toast.makeText(mContext, "请等待初始化或者重试！", Toast.LENGTH_LONG).show();
                }
                break;
            // The cancel action uses list item 0, which showQRCode reserves for the user's own
            // card, so its card id and qr_code are the ones sent for cancellation.
            case R.id.extra_text:
                if(adapter!=null&&adapter.getCount()>0){
                    QRCode qrCode = (QRCode) adapter.getItem(0);
                    showCancelHealthCardDialog(qrCode.ehealth_card_id,qrCode.qr_code);
                }else{
                    Toast.makeText(mContext,"后台数据异常！",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            QRCode item = (QRCode) parent.getItemAtPosition(position);
            modifyHealthCardInfo(item);
        }
    }

    /**
     * Sets the action button from a status code and stores that code as its tag for onClick. Null
     * or empty hides the button and clears the tag. A code outside "0" to "5", such as "7", leaves
     * the button visible with its previous text and tags it "7", which onClick's inner switch
     * ignores. Code "1" also shows the cancel action.
     */
    private void refreshButton(final String status) {
        if (TextUtils.isEmpty(status)) {
            btnAddCard.setTag(null);
            btnAddCard.setText("");
            btnAddCard.setVisibility(View.GONE);
            return;
        }

        btnAddCard.setVisibility(View.VISIBLE);
        switch (status) {
            case "0":
                btnAddCard.setText("申请办卡");
                break;
            case "1":
                btnAddCard.setText("查询新生儿信息");
                unRegister.setVisibility(View.VISIBLE);
                break;
            case "2":
                btnAddCard.setText("等待审核");
                break;
            case "3":
                btnAddCard.setText("申请办卡");
                break;
            case "4":
                btnAddCard.setText("申请二维码");
                break;
            case "5":
                btnAddCard.setText("申请办卡");
                break;
        }
        btnAddCard.setTag(status);
    }

    private void requestHealthCard() {
        Intent intent = new Intent(mContext, HealthCardRequestActivity.class);
        intent.setPackage(getPackageName());
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Passes the card's info, which for the user's own card is the raw status reply, to the modify
     * screen.
     */
    private void modifyHealthCardInfo(QRCode qrCode) {
        Intent intent = new Intent(mContext, HealthCardModifyActivity.class);
        intent.setPackage(getPackageName());
        intent.putExtra("health_card_info", qrCode.info);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
    /**
     * Queries the card status for identityId and rebuilds the screen from the reply. showDialog
     * decides whether the loading dialog wraps the call. The literal selector picks the
     * web-service branch, and changing it to 1 selects the JSON request built below. Both branches
     * store the parsed reply in the status field and then branch on ehc_card_status.
     */
    public void getHealthCardStatus(final String identityId, final boolean showDialog) {

        // 0: WebService 接口；1: JSON 接口
        switch (0) {
            case 0:
                List<WebServiceUtil.Param> parameters = new ArrayList<>(2);
                parameters.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getStatusHeader()));
                parameters.add(new WebServiceUtil.Param("arg1", HealthCardUtil.getStatusContent(identityId)));

                HealthCardUtil.callWebService(mContext, parameters, new HttpRequestCallBack() {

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

                    // A null error is ignored. A String is forwarded as the message, and a
                    // Throwable forwards its message; both go to errorHandler as what 1.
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
                    public void onReturnString(String returnString) {
                        try {
                            LogUtil.e("getHealthCardStatus", "result:" + returnString);
                            // 居民健康卡信息
                            HealthCardResult<Status> result = new HealthCardResult<>(Status.class, returnString, "ehc_cardinfo");
                            status = result.data;
                            if (status.identity_id == null) {
                                status.identity_id = identity_id;
                            }
                            // The raw reply is kept as info so the modify screen receives it
                            // through the QR code entry.
                            status.info = returnString;
                            // The views are refreshed before the status branches, so the button
                            // tag is already set when a dialog opens.
                            refreshViews(status);
                            if (status != null) {
                                final String ehc_card_status = status.ehc_card_status;
                                if ("0".equalsIgnoreCase(ehc_card_status)) {
                                    //卡已注销 待注册
                                    //do nothing
                                } else if ("1".equalsIgnoreCase(ehc_card_status)) {
                                    // 卡已同步成功
                                    QRCode qrCode = status.createQRCode();
                                    if (qrCode != null) {
                                        if (TextUtils.isEmpty(qrCode.name)) {
                                            qrCode.name = prefs.getString("user_name", null);
                                        }
                                        // userName mirrors the card holder's name so the row label
                                        // can print it.
                                        qrCode.userName=qrCode.name;
                                        showQRCode(qrCode);
                                        // The family query reads the status field assigned above,
                                        // so it must follow that assignment. It runs only for
                                        // status "1", after showQRCode has reset the list to the
                                        // user's own card, so family entries append behind it.
                                        loadingFamilyCard();
                                    } else {
                                        // 这种情况表示后台数据异常
                                        error(result.desc);
                                    }
                                } else if ("2".equalsIgnoreCase(ehc_card_status)) {
                                    //卡待验证(已提交）
                                    //do nothing
                                } else if ("3".equalsIgnoreCase(ehc_card_status)) {
                                    //卡验证未通过（已提交）
                                    //do nothing
                                } else if ("4".equalsIgnoreCase(ehc_card_status)) {
                                    //卡验证成功（未提交）
                                    showRequestHealthCardQRCodeDialog(identityId);
                                } else if ("5".equalsIgnoreCase(ehc_card_status)) {
                                    //do nothing
                                }
                            } else {
                                // 这种情况表示后台数据异常
                                error("后台数据异常，请重试！");
                            }
                        } catch (Exception e) {
                            error("后台数据解析异常！");
                        }
                    }

                    // Messages are sent to errorHandler instead of being shown directly, so the
                    // callback does not assume which thread it runs on.
                    private void showErrorMessage(String message) {
                        errorHandler.obtainMessage(1, message).sendToTarget();
                    }
                });
                break;
            // JSON form of the status query. biz_content is a serialized JSON string nested inside
            // the outer object, id_type is fixed at "01" and the card id is left empty, so the
            // lookup is by id_no alone.
            case 1:

                JsonObject json = HealthCardUtil.getBaseParam("query");
                JsonObject bizContent = new JsonObject();
                bizContent.addProperty("ehealth_card_id", "");
                bizContent.addProperty("id_no", identityId);
                bizContent.addProperty("id_type", "01");
                json.addProperty("biz_content", bizContent.toString());
                LogUtil.e("getHealthCardStatus", json.toString());
                request.request(json.toString(), new HttpRequestCallBack() {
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
                    public void onReturnString(String returnString) {
                        try {
                            LogUtil.e("getHealthCardStatus", "result:" + returnString);

                            // 居民健康卡信息
                            TypeToken<HealthCardResultNew<String>> token = new TypeToken<HealthCardResultNew<String>>() {
                            };

                            // The envelope is decoded first and its biz_content string is decoded
                            // again into a Status. identity_id is taken from id_no and falls back
                            // to the stored identity id.
                            HealthCardResultNew<String> result = gson.fromJson(returnString, token.getType());
                            if (result != null) {
                                String biz_content = result.biz_content;
                                status = gson.fromJson(biz_content, Status.class);
                                status.identity_id = status.id_no;
                                if (status.identity_id == null) {
                                    status.identity_id = identity_id;
                                }
                                status.info = biz_content;
                            } else {
                                // A null envelope reports a data error on the UI thread and stops
                                // before any view changes.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 这种情况表示后台数据异常
                                        showErrorMessage("后台数据异常！");
                                    }
                                });
                                return;
                            }
                            // All view updates from this reply are posted to the UI thread. Unlike
                            // the web-service branch, status "1" here neither sets userName nor
                            // loads family cards, and status "4" passes the card id instead of the
                            // identity id.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshViews(status);
                                    if (status != null) {
                                        final String ehc_card_status = status.ehc_card_status;
                                        if ("0".equalsIgnoreCase(ehc_card_status)) {
                                            //卡已注销 待注册
                                            //do nothing
                                        } else if ("1".equalsIgnoreCase(ehc_card_status)) {
                                            // 卡已同步成功
                                            QRCode qrCode = status.createQRCode();
                                            if (qrCode != null) {
                                                if (TextUtils.isEmpty(qrCode.name)) {
                                                    qrCode.name = prefs.getString("user_name", null);
                                                }
                                                showQRCode(qrCode);
                                            } else {
                                                // 这种情况表示后台数据异常
                                                error(result.message);
                                            }
                                        } else if ("2".equalsIgnoreCase(ehc_card_status)) {
                                            //卡待验证(已提交）
                                            //do nothing
                                        } else if ("3".equalsIgnoreCase(ehc_card_status)) {
                                            //卡验证未通过（已提交）
                                            //do nothing
                                        } else if ("4".equalsIgnoreCase(ehc_card_status)) {
                                            //卡验证成功（未提交）
                                            showRequestHealthCardQRCodeDialog(status.ehealth_card_id);
                                        } else if ("5".equalsIgnoreCase(ehc_card_status)) {
                                            //do nothing
                                        }
                                    } else {
                                        // 这种情况表示后台数据异常
                                        error("后台数据异常，请重试！");
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Parse failures print the stack trace and then report the generic
                            // parse-error message.
                            e.printStackTrace();
                            error("后台数据解析异常！");
                        }
                    }

                    private void showErrorMessage(String message) {
                        errorHandler.obtainMessage(1, message).sendToTarget();
                    }
                });
                break;
        }
    }

    /**
     * Maps a status to the visible panel. Codes "0", "2", "3" and "4" show the status panel with a
     * message and hide the card list, and only "4" shows the error icon. Codes "1" and "5", and a
     * null status, show the card list. A code outside "0" to "5" leaves these views unchanged. The
     * button is updated first in every case.
     */
    private void refreshViews(final Status status) {
        String card_status = null;
        if (status != null) {
            card_status = status.ehc_card_status;
        }
        // 更新按钮
        refreshButton(card_status);
        if (card_status != null) {
            switch (card_status) {
                case "0":
                    statusLayout.setVisibility(View.VISIBLE);
                    healthCardLayout.setVisibility(View.GONE);
                    errorIconView.setVisibility(View.GONE);
                    statusTextView.setText("卡已注销，请重新申请");
                    // 卡已注销，待注册
                    break;
                case "1":
                    // 卡已同步成功，显示二维码
                    statusLayout.setVisibility(View.GONE);
                    healthCardLayout.setVisibility(View.VISIBLE);
                    errorIconView.setVisibility(View.GONE);
                    statusTextView.setText("");
                    break;
                case "2":
                    statusLayout.setVisibility(View.VISIBLE);
                    healthCardLayout.setVisibility(View.GONE);
                    errorIconView.setVisibility(View.GONE);
                    statusTextView.setText("健康卡审核中...");
                    break;
                case "3":
                    statusLayout.setVisibility(View.VISIBLE);
                    healthCardLayout.setVisibility(View.GONE);
                    errorIconView.setVisibility(View.GONE);
                    statusTextView.setText("审核未通过，请重新申请");
                    break;
                case "4":
                    statusLayout.setVisibility(View.VISIBLE);
                    healthCardLayout.setVisibility(View.GONE);
                    errorIconView.setVisibility(View.VISIBLE);
                    statusTextView.setText("你还未申请二维码");
                    // 卡验证成功，请创建二维码
                    break;
                case "5":
                    statusLayout.setVisibility(View.GONE);
                    healthCardLayout.setVisibility(View.VISIBLE);
                    errorIconView.setVisibility(View.GONE);
                    statusTextView.setText("");
                    break;
            }
        } else {
            statusLayout.setVisibility(View.GONE);
            healthCardLayout.setVisibility(View.VISIBLE);
            errorIconView.setVisibility(View.GONE);
            statusTextView.setText("");
        }

    }

    /**
     * Asks whether to request the QR code now; only the confirm button sends the request, and the
     * other button just closes the dialog.
     */
    private void showRequestHealthCardQRCodeDialog(final String ehealth_card_id) {
        getAlertDialogBuilder()
             .setTitle("审核已通过，是否立即申请二维码？")
             .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
             .setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestHealthCardQRCode(ehealth_card_id);
                    }
                })
             .show();
    }

    /**
     * Requests a QR code for the card. Branch 0 sends the stored identity id and fixed qrcode_type
     * 1 as XML, and ehealth_card_id is used only by the JSON branch. Both branches show the
     * returned code at once, mark the screen as status "1", and then re-query the status so the
     * full card and family list are rebuilt from the server.
     */
    private void requestHealthCardQRCode(final String ehealth_card_id) {
        // 0: WebService 接口；1: JSON 接口
        switch (0) {
            case 0:
                List<WebServiceUtil.Param> parameters = new ArrayList<>(2);
                parameters.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getQRCodeHeader()));
                parameters.add(new WebServiceUtil.Param("arg1", getQRCodeParam(identity_id)));

                // HttpRequestCallBackShowDialog takes the activity and handles the dialog itself,
                // so this callback overrides only the error and reply handlers.
                HealthCardUtil.callWebService(mContext, parameters, new HttpRequestCallBackShowDialog(HealthCardActivity.this) {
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
                    public void onReturnString(String returnString) {
                        try {
                            LogUtil.e("requestHealthCardQRCode", "returnString:" + returnString);

                            // The reply is parsed as a QRCode under "ehc_cardinfo". QRCode.parse
                            // reads only the image URL, image text and qr_code, so identity and
                            // name are filled in from local state below.
                            HealthCardResult<QRCode> result = new HealthCardResult<>(QRCode.class, returnString, "ehc_cardinfo");

                            QRCode qrCode = result.data;
                            if (qrCode.identity_id == null) {
                                qrCode.identity_id = identity_id;
                            }
                            if (status != null) {
                                // Info comes from the last status reply so the modify screen still
                                // gets data if this entry is tapped.
                                qrCode.info = status.info;
                            }
                            if (TextUtils.isEmpty(qrCode.name)) {
                                qrCode.name = prefs.getString("user_name", null);
                            }
                            qrCode.userName=qrCode.name;
                            showQRCode(qrCode);
                            // createStatus fixes the code at "1", so refreshViews shows the card
                            // list before the follow-up status query returns.
                            Status status=qrCode.createStatus();
                            refreshViews(status);
                            getHealthCardStatus(identity_id,true);
                        } catch (Exception e) {
                            error("后台数据解析异常！");
                        }
                    }

                    private void showErrorMessage(String message) {
                        errorHandler.obtainMessage(1, message).sendToTarget();
                    }
                });
                break;
            case 1:
                        // JSON form of the QR code request. It sends the card id, uses the
                        // identity id as generate_no, and sets fixed generate_time "01" and
                        // qrcode_type "1", with biz_content nested as a serialized string.
                        JsonObject json = HealthCardUtil.getBaseParam("generate");
                        JsonObject bizContent = new JsonObject();
                        bizContent.addProperty("ehealth_card_id", ehealth_card_id);
                        bizContent.addProperty("generate_no", identity_id);
                        bizContent.addProperty("generate_time", "01");
                        bizContent.addProperty("qrcode_type", "1");
                        json.addProperty("biz_content", bizContent.toString());
                        LogUtil.e("requestHealthCardQRCode", json.toString());
                        request.request(json.toString(), new HttpRequestCallBackShowDialog(HealthCardActivity.this) {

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
                            public void onReturnString(String returnString) {
                                try {
                                    LogUtil.e("requestHealthCardQRCode", "result:" + returnString);

                                    TypeToken<HealthCardResultNew<String>> token = new TypeToken<HealthCardResultNew<String>>() {};
                                    HealthCardResultNew<String> result = gson.fromJson(returnString, token.getType());
                                    QRCode qrCode = gson.fromJson(result.biz_content, QRCode.class);
                                    if (qrCode.identity_id == null) {
                                        qrCode.identity_id = identity_id;
                                    }
                                    // This reads the status field directly, so a null status
                                    // throws here and ends in the catch's parse-error message.
                                    qrCode.info = status.info;
                                    // A reply without a card id keeps the one this request was
                                    // made for.
                                    if (TextUtils.isEmpty(qrCode.ehealth_card_id)) {
                                        qrCode.ehealth_card_id = ehealth_card_id;
                                    }
                                    if (TextUtils.isEmpty(qrCode.name)) {
                                        qrCode.name = prefs.getString("user_name", null);
                                    }
                                    showQRCode(qrCode);
                                    Status status=qrCode.createStatus();
                                    refreshViews(status);
                                    getHealthCardStatus(identity_id,true);
                                } catch (Exception e) {
                                    error("后台数据解析异常！");
                                }
                            }

                            private void showErrorMessage(String message) {
                                errorHandler.obtainMessage(1, message).sendToTarget();
                            }
                        });
                break;
        }
    }

    /**
     * Confirms the cancellation; the confirm button starts cancelHealthCard before closing the
     * dialog, and the other button only closes it.
     */
    private void showCancelHealthCardDialog(final String ehealth_card_id, final String qrCode) {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
         .setTitleText("是否立即注销健康卡？")
         .setConfirmText("现在注销")
         .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    cancelHealthCard(ehealth_card_id, qrCode);

                    dialog.cancel();
                }
            })
         .setCancelText("暂不注销")
         .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    dialog.cancel();
                }
            })
         .show();
    }

    /**
     * Cancels the card. Branch 0 sends the stored identity id and the card's qr_code as XML, while
     * ehealthCardId is used only by the JSON branch. A successful reply shows a toast and re-runs
     * the status query, which then moves the screen to whatever status the server reports.
     */
    private void cancelHealthCard(final String ehealthCardId, final String qrCode) {
        // 0: WebService 接口；1: JSON 接口
        switch (0) {
            case 0:
                List<WebServiceUtil.Param> parameters = new ArrayList<>(2);
                parameters.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getCancelHeader()));
                parameters.add(new WebServiceUtil.Param("arg1", getCancelParam(identity_id, qrCode)));

                HealthCardUtil.callWebService(mContext, parameters, new HttpRequestCallBackShowDialog(HealthCardActivity.this) {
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
                    public void onReturnString(String returnString) {
                        try {
                            // The XML reply is read through HealthCardResult with the XmlParser
                            // interface as its type; only its result field is checked here.
                            HealthCardResult<HealthCardResult.XmlParser> result = new HealthCardResult<>(HealthCardResult.XmlParser.class, returnString, "ehc_cardinfo");
                            // Success is the word "success" in any letter case. Any other result,
                            // including null, does nothing visible.
                            if (result.result != null && result.result.equalsIgnoreCase("success")) {
                                // The application-wide map loses this identity's entry before the
                                // status is queried again.
                                DoctorApplication._HEALTH_STATUS_MAP.remove(identity_id);
                                Toast.makeText(mContext, "注销成功", Toast.LENGTH_LONG).show();
                                getHealthCardStatus(identity_id,true);
                            }
                        } catch (Exception e) {
                            error("后台数据解析异常！");
                        }
                    }

                    private void showErrorMessage(String message) {
                        errorHandler.obtainMessage(1, message).sendToTarget();
                    }
                });
                break;
            case 1:

                JsonObject json = HealthCardUtil.getBaseParam("cancel");
                JsonObject bizContent = new JsonObject();
                bizContent.addProperty("ehealth_card_id", ehealthCardId);
                // revoke_no is a fresh random UUID on each attempt and revoke_time is the current
                // epoch milliseconds as a decimal string.
                bizContent.addProperty("revoke_no", UUID.randomUUID().toString());
                bizContent.addProperty("revoke_time", String.valueOf(System.currentTimeMillis()));
                bizContent.addProperty("qr_code", qrCode);
                json.addProperty("biz_content", bizContent.toString());
                LogUtil.e("getHealthCardStatus", json.toString());
                request.request(json.toString(), new HttpRequestCallBackShowDialog(HealthCardActivity.this) {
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
                    public void onReturnString(String returnString) {
                            try {
                                LogUtil.e("getHealthCardStatus", "result:" + returnString);
                                TypeToken<HealthCardResultNew<String>> token = new TypeToken<HealthCardResultNew<String>>() {};
                                HealthCardResultNew<String> result = gson.fromJson(returnString, token.getType());
                                // Code "1" counts as success; otherwise the server message is
                                // shown, or a default failure text when the message is null.
                                if (result.code != null && result.code.equalsIgnoreCase("1")) {
                                    Toast.makeText(mContext, "注销成功", Toast.LENGTH_LONG).show();
                                    getHealthCardStatus(identity_id,true);
                                } else {
                                    Toast.makeText(mContext, result.message == null ? "注销失败" : result.message, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                error("后台数据解析异常！");
                            }
                    }

                    private void showErrorMessage(String message) {
                        errorHandler.obtainMessage(1, message).sendToTarget();
                    }
                });
                break;
        }
    }

    /**
     * Queries the family members linked to the current applicant, using service code "RHC_E0010"
     * with the converted id type and id number from the status field, so the status field must be
     * non-null before this runs. The reply goes to dealFamilyCard.
     */
    private void loadingFamilyCard(){
        List<WebServiceUtil.Param> parameters = new ArrayList<>(2);
        parameters.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getHeader("RHC_E0010")));
        parameters.add(new WebServiceUtil.Param("arg1",HealthCardUtil
                        .queryFamilyContent(XmlUtil.cardType_CODE(status.id_type), status.id_number)));
        HealthCardUtil.callWebService(HealthCardActivity.this, parameters, new HttpRequestCallBack() {
            @Override
            public void beforeRequest() {
                loadDialog.show();
            }

            @Override
            public boolean afterRequest() {
                // The loading dialog is hidden rather than dismissed here, while the other
                // callbacks in this class dismiss it.
                loadDialog.hide();
                return false;
            }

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

            private void showErrorMessage(String message) {
                errorHandler.obtainMessage(1, message).sendToTarget();
            }

            @Override
            public void onReturnString(String returnString) {
                dealFamilyCard(returnString);
            }
        });
    }

    /**
     * Turns the family reply into per-member QR code queries. A null result from the XML helper
     * returns early and keeps the previous familyList. Otherwise the list is cleared, and each
     * entry with status "1" and both id type and id number present adds its id number and starts
     * one query. For example, entries with statuses "1", "2" and "1", all with ids, give two
     * queries and a familyList of size two.
     */
    private void dealFamilyCard(String returnString){
        ArrayList<ArrayMap<String, String>> result = XmlUtil.bindFamilyReturn(returnString, errorHandler);
        if (result == null) {
            return;
        }
        familyList.clear();
        ArrayMap<String, String> arrayMap;
        Iterator<ArrayMap<String, String>> iterator = result.iterator();
        while (iterator.hasNext()) {
            arrayMap = iterator.next();
            if (arrayMap == null || arrayMap.isEmpty()) {
                continue;
            }
            String ehc_card_status = arrayMap.get("ehc_card_status");
            if (TextUtils.isEmpty(ehc_card_status)) {
                continue;
            }
            if ("1".equals(ehc_card_status)) {
                String id_type = arrayMap.get("id_type");
                String id_no = arrayMap.get("id_number");
                String relation = arrayMap.get("relation");
                if (TextUtils.isEmpty(id_type) || TextUtils.isEmpty(id_no)) {
                    continue;
                }
                familyList.add(id_no);
                // The relation is carried into the query so it can label the member's row once the
                // reply arrives.
                queryQRCode(id_type, id_no, relation);
            }
        }
    }

    /**
     * 查询二维码
     */
    private void queryQRCode(final String qrCodeIdType, final String id_No, final String relation) {
        // Uses the same header as the main status query but with content built for the member's id
        // type and number. Each call shows and dismisses the loading dialog on its own.
        List<WebServiceUtil.Param> parameters = new ArrayList<>(2);
        parameters.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getStatusHeader()));
        parameters.add(new WebServiceUtil.Param("arg1", HealthCardUtil
                .queryQRCodeFamilyContent(qrCodeIdType, id_No)));

        HealthCardUtil.callWebService(mContext, parameters, new HttpRequestCallBack() {

            @Override
            public void beforeRequest() {
                loadDialog.show();
            }

            @Override
            public boolean afterRequest() {
                loadDialog.dismiss();
                return false;
            }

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

            private void showErrorMessage(String message) {
                errorHandler.obtainMessage(1, message).sendToTarget();
            }

            @Override
            public void onReturnString(String returnString) {
                // A null or empty map from the XML helper, or any status other than "1", adds
                // nothing.
                ArrayMap<String, String> result = XmlUtil.returnQRCodeValue(returnString, errorHandler);
                if (result == null || result.isEmpty()) {
                    return;
                }
                String card_status = result.get("ehc_card_status");
                if (!"1".equals(card_status)) {
                    return;
                }
                QRCode qrCode = new QRCode();
                qrCode.ehealth_card_id = result.get("ehealth_card_id");
                qrCode.qr_code_imgtext = result.get("qr_code_imgtext");
                qrCode.qr_code = result.get("qr_code");
                qrCode.identity_id = result.get("identity_id");
                qrCode.name = result.get("name");
                qrCode.relation = relation;
                // The row label names the account owner, taken from the user's own card in
                // showQRCode, followed by the member's relation.
                qrCode.userName=HealthCardActivity.this.userName;
                qrCode.id_number=result.get("id_number");
                // Appended, not replacing, so family rows follow the user's card in the order
                // their replies are handled.
                addShowQRCode(qrCode);
            }
        });
    }

    /**
     * Raises app brightness to 255 while the QR code dialog is open and, on dismiss, sets it back
     * to the system brightness read at that moment. A null bitmap leaves the image view empty.
     */
    private void showQRCodeDialog(Bitmap barcodeBitmap) {
        DoctorUtil.changeAppBrightness(this, 255);
        View customView = LayoutInflater.from(mContext).inflate(R.layout.dialog_qr_code, null);
        ImageView imageView = (ImageView) customView.findViewById(R.id.qr_code);
        if (barcodeBitmap != null) {
            imageView.setImageBitmap(barcodeBitmap);
        }
        AlertDialog dialog = new AlertDialog.Builder(mContext).setView(customView).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DoctorUtil.changeAppBrightness(HealthCardActivity.this, DoctorUtil.getSystemBrightness(mContext));
            }
        });
        dialog.show();
    }

    /**
     * Builds the XML body of the QR code request. For identity "A1" the result is
     * <request><id_card>A1</id_card><qrcode_type>1</qrcode_type></request>; a null identity gives
     * an empty id_card element. Values are appended as given.
     */
    private String getQRCodeParam(String identity_id) {
        StringBuilder sb=new StringBuilder();
        sb.append("<request>");
        sb.append("<id_card>");
        sb.append(identity_id==null?"":identity_id);
        sb.append("</id_card>");
        sb.append("<qrcode_type>");
        sb.append("1");
        sb.append("</qrcode_type>");
        sb.append("</request>");
        return sb.toString();
    }

    /**
     * Builds the XML body of the cancel request. For identity "A1" and code "Q" it gives
     * <request><id_card>A1</id_card><qr_code>Q</qr_code></request>; null values become empty
     * elements.
     */
    private String getCancelParam(String identity_id, String qrCode) {
        StringBuilder sb=new StringBuilder();
        sb.append("<request>");
        sb.append("<id_card>");
        sb.append(identity_id==null?"":identity_id);
        sb.append("</id_card>");
        sb.append("<qr_code>");
        sb.append(qrCode==null?"":qrCode);
        sb.append("</qr_code>");
        sb.append("</request>");
        return sb.toString();
    }

    /**
     * Resets the list to this single card and records its name as userName, so it has to run
     * before family entries are appended. Null is ignored.
     */
    private void showQRCode(QRCode qrCode) {
        if (qrCode != null) {
            userName=qrCode.name;
            dataList.clear();
            dataList.add(qrCode);
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Appends a family card after the current entries; null is ignored.
     */
    private void addShowQRCode(QRCode qrCode){
        if(qrCode!=null){
            dataList.add(qrCode);
            adapter.setData(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Renders each card row: holder name, masked identity number, relation label and QR code
     * image. The image is decoded from base64 off the UI thread.
     */
    class HealthCardAdapter extends BaseListAdapter {

        public HealthCardAdapter(Context context, List<?> data) {

            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every field below is set again for the new item.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_health_card_item, null);
            }
            final QRCode qrCode = (QRCode) getItem(position);
            TextView tvUserName = (TextView) convertView.findViewById(R.id.user_name);
            tvUserName.setText(qrCode.name == null ? "" : qrCode.name);
            TextView tvIdentityNo = (TextView) convertView.findViewById(R.id.identity_no);
            if(!TextUtils.isEmpty(qrCode.identity_id)){
                // Each digit with at least four digits on both sides becomes "*", so
                // "123456789012" shows as "1234****9012". When identity_id is empty, id_number is
                // shown unmasked.
                tvIdentityNo.setText(qrCode.identity_id.replaceAll("(?<=\\d{4})\\d(?=\\d{4})", "*"));
            }else if(!TextUtils.isEmpty(qrCode.id_number)){
                tvIdentityNo.setText(qrCode.id_number);
            }
            TextView tvRelation = (TextView) convertView.findViewById(R.id.relation);

            // An empty or null relation text becomes an empty string. The user's own card keeps
            // the default relation "0".
            String relation = !TextUtils.isEmpty(XmlUtil.relation_ZH(qrCode.relation)) ?
                    XmlUtil.relation_ZH(qrCode.relation) : "";
            tvRelation.setText(String.format("用户  %s 的 %s",qrCode.userName,relation));
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.qr_code);
            // A reused row first loses its old image and click handler so it shows nothing stale
            // while the new image decodes.
            imageView.setImageBitmap(null);
            imageView.setOnClickListener(null);
            if (!TextUtils.isEmpty(qrCode.qr_code_imgtext)) {
                final String base64 = qrCode.qr_code_imgtext;
                // The hash of the base64 text tags the view. Before the decoded bitmap is applied,
                // the tag is checked again, so a row recycled for another item in the meantime
                // does not get this image.
                final Integer key = base64.hashCode();
                imageView.setTag(key);
                asynHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap tempBitmap = null;
                        try {
                            tempBitmap = ImageUtil.base64ToBitmap(base64);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final Bitmap finalBarcodeBitmap = tempBitmap;
                        // A failed decode leaves the bitmap null, so the row stays without an
                        // image or click handler.
                        if (finalBarcodeBitmap != null && imageView != null && key.equals(imageView.getTag())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a successfully decoded image becomes tappable, and a
                                    // tap opens the enlarged dialog with that same bitmap.
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showQRCodeDialog(finalBarcodeBitmap);
                                        }
                                    });
                                    imageView.setImageBitmap(finalBarcodeBitmap);
                                }
                            });

                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Card status as returned by the status query. parse fills it from XML, and createQRCode turns
     * an active card into a list entry. identity_id, info and id_no are not touched by parse;
     * callers set them after parsing.
     */
    public static class Status implements HealthCardResult.XmlParser {
        /**
         * 健康卡索引号
         */
        public String ehealth_card_id;
        /**
         * 健康卡状态
         */
        public String ehc_card_status;
        /**
         * 二维码信息
         */
        public String qr_code_imgtext;
        /**
         * 二维码,需要带入二维码注销请求参数
         */
        public String qr_code;
        /**
         * 身份证号码
         */
        public String identity_id;
        /**
         * Raw reply text set by the caller, passed on to QR code entries and from there to the
         * modify screen.
         */
        public String info;
        /**
         * 申请办卡身份证号
         */
        public String id_number;
        /**
         * 申请办卡证件类型
         */
        public String id_type;
        /**
         * 申请人姓名
         */
        public String name;
        /**
         * 申请人性别
         */
        public String sex;
        /**
         * biz_content字段对应的数据
         */
        public String id_no;
        /**
         * Reads the direct child elements of the root and assigns eight fields by tag name,
         * ignoring letter case; unknown tags are skipped. It fills this instance and returns it. A
         * null document or any exception gives null instead.
         */
        @Override
        public Status parse(String returnString) {
            try {
                Document doc = XmlUtil.getDocument(returnString, "UTF-8");
                if (doc == null) {
                    return null;
                } else {
                    Element element = doc.getDocumentElement();
                    NodeList nodeList = element.getChildNodes();
                    if (nodeList != null) {
                        int length = nodeList.getLength();
                        for (int i = 0; i < length; i++) {
                            // Text or whitespace between elements is skipped, and an empty
                            // element gives an empty value.
                            if (!(nodeList.item(i) instanceof Element)) {
                                continue;
                            }
                            Element node = ((Element) nodeList.item(i));
                            if ("ehc_card_status".equalsIgnoreCase(node.getTagName())) {
                                ehc_card_status = node.getTextContent();
                            } else if ("ehealth_card_id".equalsIgnoreCase(node.getTagName())) {
                                ehealth_card_id = node.getTextContent();
                            } else if ("qr_code_imgtext".equalsIgnoreCase(node.getTagName())) {
                                qr_code_imgtext = node.getTextContent();
                            } else if ("qr_code".equalsIgnoreCase(node.getTagName())) {
                                qr_code = node.getTextContent();
                            } else if ("name".equalsIgnoreCase(node.getTagName())){
                                name = node.getTextContent();
                            }else if ("id_type".equalsIgnoreCase(node.getTagName())){
                                id_type = node.getTextContent();
                            }else if ("id_number".equalsIgnoreCase(node.getTagName())){
                                id_number = node.getTextContent();
                            }else if ("sex".equalsIgnoreCase(node.getTagName())){
                                sex = node.getTextContent();
                            }
                        }
                    }
                    return this;
                }
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * 创建二维码对象
         */
        public QRCode createQRCode() {
            // Builds an entry only for status exactly "1", and returns null for any other value
            // including null. Relation keeps its default "0", while userName and id_number stay
            // null for the caller to set.
            if (TextUtils.equals("1", ehc_card_status)) {
                QRCode qrCode = new QRCode();
                qrCode.ehealth_card_id = ehealth_card_id;
                qrCode.qr_code_imgtext = qr_code_imgtext;
                qrCode.qr_code = qr_code;
                qrCode.identity_id = identity_id;
                qrCode.name = name;
                qrCode.info = info;
                return qrCode;
            } else {
                return null;
            }
        }
    }

    /**
     * One row in the card list. It is filled either by parse from a QR code reply, by
     * Status.createQRCode, or field by field from a family reply. relation defaults to "0", the
     * value used for the user's own card.
     */
    public static class QRCode implements HealthCardResult.XmlParser {
        public String ehealth_card_id;
        public String qr_code_imgurl;
        public String qr_code_imgtext;
        public String ehealth_code;
        public String qr_code;
        public String identity_id;
        public String name;
        public String info;
        public String relation="0";
        public String userName;
        public String id_number;

        /**
         * Only the image URL, image text and qr_code tags are read, with letter case ignored;
         * other fields keep their values. A null document or a null child list gives null, and any
         * exception also gives null.
         */
        @Override
        public QRCode parse(String returnString) {
            try {
                Document doc = XmlUtil.getDocument(returnString, "UTF-8");
                if (doc == null) {
                    return null;
                } else {
                    Element element = doc.getDocumentElement();
                    NodeList nodeList = element.getChildNodes();
                    if (nodeList == null) {
                        return null;
                    } else {
                        int length = nodeList.getLength();
                        for (int i = 0; i < length; i++) {
                            if (!(nodeList.item(i) instanceof Element)) {
                                continue;
                            }
                            Element node = ((Element) nodeList.item(i));
                            if ("qr_code_imgurl".equalsIgnoreCase(node.getTagName())) {
                                qr_code_imgurl = node.getTextContent();
                            } else if ("qr_code_imgtext".equalsIgnoreCase(node.getTagName())) {
                                qr_code_imgtext = node.getTextContent();
                            } else if ("qr_code".equalsIgnoreCase(node.getTagName())) {
                                qr_code = node.getTextContent();
                            }
                        }
                        return this;
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Marks the result as status "1", so refreshViews shows the card list, and copies the card
         * id, both code fields, identity and info. Name and applicant fields are left null.
         */
        public Status createStatus(){
            Status status=new Status();
            status.ehealth_card_id=ehealth_card_id;
            status.ehc_card_status="1";
            status.qr_code=qr_code;
            status.qr_code_imgtext=qr_code_imgtext;
            status.identity_id=identity_id;
            status.info=info;
            return status;
        }
    }
}

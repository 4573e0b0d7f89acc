/*
 * Lists the user's newborn records from an RHC_E0015 query and drops any whose id_number already
 * appears in familyList, the family ID list passed in the launching intent. From the list the user
 * can edit one checked record or bind the checked ones. Binding runs as a chain in which each step
 * starts only inside the previous step's reply callback: submitNeonate (RHC_E0016) leads to
 * registerData, then bindNeonate (RHC_E0007), then returnFamilyMessage, then createQRCode
 * (RHC_E0002), then returnResult. bindNeonate and onActivityResult append newly bound IDs to
 * familyList so the next refresh hides those records. Failures reach errorHandler as messages with
 * what = 1.
 */
package com.valdavel.doctorQH.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.HealthNeonateAdapter;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.util.ArrayUtils;
import com.valdavel.doctorQH.util.HealthCardUtil;
import com.valdavel.doctorQH.util.WebServiceUtil;
import com.valdavel.doctorQH.util.XmlUtil;
import com.valdavel.doctorQH.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 新生儿列表：RHC_E0015 新生儿列表信息查询。
 * 绑定时先通过 RHC_E0016 注册，返回的数据用于 RHC_E0007 临时父母绑定，
 * 绑定成功后通过 RHC_E0002 申请二维码。
 */
public class HealthNeonateActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Title bar "编辑" (edit) and "绑定" (bind) buttons. Their visibility is set by query results and
     * by checkBoxSelect.
     */
    private TextView editor_text, extra_text;
    private HealthNeonateAdapter neonateAdapter;
    private ListView list_neonate;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The signed-in person's identity comes from the intent and is the "self" side of binding.
     * neonate_name is overwritten on each successful registration reply.
     */
    private String name, id_type, id_number, card_id, sex, neonate_name;
    /**
     * Replaced wholesale by every RHC_E0015 reply. Checked rows are mapped back into it by list
     * position, so it must stay in the same order as the adapter's data.
     */
    private ArrayList<ArrayMap<String, String>> dataList = new ArrayList<>();
    /**
     * Overwritten by the intent extra in onCreate. bindNeonate and onActivityResult recreate it
     * when it is null or empty before appending.
     */
    private ArrayList<String> familyList = new ArrayList<>(); //家庭成员身份证信息

    /**
     * Set in beforeRequest and cleared in afterRequest, so a pull-to-refresh during a running
     * query does not start a second RHC_E0015 request.
     */
    private boolean isRunning = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neonate_list);

        Intent intent = getIntent();
        if (null != intent) {
            name = intent.getStringExtra("name");
            id_type = intent.getStringExtra("id_type");
            id_number = intent.getStringExtra("id_number");
            card_id = intent.getStringExtra("card_id");

            sex = intent.getStringExtra("sex");
            familyList = intent.getStringArrayListExtra("family");
        }

        // Views must exist before initNeonateData, because its callbacks touch swipeRefreshLayout,
        // neonateAdapter, editor_text and extra_text.
        initPageView();
        initActionBar();
        initNeonateData();
    }

    private void initPageView() {
        swipeRefreshLayout = findViewById(R.id.swipe_neonate);
        list_neonate = findViewById(R.id.list_neonate);

        // The adapter starts with the initial empty list. Later results are handed over through
        // setDataList because onReturnString replaces the dataList reference.
        neonateAdapter = new HealthNeonateAdapter(HealthNeonateActivity.this, dataList);
        list_neonate.setAdapter(neonateAdapter);

        swipeRefreshLayout.setEnabled(true);
        // 设置下拉刷新事件
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initNeonateData();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View title_view = getLayoutInflater().inflate(R.layout.layout_title_neonate_text, null);
        actionBar.setCustomView(title_view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // The custom view is hosted in a Toolbar. Zeroing its content insets lets the title layout
        // fill the bar edge to edge.
        Toolbar parent = (Toolbar) title_view.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView titleText = title_view.findViewById(R.id.title_text);
        titleText.setText("新生儿信息");

        editor_text = title_view.findViewById(R.id.editor_text);
        editor_text.setText("编辑");
        editor_text.setOnClickListener(this);
        extra_text = title_view.findViewById(R.id.extra_text);
        extra_text.setText("绑定");
        extra_text.setOnClickListener(this);
    }

    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens registration in "insert" mode with the user's own ID and finishes this screen. No
     * result comes back here, unlike the edit path, which uses startActivityForResult.
     */
    public void onClickEvent(View view) {
        Intent intent = new Intent(mContext, HealthRegisterNeonateActivity.class);
        intent.setPackage(getPackageName());
        intent.putExtra("self_id_type", id_type);
        intent.putExtra("self_id_number", id_number);
        intent.putExtra("pattern", "insert"); //插入
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * RHC_E0015 新生儿列表查询
     */
    private void initNeonateData() {
        // Drops the call while a query is running. Note that isRunning is set only in
        // beforeRequest, not here.
        if (isRunning) {
            return;
        }
        List<WebServiceUtil.Param> params = new ArrayList<>(2);
        params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getHeader("RHC_E0015")));
        params.add(new WebServiceUtil.Param("arg1", HealthCardUtil.getNeonateContent(name, card_id, id_number,
                id_type, sex)));

        HealthCardUtil.callWebService(HealthNeonateActivity.this, params, new HttpRequestCallBack() {

            @Override
            public void beforeRequest() {
                isRunning = true;
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public boolean afterRequest() {

                isRunning = false;
                swipeRefreshLayout.setRefreshing(false);
                return false;
            }

            @Override
            public void error(Object object) {
                // A null error is ignored with no message.
                if (null == object) {
                    return;
                }

                if (object instanceof String) {
                    showErrorMessage((String) object);
                } else if (object instanceof Throwable) {
                    showErrorMessage(((Throwable) object).getMessage());
                }
            }

            private void showErrorMessage(String message) {
                // Routes the text to errorHandler as what = 1. The same pattern is used by every
                // request in this class.
                errorHandler.obtainMessage(1, message).sendToTarget();
            }

            @Override
            public void onReturnString(String resultStr) {
                try {
                    // Swaps in a new list object. Until setDataList is called below, the adapter
                    // still shows the old one.
                    dataList = XmlUtil.returnMessageValue(resultStr, errorHandler);

                    // Collects records already bound to the family. Example: the reply holds IDs
                    // A, B, C and familyList holds B and X, so commonArray is [B] and the screen
                    // shows A and C. Records with an empty id_number are never filtered out.
                    List<ArrayMap<String, String>> commonArray = new ArrayList<>();
                    if (null != dataList && !dataList.isEmpty()) {
                        for (ArrayMap<String, String> item : dataList) {
                            if (item == null || item.isEmpty()) {
                                continue;
                            }

                            String cardId = item.get("id_number");
                            if (TextUtils.isEmpty(cardId)) {
                                continue;
                            }

                            for (String familyId : familyList) {
                                if (TextUtils.isEmpty(familyId)) {
                                    continue;
                                }

                                if (cardId.equals(familyId)) {
                                    commonArray.add(item);
                                }
                            }
                        }

                        // 删除已经被绑定的成员
                        dataList.removeAll(commonArray);
                    }

                    // With nothing left to show, both buttons are hidden and the adapter gets a
                    // fresh empty list, so stale rows disappear.
                    if (null == dataList || dataList.isEmpty()) {
                        showEmptyContent();

                        neonateAdapter.setDataList(new ArrayList<ArrayMap<String, String>>());
                        return;
                    }
                    // Editing works on a single record, so the edit button appears only when
                    // exactly one record is listed. The bind button is shown for any non-empty
                    // list.
                    if (dataList.size() == 1) {
                        editor_text.setVisibility(View.VISIBLE);
                    } else {
                        editor_text.setVisibility(View.GONE);
                    }

                    extra_text.setVisibility(View.VISIBLE);

                    neonateAdapter.setDataList(dataList);
                } catch (Exception e) {
                    errorHandler.obtainMessage(1, "后台返回数据有误").sendToTarget();
                }
            }
        });
    }

    private void showEmptyContent() {
        ToastUtils.showLong(this, "返回数据为空.");
        extra_text.setVisibility(View.GONE);
        editor_text.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor_text:
                // getChildCount covers only rows currently on screen. Child i maps to dataList
                // index getFirstVisiblePosition() + i; for example, with first visible position 3,
                // child 1 is dataList.get(4). Checked rows scrolled out of view are not read.
                int childCount = list_neonate.getChildCount();
                ArrayList<ArrayMap<String, String>> arrayList = new ArrayList<ArrayMap<String, String>>();
                for (int i = 0; i < childCount; i++) {
                    CheckBox checkBox = list_neonate.getChildAt(i).findViewById(R.id.cb_neonate);
                    if (checkBox.isChecked()) {
                        arrayList.add(dataList.get(list_neonate.getFirstVisiblePosition() + i));
                    }
                }
                if (arrayList.isEmpty()) {
                    ToastUtils.showShort(this, "你没有选择任何新生儿！");
                    return;
                }

                // Only the first checked record is edited. Its fields are copied into extras for
                // HealthRecordNeonate's "editor" mode.
                ArrayMap<String, String> arrayMap = arrayList.get(0);
                Intent editorIntent = new Intent(mContext, HealthRegisterNeonateActivity.class);
                editorIntent.setPackage(getPackageName());
                editorIntent.putExtra("self_id_type", id_type);
                editorIntent.putExtra("self_id_number", id_number);
                editorIntent.putExtra("pattern", "editor");
                editorIntent.putExtra("name", arrayMap.get("name"));
                editorIntent.putExtra("id_type", arrayMap.get("id_type"));
                editorIntent.putExtra("id_number", arrayMap.get("id_number"));
                editorIntent.putExtra("telephone", arrayMap.get("telephone"));
                editorIntent.putExtra("id_card", arrayMap.get("id_card"));
                editorIntent.putExtra("nation", arrayMap.get("nation"));
                editorIntent.putExtra("birthday", arrayMap.get("birthday"));
                editorIntent.putExtra("address", arrayMap.get("address"));
                editorIntent.putExtra("relation", arrayMap.get("relation"));
                editorIntent.putExtra("sex", arrayMap.get("sex"));
                // Request code 1. The reply is handled in onActivityResult, which does not check
                // the request code.
                startActivityForResult(editorIntent, 1);
                overridePendingTransition(0, 0);
                break;
            // Builds the checked list the same way as the edit branch, mapping visible rows to
            // dataList positions.
            case R.id.extra_text:
                final int childCount1 = list_neonate.getChildCount();
                final ArrayList<ArrayMap<String, String>> itemList = new ArrayList<ArrayMap<String, String>>();
                for (int i = 0; i < childCount1; i++) {
                    CheckBox checkBox = list_neonate.getChildAt(i).findViewById(R.id.cb_neonate);
                    if (checkBox.isChecked()) {
                        itemList.add(dataList.get(list_neonate.getFirstVisiblePosition() + i));
                    }
                }

                if (itemList.isEmpty()) {
                    ToastUtils.showShort(this, "你没有选择任何新生儿！");
                    return;
                }
                // Each checked record starts its own independent register, bind and QR chain. One
                // record's failure does not stop the others.
                for (final ArrayMap<String, String> item : itemList) {
                    submitNeonate(item);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the returned ID is added to familyList and the list is re-queried, so the
        // edited or bound newborn drops out of view.
        if (Activity.RESULT_OK == resultCode) {
            String card_id = data.getStringExtra("id_success_code");
            if (TextUtils.isEmpty(card_id)) {
                return;
            }

            if (null == familyList || familyList.isEmpty()) {
                familyList = new ArrayList<>();
            }

            familyList.add(card_id);
            initNeonateData();
        }
    }

    /**
     * Recomputes button visibility from the checked on-screen rows. None hides both buttons, one
     * shows edit and bind, and more than one shows only bind.
     */
    public void checkBoxSelect() {
        int childCount = list_neonate.getChildCount();
        ArrayList<ArrayMap<String, String>> arrayList = new ArrayList<ArrayMap<String, String>>();
        for (int i = 0; i < childCount; i++) {
            View view = list_neonate.getChildAt(i);
            CheckBox checkBox = view.findViewById(R.id.cb_neonate);
            if (checkBox.isChecked()) {
                arrayList.add(dataList.get(list_neonate.getFirstVisiblePosition() + i));
            }
        }
        if (arrayList.isEmpty()) {
            editor_text.setVisibility(View.GONE);
            extra_text.setVisibility(View.GONE);
        } else if (arrayList.size() == 1) {
            editor_text.setVisibility(View.VISIBLE);
            extra_text.setVisibility(View.VISIBLE);
        } else if (arrayList.size() > 1) {
            editor_text.setVisibility(View.GONE);
            extra_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 一键注册
     *
     * @param item
     */
    private void submitNeonate(final ArrayMap<String, String> item) {
        // A null or empty record sends no request.
        if (item == null || item.isEmpty()) {
            return;
        }

        List<WebServiceUtil.Param> params = new ArrayList<>(2);
        params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getHeader("RHC_E0016")));    // 请求和响应报文头
        params.add(new WebServiceUtil.Param("arg1", HealthCardUtil.registerNeonateContent(item)));

        HealthCardUtil.callWebService(HealthNeonateActivity.this, params, new HttpRequestCallBack() {

            @Override
            public void beforeRequest() {
                loadDialog.show();
            }

            @Override
            public boolean afterRequest() {
                loadDialog.hide();
                return false;
            }

            @Override
            public void error(Object object) {

                if (null == object) {
                    return;
                }

                if (object instanceof String) {
                    showErrorMessage((String) object);

                } else if (object instanceof Throwable) {
                    showErrorMessage(((Throwable) object).getMessage());
                }
            }

            private void showErrorMessage(String message) {
                errorHandler.obtainMessage(1, message).sendToTarget();
            }

            @Override
            public void onReturnString(final String resultString) {
                // The relation comes from the list record rather than the registration reply,
                // because registerData needs it for the later bind request.
                boolean isOk = registerData(resultString, item.get("relation"));
                if (isOk) {
                    ToastUtils.showToast(HealthNeonateActivity.this, "注册成功,开始绑定.");
                }
            }
        });
    }

    /**
     * @param message xml 串
     * @param relation 该新生儿的关系，绑定时使用
     * @return
     */
    private boolean registerData(String message, String relation) {
        // Walks the reply's top-level children in document order. A "result" whose text is
        // "success" sets status, and only after that are "personinfo" nodes bound. A reply must
        // therefore place result before personinfo. If result has no child the method returns
        // false at once. While status is false, the first "desc" is posted as an error and the
        // walk stops.
        Document document = XmlUtil.getDocument(message, "UTF-8");
        if (document == null) {
            return false;
        }
        Element element = document.getDocumentElement();
        NodeList nodeList = element.getChildNodes();
        boolean status = false;

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            String name = node.getNodeName();

            if ("result".equals(name)) {
                Node result = node.getFirstChild();
                if (null == result) {
                    return status;
                }
                if ("success".equals(result.getNodeValue())) {
                    status = true;
                }
            } else if (status) {
                if ("personinfo".equals(name)) {
                    // Builds the bind map from the personinfo node using the ArrayUtils.NEONATE
                    // keys, then adds the relation, which that map lacks.
                    ArrayMap<String, String> dataMap = XmlUtil.documentXMLArray(ArrayUtils.NEONATE, node);
                    dataMap.put("relation", relation);
                    neonate_name = dataMap.get("name");
                    bindNeonate(dataMap, neonate_name);
                }
            } else {
                if ("desc".equals(name)) {
                    Message errorMessage = new Message();
                    errorMessage.what = 1;
                    errorMessage.obj = node.getFirstChild().getNodeValue();
                    errorHandler.sendMessage(errorMessage);
                    break;
                }
            }
        }
        return status;
    }

    /**
     * 绑定新生儿
     *
     * @param item
     * @param name
     */
    private void bindNeonate(final ArrayMap<String, String> item, final String name) {
        // Binding needs the signed-in person's ID type and number; without either, the chain stops
        // here silently.
        if (TextUtils.isEmpty(id_type) || TextUtils.isEmpty(id_number)) {
            return;
        }

        if (item == null || item.isEmpty()) {
            return;
        }

        // Adds the parent's identity to the map built in registerData, so that map becomes the
        // RHC_E0007 request content.
        item.put("self_id_type", id_type);
        item.put("self_id_number", id_number);

        List<WebServiceUtil.Param> params = new ArrayList<>(2);
        params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getHeader("RHC_E0007")));
        params.add(new WebServiceUtil.Param("arg1", HealthCardUtil.bindNeonateContent(item)));

        HealthCardUtil.callWebService(HealthNeonateActivity.this, params, new HttpRequestCallBack() {

            @Override
            public void beforeRequest() {
                loadDialog.show();
            }

            @Override
            public boolean afterRequest() {
                loadDialog.hide();
                return false;
            }

            // Bind errors are ignored here, so no message is shown and no QR request follows.
            @Override
            public void error(Object object) {

            }

            @Override
            public void onReturnString(String message) {
                // returnFamilyMessage both parses the reply and shows its toast or error, so this
                // branch only decides whether to continue the chain.
                boolean status = returnFamilyMessage(message, name);
                if (status) {
                    // 保存已经绑定了的成员身份证信息
                    if (null == familyList || familyList.isEmpty()) {
                        familyList = new ArrayList<>();
                    }
                    // Records the newborn's ID so the next refresh hides it. The list itself is
                    // not re-queried here.
                    familyList.add(item.get("id_number"));
                    createQRCode(item, name);
                } else {
                    ToastUtils.showToast(HealthNeonateActivity.this, "绑定失败，不再申请二维码.");
                }
            }
        });
    }

    /**
     * 生成二维码
     *
     * @param item
     * @param name
     */
    private void createQRCode(final ArrayMap<String, String> item, final String name) {
        if (item == null || item.isEmpty()) {
            return;
        }

        // These locals shadow the fields: the QR code is requested for the newborn's own ID, not
        // the signed-in person's.
        String id_type = item.get("id_type");
        String id_number = item.get("id_number");
        if (TextUtils.isEmpty(id_type) || TextUtils.isEmpty(id_number)) {
            return;
        }

        List<WebServiceUtil.Param> params = new ArrayList<>(2);
        params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getHeader("RHC_E0002")));
        params.add(new WebServiceUtil.Param("arg1", HealthCardUtil.requestQRCodeContent(id_type, id_number)));

        HealthCardUtil.callWebService(HealthNeonateActivity.this, params, new HttpRequestCallBack() {

            @Override
            public void beforeRequest() {
                loadDialog.show();
            }

            @Override
            public boolean afterRequest() {
                loadDialog.hide();
                return false;
            }

            @Override
            public void onReturnString(final String message) {
                returnResult(message, name);
            }

            @Override
            public void error(Object object) {

            }
        });
    }

    /**
     * 绑定临时身份信息
     *
     * @param message
     * @param name
     * @return
     */
    private boolean returnFamilyMessage(String message, String name) {
        // Same result/desc walk as registerData. A successful result followed by desc shows a
        // success toast; otherwise desc is posted as an error. It returns false if the XML cannot
        // be parsed or result is empty.
        Document document = XmlUtil.getDocument(message, "UTF-8");
        if (document == null) {
            return false;
        }
        Element element = document.getDocumentElement();
        NodeList nodeList = element.getChildNodes();
        boolean status = false;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            String nodeName = node.getNodeName();
            if ("result".equals(nodeName)) {
                Node result = node.getFirstChild();
                if (null == result) {
                    return status;
                }

                if ("success".equals(result.getNodeValue())) {
                    status = true;
                }
            } else if ("desc".equals(nodeName)) {
                // Prefixes the server text with the newborn's name and a full-width comma, so that
                // with several chains running the user can tell which record failed.
                String desc = name + "，" + node.getFirstChild().getNodeValue();
                if (status) {
                    ToastUtils.showToast(this, "绑定成功，开始申请二维码.");
                } else {
                    Message errorMessage = new Message();
                    errorMessage.what = 1;
                    errorMessage.obj = desc;
                    errorHandler.sendMessage(errorMessage);
                }
            }
        }
        return status;
    }

    /**
     * 处理申请二维码的返回结果
     *
     * @param message
     * @param name
     */
    private void returnResult(String message, String name) {
        // Reads the RHC_E0002 reply. On success the desc text is shown in a success dialog,
        // otherwise it is posted as an error. If result is empty it returns without any message.
        Document document = XmlUtil.getDocument(message, "UTF-8");
        if (document == null) {
            return;
        }
        Element element = document.getDocumentElement();
        NodeList nodeList = element.getChildNodes();
        boolean status = false;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            String nodeName = node.getNodeName();
            if ("result".equals(nodeName)) {
                Node result = node.getFirstChild();
                if (null == result) {
                    return;
                }

                if ("success".equals(result.getNodeValue())) {
                    status = true;
                }
            } else if ("desc".equals(nodeName)) {
                String desc = name + "，" + node.getFirstChild().getNodeValue();
                if (!status) {
                    Message errorMessage = new Message();
                    errorMessage.what = 1;
                    errorMessage.obj = desc;
                    errorHandler.sendMessage(errorMessage);
                } else {
                    // The dialog's confirm button only dismisses it; the list is not refreshed.
                    new SweetAlertDialog(HealthNeonateActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("操作成功!").setContentText(desc).setConfirmText("确定")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertClick) {
                                    sweetAlertClick.dismiss();
                                }
                            }).show();
                }
            }
        }
    }
}

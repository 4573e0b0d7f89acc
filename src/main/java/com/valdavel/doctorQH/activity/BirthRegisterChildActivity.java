/*
 * Third step of birth registration: receives the women and man form Bundles, lets the user keep a
 * list of children, and submits everything as one JSON request. The child list is not held only in
 * memory. It is read from DoctorUtil storage in initPageView, after each add or delete, and again
 * just before submitting, so the screen always shows and sends what is stored. Adding a child goes
 * through BirthRegisterAddChildActivity and comes back in onActivityResult. A successful submit
 * clears the stored children, sets _RESULT_PULL and finishes.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *
 *         <p>
 *         Title: BirthRegisterChildActivity
 *         </p>
 */
public class BirthRegisterChildActivity extends BaseAppCompatActivity implements
        View.OnClickListener {

    /**
     * Request code for BirthRegisterAddChildActivity; onActivityResult refreshes the list only
     * when this code comes back.
     */
    private static final int REQUEST_OK = 111;
    /**
     * Has the same value as REQUEST_OK but is used only as this activity's own result code after a
     * successful submit.
     */
    private static final int _RESULT_PULL = 111;

    // 女方个人信息
    private Bundle womenBundle;

    // 男方个人信息
    private Bundle manBundle;

    // 添加子女按钮
    private FrameLayout onclick_add;

    // 子女信息布局和删除按钮
    private LinearLayout buttonLayout;

    // 保存子女信息
    private ArrayList<ArrayMap<String, String>> dataList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_register_child);
        Intent intent = getIntent();
        // Finishes with a toast when form data is absent; the return keeps the rest of onCreate
        // from running on a finishing activity.
        if (getIntent() == null) {
            ToastUtils.showShort(this, "没有女方信息，回退填写");
            finish();
            return;
        }
        // 女方的个人数据信息
        womenBundle = intent.getBundleExtra("women");
        // Only the women Bundle is required here; without it the screen ends before any view is
        // built.
        if (womenBundle == null) {
            ToastUtils.showShort(this, "没有女方信息，回退填写");
            finish();
            return;
        }
        // 男方的信息
        manBundle = intent.getBundleExtra("man");
        initActionBar();
        initPageView();
    }

    /**
     * 设置ActionBar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View titleActionBar = getLayoutInflater().inflate(
                R.layout.layout_title_back_text, null);
        actionBar.setCustomView(titleActionBar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) titleActionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView titleText = titleActionBar.findViewById(R.id.title_text);
        titleText.setText("子女信息（可填）");
    }

    /**
     * 返回
     *
     * @param view
     */
    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 提交生育登记数据
     *
     * @param view
     */
    public void onCheckSubmit(View view) {
        submitBirthRegister();
    }

    /**
     * 初始化页面信息
     */
    private void initPageView() {
        // 添加子女
        onclick_add = findViewById(R.id.onclick_add);
        onclick_add.setOnClickListener(this);
        buttonLayout = findViewById(R.id.buttonLayout);
        // Loads the stored child entries so children saved in an earlier visit show up;
        // loadLinearLayoutView then reads storage again itself.
        dataList = DoctorUtil.getChildHashMap(this);
        loadLinearLayoutView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.onclick_add) {
            // The limit depends on the registration type from the women Bundle: type 1 allows no
            // children, type 2 allows one, type 5 allows two, and any other type has no limit
            // here. For example, type 2 with one stored child shows a toast and returns, while
            // with none it opens the add screen.
            String reg = womenBundle.getString("registration");
            //是否是一孩生育登记
            if ("1".equals(reg)) {
                ToastUtils.showShort(this, "一孩生育登记不能添加子女信息");
                return;
            } else if ("2".equals(reg)) {
                //二孩生育登记
                if (dataList.size() == 1) {
                    ToastUtils.showShort(this, "二孩生育登记只能添加一个子女信息");
                    return;
                }
            } else if ("5".equals(reg) && dataList.size() >= 2) {
                ToastUtils.showShort(this, "牧区三孩生育登记只能添加两个子女信息");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, BirthRegisterAddChildActivity.class);
            // The result comes back through onActivityResult with REQUEST_OK.
            startActivityForResult(intent, REQUEST_OK);
        }
    }


    /**
     * 提交生育登记的申请
     */
    private void submitBirthRegister() {
        // loadDialog comes from the base class; the callback dismisses it first on every completed
        // request, success or failure.
        loadDialog.show();
        // Starts from the shared request envelope and sets its "no" field; the form data is
        // attached under "data" below.
        JsonObject parent = DoctorUtil.getHttpBirthJsonParam();
        parent.addProperty("no", "0102");

        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("sourceid", DoctorUtil.convert("APP端采集"));
        jsonData.addProperty("womanname", womenBundle.getString("name"));
        jsonData.addProperty("womenbirth", womenBundle.getString("w_birth"));
        jsonData.addProperty("womennation", womenBundle.getString("nation"));
        jsonData.addProperty("femaleidentitycardnumber", womenBundle.getString("identity"));
        jsonData.addProperty("maritalstatusofwomen", womenBundle.getString("marital"));
        jsonData.addProperty("womenfirstmarriage", womenBundle.getString("first"));
        jsonData.addProperty("womenremarryyear", womenBundle.getString("more"));
        jsonData.addProperty("womendomicileplace", womenBundle.getString("nativeAddressText"));
        jsonData.addProperty("womendomicilecode", womenBundle.getString("nativeAddress"));
        jsonData.addProperty("womencurrentplace", womenBundle.getString("nowAddressText"));
        jsonData.addProperty("womencurrentcode", womenBundle.getString("nowAddress"));
        jsonData.addProperty("womenworkunit", womenBundle.getString("workspace"));
        jsonData.addProperty("registrationtype", womenBundle.getString("registration"));
        // The registration time is the device's current date, formatted as year-month-day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        jsonData.addProperty("registrationtime", simpleDateFormat.format(new Date()));
        jsonData.addProperty("contactnumber", womenBundle.getString("telephone"));
        jsonData.addProperty("womanpregnant", womenBundle.getString("pregnant"));
        jsonData.addProperty("remarks", womenBundle.getString("remark"));

        jsonData.addProperty("manname", manBundle.getString("name"));
        jsonData.addProperty("manyearofbirth", manBundle.getString("m_birth"));
        jsonData.addProperty("mennation", manBundle.getString("nation"));
        jsonData.addProperty("maleidentitycardnumber", manBundle.getString("identity"));
        jsonData.addProperty("maritalstatusofmen", manBundle.getString("marital"));
        jsonData.addProperty("manfirstmarriage", manBundle.getString("first"));
        jsonData.addProperty("manremarriageyear", manBundle.getString("more"));
        jsonData.addProperty("menworkunit", manBundle.getString("workspace"));
        jsonData.addProperty("maledomicileplace", manBundle.getString("nativeAddressText"));
        jsonData.addProperty("mandomicilecode", manBundle.getString("nativeAddress"));
        jsonData.addProperty("malecurrentplace", manBundle.getString("nowAddressText"));
        jsonData.addProperty("mancurrentcode", manBundle.getString("nowAddress"));

        // Rereads stored children so entries added or deleted since the screen opened are
        // included.
        dataList = DoctorUtil.getChildHashMap(this);
        if (dataList == null || dataList.isEmpty()) {
            // With no children the field is sent as an empty string rather than an empty array.
            jsonData.addProperty("childrenInfos", "");
        } else {
            JsonArray childrenInfos = new JsonArray();
            for (ArrayMap<String, String> map : dataList) {
                if (map == null || map.isEmpty()) {
                    continue;
                }
                JsonObject jsonChild = new JsonObject();
                // Only the name goes through DoctorUtil.convert; sex, ID number and health are
                // sent as stored.
                jsonChild.addProperty("name", DoctorUtil.convert(map.get("name")));
                jsonChild.addProperty("sex", map.get("sex"));
                jsonChild.addProperty("idnumber", map.get("identity"));
                jsonChild.addProperty("health", map.get("health"));
                childrenInfos.add(jsonChild);
            }
            // The array is turned into text, so childrenInfos holds a JSON string inside the data
            // object, not a nested array. For example, two children give a single string of the
            // form [{...},{...}].
            jsonData.addProperty("childrenInfos", childrenInfos.toString());
        }
        parent.add("data", jsonData);
        // Ion sends the whole envelope as the request body with a JSON content type and a 30 000
        // ms (30 × 1000) timeout.
        Builders.Any.F ion = Ion.with(this)
                .load("http://proxy.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30 * 1000)
                .setStringBody(parent.toString());

        ion.asInputStream().setCallback(new FutureCallback<InputStream>() {
            @Override
            public void onCompleted(Exception e, InputStream result) {
                loadDialog.dismiss();
                // A failed request ends here after the dialog is dismissed, with no message to the
                // user.
                if (e != null) {
                    return;
                }
                try {
                    String jsonString = DoctorUtil.streamToString(result);
                    Gson gson = new Gson();
                    Type type = new TypeToken<Result>() {
                    }.getType();
                    // The first parse reads only code to decide success; the same text is parsed
                    // again below into SuccessResult to get the payload.
                    Result results = gson.fromJson(jsonString, type);
                    if (results == null) {
                        ToastUtils.showShort(mContext, "请求异常");
                        return;
                    }
                    // 是否提交成功
                    if ("000".equals(results.code)) {
                        // 解析数据
                        Type resultType = new TypeToken<SuccessResult>() {
                        }.getType();
                        SuccessResult successResult = gson.fromJson(jsonString, resultType);
                        if (successResult != null) {
                            PayLoad payLoad = successResult.payLoad;
                            new SweetAlertDialog(BirthRegisterChildActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(payLoad == null ? "提交成功" : payLoad.message)
                                    .setConfirmText("确认")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                            // Stored children are cleared, the result set and the
                                            // screen closed only after the user confirms. If
                                            // SuccessResult parsing yields null, no dialog appears
                                            // and the screen stays open.
                                            DoctorUtil.removeAllHashMap(BirthRegisterChildActivity.this);
                                            setResult(_RESULT_PULL);
                                            finish();
                                        }
                                    }).show();
                        }
                        return;
                    } else {
                        ToastUtils.showShort(mContext, "接口调用错误");
                        System.out.print(jsonString);
                        return;
                    }
                } catch (IOException | JsonSyntaxException e1) {
                }
            }
        });

    }

    /**
     * Gson fills these fields by matching JSON key names; keys missing from the response stay
     * null.
     */
    class Result {
        String code;
        String mesg;
    }

    /**
     * Same envelope as Result, plus the payLoad object read on success.
     */
    class SuccessResult {
        String code;
        String mesg;
        PayLoad payLoad;
    }

    /**
     * Inner payload whose message becomes the success dialog's title.
     */
    class PayLoad {
        String code;
        String message;
    }


    /**
     * Rebuilds the child list from scratch: clears the container, rereads storage, and inflates
     * one row per non-empty entry, or a single placeholder row when there are none.
     */
    private void loadLinearLayoutView() {
        buttonLayout.removeAllViews();
        dataList = DoctorUtil.getChildHashMap(this);
        if (dataList == null || dataList.isEmpty()) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_birth_register_item, null);
            FrameLayout no_message = view.findViewById(R.id.child_no_message);
            RelativeLayout message = view.findViewById(R.id.child_message);
            no_message.setVisibility(View.VISIBLE);
            message.setVisibility(View.GONE);
            buttonLayout.addView(view);
        } else {
            // Empty entries are skipped but still counted by i, so each delete tag is the entry's
            // position in the stored list. For example, entries [A, empty, B] give B the tag 2.
            for (int i = 0; i < dataList.size(); i++) {
                ArrayMap<String, String> arrayMap = dataList.get(i);
                if (arrayMap == null || arrayMap.isEmpty()) {
                    continue;
                }
                View view = LayoutInflater.from(this).inflate(R.layout.layout_birth_register_item, null);
                FrameLayout no_message = view.findViewById(R.id.child_no_message);
                RelativeLayout message = view.findViewById(R.id.child_message);
                no_message.setVisibility(View.GONE);
                message.setVisibility(View.VISIBLE);
                ImageView child_logo = view.findViewById(R.id.child_logo);
                TextView child_name = view.findViewById(R.id.child_name);
                TextView child_sex = view.findViewById(R.id.child_sex);
                ImageView child_delete = view.findViewById(R.id.child_delete);
                child_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read back from the tag set further down, not captured
                        // from the loop variable.
                        final int i = Integer.parseInt(view.getTag().toString());
                        new SweetAlertDialog(BirthRegisterChildActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setContentText("是否删除该子女信息")
                                .setConfirmText("继续")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        // Deletes by position and then rebuilds the whole list, so
                                        // every remaining row gets a fresh tag.
                                        DoctorUtil.deleteChildHashMap(BirthRegisterChildActivity.this, i);
                                        ToastUtils.showShort(BirthRegisterChildActivity.this, "删除成功");
                                        loadLinearLayoutView();
                                    }
                                })
                                .setCancelText("取消")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });

                String childSex = arrayMap.get("sexText");
                // The icon follows the sex text: boy, girl, or a neutral image for any other
                // value, including null.
                if ("男性".equals(childSex)) {
                    child_logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.boy_child));
                } else if ("女性".equals(childSex)) {
                    child_logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.gril_child));
                } else {
                    child_logo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_child));

                }
                child_name.setText(arrayMap.get("name"));
                child_sex.setText(childSex);
                // Stores the list position for the delete handler above.
                child_delete.setTag(i);
                buttonLayout.addView(view);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent means the add screen returned without data, so the list is left as is;
        // resultCode is not checked.
        if (data == null) {
            return;
        }
        if (REQUEST_OK == requestCode) {
            loadLinearLayoutView();
            ToastUtils.showShort(this, "保存成功");

        }
    }
}

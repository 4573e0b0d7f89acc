/*
 * Shows the registrations found for one identity number, which arrives in the starting Intent, as
 * a pull-to-refresh list. Opening the screen or pulling down calls initBirthList. It posts a JSON
 * query, flattens the nested response into dataList and then calls initBirthType. That second
 * lookup replaces each row's registration-type code with a display name, and defaultType's fixed
 * labels are used when it fails. Both requests share dataList and the adapter built on it, and
 * each change to the list is followed by notifyDataSetChanged. Tapping a row opens
 * BirthRegisterDetailActivity with that row.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.BirthRegisterAdapter;
import com.valdavel.doctorQH.model.BirthRegister;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 生育登记列表
 */
public class BirthRegisterListActivity extends BaseAppCompatActivity {

  /**
   * Gson target for the first pass over every response. Only code and mesg are read, so the
   * success check works whatever shape the payload has.
   */
  class Result {
    String code;
    String mesg;
  }

  /**
   * Payload of the type lookup: a list of code/name pairs.
   */
  class PayLoadType {
    String code;
    ArrayList<InterfaceValue> data;
  }

  class SuccessResultType {
    String code;
    String mesg;
    PayLoadType payLoad;
  }

  /**
   * One pair from the type lookup: code is matched against BirthRegister.getRegistrationtype and
   * name replaces it.
   */
  class InterfaceValue {
    String code;
    String name;
  }

  class PayLoad {
    String code;
    ArrayList<BirthRegisterArr> data;
  }

  /**
   * The registration list arrives grouped. payLoad.data holds groups, each carrying its own
   * managementEntityList, and initBirthList concatenates them.
   */
  class BirthRegisterArr {
    ArrayList<BirthRegister> managementEntityList;
  }

  class SuccessResult {
    String code;
    String mesg;
    PayLoad payLoad;
  }

  /**
   * Sent as parentId in the list query; it is null when the extra is missing.
   */
  private String identityNo; // 身份证
  private SwipeRefreshLayout swipe_birth;
  private ListView list_birth;
  private BirthRegisterAdapter birthRegisterAdapter;
  /**
   * Handed to the adapter once in initPageView and afterwards only cleared and appended to, never
   * reassigned, so the adapter always works on this same list.
   */
  private ArrayList<BirthRegister> dataList = new ArrayList<>();

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_birth_register_list);
    Intent intent = getIntent();
    // With no Intent the method returns before the action bar and views are set up, so no request
    // is ever made.
    if (intent == null) {
      return;
    }
    identityNo = intent.getStringExtra("identityNo");
    initActionBar();
    initPageView();
  }

  private void initActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    LayoutInflater inflator = getLayoutInflater();
    View mContainer = inflator.inflate(R.layout.layout_title_back_text, null);
    actionBar.setCustomView(mContainer, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
        ActionBar.LayoutParams.MATCH_PARENT));
    // After setCustomView the custom view sits inside the support Toolbar; zeroing its insets lets
    // the title layout span the full width.
    Toolbar parent = (Toolbar) mContainer.getParent();
    parent.setContentInsetsAbsolute(0, 0);
    TextView title_text = (TextView) mContainer.findViewById(R.id.title_text);
    title_text.setText("生育登记列表");
  }

  /**
   * Public with a View argument, the signature an android:onClick handler needs; passing 0, 0
   * suppresses the exit transition.
   */
  public void onCancelEvent(View v) {
    finish();
    overridePendingTransition(0, 0);
  }

  /**
   * 页面初始化
   */
  private void initPageView() {
    swipe_birth = (SwipeRefreshLayout) findViewById(R.id.swipe_birth);
    swipe_birth.setEnabled(true);
    swipe_birth.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        // A pull starts the layout's own spinner. It is cleared here, and initBirthList turns it
        // back on for the request.
        if (swipe_birth.isRefreshing()) {
          swipe_birth.setRefreshing(false);
        }
        initBirthList();
      }
    });
    swipe_birth.setColorSchemeResources(android.R.color.holo_blue_bright,
        android.R.color.holo_green_light, android.R.color.holo_orange_light,
        android.R.color.holo_red_light);
    list_birth = (ListView) findViewById(R.id.list_birth);
    birthRegisterAdapter = new BirthRegisterAdapter(BirthRegisterListActivity.this, dataList);
    list_birth.setAdapter(birthRegisterAdapter);
    list_birth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on a position outside dataList are ignored rather than indexing past the end.
        if (position >= dataList.size()) {
          return;
        }
        BirthRegister item = dataList.get(position);
        Intent intent = new Intent();
        intent.setClass(BirthRegisterListActivity.this, BirthRegisterDetailActivity.class);
        Bundle b = new Bundle();
        // BirthRegister is sent as a Parcelable under the key "birthRegister", which the detail
        // screen must read with the same key.
        b.putParcelable("birthRegister", item);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(0, 0);
      }
    });
    // Posting defers the first load until the view has been laid out, so the spinner set in
    // initBirthList can show. The pull listener alone would not load anything when the screen
    // opens.
    swipe_birth.post(new Runnable() {
      @Override public void run() {
        if (swipe_birth.isRefreshing()) {
          swipe_birth.setRefreshing(false);
        }
        initBirthList();
      }
    });
  }

  /**
   * 查询生育人员列表
   */
  private void initBirthList() {
    // Builds the body from DoctorUtil's common parameters plus a data object. Its code names the
    // field to search and its parentId carries identityNo. The indicator is switched off again in
    // the callback on every outcome.
    swipe_birth.setRefreshing(true);
    JsonObject jsonParam = DoctorUtil.getHttpBirthJsonParam();
    jsonParam.addProperty("no", "0101");
    JsonObject tmpJSON = new JsonObject();
    tmpJSON.addProperty("code", "femaleidentitycardnumber");
    tmpJSON.addProperty("parentId", identityNo);
    jsonParam.add("data", tmpJSON);
    Ion.with(BirthRegisterListActivity.this)
        .load("http://www.health-portal.example:8090/proxyserver/proxy")
        .setHeader("Content-Type", "application/json;charset=utf-8")
        .setTimeout(30000)
        .setStringBody(jsonParam.toString())
        .asInputStream()
        .setCallback(new FutureCallback<InputStream>() {
          @Override public void onCompleted(Exception e, InputStream result) {
            swipe_birth.setRefreshing(false);
            // A network failure leaves the previous rows untouched and shows nothing.
            if (e != null) {
              return;
            }
            try {
              String resultStr = DoctorUtil.streamToString(result);
              Gson gson = new Gson();
              // 解析回调结果代码和信息
              Result resultCode = gson.fromJson(resultStr, new TypeToken<Result>() {
              }.getType());
              // Gson returns null for an empty body, so an empty reply is reported as a request
              // error.
              if (resultCode == null) {
                ToastUtils.showShort(mContext, "请求异常");
                return;
              }
              // Any parsed reply, success or not, clears the old rows first, so an error reply
              // leaves the list empty.
              dataList.clear();
              birthRegisterAdapter.notifyDataSetChanged();
              // 成功返回
              if ("000".equals(resultCode.code)) {
                SuccessResult success = gson.fromJson(resultStr, new TypeToken<SuccessResult>() {
                }.getType());
                if (success == null) {
                  return;
                }
                PayLoad payLoad = success.payLoad;
                if (payLoad == null) {
                  ToastUtils.showShort(mContext, "数据为空");
                  return;
                }
                ArrayList<BirthRegisterArr> data = payLoad.data;
                if (data == null || data.isEmpty()) {
                  ToastUtils.showShort(mContext, "数据为空");
                  return;
                }
                // Flattens groups in order, skipping null groups, empty groups and null entries.
                // For example, groups holding 2 and 1 entries produce 3 rows in that order.
                for (BirthRegisterArr i : data) {
                  if (i == null) {
                    continue;
                  }
                  ArrayList<BirthRegister> managementEntityList = i.managementEntityList;
                  if (managementEntityList == null || managementEntityList.isEmpty()) {
                    continue;
                  }
                  for (BirthRegister j : managementEntityList) {
                    if (j == null) {
                      continue;
                    }
                    dataList.add(j);
                  }
                }
                birthRegisterAdapter.notifyDataSetChanged();
                // Type names are fetched only after the rows exist, since the lookup rewrites
                // fields of the items already in dataList.
                initBirthType();
              } else {
                ToastUtils.showShort(mContext, "接口调用错误");
              }
            } catch (IOException | JsonSyntaxException e1) {

            }
          }
        });
  }

  /**
   * 查询生育类型
   */
  private void initBirthType() {
    // Same request shape as initBirthList, but asking for the registration-type code table with an
    // empty parentId.
    swipe_birth.setRefreshing(true);
    JsonObject jsonParam = DoctorUtil.getHttpBirthJsonParam();
    jsonParam.addProperty("no", "0101");
    JsonObject tmpJSON = new JsonObject();
    tmpJSON.addProperty("code", "registrationtype");
    tmpJSON.addProperty("parentId", "");
    jsonParam.add("data", tmpJSON);
    Ion.with(mContext)
        .load("http://www.health-portal.example:8090/proxyserver/proxy")
        .setHeader("Content-Type", "application/json;charset=utf-8")
        .setTimeout(30000)
        .setStringBody(jsonParam.toString())
        .asInputStream()
        .setCallback(new FutureCallback<InputStream>() {
          @Override public void onCompleted(Exception e, InputStream result) {
            swipe_birth.setRefreshing(false);
            // Every failure except a parse exception falls back to defaultType, so rows still get
            // readable labels. A parse exception leaves the raw codes in place.
            if (e != null) {
              defaultType();
              return;
            }
            try {
              String resultStr = DoctorUtil.streamToString(result);
              Gson gson = new Gson();
              //解析回调结果代码和信息
              Result resultCode = gson.fromJson(resultStr, new TypeToken<Result>() {
              }.getType());
              if (resultCode == null) {
                defaultType();
                return;
              }
              // 成功返回
              if ("000".equals(resultCode.code)) {
                SuccessResultType success = gson.fromJson(resultStr, new TypeToken<SuccessResultType>() {
                }.getType());
                if (success == null) {
                  defaultType();
                  return;
                }
                PayLoadType payLoad = success.payLoad;
                if (payLoad == null) {
                  defaultType();
                  return;
                }
                ArrayList<InterfaceValue> data = payLoad.data;
                if (data == null || data.isEmpty()) {
                  defaultType();
                  return;
                }
                // Compares every pair with every row, so the cost is pairs times rows. A row whose
                // type equals a pair's code has that field overwritten with the name; for example,
                // a pair with code "2" relabels every row whose type is "2".
                for (InterfaceValue i : data) {
                  if (i == null) {
                    continue;
                  }
                  for (BirthRegister dataItem : dataList) {
                    if (dataItem == null) {
                      continue;
                    }
                    if (i.code.equals(dataItem.getRegistrationtype())) {
                      dataItem.setRegistrationtype(i.name);
                    }
                  }
                }
                birthRegisterAdapter.notifyDataSetChanged();
              } else {
                defaultType();
              }
            } catch (IOException | JsonSyntaxException e1) {

            }
          }
        });
  }

  /**
   * 默认生育类型
   */
  private void defaultType() {
    // Codes "1", "2" and "5" get fixed labels. Any other value, including one already replaced by
    // a name, stays as it is.
    for (BirthRegister dataItem : dataList) {
      if (dataItem == null) {
        continue;
      }
      if ("1".equals(dataItem.getRegistrationtype())) {
        dataItem.setRegistrationtype("一孩生育登记单");
      } else if ("2".equals(dataItem.getRegistrationtype())) {
        dataItem.setRegistrationtype("二孩生育登记单");
      } else if ("5".equals(dataItem.getRegistrationtype())) {
        dataItem.setRegistrationtype("牧区三孩生育登记单");
      }
    }
    birthRegisterAdapter.notifyDataSetChanged();
  }
}

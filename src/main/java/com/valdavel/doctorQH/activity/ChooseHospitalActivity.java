/*
 * Lists hospitals for a city and stores the chosen one. The city starts from prefs, or a fixed
 * default name and code, and can be changed through ChooseCityActivity; each change reloads the
 * list through S_00101. Choosing a hospital writes the city and hospital fields to prefs and
 * finishes. The code and name are also returned as a result only when the caller set the
 * startActivityForResult extra. The static requestList and SERVER_URL are shared by the other list
 * screens.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.HospitalAdapter;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimpleNoDialog;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择医院: 按城市列出医院 (S_00101), 城市可切换 (ChooseCityActivity).
 * 选中的医院总是写入本地配置 (我的医院、菜单随后从中读取); extra startActivityForResult 为 true 时同时返回
 * hospital_code, hospital_name.
 */
public class ChooseHospitalActivity extends BaseAppCompatActivity {
    /**
     * Endpoint for requestList and for other screens that call httpRequest directly.
     */
    public static final String SERVER_URL = "http://rmc-server.example:8088/rmc/mobile/web";

    private TextView cityView;
    private String cityName;
    private String cityCode;
    private final ArrayList<Hospital> hospitals = new ArrayList<>();
    private HospitalAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_hospital);
        initTitleBar(this, R.layout.layout_title_back_bar, "选择医院");
        // The city is kept in fields and saved only when a hospital is picked, so switching city
        // and then backing out leaves the stored city unchanged.
        cityName = prefs.getString("city_name", "西宁市");
        cityCode = prefs.getString("city_code", "630100");
        cityView = (TextView) findViewById(R.id.choose_city);
        ListView listView = (ListView) findViewById(R.id.hospital_list);
        adapter = new HospitalAdapter(this, hospitals);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onHospitalChosen(hospitals.get(position));
            }
        });
        loadHospitals();
    }

    public void onCancelEvent(View v) {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    public void onChooseCityEvent(View v) {
        // Request code 0 is matched in onActivityResult.
        startActivityForResult(new Intent(this, ChooseCityActivity.class), 0);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new city replaces the fields and the list reloads, but prefs are not written yet.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            cityName = data.getStringExtra("city_name");
            cityCode = data.getStringExtra("city_code");
            loadHospitals();
        }
    }

    private void loadHospitals() {
        // The label changes before the request, so it shows the city being loaded.
        cityView.setText(cityName);
        JsonObject param = DoctorUtil.getHttpDefaultJsonParam(this);
        param.addProperty("city_code", cityCode);
        requestList(this, param, "S_00101", new TypeToken<HttpRequestResult<Hospital>>() {
        }.getType(), hospitals, adapter);
    }

    /** 查询列表 (bsCode): 成功时放入 list 并刷新 adapter, 否则提示错误 */
    public static <T extends HttpRequestResult.DataCheck> void requestList(BaseAppCompatActivity activity, JsonObject param, String bsCode,
                                                                          final Type type, final List<? super T> list, final BaseAdapter adapter) {
        activity.httpRequest(SERVER_URL, param, bsCode, new HttpRequestCallBackSimpleNoDialog(activity) {
            @Override
            public void onReturnString(String returnString) {
                // Gson needs the caller's full TypeToken type, because T is erased at runtime and
                // cannot be recovered here.
                HttpRequestResult<T> result = new Gson().fromJson(returnString, type);
                // On failure the current list is left as it was and an error is shown.
                if (result == null || result.result != 1) {
                    error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                    return;
                }
                // Cleared and refilled in place so the adapter's reference stays valid, and a null
                // data_list leaves it empty. For example, a city with 3 hospitals replaces the
                // previous city's rows with those 3.
                list.clear();
                if (result.data_list != null) {
                    list.addAll(result.data_list);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void onHospitalChosen(Hospital hospital) {
        // The city is saved together with the hospital so the stored pair always matches. apply
        // writes asynchronously, but later reads of prefs already see the new values.
        prefs.edit().putString("city_name", cityName)
                .putString("city_code", cityCode)
                .putString("hospital_name", hospital.hos_name)
                .putString("hospital_code", hospital.hos_code)
                .putString("hos_level", hospital.hos_level)
                .putString("logo_url", hospital.logo_url)
                .apply();
        // Without the extra the activity still finishes, with the default RESULT_CANCELED, and
        // callers read the choice from prefs.
        if (getIntent().getBooleanExtra("startActivityForResult", false)) {
            Intent data = new Intent();
            data.putExtra("hospital_code", hospital.hos_code);
            data.putExtra("hospital_name", hospital.hos_name);
            setResult(RESULT_OK, data);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * A hospital row is valid only when hos_code is present.
     */
    public static class Hospital implements HttpRequestResult.DataCheck {
        public String hos_name;
        public String hos_level;
        public String hos_code;
        public String logo_url;

        @Override
        public boolean checkValidity() {
            return hos_code != null;
        }
    }
}

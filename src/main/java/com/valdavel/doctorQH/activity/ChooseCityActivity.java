/*
 * Lets the user pick a city in two levels within one list. items first holds Province2 rows loaded
 * by S_00109 through ChooseHospitalActivity.requestList. Tapping a province replaces the rows with
 * its City2 entries, and tapping a city returns city_name and city_code with RESULT_OK. The list
 * is typed Object because it holds provinces and cities at different times, and the click handler
 * tells them apart with instanceof.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.ChooseAdapter;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 选择城市: 先选省 (S_00109), 再选市, 返回 city_name, city_code.
 */
public class ChooseCityActivity extends BaseAppCompatActivity {
    /**
     * Shared with the adapter and requestList and always changed in place, so the adapter keeps
     * seeing the same list object.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    private ChooseAdapter<Object> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_list);
        initTitleBar(this, R.layout.layout_title_back_bar, "选择城市");
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new ChooseAdapter<>(this, R.layout.choose_list_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = items.get(position);
                if (item instanceof Province2) {
                    show(((Province2) item).citys);
                } else {
                    City2 city = (City2) item;
                    Intent data = new Intent();
                    data.putExtra("city_name", city.city);
                    data.putExtra("city_code", city.city_code);
                    setResult(RESULT_OK, data);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
        ChooseHospitalActivity.requestList(this, DoctorUtil.getHttpDefaultJsonParam(this), "S_00109",
                new TypeToken<HttpRequestResult<Province2>>() {
                }.getType(), items, adapter);
    }

    /**
     * A province with a null city list leaves the list empty instead of failing.
     */
    private void show(ArrayList<City2> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void onCancelEvent(View v) {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * checkValidity accepts a province only when it has a name.
     */
    public static class Province2 implements HttpRequestResult.DataCheck {
        public String provice;
        public ArrayList<City2> citys;

        @Override
        public boolean checkValidity() {
            return provice != null;
        }
    }

    /**
     * A leaf row whose city and city_code are returned as the result extras.
     */
    public static class City2 {
        public String city;
        public String city_code;
    }

    /** 旧的省、市列表行, ChooseAdapter 同样显示其名称 */
    public static class Province {
        public String ProvinceName;
    }

    public static class City {
        public String CityName;
    }
}

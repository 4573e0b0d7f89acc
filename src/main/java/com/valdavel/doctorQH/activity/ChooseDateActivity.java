package com.valdavel.doctorQH.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.ChooseAdapter;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 选择就诊日期: 医院今后七天的出诊日期 (S_00105). 在 ChooseActivity 中是第一个标签页 (DateFragment),
 * 选中后写入 treat_date 并转到选择科室; 单独打开时返回 treat_date.
 */
public class ChooseDateActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.layout.layout_title_back_bar, "选择日期");
        // Added only on first creation. After recreation the fragment manager restores the
        // existing fragment, and adding another would stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new DateFragment()).commit();
        }
    }

    public void onCancelEvent(View v) {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    public static class TreatDateInfo implements HttpRequestResult.DataCheck {
        public String treat_date;
        public String s_state; // "1": 有余号

        /**
         * A date row is valid only when treat_date is present.
         */
        @Override
        public boolean checkValidity() {
            return treat_date != null;
        }
    }

    /** 查询医院的出诊日期 (S_00105) */
    public static void requestTreatDates(BaseAppCompatActivity activity, String hosCode, ArrayList<TreatDateInfo> dates, BaseAdapter adapter) {
        // requestList notifies the adapter after refilling dates, so a caller can override
        // notifyDataSetChanged to react to the new dates.
        JsonObject param = DoctorUtil.getHttpDefaultJsonParam(activity);
        param.addProperty("hos_code", hosCode);
        ChooseHospitalActivity.requestList(activity, param, "S_00105", new TypeToken<HttpRequestResult<TreatDateInfo>>() {
        }.getType(), dates, adapter);
    }

    public static class DateFragment extends ListFragment {
        private final ArrayList<TreatDateInfo> dates = new ArrayList<>();
        private SharedPreferences prefs;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Prefs are opened here because getActivity() is available by onActivityCreated.
            prefs = getActivity().getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
            ChooseAdapter<TreatDateInfo> adapter = new ChooseAdapter<>(getActivity(), R.layout.choose_list_item, dates);
            setListAdapter(adapter);
            // The cast requires the host to be a BaseAppCompatActivity, since requestList sends
            // through its httpRequest.
            requestTreatDates((BaseAppCompatActivity) getActivity(), prefs.getString("hospital_code", null), dates, adapter);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            String date = dates.get(position).treat_date;
            // Saved before navigating so the following page can read the chosen date from prefs.
            prefs.edit().putString("treat_date", date).apply();
            // A non-null pager means the fragment sits inside the paged host, and page 1 is the
            // step after the date. Otherwise the host is finished with treat_date as its result.
            ViewPager pager = (ViewPager) getActivity().findViewById(R.id.doctor_info_pager);
            if (pager != null) {
                pager.setCurrentItem(1);
            } else {
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("treat_date", date));
                getActivity().finish();
            }
        }
    }
}

/*
 * Shows the saved hospital's departments as a list and records the one tapped. When the host
 * activity is ready, it reads hospital_code from shared preferences and binds an adapter to the
 * departments list. It then asks ChooseHospitalActivity.requestList to run request S_00103 for
 * that hospital. A tap stores the department's code and name in the same preferences file and
 * moves the host's ViewPager to page 2, where the next step can read them.
 */
package com.valdavel.doctorQH.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.ChooseDepartmentAdapter;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 选择科室 (ChooseActivity 的第二个标签页): 医院的科室 (S_00103), 选中后写入 department_code,
 * department_name 并转到选择医生.
 */
public class ChooseDepartMentFragment extends ListFragment {
    /**
     * One list is shared by the adapter and the request, so both work on the same rows; the click
     * handler reads it by position.
     */
    private final ArrayList<DepartMent> departments = new ArrayList<>();
    private SharedPreferences prefs;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the same file that BaseFragment opens, so hospital_code and the department keys
        // written here are visible to both.
        prefs = getActivity().getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
        ChooseDepartmentAdapter adapter = new ChooseDepartmentAdapter(getActivity(), departments);
        setListAdapter(adapter);
        JsonObject param = DoctorUtil.getHttpDefaultJsonParam(getActivity());
        // If no hospital was saved, getString returns null and Gson's addProperty stores a JSON
        // null for hos_code.
        param.addProperty("hos_code", prefs.getString("hospital_code", null));
        // The anonymous TypeToken subclass keeps the generic type HttpRequestResult<DepartMent>,
        // so the reply can be parsed into DepartMent rows. The host must be a
        // BaseAppCompatActivity, or the cast fails.
        ChooseHospitalActivity.requestList((BaseAppCompatActivity) getActivity(), param, "S_00103", new TypeToken<HttpRequestResult<DepartMent>>() {
        }.getType(), departments, adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position maps straight into departments, which holds only while the ListView has no
        // header rows.
        DepartMent department = departments.get(position);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the page shown next can already read these keys.
        prefs.edit().putString("department_code", department.dept_code)
                .putString("department_name", department.dept_name)
                .apply();
        // The pager must exist in the host's layout; index 2 is its third page.
        ViewPager pager = (ViewPager) getActivity().findViewById(R.id.doctor_info_pager);
        pager.setCurrentItem(2);
    }

    public static class DepartMent implements HttpRequestResult.DataCheck {
        public String dept_code;
        public String dept_name;

        @Override
        public boolean checkValidity() {
            // Rows without dept_code fail the check.
            return dept_code != null;
        }
    }
}

/*
 * Hosts a DoctorFragment in search mode and forwards the typed doctor name to it. The fragment
 * then sends the query and handles a tapped doctor just as it does on the booking tabs.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.ChoosePagerAdapter;

/**
 * 查询医生: 按姓名查询所选医院的医生, 选中号源后与 ChooseActivity 一样去确认挂号.
 */
public class SearchDoctorActivity extends BaseAppCompatActivity {
    private EditText searchText;
    private ChoosePagerAdapter.DoctorFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_doctor);
        initTitleBar(this, R.layout.layout_title_back_bar, "查询医生");
        searchText = (EditText) findViewById(R.id.search_text);
        // After the activity is recreated, the fragment manager already holds the fragment, so it
        // is reused instead of a second one being added.
        fragment = (ChoosePagerAdapter.DoctorFragment) getSupportFragmentManager().findFragmentById(R.id.search_result);
        if (fragment == null) {
            fragment = new ChoosePagerAdapter.DoctorFragment();
            Bundle args = new Bundle();
            // In search mode the fragment does not load on its own; it queries only when search is
            // called.
            args.putInt("mode", ChoosePagerAdapter.DoctorFragment.MODE_SEARCH);
            fragment.setArguments(args);
            // commitNow adds the fragment synchronously instead of queuing the transaction.
            getSupportFragmentManager().beginTransaction().replace(R.id.search_result, fragment).commitNow();
        }
    }

    public void onSearchEvent(View v) {
        String keyword = searchText.getText().toString().trim();
        // Blank or empty input shows an error on the field and sends no request.
        if (TextUtils.isEmpty(keyword)) {
            searchText.setError("请输入医生姓名");
            return;
        }
        fragment.search(keyword);
    }

    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }
}

/*
 * Shows the hospital and city saved in preferences and offers a button to pick another. The button
 * starts ChooseHospitalActivity for a result with request code 1, and onResume rereads the saved
 * values each time the screen becomes visible, so values changed while away are shown on return.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;

public class MyHospitalActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private TextView myHospitalView;
    private Button btnChangeHospital;
    /**
     * Reread from preferences on every onResume; only hos_name and cityName are displayed.
     */
    private String hos_code, hos_name, cityCode, cityName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_my_hospital);
        myHospitalView = (TextView) findViewById(R.id.my_hospital);
        btnChangeHospital = (Button) findViewById(R.id.change_hospital);
        btnChangeHospital.setOnClickListener(this);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View mActionBarView = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        actionBar.setCustomView(mActionBarView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Zeroing the Toolbar's content insets lets the custom title bar span the full width.
        Toolbar parent = (Toolbar) mActionBarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ((TextView)mActionBarView.findViewById(R.id.title_text)).setText("我的医院");
    }

    public void onCancelEvent (View view) {
        // Reports a canceled result to a caller that started this screen for a result, then closes
        // without a transition animation.
        this.setResult(RESULT_CANCELED);
        this.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_hospital) {
            Intent intent = new Intent(MyHospitalActivity.this, ChooseHospitalActivity.class);
            // The boolean extra named startActivityForResult goes to ChooseHospitalActivity along
            // with request code 1.
            intent.putExtra("startActivityForResult",true);
            startActivityForResult(intent, 1);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading here rather than in onCreate updates the text after returning from
        // ChooseHospitalActivity.
        refreshViews();
    }

    private void refreshViews() {
        //加载完成之后处理相关信息
        cityName = prefs.getString("city_name", null);
        cityCode = prefs.getString("city_code", null);
        hos_code = prefs.getString("hospital_code", null);
        hos_name = prefs.getString("hospital_name", null);
        // A missing or empty hospital name shows the not-yet-chosen text instead of the city and
        // hospital.
        if (!TextUtils.isEmpty(hos_name)) {
            myHospitalView.setText(cityName + " " + hos_name);
        } else {
            myHospitalView.setText("尚未选择任何医院！");
        }
    }
}

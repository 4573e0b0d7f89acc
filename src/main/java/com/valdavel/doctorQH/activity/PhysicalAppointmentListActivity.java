/*
 * Lists the logged-in user's physical-exam appointments through QueryListActivity with code
 * S_05040. putParams replaces the base class's hospital and patient extras with the identyId saved
 * at login. bindRow shows the package, the hospital with the date, and the status.
 */
package com.valdavel.doctorQH.activity;

import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.google.gson.JsonObject;

/**
 * 体检预约：本人的体检预约记录
 */
public class PhysicalAppointmentListActivity extends QueryListActivity<PhysicalAppointmentListActivity.Appointment> {

    public PhysicalAppointmentListActivity() {
        super("S_05040", R.string.homepage_bespoke, Appointment.class);
    }

    @Override
    protected void putParams(JsonObject data) {
        // Overriding drops hos_code and user_name entirely; the base class still adds the token
        // after this call.
        data.addProperty("identy_id", prefs.getString("identyId", null));
    }

    @Override
    protected void bindRow(Appointment item, TextView text1, TextView text2, TextView text3) {
        text1.setText(item.package_name);
        text2.setText(item.hos_name + "  " + item.appoint_date);
        text3.setText(item.status);
    }

    static class Appointment implements HttpRequestResult.DataCheck {
        public String hos_name; //医院
        public String package_name; //体检套餐
        public String appoint_date; //预约日期
        public String status; //状态

        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}

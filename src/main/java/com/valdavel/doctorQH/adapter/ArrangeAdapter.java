/*
 * Builds duty-date list rows from maps keyed by dutyDate and s_state. getView inflates
 * adaper_arrange, reuses views through the RangeLayout tag, and shows the date followed by the
 * weekday from getWeek. An s_state of "1" shows the row as bookable in one color; any other value
 * shows it as full, greyed and struck through.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdavel.doctorQH.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ArrangeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, String>> dataList = null;

    public ArrangeAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = data;
        this.mContext=context;
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh holder is made per call but replaced by the tagged one when a row view is
        // recycled.
        RangeLayout layout = new RangeLayout();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adaper_arrange, null);
            layout.range_time = (TextView) convertView.findViewById(R.id.range_time);
            layout.range_state = (TextView) convertView.findViewById(R.id.range_state);
            convertView.setTag(layout);
        } else {
            layout = (RangeLayout) convertView.getTag();
        }

        if (dataList == null || dataList.isEmpty()) return convertView;

        HashMap<String, String> map = this.dataList.get(position);
        if(map != null){
            String dutyDate = map.get("dutyDate");
            // Rows without a dutyDate get no new text.
            if(TextUtils.isEmpty(dutyDate)) return convertView;

            String dateText = "";
            // If parsing fails, dateText stays "" and the row shows no date text.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dateText = dutyDate+getWeek(ft.parse(dutyDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if("1".equals(map.get("s_state"))){
                layout.range_time.setText(dateText);
                layout.range_state.setText("可预约");
                layout.range_time.setTextColor(Color.parseColor("#66cc99"));
                layout.range_state.setTextColor(Color.parseColor("#66cc99"));
                // setFlags replaces every paint flag, so this clears any strike-through left by a
                // recycled full row while keeping anti-aliasing.
                layout.range_time.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                layout.range_state.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            }else{
                layout.range_time.setText(dateText);
                layout.range_state.setText("已满");
                layout.range_time.setTextColor(Color.parseColor("#ff4f4f4f"));
                layout.range_state.setTextColor(Color.parseColor("#ff4f4f4f"));
                // Both flags together keep anti-aliasing and draw a line through the full row's
                // text.
                layout.range_time.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                layout.range_state.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        return convertView;
    }

    public static String getWeek(Date date) {
        String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weeks
        // from 0 to 6; a Monday gives 2 - 1 = 1, 星期一. The clamp keeps the index from going
        // negative.
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }
        return weeks[week_index];
    }

    /**
     * Holds the two text views found once per inflated row.
     */
    class RangeLayout {
        TextView range_time; // 时段
        TextView range_state; // 状态
    }
}

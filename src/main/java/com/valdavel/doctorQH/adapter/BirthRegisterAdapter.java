/*
 * Shows birth registrations as list rows with the woman's name, the registration type and date,
 * and an audit status word colored by its state. Views are reused through a ViewHolder tag, and
 * items are read from the data list that BaseListAdapter holds.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.BirthRegister;

import java.util.List;

public class BirthRegisterAdapter extends BaseListAdapter {

    private Context mContext;
    /**
     * Status colors resolved once in the constructor, so getView does no resource lookups per row.
     */
    private int _COLOR_UN_COMPLETE, _COLOR_COMPLETE, _COLOR_CANCEL;

    public BirthRegisterAdapter(Context context, List<BirthRegister> data) {
        super(context, data);
        mContext = context;
        _COLOR_UN_COMPLETE = mContext.getResources().getColor(R.color.holo_orange_light);
        _COLOR_COMPLETE = mContext.getResources().getColor(R.color.holo_green_light);
        _COLOR_CANCEL = mContext.getResources().getColor(R.color.holo_red_light);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Replaced by the tagged holder when convertView is recycled.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_birth_register_list, null);
            viewHolder.birth_status = (TextView) convertView.findViewById(R.id.birth_status);
            viewHolder.birth_name = (TextView) convertView.findViewById(R.id.birth_name);
            viewHolder.birth_type = (TextView) convertView.findViewById(R.id.birth_type);
            viewHolder.birth_create = (TextView) convertView.findViewById(R.id.birth_create);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null or empty list returns the row without binding any text.
        if (data == null || data.isEmpty()) return convertView;

        final BirthRegister birthRegister = (BirthRegister) data.get(position);
        if (birthRegister != null) {
            viewHolder.birth_name.setText(birthRegister.getWomanname());
            // Type and date are shown after fixed labels through String.format.
            viewHolder.birth_type.setText(String.format("登记类型：%s", birthRegister.getRegistrationtype()));

            // Audit codes map to labels and the constructor's colors: "1" not completed, "3"
            // completed, "5" cancelled.
            String auditstatus = birthRegister.getAuditstatus();
            if ("1".equals(auditstatus)) {
                viewHolder.birth_status.setText("未完成");
                viewHolder.birth_status.setTextColor(_COLOR_UN_COMPLETE);
            } else if ("3".equals(auditstatus)) {
                viewHolder.birth_status.setText("已完成");
                viewHolder.birth_status.setTextColor(_COLOR_COMPLETE);
            } else if ("5".equals(auditstatus)) {
                viewHolder.birth_status.setText("已注销");
                viewHolder.birth_status.setTextColor(_COLOR_CANCEL);
            }
            viewHolder.birth_create.setText(String.format("登记日期：%s", birthRegister.getRegistrationtime()));
        }
        return convertView;
    }


    class ViewHolder {
        TextView birth_status;
        TextView birth_name;
        TextView birth_type;
        TextView birth_create;
    }

}

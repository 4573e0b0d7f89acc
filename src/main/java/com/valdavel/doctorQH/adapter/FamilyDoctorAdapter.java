/*
 * Feeds an ExpandableListView from a list of groups, where each group is a list of FamilyDoctor
 * records. Each group gets one header row and each record gets one contract-detail row. The header
 * shows the expiry time of the group's first record. Each child row fills its text fields from its
 * own record, puts placeholder text in place of empty values and turns coded fields into labels.
 * Two tappable frames on each child row start FamilyServiceActivity or FamilyInformationActivity,
 * passing the record's id as the "caseId" extra. Rows are recycled through view holders kept in
 * each view's tag.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.FamilyInformationActivity;
import com.valdavel.doctorQH.activity.FamilyServiceActivity;
import com.valdavel.doctorQH.model.FamilyDoctor;

import java.util.ArrayList;

public class FamilyDoctorAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the list it receives, keeping the same
     * reference. The count and lookup methods dereference it directly, so it must be non-null by
     * the time the list asks for counts.
     */
    private ArrayList<ArrayList<FamilyDoctor>> groupList = new ArrayList<ArrayList<FamilyDoctor>>();

    public FamilyDoctorAdapter(Context context,ArrayList<ArrayList<FamilyDoctor>> list){
        this.mContext = context;
        this.groupList = list;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the inner list, so an empty inner list gives a header
        // with no rows under it.
        return groupList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at zero in every group, so they are unique only within one group, and
        // hasStableIds reports that ids are not tied to records.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // A view is inflated only when there is none to recycle. It is inflated with attachToRoot
        // false because the list view attaches it itself. The holder is stored in the tag so
        // recycled headers skip the findViewById lookups.
        if(convertView==null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_group_doctor, parent, false);
            holder = new GroupViewHolder();
            holder.text_topic = (TextView) convertView.findViewById(R.id.text_topic);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }



        // Returning early leaves a recycled header showing whatever text it had before.
        if(groupList==null||groupList.isEmpty()){
            return convertView;
        }

        ArrayList<FamilyDoctor> doctors = groupList.get(groupPosition);
        if(doctors!=null){
            // Only element 0 labels the header, so each inner list must hold at least one record.
            // A group whose records differ in expiry time shows only the first record's value.
            FamilyDoctor doctor = doctors.get(0);
            holder.text_topic.setText(doctor.getExpTime());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        // All eleven view lookups happen once per inflated child view and are then reused through
        // the tag.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_child_doctor,parent,false);
            holder = new ChildViewHolder();
            holder.contract_service_text = (TextView) convertView.findViewById(R.id.contract_service_text);
            holder.contract_team_text = (TextView) convertView.findViewById(R.id.contract_team_text);
            holder.contract_team_phone = (TextView) convertView.findViewById(R.id.contract_team_phone);
            holder.contract_type_text = (TextView) convertView.findViewById(R.id.contract_type_text);
            holder.contract_number_text = (TextView) convertView.findViewById(R.id.contract_number_text);
            holder.contract_name_text = (TextView) convertView.findViewById(R.id.contract_name_text);
            holder.contract_time_text = (TextView) convertView.findViewById(R.id.contract_time_text);
            holder.contract_end_time_text = (TextView) convertView.findViewById(R.id.contract_end_time_text);
            holder.contract_break_text = (TextView) convertView.findViewById(R.id.contract_break_text);
            holder.contract_service = (FrameLayout) convertView.findViewById(R.id.contract_service);
            holder.contract_information = (FrameLayout) convertView.findViewById(R.id.contract_information);

            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }

        if(groupList==null||groupList.isEmpty()){
            return convertView;
        }

        ArrayList<FamilyDoctor> doctors = groupList.get(groupPosition);
        if(doctors!=null){
             // This assigns the shared field, which each child render overwrites, so the listeners
             // below read the final local copy instead.
             doctor = doctors.get(childPosition);
            if(doctor!=null){
                // Each text field falls back to "无" when its value is null or empty.
                holder.contract_service_text.setText(TextUtils.isEmpty(doctor.getCasName())?"无":doctor.getCasName());
                holder.contract_team_text.setText(TextUtils.isEmpty(doctor.getDutyName())?"无":doctor.getDutyName());
                holder.contract_team_phone.setText(TextUtils.isEmpty(doctor.getTel())?"无":doctor.getTel());
                // casType "1" and "2" map to two signing labels, any other non-empty value maps to
                // "未知", and an empty value shows "无". For example, casType "3" shows "未知".
                holder.contract_type_text.setText(TextUtils.isEmpty(doctor.getCasType())?"无":"1".equals(doctor.getCasType())?"以家庭为单位签约":"2".equals(doctor.getCasType())?"个人签约":"未知");
                holder.contract_number_text.setText(TextUtils.isEmpty(doctor.getFamilyNo())?"无":doctor.getFamilyNo());
                holder.contract_name_text.setText(TextUtils.isEmpty(doctor.getDocName())?"无":doctor.getDocName());
                holder.contract_time_text.setText(TextUtils.isEmpty(doctor.getSignsTime())?"无":doctor.getSignsTime());
                holder.contract_end_time_text.setText(TextUtils.isEmpty(doctor.getExpTime())?"无":doctor.getExpTime());
                // Unlike the other fields, an empty forbidden value shows "未知". "0" and "1" each
                // map to their own status label, and any other value also shows "未知".
                holder.contract_break_text.setText(TextUtils.isEmpty(doctor.getForbidden())?"未知":"0".equals(doctor.getForbidden())?"正常":"1".equals(doctor.getForbidden())?"已解约":"未知");

                // the doctor bound to this row, not the last one rendered
                final FamilyDoctor rowDoctor = doctor;

                // A new listener is set on every bind, which replaces the one a recycled row kept
                // from its previous record.
                holder.contract_service.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String caseId = rowDoctor.getId();
                        Intent intent = new Intent(mContext, FamilyServiceActivity.class);
                        intent.putExtra("caseId", caseId);
                        mContext.startActivity(intent);
                    }
                });

                holder.contract_information.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String caseId = rowDoctor.getId();
                        Intent intent = new Intent(mContext, FamilyInformationActivity.class);
                        intent.putExtra("caseId", caseId);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable, so taps act only through the two frame listeners set in
        // getChildView.
        return false;
    }

    /**
     * This field is shared by all rows and holds whichever record getChildView bound most
     * recently.
     */
    FamilyDoctor doctor;

    /**
     * Caches the header's single TextView so a recycled header is rebound without a lookup.
     */
    class GroupViewHolder{
        TextView text_topic;
    }

    /**
     * Caches every view of a child row, including the two clickable frames, for reuse when the row
     * is recycled.
     */
    class ChildViewHolder{
        TextView contract_service_text;
        TextView contract_team_text;
        TextView contract_team_phone;
        TextView contract_type_text;
        TextView contract_number_text;
        TextView contract_name_text;
        TextView contract_time_text;
        TextView contract_end_time_text;
        TextView contract_break_text;
        FrameLayout contract_service;
        FrameLayout contract_information;
    }
}

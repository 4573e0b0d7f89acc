/*
 * Feeds an ExpandableListView from groups of FamilyService records. Each group's header shows the
 * package name of its first record. Each child row shows team, package name, package number, fee
 * type, fee and status for one record, turning empty or coded values into fixed text. Tapping a
 * child's content frame starts FamilyServiceDetailActivity with the record's id as the "itemId"
 * extra. Views are recycled through holders kept in each view's tag.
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
import com.valdavel.doctorQH.activity.FamilyServiceDetailActivity;
import com.valdavel.doctorQH.model.FamilyService;

import java.util.ArrayList;

public class FamilyServiceAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * This is the caller's list held by reference. The count and lookup methods need it to be
     * non-null.
     */
    private ArrayList<ArrayList<FamilyService>> groupList;

    public FamilyServiceAdapter(Context context,ArrayList<ArrayList<FamilyService>> list){
        this.mContext = context;
        this.groupList = list;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty inner list gives a group header with no child rows.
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
        // Child ids repeat across groups, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // A view is inflated only when no recycled view is offered, and its holder is stored in
        // the tag for later binds.
        if(convertView==null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_group_service, parent, false);
            holder = new GroupViewHolder();
            holder.text_topic = (TextView) convertView.findViewById(R.id.text_topic);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }



        // Returning early leaves a recycled header with its previous text.
        if(groupList==null||groupList.isEmpty()){
            return convertView;
        }

        ArrayList<FamilyService> list = groupList.get(groupPosition);
        if(list!=null){
            // The header uses element 0 only, so every inner list needs at least one record.
            FamilyService service = list.get(0);
            holder.text_topic.setText(service.getCasName());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_child_service,parent,false);
            holder = new ChildViewHolder();
            holder.contract_team_text = (TextView) convertView.findViewById(R.id.contract_team_text);
            holder.contract_package_name = (TextView) convertView.findViewById(R.id.contract_package_name);
            holder.contract_package_number = (TextView) convertView.findViewById(R.id.contract_package_number);
            holder.contract_service_pay = (TextView) convertView.findViewById(R.id.contract_service_pay);
            holder.contract_service_price = (TextView) convertView.findViewById(R.id.contract_service_price);
            holder.contract_forbidden_text = (TextView) convertView.findViewById(R.id.contract_forbidden_text);
            holder.contract_service_content = (FrameLayout) convertView.findViewById(R.id.contract_service_content);


            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }

        if(groupList==null||groupList.isEmpty()){
            return convertView;
        }

        ArrayList<FamilyService> list = groupList.get(groupPosition);
        if(list!=null){
            // This overwrites the shared field on each render. The click listener uses the final
            // local copy made below.
            service = list.get(childPosition);
            if(service!=null){
                holder.contract_team_text.setText(TextUtils.isEmpty(service.getDutyName())?"无":service.getDutyName());
                holder.contract_package_name.setText(TextUtils.isEmpty(service.getCasName())?"无":service.getCasName());
                // The package number row displays the dutyId value, with "无" when it is empty.
                holder.contract_package_number.setText(TextUtils.isEmpty(service.getDutyId())?"无":service.getDutyId());
                // feeType "0" and "1" each map to their own label. An empty or any other value
                // shows "未知", for example feeType "2".
                holder.contract_service_pay.setText(TextUtils.isEmpty(service.getFeeType())?"未知":"0".equals(service.getFeeType())?"免费":"1".equals(service.getFeeType())?"收费":"未知");
                // An empty fee shows "0" rather than "无".
                holder.contract_service_price.setText(TextUtils.isEmpty(service.getServiceFee())?"0":service.getServiceFee());
                // The status labels for "0" and "1" differ from those the doctor adapter uses for
                // the same field. Any other value shows "未知".
                holder.contract_forbidden_text.setText(TextUtils.isEmpty(service.getForbidden())?"未知":"0".equals(service.getForbidden())?"在使用":"1".equals(service.getForbidden())?"禁用":"未知");

                // the service bound to this row, not the last one rendered
                final FamilyService rowService = service;

                // The listener is replaced on every bind so a recycled row opens the record it now
                // shows.
                holder.contract_service_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String itemId = rowService.getId();
                        Intent intent = new Intent(mContext, FamilyServiceDetailActivity.class);
                        intent.putExtra("itemId",itemId);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable. The content frame's listener is the only tap handler on a
        // row.
        return false;
    }

    /**
     * This field is shared across rows and holds the service most recently bound by getChildView.
     */
    FamilyService service;

    class GroupViewHolder{
        TextView text_topic;
    }

    /**
     * Caches the six text views and the clickable frame of a child row.
     */
    class ChildViewHolder{
        TextView contract_team_text;
        TextView contract_package_name;
        TextView contract_package_number;
        TextView contract_service_pay;
        TextView contract_service_price;
        TextView contract_forbidden_text;
        FrameLayout contract_service_content;
    }
}

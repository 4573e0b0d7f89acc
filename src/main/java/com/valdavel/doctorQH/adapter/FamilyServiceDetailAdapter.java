/*
 * Feeds an ExpandableListView from groups of FamilyPackage items. Each header shows the item name
 * of the group's first entry. Each child row shows code, name, count, fee type and status for one
 * item. Coded and empty values become fixed text. This adapter sets no click handlers, and child
 * rows are not selectable, so the rows are display only.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.FamilyPackage;

import java.util.ArrayList;

public class FamilyServiceDetailAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * This is the caller's list held by reference. The count and lookup methods need it to be
     * non-null.
     */
    private ArrayList<ArrayList<FamilyPackage>> groupList;

    public FamilyServiceDetailAdapter(Context context,ArrayList<ArrayList<FamilyPackage>> list){
        this.mContext = context;
        this.groupList = list;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
        // Child ids restart in each group, so they are not unique across the list.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // A view is inflated only when none is recycled, and its holder is stored in the tag for
        // reuse.
        if(convertView==null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_group_package, parent, false);
            holder = new GroupViewHolder();
            holder.text_topic = (TextView) convertView.findViewById(R.id.text_topic);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }



        // Returning early leaves a recycled header showing its old text.
        if(groupList==null||groupList.isEmpty()){
            return convertView;
        }

        ArrayList<FamilyPackage> list = groupList.get(groupPosition);
        if(list!=null){
            // Only element 0 names the header, so each inner list must hold at least one item.
            FamilyPackage fp = list.get(0);
            holder.text_topic.setText(fp.getItemName());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_child_package,parent,false);
            holder = new ChildViewHolder();
            holder.package_detail_number_text = (TextView) convertView.findViewById(R.id.package_detail_number_text);
            holder.package_detail_name_text = (TextView) convertView.findViewById(R.id.package_detail_name_text);
            holder.package_detail_count_text = (TextView) convertView.findViewById(R.id.package_detail_count_text);
            holder.contract_service_pay = (TextView) convertView.findViewById(R.id.contract_service_pay);
            holder.contract_forbidden_text = (TextView) convertView.findViewById(R.id.contract_forbidden_text);


            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }

        if(groupList==null||groupList.isEmpty()){
            return convertView;
        }

        ArrayList<FamilyPackage> list = groupList.get(groupPosition);
        if(list!=null){
             // This assigns the shared field on every render. It holds a FamilyPackage despite its
             // name.
             service = list.get(childPosition);
            if(service!=null){
                holder.package_detail_number_text.setText(TextUtils.isEmpty(service.getItemCode())?"无":service.getItemCode());
                holder.package_detail_name_text.setText(TextUtils.isEmpty(service.getItemName())?"无":service.getItemName());
                // An empty score shows "1" instead of "无".
                holder.package_detail_count_text.setText(TextUtils.isEmpty(service.getScore())?"1":service.getScore());
                // The fee label comes from matching itemFee against the codes "0" and "1". A
                // numeric fee such as "20" therefore shows "未知", as does an empty value.
                holder.contract_service_pay.setText(TextUtils.isEmpty(service.getItemFee())?"未知":"0".equals(service.getItemFee())?"免费":"1".equals(service.getItemFee())?"收费":"未知");
                // forbidden "0" and "1" each get their own label, and anything else shows "未知".
                holder.contract_forbidden_text.setText(TextUtils.isEmpty(service.getForbidden())?"未知":"0".equals(service.getForbidden())?"在使用":"1".equals(service.getForbidden())?"禁用":"未知");
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * This field is shared by all rows and holds the item most recently bound by getChildView.
     */
    FamilyPackage service;

    class GroupViewHolder{
        TextView text_topic;
    }

    /**
     * Caches the five text views of a child row for reuse when the row is recycled.
     */
    class ChildViewHolder{
        TextView package_detail_number_text;
        TextView package_detail_name_text;
        TextView package_detail_count_text;
        TextView contract_service_pay;
        TextView contract_forbidden_text;
    }
}

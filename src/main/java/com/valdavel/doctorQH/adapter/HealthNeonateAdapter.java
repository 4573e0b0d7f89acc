/*
 * Shows a flat list of person records, each an ArrayMap of string fields keyed by names such as
 * "name", "sex" and "nation". Every row has a checkbox and text fields. Nation codes are looked up
 * in HealthCardUtil's nation list, and relation and id-type codes are converted through XmlUtil.
 * Any checkbox change calls checkBoxSelect on the hosting HealthNeonateActivity, so the context
 * given to the constructor must be that activity. setDataList swaps in a new list and redraws.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.HealthNeonateActivity;
import com.valdavel.doctorQH.model.PubCodeItem;
import com.valdavel.doctorQH.util.HealthCardUtil;
import com.valdavel.doctorQH.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

public class HealthNeonateAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this list with the caller's list by reference. getCount needs it to
     * be non-null.
     */
    private ArrayList<ArrayMap<String,String>> dataList = new ArrayList<ArrayMap<String,String>>();
    public HealthNeonateAdapter(Context mContext, ArrayList<ArrayMap<String,String>> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    /**
     * The list is replaced first and then notifyDataSetChanged runs, so the list view asks
     * getCount again and rebinds visible rows from the new data.
     */
    public void setDataList(ArrayList<ArrayMap<String,String>> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh holder is built on every call. When a view is recycled, it is replaced by the
        // holder stored in that view's tag.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_neonate_item,null);
            viewHolder.cb_neonate = (CheckBox) convertView.findViewById(R.id.cb_neonate);
            viewHolder.neonate_name = (TextView) convertView.findViewById(R.id.neonate_name);
            viewHolder.neonate_sex = (TextView) convertView.findViewById(R.id.neonate_sex);
            viewHolder.neonate_nation = (TextView) convertView.findViewById(R.id.neonate_nation);
            viewHolder.neonate_relation = (TextView) convertView.findViewById(R.id.neonate_relation);
            viewHolder.neonate_birthday = (TextView) convertView.findViewById(R.id.neonate_birthday);
            viewHolder.neonate_type = (TextView) convertView.findViewById(R.id.neonate_type);
            viewHolder.neonate_identity = (TextView) convertView.findViewById(R.id.neonate_identity);
            viewHolder.neonate_telephone = (TextView) convertView.findViewById(R.id.neonate_telephone);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ArrayMap<String, String> map = dataList.get(position);
        // A null or empty map returns the view unchanged, so a recycled row keeps the previous
        // person's text.
        if(map==null||map.isEmpty()){
            return convertView;
        }

        // Every bind shows the row as checked, whatever the user tapped before, because the
        // checked state is not kept in the map. On a recycled row the previous listener is still
        // attached while setChecked runs. It calls the same activity method, so going from
        // unchecked to checked triggers checkBoxSelect once.
        viewHolder.cb_neonate.setChecked(true);
        viewHolder.cb_neonate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              ((HealthNeonateActivity) mContext).checkBoxSelect();
            }
        });

        String name = map.get("name");
        viewHolder.neonate_name.setText(TextUtils.isEmpty(name)?"":name);

        String sex = map.get("sex");
        // "1" maps to "男", and any other non-empty value maps to "女", for example "0" or "2".
        viewHolder.neonate_sex.setText(TextUtils.isEmpty(sex)?"":"1".equals(sex)?"男":"女");

        String nation = map.get("nation");
        // The loop has no break, so if a code appears twice in the list the last match wins. An
        // unmatched or empty code leaves the nation text empty.
        viewHolder.neonate_nation.setText("");
        // The nation list is fetched again on every row bind, and the loop walks it in full to
        // find the entry whose code equals the row's nation code.
        List<PubCodeItem> nationList = HealthCardUtil.getNationList(mContext);
        if(nationList!=null&&!nationList.isEmpty()){
            for (PubCodeItem item :
                    nationList) {
                if(item==null||TextUtils.isEmpty(item.code)){
                    continue;
                }
                if(TextUtils.isEmpty(nation)||!nation.equals(item.code)){
                    continue;
                }
                viewHolder.neonate_nation.setText(TextUtils.isEmpty(item.value)?"":item.value);
            }
        }

        String relation = map.get("relation");
         // An empty relation passes "" to the converter. The converter's result is then shown as
         // is, or as empty text when it is empty.
         String neonate_relation = XmlUtil.relation_ZH(TextUtils.isEmpty(relation)?"":relation);
        viewHolder.neonate_relation.setText(TextUtils.isEmpty(neonate_relation)?"":neonate_relation);

        String birthday = map.get("birthday");
        viewHolder.neonate_birthday.setText(TextUtils.isEmpty(birthday)?"":birthday);

        String id_type = map.get("id_type");
        String card_type = XmlUtil.cardType_ZH(TextUtils.isEmpty(id_type)?"":id_type);
        viewHolder.neonate_type.setText(TextUtils.isEmpty(card_type)?"":card_type);


        // id_card is preferred. id_number is read only when id_card is missing or empty, and the
        // field stays empty if both are missing.
        String id_number = map.get("id_card");
        if(TextUtils.isEmpty(id_number)){
            id_number = map.get("id_number");
        }
        viewHolder.neonate_identity.setText(TextUtils.isEmpty(id_number)?"":id_number);

        String telephone = map.get("telephone");
        viewHolder.neonate_telephone.setText(TextUtils.isEmpty(telephone)?"":telephone);

        String address = map.get("address");
        viewHolder.address.setText(TextUtils.isEmpty(address)?"":address);

        return convertView;
    }


    /**
     * Caches the checkbox and the nine text views of a row so a recycled view skips the lookups.
     */
    class ViewHolder{
            CheckBox cb_neonate;
            TextView neonate_name;
            TextView neonate_sex;
            TextView neonate_nation;
            TextView neonate_relation;
            TextView neonate_birthday;
            TextView neonate_type;
            TextView neonate_identity;
            TextView neonate_telephone;
            TextView address;
    }
}

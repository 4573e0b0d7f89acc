/*
 * Generic ArrayAdapter that shows one line of text per item for the city, province, department,
 * date, hospital and hospital-detail pickers. getView inflates the layout id passed to the
 * constructor and finds its item_checked text view. It picks the text by testing the item's class
 * in a fixed order, and any other type falls back to toString.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.ChooseCityActivity;
import com.valdavel.doctorQH.activity.ChooseDateActivity;
import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.activity.HospitalDetailItemActivity;
import com.valdavel.doctorQH.activity.HospitalDetailItemDepartmentListActivity;
import com.valdavel.doctorQH.fragment.ChooseDepartMentFragment;

import java.util.List;

public class ChooseAdapter<T> extends ArrayAdapter<T> {
	private Context context;  
    private int id;  
    private List<T> datas;  
    
	public ChooseAdapter(Context context, int TextViewResourceId, List<T> objects) {
        // Passes 0 as the resource because getView inflates the stored id itself; the list is kept
        // so getCount and getItem read it directly.
        super(context, 0, objects);  
        this.context=context;  
        this.id=TextViewResourceId;  
        this.datas = objects;  
    } 
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout given by id must contain a TextView with id item_checked, which is looked up
		// only when a row is first inflated.
		viewHolder holder=new viewHolder();
        //普通适配器
        T item =datas.get(position);
        if (convertView == null) {
        	convertView = LayoutInflater.from(this.context).inflate(id, null);
            holder.Name=(TextView)convertView.findViewById(R.id.item_checked);
            convertView.setTag(holder);
        }
        else{
            holder=(viewHolder)convertView.getTag();
        }
        // Each branch matches one element type and shows its display field; String items are shown
        // as they are.
        if(item instanceof ChooseCityActivity.City){
        	holder.Name.setText(((ChooseCityActivity.City)item).CityName);
        }
        else if(item instanceof ChooseCityActivity.Province){
        	holder.Name.setText(((ChooseCityActivity.Province)item).ProvinceName);
        }
        else if(item instanceof ChooseDepartMentFragment.DepartMent){
        	holder.Name.setText(((ChooseDepartMentFragment.DepartMent)item).dept_name);          
        } 
        else if(item instanceof ChooseDateActivity.TreatDateInfo){
        	holder.Name.setText(((ChooseDateActivity.TreatDateInfo)item).treat_date);          
        }
        else if(item instanceof String){
        	holder.Name.setText((String)item);          
        }
        else if(item instanceof ChooseCityActivity.City2){
        	holder.Name.setText(((ChooseCityActivity.City2)item).city);          
        }
        else if(item instanceof ChooseCityActivity.Province2){
        	holder.Name.setText(((ChooseCityActivity.Province2)item).provice);          
        }
        else if(item instanceof ChooseHospitalActivity.Hospital){
        	holder.Name.setText(((ChooseHospitalActivity.Hospital)item).hos_name);          
        }
        else if(item instanceof HospitalDetailItemActivity.HospitalItem){
        	holder.Name.setText(((HospitalDetailItemActivity.HospitalItem)item).title);          
        }
        else if(item instanceof HospitalDetailItemDepartmentListActivity.HospitalDetailDepartment){
        	holder.Name.setText(((HospitalDetailItemDepartmentListActivity.HospitalDetailDepartment)item).dept_name);          
        }
        else{
        	holder.Name.setText(item.toString());
        }
        return convertView;
	}
	
	/**
	 * Holder for the single text view, stored as the row's tag.
	 */
	public class viewHolder{  
        public TextView	Name; 
    }

}

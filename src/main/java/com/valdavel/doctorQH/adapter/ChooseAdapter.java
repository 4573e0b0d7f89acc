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

/**
 * Generic adapter for choice lists. The layout passed as TextViewResourceId must contain
 * R.id.item_checked.
 */
public class ChooseAdapter<T> extends ArrayAdapter<T> {
	private Context context;  
    private int id;  
    private List<T> datas;  
    
	public ChooseAdapter(Context context, int TextViewResourceId, List<T> objects) {
        // The resource passed to super is 0 because getView inflates id itself and does not use
        // ArrayAdapter's own row creation.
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
		viewHolder holder=new viewHolder();
        //普通适配器
        T person =datas.get(position);
        if (convertView == null) {
        	convertView = LayoutInflater.from(this.context).inflate(id, null);
            holder.Name=(TextView)convertView.findViewById(R.id.item_checked);
            convertView.setTag(holder);
        }
        else{
            holder=(viewHolder)convertView.getTag();
        }
        // Each known model type shows its name field. Anything else falls back to toString(), so
        // list items must not be null.
        if(person instanceof ChooseCityActivity.City){
        	holder.Name.setText(((ChooseCityActivity.City)person).CityName);
        }
        else if(person instanceof ChooseCityActivity.Province){
        	holder.Name.setText(((ChooseCityActivity.Province)person).ProvinceName);
        }
        else if(person instanceof ChooseDepartMentFragment.DepartMent){
        	holder.Name.setText(((ChooseDepartMentFragment.DepartMent)person).dept_name);          
        } 
        else if(person instanceof ChooseDateActivity.TreatDateInfo){
        	holder.Name.setText(((ChooseDateActivity.TreatDateInfo)person).treat_date);          
        }
        else if(person instanceof String){
        	holder.Name.setText((String)person);          
        }
        else if(person instanceof ChooseCityActivity.City2){
        	holder.Name.setText(((ChooseCityActivity.City2)person).city);          
        }
        else if(person instanceof ChooseCityActivity.Province2){
        	holder.Name.setText(((ChooseCityActivity.Province2)person).provice);          
        }
        else if(person instanceof ChooseHospitalActivity.Hospital){
        	holder.Name.setText(((ChooseHospitalActivity.Hospital)person).hos_name);          
        }
        else if(person instanceof HospitalDetailItemActivity.HospitalItem){
        	holder.Name.setText(((HospitalDetailItemActivity.HospitalItem)person).title);          
        }
        else if(person instanceof HospitalDetailItemDepartmentListActivity.HospitalDetailDepartment){
        	holder.Name.setText(((HospitalDetailItemDepartmentListActivity.HospitalDetailDepartment)person).dept_name);          
        }
        else{
        	holder.Name.setText(person.toString());
        }
        return convertView;
	}
	
	public class viewHolder{  
        public TextView	Name; 
    }

}

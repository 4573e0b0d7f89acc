/*
 * Fills a ListView with hospitals, reusing each row's views through a holder stored in the view
 * tag. getView loads the hospital logo with Ion, shows the name and level, and turns the level
 * text into a star rating. The detail label on each row opens HospitalDetailActivity with that
 * hospital's name and code. The list is kept by reference, and the adapter has no method that
 * replaces it or notifies the view.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.activity.HospitalDetailActivity;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class HospitalAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChooseHospitalActivity.Hospital> hospitals;
    private LayoutInflater inflater;
    /**
     * Holds the holder of the row currently being bound; each getView call reassigns it.
     */
    private  viewHolder  holder;

    public HospitalAdapter (Context  context,ArrayList<ChooseHospitalActivity.Hospital> hospitals){
        this.context=context;
        this.hospitals=hospitals;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return hospitals.size();
    }

    @Override
    public Object getItem(int position) {
        return hospitals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is needed only when a row is inflated; for a recycled row it is replaced by
        // the one read from the tag.
        holder=new viewHolder();
        final ChooseHospitalActivity.Hospital  model= (ChooseHospitalActivity.Hospital) getItem(position);
        if (convertView == null){
            // Passing the parent with attachToRoot false lets the row's root layout parameters
            // come from the ListView without adding the view to it yet.
            convertView=inflater.inflate(R.layout.choose_hospital_item,parent,false);

            holder.hospitalImage=(ImageView)convertView.findViewById(R.id.item_image);
            holder.hospitalName=(TextView)convertView.findViewById(R.id.item_name);
            holder.hospitalGrade=(TextView)convertView.findViewById(R.id.item_Grade);
            holder.hospitalDetail=(TextView)convertView.findViewById(R.id.item_checked);
            holder.item_RatingBar=(AppCompatRatingBar)convertView.findViewById(R.id.item_RatingBar);

            convertView.setTag(holder);
        }else {
            holder=(viewHolder)convertView.getTag();
        }

        // The logo request times out after 12 seconds (1000 * 12 ms), and the default hospital
        // image stays in place while loading and if loading fails.
        Ion.with(context).load(model.logo_url)
                .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .setTimeout(1000 * 12)
                .withBitmap()
                .placeholder(R.drawable.default_hospital)
                .error(R.drawable.default_hospital)
                .intoImageView(holder.hospitalImage);

        holder.hospitalName.setText(model.hos_name);
        holder.hospitalGrade.setText(model.hos_level);
        // The checks run in order, so a level containing both 三 and 二 gets 3 stars, and a level
        // with neither gets 1. A null level throws at contains.
        if (model.hos_level.contains("三")){
            holder.item_RatingBar.setRating(3);
        }else if(model.hos_level.contains("二")){
            holder.item_RatingBar.setRating(2);
        }else {
            holder.item_RatingBar.setRating(1);
        }
        // The listener is set again on every bind, so a recycled row opens the hospital it shows
        // now and not the one it showed before; model is final so the listener can capture it.
        holder.hospitalDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context, HospitalDetailActivity.class);
                Bundle b=new Bundle();
                // HospitalDetailActivity receives the name and code under the keys hospital_name
                // and hospital_code.
                b.putString("hospital_name",model.hos_name);
                b.putString("hospital_code",model.hos_code);
                i.putExtras(b);
                context.startActivity(i);

            }
        });
        return  convertView;

    }

    public class viewHolder{
        public ImageView hospitalImage;
        public TextView hospitalName;
        public TextView hospitalGrade;
        public TextView hospitalDetail;
        public AppCompatRatingBar item_RatingBar;
    }
}

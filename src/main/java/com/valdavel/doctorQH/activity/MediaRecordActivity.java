/*
 * Lists a patient's imaging exams at a chosen hospital and opens the pictures of a tapped exam.
 * The constructor gives QueryListActivity the S_05004 code, the title and Media for parsing. The
 * base class runs the query with its default hospital and patient extras, and bindRow fills each
 * row. onItemClick splits the comma-separated pictures field into a list for PictureListActivity.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.HttpRequestResult;

import java.util.ArrayList;

/**
 * 影像记录：就诊人在所选医院的影像检查，点击查看图片
 */
public class MediaRecordActivity extends QueryListActivity<MediaRecordActivity.Media> implements AdapterView.OnItemClickListener {

    public MediaRecordActivity() {
        super("S_05004", R.string.homepage_record, Media.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, because that call is where the base class finds and assigns
        // listView.
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void bindRow(Media item, TextView text1, TextView text2, TextView text3) {
        text1.setText(item.exam_type);
        text2.setText(item.exam_no);
        text3.setText(item.exam_date);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Media item = (Media) parent.getItemAtPosition(position);
        ArrayList<String> pictures = new ArrayList<>();
        // A null pictures field becomes empty text, and blank pieces are dropped after trimming.
        // So "a.jpg, ,b.jpg" yields two entries and a null field gives an empty list.
        for (String pic : (item.pictures == null ? "" : item.pictures).split(",")) {
            if (!pic.trim().isEmpty()) pictures.add(pic.trim());
        }
        Intent intent = new Intent(this, PictureListActivity.class);
        intent.putStringArrayListExtra("pictures", pictures);
        intent.putExtra("title", item.exam_type + " 图片列表");
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    static class Media implements HttpRequestResult.DataCheck {
        public String exam_no; //检查号
        public String exam_type; //检查类型
        public String exam_date; //检查日期
        public String pictures; //图片地址，逗号分隔

        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}

/*
 * Shows an evaluation screen with a list of ten randomly generated reward records, each with a
 * numeric name, a short message and an amount. initRecordData builds the list once in onCreate,
 * and RecordListAdapter binds each record into a reused row. The custom title bar reads "评价" and
 * has a "提交评价" action that is routed to onClick.
 */
package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class WZKstwDssaxActivity extends AppCompatActivity implements View.OnClickListener{

    private ListView recordListView;
    private RecordListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_wz_kstw_dssax);

        //设置评价记录
        recordListView = (ListView)findViewById(R.id.record_list);
        adapter = new RecordListAdapter(this, initRecordData());
        recordListView.setAdapter(adapter);
    }

    /**
     * initRecordData sets name, message and money, and leaves avatar null.
     */
    class Record {
        String avatar;//头像
        String name;//姓名
        String message;//消息
        String money;//金额
    }

    /*
    * 初始化评价list
    * */
    String[] moneys = {"2元","5元","10元","20元","50元"};
    /**
     * Both arrays have five entries, and each record picks one message and one amount
     * independently at random.
     */
    String[] messages = {
            "非常感谢",
            "还是挺好的",
            "一般的还是行",
            "不一定",
            "可能",
    };
    private List<Record> initRecordData() {
        List<Record> list = new ArrayList<Record>();
        for(int i = 0 ; i < 10 ; i ++) {
            Record record = new Record();
            // Scaling Math.random() by 100000000 and truncating gives an integer from 0 to
            // 99999999, turned into text. For example, 0.12345678 gives "12345678".
            record.name = "" + (int)(Math.random()*100000000);
            record.message = messages[(int)(Math.random() * messages.length)];
            record.money = "" + moneys[(int)(Math.random() * moneys.length)];

            list.add(record);
        }

        return list;
    }

    class RecordListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Record> data;
        private Context context;

        public RecordListAdapter(Context context, List<Record> data) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            setData(data);
        }

        public void setData(List<Record> data) {
            // A null argument becomes an empty list, so getCount returns 0 instead of throwing. A
            // non-null list is kept by reference.
            this.data = (data == null ? new ArrayList<Record>() : data);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable if the list changes.
            return  position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Record item = data.get(position);
            //创建View对象
            View convertView2 = null;
            // Every row uses the same layout, so a recycled convertView is reused and only its
            // contents are rewritten below.
            if(convertView == null) {
                convertView2 = inflater.inflate(R.layout.activity_wz_kstw_dssax_list_item, null);
            }else {
                convertView2 = convertView;
            }

            //显示的头像
            ImageView userPhotoImg = (ImageView)convertView2.findViewById(R.id.doctor_photo);
            // A load is started on every bind, including for recycled rows, with role_1 as both
            // the placeholder and the error image.
            Ion.with(context)
                    .load(item.avatar)
                    .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                    .withBitmap()
                    .placeholder(R.drawable.role_1)
                    .error(R.drawable.role_1)
                    .intoImageView(userPhotoImg);

            TextView user_name = (TextView)convertView2.findViewById(R.id.name);
            // Appending "" turns a null field into the text "null", so setText never gets null.
            user_name.setText(item.name + "");

            TextView msg_text = (TextView)convertView2.findViewById(R.id.message);
            msg_text.setText(item.message + "");

            TextView money = (TextView)convertView2.findViewById(R.id.money);
            money.setText(item.money + "");

            return convertView2;
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        //自定义标题栏
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View title = getLayoutInflater().inflate(R.layout.layout_title_back_text, null);
        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(
                android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(title, layoutParams);
        Toolbar parent = (Toolbar) title.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        //设置标题
        TextView titleText = (TextView)title.findViewById(R.id.title_text);
        titleText.setText("评价");

        //设置提交评价按钮
        TextView extra_text = (TextView)title.findViewById(R.id.extra_text);
        extra_text.setText("提交评价");
        // The "提交评价" click is sent to onClick below.
        extra_text.setOnClickListener(this);
    }

    public void onCancelEvent(View view) {
        finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        // Only a default branch exists, so a click on the title button returns without any effect.
        switch (view.getId()) {
            default:
                break;
        }
    }
}

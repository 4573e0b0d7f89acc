/*
 * Shows a chat-style consultation detail. onCreate fills mList with five random sample messages
 * and binds it through KstwMessageAdapter. The send button appends the typed text as a message
 * from "自己". The activity and the adapter hold the very same list object, so adding to mList and
 * calling notifyDataSetChanged is all that is needed to show a new row. A layout-change listener
 * keeps the list scrolled to its last row. The custom title bar's "评价" action opens
 * WZKstwPjActivity.
 */
package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavel.doctorQH.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速问诊的详情
 * */
public class WZKstwActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * This starting list is replaced in onCreate by the list from initData, and that list is the
     * one the adapter shares.
     */
    private List<Message> mList = new ArrayList<Message>();
    private KstwMessageAdapter adapter;
    private ListView listView;
    private Button butSend;

    private EditText inputTextView;//输入消息内容

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_wz_kstw_detail);

        listView = (ListView)findViewById(R.id.content);
        // mList must be assigned before the adapter is built, because the adapter keeps this exact
        // reference; pointing mList at another list later would leave the adapter showing the old
        // one.
        mList = initData();
        adapter = new KstwMessageAdapter(WZKstwActivity.this,mList);
        listView.setAdapter(adapter);

        //回复
        inputTextView = (EditText)findViewById(R.id.input_text);
        butSend = (Button)findViewById(R.id.send_msg);
        butSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the field is cleared. There is no empty check, so
                // pressing send with nothing typed still adds a message with empty text.
                String message = inputTextView.getText().toString();
                inputTextView.setText("");

                final Message msg = new Message();
                msg.message = message;
                // The name "自己" is what the adapter tests to pick the right-hand row layout for
                // the user's own messages.
                msg.userName = "自己";

                // Click handlers already run on the UI thread, so runOnUiThread runs this at once.
                // The add and the notify stay together so the adapter's count matches the list
                // when the ListView asks.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mList.add(msg);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Every relayout, including the one caused by a new row, scrolls to the last
                // index; with the five sample messages this is position 4.
                listView.smoothScrollToPosition(mList.size() - 1);
            }
        });
    }

    class Message {
        String userName;
        String message;
    }

    /**
     * Index 0 is "自己", so some random sample messages are drawn on the user's own right-hand side.
     */
    String[] userNames = {
            "自己",
            "黄医生",
            "张医生",
    };

    String[] msgs = {
            "你看吧，完全不可能",
            "其他的情况看不清楚",
            "可以处理",
            "早点来",
    };

    private List<Message> initData() {
        List<Message> list = new ArrayList<Message>();
        for(int i = 0 ; i < 5 ; i ++) {
            Message msg = new Message();
            // Math.random() is in [0,1), so scaling by the length and truncating gives a valid
            // index; for example 0.7 * 3 = 2.1 gives index 2.
            msg.userName = userNames[(int)(Math.random()*userNames.length)];
            msg.message = msgs[(int)(Math.random() * msgs.length)];

            list.add(msg);
        }

        return list;
    }

    //会话信息列表的adapter
    class KstwMessageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Message> data;
        private Context context;

        public KstwMessageAdapter(Context context, List<Message> data) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            setData(data);
        }

        public void setData(List<Message> data) {
            // A null list becomes an empty one. Otherwise the caller's list itself is kept, not a
            // copy.
            this.data = (data == null ? new ArrayList<Message>() : data);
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
            return  position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Message item = data.get(position);
            //创建View对象
            View convertView2 = null;
            // A new row is inflated on every call and convertView is not reused. The sender
            // decides the layout, and trim lets " 自己 " match as well.
            if(item.userName != null && item.userName.trim().equals("自己")) {
                convertView2 = inflater
                        .inflate(R.layout.activity_romate_chat_text_item_right, null);
            }else {
                convertView2 = inflater
                        .inflate(R.layout.activity_romate_chat_text_item_left, null);
            }

            //显示的头像
            if(item.userName != null && !item.userName.trim().equals("自己")) {
                // Only other people's left-hand rows load an avatar, with doctor_photo as both the
                // placeholder and the error image.
                ImageView userPhotoImg = (ImageView)convertView2.findViewById(R.id.roleHeaderImg);
                Ion.with(context)
                        .load((String) null)
                        .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                        .withBitmap()
                        .placeholder(R.drawable.doctor_photo)
                        .error(R.drawable.doctor_photo)
                        .intoImageView(userPhotoImg);
            }

            TextView user_name = (TextView)convertView2.findViewById(R.id.user_name);
            // Appending "" turns a null field into the text "null" rather than throwing.
            user_name.setText(item.userName + "");

            TextView msg_text = (TextView)convertView2.findViewById(R.id.msg_text);
            msg_text.setText(item.message + "");

            return convertView2;
        }
    }

    /**
     * Replaces the default title with a custom view. The cast assumes the support action bar
     * places the custom view directly inside a Toolbar. Zeroing its content insets lets the view
     * span the full width.
     */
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
        titleText.setText("问题详情");

        //设置评价按钮
        TextView extra_text = (TextView)title.findViewById(R.id.extra_text);
        extra_text.setText("评价");
        // A tap on the title's extra text goes to this activity's onClick, which switches on the
        // view id.
        extra_text.setOnClickListener(this);
    }

    /**
     * Public and taking a View, which is the signature Android requires for a click handler named
     * in a layout's android:onClick.
     */
    public void onCancelEvent(View view) {
        finish();
        // Passing 0, 0 right after finish suppresses the exit animation.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.extra_text:

                Toast.makeText(this,"评价", Toast.LENGTH_LONG).show();

                Intent intent = new Intent(WZKstwActivity.this,WZKstwPjActivity.class);
                // Restricting the intent to this app's package keeps it from resolving to another
                // app's component.
                intent.setPackage(getPackageName());
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }
}

/*
 * A one-to-one text chat screen built on the AnyChat SDK. onCreate reads the peer's and the user's
 * own ids from string extras, plus an optional avatar drawable id. It then registers this activity
 * as the SDK's text-message listener and wires the send button. Sent text is added to the shared
 * mList only when SendTextMessage returns 0, and incoming callbacks are added only when they go
 * from the peer to this user. Both paths refresh the adapter, which draws the peer's avatar as a
 * cached circular bitmap.
 */
package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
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

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.valdavel.doctorQH.R;

import java.util.ArrayList;
import java.util.List;

public class AnyChatTextActivity extends AppCompatActivity implements AnyChatTextMsgEvent {

    /**
     * Id of the peer being chatted with, compared against senders to pick which rows get an
     * avatar.
     */
    int userID;
    String userName;
    /**
     * Integer.MIN_VALUE until onCreate replaces it with the id from the intent.
     */
    int UserselfID = Integer.MIN_VALUE;
    /**
     * -1 means no avatar was passed, and the adapter then leaves every image empty.
     */
    int avatarId = -1;

    private EditText inputTextView;
    private Button butSend;
    private List<Message> mList = new ArrayList<>();
    private ListView contentListView;
    private TextMessageAdapter adapter;
    public AnyChatCoreSDK anychatSDK;
    /**
     * Keyed by drawable id, so each avatar is decoded and cropped once rather than once per row
     * bind.
     */
    SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent lastIntent = getIntent();
        // A missing or non-numeric extra makes parseInt throw NumberFormatException, which stops
        // the activity from being created.
        userID = Integer.parseInt(lastIntent.getStringExtra("UserID"));
        UserselfID = Integer.parseInt(lastIntent.getStringExtra("UserselfID"));
        avatarId = lastIntent.getIntExtra("avatarId", -1);
        // InitSDK must come before GetUserName, and initActionBar relies on userName being set for
        // its title.
        InitSDK();
        userName = anychatSDK.GetUserName(userID);
        initActionBar();
        setContentView(R.layout.activity_any_chat_text);
        contentListView = (ListView) findViewById(R.id.content);
        // The adapter holds mList itself, so appending to mList and calling notifyDataSetChanged
        // is enough to show a new row.
        adapter = new TextMessageAdapter(this, mList);
        contentListView.setAdapter(adapter);
        inputTextView = (EditText) findViewById(R.id.input_text);
        butSend = (Button) findViewById(R.id.send_msg);
        butSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = inputTextView.getText().toString();
                if (!TextUtils.isEmpty(message)) {
                    int code = anychatSDK.SendTextMessage(userID, 1, message);
                    // Only a return code of 0 counts as sent; any other code is shown in the toast
                    // and the text stays in the box.
                    if (code == 0) {
                        Message msg = new Message();
                        // Tagging the row with the user's own id keeps the adapter from giving it
                        // the peer's avatar.
                        msg.userId = UserselfID;
                        msg.message = message;
                        mList.add(msg);
                        adapter.notifyDataSetChanged();
                        // The list has just grown, so size() - 1 is always a valid last index
                        // here.
                        contentListView.smoothScrollToPosition(mList.size() - 1);
                        inputTextView.setText("");
                    } else {
                        Toast.makeText(AnyChatTextActivity.this, "发送失败，code:" + code, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.layout_title_back_bar, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);

        actionBar.setCustomView(customView, lp);
        // After setCustomView the custom view sits inside a Toolbar; zeroing its insets lets the
        // title bar span the full width.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView textView = customView.findViewById(R.id.title_text);
        textView.setText("与 " + userName + " 聊天");
    }

    public void onCancelEvent(View v) {
        finish();
        // Passing 0, 0 after finish removes the closing animation.
        overridePendingTransition(0, 0);
    }

    private void InitSDK() {
        anychatSDK = AnyChatCoreSDK.getInstance(this);
        anychatSDK.mSensorHelper.InitSensor(this);
        // Registers this activity so that OnAnyChatTextMessage receives incoming text.
        anychatSDK.SetTextMessageEvent(this);
        AnyChatCoreSDK.mCameraHelper.SetContext(this);
    }

    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message) {
        Log.e("OnAnyChatTextMessage", "dwFromUserid:" + dwFromUserid + ", userID := " + userID);
        Log.e("OnAnyChatTextMessage", "dwToUserid:" + dwToUserid + ", UserselfID := " + UserselfID);
        // For example, with peer 5 and self 9, a message from 5 to 9 is shown, while one from 7 to
        // 9 or from 5 to 8 is dropped.
        if (dwFromUserid == userID && dwToUserid == UserselfID) {
            Message msg = new Message();
            msg.userId = dwFromUserid;
            msg.message = message;
            mList.add(msg);
            adapter.notifyDataSetChanged();
            contentListView.smoothScrollToPosition(mList.size() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the cached references without recycling them.
        bitmapCache.clear();
    }

    /**
     * Decodes and crops on first use, then serves the same Bitmap for later calls with that id.
     */
    private Bitmap getCircleBitmap(int resId) {
        Bitmap bitmap = bitmapCache.get(resId);
        if (bitmap == null) {
            bitmap = createCircleBitmap(resId);
            bitmapCache.put(resId, bitmap);
        }
        return bitmap;
    }

    private Bitmap createCircleBitmap(int resId) {
        Bitmap resBm = BitmapFactory.decodeResource(this.getResources(), resId);
        //图像着色器
        BitmapShader mBitmapShader = new BitmapShader(resBm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        int width = resBm.getWidth();
        int height = resBm.getHeight();
        // For a 120x80 source, smallEdge is 80, which gives an 80x80 target and a circle of radius
        // 40 centred at (40,40). That circle samples the source's top-left 80x80 area, because the
        // shader is anchored at the origin.
        int smallEdge = Math.min(width, height);
        // smallEdge / 2 is integer division, so an odd edge of 81 gives a radius of 40.
        float mRadius = smallEdge / 2;
        Bitmap target = Bitmap.createBitmap(smallEdge, smallEdge, Bitmap.Config.ARGB_8888);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(mBitmapShader);
        //画布
        Canvas mCavas = new Canvas(target);
        //画布背景颜色
        mCavas.drawARGB(0, 0, 0, 0);
        //画圆形
        mCavas.drawCircle(mRadius, mRadius, mRadius, mPaint);
        // The source is recycled once the circle has been drawn into target, which is the bitmap
        // returned.
        resBm.recycle();
        return target;
    }

    /**
     * One chat row, holding the sender's id and the text.
     */
    public class Message {
        int userId;
        String message;
    }

    class TextMessageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<Message> data;

        public TextMessageAdapter(Context context, List<Message> data) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            setData(data);
        }

        /**
         * A null list is swapped for an empty one, so getCount never sees null.
         */
        public void setData(List<Message> list) {
            if (list == null) {
                list = new ArrayList<>();
            }
            this.data = list;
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
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one, and inflates a new row only when
            // convertView is null.
            convertView = (convertView == null)
                    ? inflater.inflate(R.layout.activity_any_chat_text_item, null) : convertView;
            Message msg = data.get(position);
            // Only the peer's messages get the round avatar, when one was passed in; a reused row
            // loses the one it showed
            ImageView imageView = convertView.findViewById(R.id.roleHeaderImg);
            if (msg.userId == userID && avatarId != -1) {
                imageView.setImageBitmap(getCircleBitmap(avatarId));
            } else {
                imageView.setImageDrawable(null);
            }
            TextView textView = convertView
                    .findViewById(R.id.msg_text);
            // Appending "" makes a null message display as the text "null" instead of failing.
            textView.setText(msg.message + "");
            return convertView;
        }
    }

}

/*
 * Shows the signed-in user's family members in a list, lets the user add one through
 * AddFamilyActivity and delete one after a confirm dialog. onCreate reads the user id and token
 * from shared preferences and starts the first fetch. The inner adapter and the activity share one
 * ArrayList: the fetch appends to it, a delete removes from it, and each change is followed by
 * notifyDataSetChanged. Failures are posted to errorHandler, which switches the empty view from
 * its spinner to the empty text and shows an error dialog.
 */
package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.FamilyInfo;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimpleNoDialog;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.CustomButtonListener;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ContactActivity extends BaseAppCompatActivity implements CustomButtonListener<FamilyInfo>{

    private ListView listView;
    private View empty_view;
    private TextView empty_text;
    private ProgressBar empty_progress;

    /**
     * Read once in onCreate; sent with every list and delete request.
     */
    private SharedPreferences prefs;
    private String identy_id;
    private String token;

    /**
     * The same instance is handed to FamilyInfoAdapter, so adding to or removing from it here
     * changes what the list shows once notifyDataSetChanged is called.
     */
    private ArrayList<FamilyInfo> familyInfos;
    private FamilyInfoAdapter leftAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_cost);

        prefs = getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
        identy_id = prefs.getString("identyId", null);
        token = prefs.getString("token", null);

        initActionBar();

        // Inflated without a parent and then added to the list's parent because setEmptyView only
        // toggles visibility; the view must already be in the hierarchy to appear when the list
        // has no rows.
        empty_view = LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        empty_text = (TextView) empty_view.findViewById(R.id.empty_text);
        empty_progress = (ProgressBar) empty_view.findViewById(R.id.empty_progress);
        listView = (ListView) findViewById(R.id.choose_list_left);
        ((ViewGroup) listView.getParent()).addView(empty_view);
        listView.setEmptyView(empty_view);
        // The spinner shows until the first fetch ends; showEmptyContent swaps it for the text.
        empty_progress.setVisibility(View.VISIBLE);
        empty_text.setVisibility(View.GONE);

        familyInfos = new ArrayList<>();
        leftAdapter = new FamilyInfoAdapter(this, familyInfos);

        // A delete that the user confirms in the adapter's dialog comes back to
        // onButtonClickListner with the row's FamilyInfo.
        leftAdapter.setCustomButtonListener(this);

        listView.setAdapter(leftAdapter);
        getFamilyInfo();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View mTitleView = getLayoutInflater().inflate(R.layout.layout_title_back_add_bar, null);
        actionBar.setCustomView(mTitleView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); // 设置自定义视图
        Toolbar parent =(Toolbar) mTitleView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView title = (TextView) mTitleView.findViewById(R.id.title_text);
        title.setText("家庭成员");
    }

    /**
     * Request code 1 is the one onActivityResult checks to reload the list after an add.
     */
    public void onConfirmEvent(View v) {
        startActivityForResult(new Intent(this, AddFamilyActivity.class), 1);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The list is cleared first because getFamilyInfo appends with addAll; without this,
            // every existing member would show twice after an add.
            familyInfos.clear();
            leftAdapter.notifyDataSetChanged();
            getFamilyInfo();
        }
    }

    public void onCancelEvent(View v) {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Visible only while the list has no rows, since these views belong to the list's empty view.
     */
    private void showEmptyContent() {
        empty_text.setVisibility(View.VISIBLE);
        empty_progress.setVisibility(View.GONE);
        empty_text.setText("获取家庭成员为空");
    }

    /**
     * Posts request S_03010 with the user id and token. A result of 1 with members appends them. A
     * result of 1 with no members, or an unparseable body, shows the empty text. Any other result
     * goes to error with the server message, or a fixed fallback when that message is empty.
     */
    private void getFamilyInfo() {
        JsonObject params = DoctorUtil.getHttpDefaultJsonParam(this);
        params.addProperty("identy_id", identy_id);
        params.addProperty("token", token);
        httpRequest("http://rmc.example:8088/rmc/mobile/web", params, "S_03010", new HttpRequestCallBackSimpleNoDialog(this) {

            @Override
            public void onReturnString(final String data) {
                Gson gson = new Gson();
                HttpRequestResult<FamilyInfo> result = gson.fromJson(data, new TypeToken<HttpRequestResult<FamilyInfo>>() {}.getType());
                if (result != null) {
                    if (result.result == 1) {
                        if (result.data_list != null && result.data_list.size() > 0) {
                            familyInfos.addAll(result.data_list);
                            leftAdapter.notifyDataSetChanged();
                        }else {
                            showEmptyContent();
                        }
                    } else
                        error(TextUtils.isEmpty(result.message) ? "失败" : result.message);
                } else {
                    showEmptyContent();
                }
            }

            // Routes failures through errorHandler so the views and the dialog are touched on the
            // thread that created the handler.
            @Override
            public void error(Object msg) {
                Message message = new Message();
                message.what = 1;
                message.obj = msg;
                errorHandler.sendMessage(message);
            }
        });
    }

    /**
     * A Handler built without a Looper is bound to the thread that constructs the activity. Each
     * message first shows the empty text and then shows msg.obj, cast to String, in an error
     * dialog.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showEmptyContent();
            String message = (String) msg.obj;
            new SweetAlertDialog(ContactActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setContentText(message)
                    .setConfirmText("确认")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    })
                    .show();
        }
    };

    @Override
    public void onCancelClickListner(FamilyInfo data) {

    }

    @Override
    public void onButtonClickListner(final FamilyInfo data) {
        JsonObject params = DoctorUtil.getHttpDefaultJsonParam(this);
        params.addProperty("user_id", identy_id);
        params.addProperty("member_id", data.identyId);
        params.addProperty("token", token);
        httpRequest("http://rmc.example:8088/rmc/mobile/web", params, "S_03022", new HttpRequestCallBackSimpleNoDialog(this) {

            @Override
            public void onReturnString(final String response) {
                Gson gson = new Gson();
                HttpRequestResult<FamilyInfo> result = gson.fromJson(response, new TypeToken<HttpRequestResult<FamilyInfo>>() {}.getType());
                if (result != null && result.result == 1) {
                    Toast.makeText(ContactActivity.this, "家庭成员删除成功!", Toast.LENGTH_SHORT).show();
                    // data is the object getItem returned for the row, so remove finds that same
                    // instance in the shared list.
                    familyInfos.remove(data);
                    leftAdapter.notifyDataSetChanged();
                    // Removing the last row brings the empty view back, and this sets its text in
                    // place of the spinner.
                    if (familyInfos.size() == 0) showEmptyContent();
                } else {
                    Message message = new Message();
                    message.what = result == null ? 1 : result.result;
                    message.obj = result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message;
                    errorHandler.sendMessage(message);
                }
            }

            @Override
            public void error(Object msg) {
                Message message = new Message();
                message.what = 1;
                message.obj = msg;
                errorHandler.sendMessage(message);
            }
        });
    }

    /**
     * Renders each FamilyInfo with masked ID and phone numbers. The delete icon opens a confirm
     * dialog before it calls buttonListener.
     */
    class FamilyInfoAdapter extends BaseAdapter {

        public class ViewHolder {
            public TextView mycontact_name;
            public TextView mycontact_sex;
            public TextView mycontact_age;
            public TextView mycontact_CardNum;
            public TextView mycontact_phone;
            public ImageView delete;
            public ImageView avatar;
        }

        private ViewHolder holder;

        private ArrayList<FamilyInfo> members;
        private Context mContext;
        private LayoutInflater inflater;
        CustomButtonListener<FamilyInfo> buttonListener;

        public FamilyInfoAdapter(Context c, ArrayList<FamilyInfo> members) {
            mContext = c;
            this.members = members;
            inflater = LayoutInflater.from(mContext);
        }

        public void setCustomButtonListener(CustomButtonListener<FamilyInfo> listener) {
            this.buttonListener = listener;
        }

        @Override
        public int getCount() {
            // Reads the list shared with the activity, so the row count follows its add, clear and
            // remove calls.
            return members.size();
        }

        @Override
        public FamilyInfo getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is filled only when no recycled row exists; a recycled row brings
            // back the holder stored in its tag.
            holder = new ViewHolder();
            final FamilyInfo model = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mycontact_list_item, parent, false);
                holder.mycontact_name = (TextView) convertView.findViewById(R.id.mycontact_name);
                holder.mycontact_sex = (TextView) convertView.findViewById(R.id.mycontact_sex);
                holder.mycontact_age = (TextView) convertView.findViewById(R.id.mycontact_age);
                holder.mycontact_CardNum = (TextView) convertView.findViewById(R.id.mycontact_CardNum);
                holder.mycontact_phone = (TextView) convertView.findViewById(R.id.mycontact_phone);
                holder.delete = (ImageView) convertView.findViewById(R.id.mycontact_delete);
                holder.avatar = (ImageView) convertView.findViewById(R.id.mycontact_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both masks replace every digit that has enough digits right before and after it. For
            // the ID, that means 6 before and 4 after, so "123456789012345678" shows as
            // "123456********5678". For the phone, it means 3 before and 4 after, so "12345678901"
            // shows as "123****8901".
            holder.mycontact_name.setText(model.name);
            holder.mycontact_sex.setText(model.sex);
            // Picks the male drawable only on an exact match of the sex text; any other value,
            // null included, gets the female drawable.
            if (TextUtils.equals(model.sex, "男性")) {
                holder.avatar.setImageResource(R.drawable.male);
            } else {
                holder.avatar.setImageResource(R.drawable.female);
            }
            // 隐藏身份证号中间的数字
            holder.mycontact_CardNum.setText("身份证: " + model.identyId.replaceAll("(?<=\\d{6})\\d(?=\\d{4})", "*"));
            // An age of 0 hides the age field instead of showing it.
            if (model.age != 0) {
                holder.mycontact_age.setVisibility(View.VISIBLE);
                holder.mycontact_age.setText(model.age+"岁");
            } else {
                holder.mycontact_age.setVisibility(View.GONE);
            }
            // 隐藏电话号码中间的数字
            holder.mycontact_phone.setText("电话: " + model.phone.replaceAll("(?<=\\d{3})\\d(?=\\d{4})", "*"));

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText("是否删除该家庭成员?")
                            .setConfirmText("确认")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    // With no listener set, confirming only closes the dialog and
                                    // nothing is deleted.
                                    if (null != buttonListener) {
                                        buttonListener.onButtonClickListner(model);
                                    }
                                }
                            })
                            .setCancelText("取消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .show();
                }
            });

            return convertView;
        }
    }
}

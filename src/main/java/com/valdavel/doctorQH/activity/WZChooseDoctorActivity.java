/*
 * Shows a list of randomly generated sample doctors, with a search box and a confirm button that
 * moves on to WZKstwActivity. onCreate builds ten RomateClinicDoctor entries from the fixed string
 * arrays and passes them to an inner adapter that fills each row. The search listeners hide the
 * keyboard on submit and on close, and they store the trimmed query in the search field. Confirm
 * goes through gotoActivity, which starts the next screen without extras and finishes this one.
 */
package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.RomateClinicDoctor;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class WZChooseDoctorActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private SearchView searchView;
    /**
     * Fetched once in onCreate and used by both search listeners to hide the keyboard.
     */
    private InputMethodManager imm;

    private ListView listView;
    private ListAdapter adapter;
    private Button btnConfirm;

    /**
     * Holds the current trimmed query text and is reset to null when the search view closes.
     */
    private String search;

    /**
     * Source pools for initData, which picks one random element from each array for every
     * generated doctor.
     */
    String [] names=new String[]{"赵一鸣","钱小雨","秋梨膏","林宥嘉","李双江"};
    String[] titles=new String[]{"主治医师","主任医师","副主任医师","实习医师"};
    String[] title2s=new String[]{"普外科","神经","心内科","骨科","儿科"};
    String[] hosNames=new String[]{"宜宾市第二人民医院","资阳市第一人民医院","北京市军区医院"};
    String [] des=new String[]{
            "这里DIVCSS5可以告诉大家，一般最外层的DIV盒子，或不确定内容（子级）占用多高时，此时对此父级DIV不需要设置height:auto，因为默认情况下普通标签比如（div、span、h1、p、h2等标签）默认高度值都是自适应（auto）。所以无需设置高度。",
            "一般情况下最外层、大盒子、不知道内容多少而无法确定高度的此类对应样式都不需要设置高度，因为设置后，如果内容多了，会溢出、内容少了预留空白就多了。",
            "一般较小的局部布局，需要设置高度固定其结构，此时需要设置具体高度。",
            "有时布局左右结构要想左右结构对齐情况下，需要对DIV设置高度，一般情况下此时避免内容太多超出限制高度需要设置CSS隐藏溢出内容处理。",
            "在CSS布局中，常常最外层的DIV盒子不能确定具体的height高度值，不确定内容是否可多可少而不能确定父级盒子究竟设置多高。此时一般新手喜欢设置个height:auto（高度自适应）样式。"
            };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the listeners are registered, because both listeners call imm.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_wz_choose_doctor);
        initActionBar();
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        List<RomateClinicDoctor> list = new ArrayList<>();
        // initData's result is copied into a new list, and the adapter keeps that list by
        // reference.
        list.addAll(initData());
        adapter = new WZChooseDoctorActivity.WZChooseDoctorAdapter(this, list);
        listView.setAdapter(adapter);

        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setQueryHint("输入姓名查找医生");
        // setIconified(false) expands the search view at start, so the text field shows instead of
        // only the search icon.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                //点击搜索按钮时触发
                System.out.println("searchView onQueryTextSubmit");
                // getCurrentFocus returns null when no view has focus, and in that case the
                // keyboard is left alone. Returning true tells SearchView that the submit was
                // handled here.
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //内容改变时触发
                System.out.println("searchView onQueryTextChange");
                // trim strips leading and trailing whitespace, so the input "  ab " is stored as
                // "ab".
                search = newText.trim();
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                System.out.println("searchView onClose");
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                search = null;
                // Returning true overrides SearchView's default close behavior of clearing the
                // text and collapsing back to the icon.
                return true;
            }
        });

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.layout_title_back_bar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(mCustomView,layoutParams);
        Toolbar parent =(Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView titleView = (TextView) mCustomView.findViewById(R.id.title_text);
        titleView.setText("选择医生");
    }

    public void onCancelEvent(View v) {
        this.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:

                // The bundle is null, so gotoActivity adds no extras to the Intent.
                gotoActivity(WZKstwActivity.class, null);

                break;
            default:
                break;
        }
    }

    /**
     * Leaves this screen for class c. It adds the optional extras, limits the Intent to this
     * package, then finishes with no transition animation, so pressing back does not return here.
     */
    private void gotoActivity(Class c, Bundle bundle) {
        Intent intent = new Intent(WZChooseDoctorActivity.this, c);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setPackage(getPackageName());
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Builds exactly ten doctors. Math.random returns a value in [0,1), so (int)(Math.random() *
     * n) is always a valid index from 0 to n-1. For example, 0.99 * 5 = 4.95 truncates to index 4.
     * Ids are random non-negative ints turned into strings, and they can repeat.
     */
    private List<RomateClinicDoctor> initData() {
        List<RomateClinicDoctor> data = new ArrayList<>();
        RomateClinicDoctor doctor;
        for (int i = 0; i < 10; i++) {
            doctor = new RomateClinicDoctor();
            doctor.doctorId = String.valueOf((int) (Math.random() * Integer.MAX_VALUE));
            doctor.name = names[(int) (Math.random() * names.length)];
            doctor.hosName = hosNames[(int) (Math.random() * hosNames.length)];
            doctor.title = titles[(int) (Math.random() * titles.length)];
            doctor.title2 = title2s[(int) (Math.random() * title2s.length)];
            doctor.description = des[(int) (Math.random() * des.length)];
            // Math.random() * 2 lies in [0,2) and truncates to 0 or 1. Adding 1 gives "1" or "2",
            // and bindView treats "1" as online and any other value as offline.
            int online = (int) (Math.random() * 2) + 1;
            doctor.onLine = String.valueOf(online);
            data.add(doctor);
        }
        return data;
    }

    /**
     * This is an inner class, so bindView can call the activity's getResources for the badge
     * colors.
     */
    private class WZChooseDoctorAdapter extends BaseAdapter {

        private List<RomateClinicDoctor> data;
        private Context mContext;
        private LayoutInflater inflater;

        public WZChooseDoctorAdapter(Context context, List<RomateClinicDoctor> dataList) {
            mContext = context;
            inflater = LayoutInflater.from(context);
            setData(dataList);
        }

        public void setData(List<RomateClinicDoctor> data) {
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            this.data = data == null ? new ArrayList<RomateClinicDoctor>() : data;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when the ListView offers one, and only new rows are inflated
            // from the list-item layout.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_romate_clinic_main_list_item,null);
            }
            bindView(view, position);

            return view;
        }

        /**
         * Fills one row with the same three-step avatar choice as the customer list. Null text
         * fields show as empty strings.
         */
        private void bindView(View view, int pos) {
            final RomateClinicDoctor doctor = data.get(pos);
            if (doctor == null || view == null) {
                return;
            }

            ImageView avatarImage = (ImageView) view.findViewById(R.id.doctor_photo);
            if (doctor.avatar != null) {
                Ion.with(mContext).load(doctor.avatar)
                        .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                        .withBitmap().placeholder(R.drawable.doctor_photo)
                        .error(R.drawable.doctor_photo).intoImageView(avatarImage);
            } else if (doctor.avatarId != -1){
                avatarImage.setImageResource(doctor.avatarId);
            } else {
                avatarImage.setImageResource(R.drawable.doctor_photo);
            }

            TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(doctor.name == null ? "" : doctor.name);

            TextView onLineView = (TextView) view.findViewById(R.id.on_line);
            // The online badge has three cases: null hides the badge, "1" gets the online
            // background, blue text and its label, and any other value gets the offline styling.
            if (doctor.onLine != null) {
                if (doctor.onLine.equals("1")) {
                    onLineView.setBackgroundResource(R.drawable.romate_clinic_doctor_online_bg);
                    onLineView.setTextColor(getResources().getColor(R.color.blue));
                    onLineView.setText("在线");
                } else {
                    onLineView.setBackgroundResource(R.drawable.romate_clinic_doctor_offline_bg);
                    onLineView.setTextColor(getResources().getColor(R.color.light_gray));
                    onLineView.setText("离线");
                }
            } else {
                onLineView.setVisibility(View.GONE);
            }

            TextView userIdView = (TextView) view.findViewById(R.id.user_id);
            userIdView.setText(doctor.doctorId == null ? "" : doctor.doctorId);

            TextView titleView = (TextView) view.findViewById(R.id.title);
            // The two titles are joined with two spaces. If a title is null its side is empty, so
            // a null title with title2 "X" gives "  X".
            titleView.setText((doctor.title == null ? "" : doctor.title)
                    + "  " + (doctor.title2 == null ? "" : doctor.title2));

            TextView hosNameView = (TextView) view.findViewById(R.id.hos_name);
            hosNameView.setText(doctor.hosName == null ? "" : doctor.hosName);

            TextView descriptionView = (TextView) view.findViewById(R.id.description);
            descriptionView.setText(doctor.description == null ? "" : doctor.description);
        }

    }

}

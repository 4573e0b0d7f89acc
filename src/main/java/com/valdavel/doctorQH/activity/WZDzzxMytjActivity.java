/*
 * Shows a title bar and a list of ten doctor rows filled with values picked at random from fixed
 * string arrays. onCreate configures the custom action bar, sets the content view, and hands the
 * list from initData to the inner adapter, which binds one Doctor per row. Tapping any row opens
 * WZYsjjActivity without a transition animation.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;

import java.util.ArrayList;
import java.util.List;

public class WZDzzxMytjActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private MytjAdapter adapter;

    private ListView listView;

    /**
     * Sample pools for initData; indexing with (int)(Math.random() * length) keeps every pick
     * within the array bounds.
     */
    String[] names = {"刘云舟", "周海平", "秋梨膏", "林宥嘉", "李双江"};
    String[] titles = {"主治医师", "主任医师", "副主任医师", "实习医师"};
    String[] title2s = {"普外科", "神经", "心内科", "骨科", "儿科"};
    String[] hosNames = {"宜宾市第二人民医院", "资阳市第一人民医院", "北京市军区医院"};
    String[] des = {
            "这里DIVCSS5可以告诉大家，一般最外层的DIV盒子，或不确定内容（子级）占用多高时，此时对此父级DIV不需要设置height:auto，因为默认情况下普通标签比如（div、span、h1、p、h2等标签）默认高度值都是自适应（auto）。所以无需设置高度。",
            "一般情况下最外层、大盒子、不知道内容多少而无法确定高度的此类对应样式都不需要设置高度，因为设置后，如果内容多了，会溢出、内容少了预留空白就多了。",
            "一般较小的局部布局，需要设置高度固定其结构，此时需要设置具体高度。",
            "有时布局左右结构要想左右结构对齐情况下，需要对DIV设置高度，一般情况下此时避免内容太多超出限制高度需要设置CSS隐藏溢出内容处理。",
            "在CSS布局中，常常最外层的DIV盒子不能确定具体的height高度值，不确定内容是否可多可少而不能确定父级盒子究竟设置多高。此时一般新手喜欢设置个height:auto（高度自适应）样式。"};

    String[] haopings = {"99%", "98%", "97%", "96%"};
    String[] prices = {"￥15起", "￥25起", "￥35起", "￥45起"};
    String[] sacle = {"99%", "98%", "97%", "96%"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_wz_mytj);
        listView = (ListView) findViewById(R.id.list_view);
        // The adapter takes the generated list as is, so rows appear in the order initData added
        // them.
        adapter = new MytjAdapter(this, initData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Builds exactly ten Doctor entries with independently chosen fields, so duplicate names are
     * possible. sale uses (int)(Math.random() * 800), for example 0.25 becomes 200, giving counts
     * from 0 to 799.
     */
    private List<Doctor> initData() {
        List<Doctor> data = new ArrayList<Doctor>();

        for (int i = 0; i < 10; i++) {
            Doctor doctor = new Doctor();
            doctor.name = names[(int) (Math.random() * names.length)];
            doctor.haoping = haopings[(int) (Math.random() * haopings.length)];
            doctor.title = titles[(int) (Math.random() * titles.length)];
            doctor.title2 = title2s[(int) (Math.random() * title2s.length)];
            doctor.description = des[(int) (Math.random() * des.length)];
            doctor.price = prices[(int) (Math.random() * prices.length)];
            doctor.sale = (int) (Math.random() * 800) + "人购买";
            data.add(doctor);
        }

        return data;
    }

    /**
     * Swaps the default title for the inflated layout; it throws if the theme supplies no support
     * action bar, because getSupportActionBar then returns null.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // don't show home icon
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // don't show default title
        actionBar.setDisplayShowTitleEnabled(false);
        // set your custom view
        View mActionbarView = getLayoutInflater().inflate(R.layout.layout_title_back_text, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(mActionbarView, lp);

        // The Toolbar parent exists only once setCustomView has attached the view; clearing its
        // insets lets the custom view span the whole bar.
        Toolbar parent = (Toolbar) mActionbarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView title = (TextView) mActionbarView.findViewById(R.id.title_text);

        title.setText("名医推荐");
    }

    /**
     * finish is followed by overridePendingTransition(0, 0) so the screen closes with no
     * animation.
     */
    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All rows lead to the same screen; position and id are not passed on, and setPackage
        // limits the intent to this app's own package.
        Intent intent = new Intent(this, WZYsjjActivity.class);
        intent.setPackage(getPackageName());
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    class MytjAdapter extends BaseAdapter {
        private Context context;

        private LayoutInflater inflater;

        private List<Doctor> data;

        public MytjAdapter(Context context, List<Doctor> data) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            setData(data);
        }

        public void setData(List<Doctor> data) {
            // Substituting an empty list for null keeps getCount and getItem from dereferencing
            // null.
            this.data = data != null ? data : new ArrayList<Doctor>();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Doctor model = data.get(i);

            // Only a missing view is inflated; recycled rows are reused and fully rebound below.
            if (view == null) {
                view = inflater.inflate(R.layout.activity_wz_mytj_list_item, null);
            }

            TextView name = (TextView) view.findViewById(R.id.name);
            // Concatenation with "" shows a null field as the text "null".
            name.setText(model.name + "");
            TextView haoping = (TextView) view.findViewById(R.id.haoping);
            haoping.setText(model.haoping + "");
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(model.title + "");
            TextView title2 = (TextView) view.findViewById(R.id.title2);
            title2.setText(model.title2 + "");
            TextView description = (TextView) view.findViewById(R.id.description);
            description.setText(model.description + "");
            TextView price = (TextView) view.findViewById(R.id.price);
            price.setText(model.price + "");
            TextView sale = (TextView) view.findViewById(R.id.sale);
            sale.setText(model.sale + "");

            return view;
        }


    }

    /**
     * Only the fields that initData sets are shown in a row; the rest stay null, and avatarId
     * stays -1.
     */
    class Doctor {
        public String doctorId;
        public String hosCode;
        public String hosName;
        public String avatar;
        public int avatarId = -1;
        public String name;
        public String price;
        public String title;
        public String title2;
        public String description;
        public String sale;
        public String haoping;
        public String onLine;
    }

}

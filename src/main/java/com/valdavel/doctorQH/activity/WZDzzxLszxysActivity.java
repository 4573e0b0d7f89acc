/*
 * Shows a title bar and a list of ten doctor rows whose fields are drawn at random from fixed
 * string arrays, with a search box above the list. onCreate sets up the custom action bar, then
 * the content view, then connects the ListView to the inner adapter, which reads Doctor records
 * from the list that initData builds. The search listeners keep the trimmed query text in a field
 * and hide the soft keyboard on submit or close. Tapping any row opens WZYsjjActivity with no
 * transition animation.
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
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;

import java.util.ArrayList;
import java.util.List;

public class WZDzzxLszxysActivity extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Fetched in onCreate; both search listeners use it to hide the keyboard from whichever view
     * currently has focus.
     */
    private InputMethodManager imm;

    private SearchView searchView;

    private MytjAdapter adapter;

    private ListView listView;

    /**
     * Trimmed query text, replaced on every text change and set back to null on close; it stays
     * null until the user types.
     */
    private String search;

    /**
     * Pools that initData picks from; an index of (int)(Math.random() * length) always lies in
     * 0..length-1 because Math.random() is below 1.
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
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initActionBar();
        setContentView(R.layout.activity_wz_lszxys);
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new MytjAdapter(this, initData());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setQueryHint("搜索医生");
        // false shows the search field expanded rather than collapsed to an icon.
        searchView.setIconified(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                System.out.println("searchView onQueryTextSubmit");
                // getCurrentFocus returns null when no view holds focus, so the token is read only
                // after the null check.
                View view = getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // true tells the SearchView the submit was handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                System.out.println("searchView onQueryTextChange");
                // Leading and trailing spaces are dropped, so " abc " is stored as "abc" and a
                // query of only spaces becomes "".
                search = s.trim();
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
                // Returning true means the listener overrides the SearchView's default close
                // handling.
                return true;
            }
        });
    }

    /**
     * Always produces ten entries, each field picked independently, so the same name can repeat
     * with different titles or prices. For sale, a random value of 0.5 gives (int)(400.0) = 400,
     * so the range is 0 to 799 followed by the suffix.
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
     * Requires the theme to supply a support action bar, since getSupportActionBar returns null
     * otherwise and the calls below would throw.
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

        // getParent is read only after setCustomView has attached the view; zeroing the Toolbar's
        // content insets lets the custom view fill the bar from edge to edge.
        Toolbar parent = (Toolbar) mActionbarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView title = (TextView) mActionbarView.findViewById(R.id.title_text);

        title.setText("历史咨询医生");
    }

    /**
     * Passing (0, 0) right after finish turns off the exit animation.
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
        // Every row opens the same screen; neither the position nor the row's Doctor is put into
        // the intent.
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
            // A null list is swapped for an empty one so getCount returns 0 instead of throwing.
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
            // Row ids are simply positions, matching the list order from initData.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Doctor model = data.get(i);

            // A recycled row is reused; because every field below is rewritten, no text from an
            // earlier row remains.
            if (view == null) {
                view = inflater.inflate(R.layout.activity_wz_lszxys_list_item, null);
            }

            TextView name = (TextView) view.findViewById(R.id.name);
            // Appending "" turns a null field into the text "null" instead of passing null to
            // setText.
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
     * initData fills name, haoping, title, title2, description, price and sale; the remaining
     * fields keep their defaults, null or -1 for avatarId.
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

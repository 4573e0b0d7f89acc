/*
 * Builds a grid screen with a header view holding two buttons, above 30 generated department
 * names, plus a search field and a custom title bar. onCreate feeds initData into the adapter,
 * then sets a 4-column GridLayoutManager whose span lookup asks the adapter whether a position is
 * the header. Header button clicks go through onClick to gotoActivity, which opens another screen
 * of this app with no transition animation. The search listeners record the trimmed query in
 * search, hide the keyboard on submit or close, and clear search on close.
 */
package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valdavel.doctorQH.R;

import java.util.ArrayList;
import java.util.List;

public class WZDzzxActivity extends AppCompatActivity implements View.OnClickListener{
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private WZDzzxAdapter adapter;
    private View headerView;
    private View btnMytj, btnLszxys;
    private SearchView searchView;
    private String search;
    private InputMethodManager imm;


    String[] names = new String[]{"赵明远", "孙雅琴", "秋梨膏", "林宥嘉", "李双江"};
    String[] titles = new String[]{"主治医师", "主任医师", "副主任医师", "实习医师"};
    /**
     * initData draws its department names at random from this array.
     */
    String[] title2s = new String[]{"普外科", "神经", "心内科", "骨科", "儿科"};
    String[] hosNames = new String[]{"宜宾市第二人民医院", "资阳市第一人民医院", "北京市军区医院"};
    String[] des = new String[]{"这里DIVCSS5可以告诉大家，一般最外层的DIV盒子，或不确定内容（子级）占用多高时，此时对此父级DIV不需要设置height:auto，因为默认情况下普通标签比如（div、span、h1、p、h2等标签）默认高度值都是自适应（auto）。所以无需设置高度。",
            "一般情况下最外层、大盒子、不知道内容多少而无法确定高度的此类对应样式都不需要设置高度，因为设置后，如果内容多了，会溢出、内容少了预留空白就多了。",
            "一般较小的局部布局，需要设置高度固定其结构，此时需要设置具体高度。",
            "有时布局左右结构要想左右结构对齐情况下，需要对DIV设置高度，一般情况下此时避免内容太多超出限制高度需要设置CSS隐藏溢出内容处理。",
            "在CSS布局中，常常最外层的DIV盒子不能确定具体的height高度值，不确定内容是否可多可少而不能确定父级盒子究竟设置多高。此时一般新手喜欢设置个height:auto（高度自适应）样式。"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.activity_wz_dzzx);
        initActionBar();

        inflater = LayoutInflater.from(this);
        recyclerView = findViewById(R.id.recycler_view);
        // Inflated with no parent, so the root's layout attributes are not turned into layout
        // params here; the adapter later wraps this same instance as its only header holder.
        headerView = inflater.inflate(R.layout.activity_wz_dzzx_header, null);

        adapter = new WZDzzxAdapter(this, headerView, initData());
        recyclerView.setAdapter(adapter);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header returns the full span count, 4, so it fills a row alone; items take 1
                // span each, so the 30 items fill 7 full rows and 2 cells of an eighth.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // The buttons are looked up inside the header view rather than the activity layout,
        // because the header lives in the RecyclerView and not in the content view.
        btnMytj = headerView.findViewById(R.id.btn_mytj);
        btnMytj.setOnClickListener(this);
        btnLszxys = headerView.findViewById(R.id.btn_lszxys);
        btnLszxys.setOnClickListener(this);

        // 搜索框
        searchView = findViewById(R.id.search_view);
        searchView.setQueryHint("输入姓名查找医生");
        // Not iconified means the search field starts expanded and ready for typing.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("searchView onQueryTextSubmit");
                //收起键盘
                View view = WZDzzxActivity.this.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning true marks the submit as handled, so SearchView skips its default
                // submit action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                System.out.println("searchView onQueryTextChange");
                // Input made only of spaces is stored as an empty string, unlike the null set on
                // close.
                search = query.trim();
                return true;
            }
        });
        //关闭搜索
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                System.out.println("searchView onClose");
                //收起键盘
                View view = WZDzzxActivity.this.getCurrentFocus();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                search = null;
                // Returning true overrides SearchView's default close behaviour of clearing and
                // collapsing the field.
                return true;
            }
        });
    }

    // 初始化标题/返回栏
    private void initActionBar() {
        // getSupportActionBar returns null when the theme provides no action bar, so this screen
        // depends on a theme that has one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View mActionBarView = this.getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(mActionBarView, layoutParams);
        // The cast relies on the custom view being hosted directly by a Toolbar; zero insets let
        // the title bar span the full width.
        Toolbar parent = (Toolbar) mActionBarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView txt = mActionBarView.findViewById(R.id.title_text);
        txt.setText("对症咨询");
    }

    // 返回键事件
    public void onCancelEvent(View v) {
        this.finish();
        // Passing 0 for both animations makes the screen close without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // extras stays null on every path, so gotoActivity never adds extras from here.
        Bundle extras = null;
        switch (v.getId()) {
            case R.id.btn_mytj:
                gotoActivity(WZDzzxMytjActivity.class, extras);
                break;
            case R.id.btn_lszxys:
                gotoActivity(WZDzzxLszxysActivity.class, extras);
                break;
        }
    }

    private void gotoActivity(Class c, Bundle extras) {
        Intent intent = new Intent(this, c);
        if (extras != null)
            intent.putExtras(extras);
        // Limiting the intent to this app's package keeps it from resolving to another app.
        intent.setPackage(getPackageName());
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private List<Dept> initData() {
        List<Dept> data = new ArrayList<Dept>();
        for (int i = 0; i < 30; i++) {
            Dept dept = new Dept();
            // The id is a random integer from 0 to 9,999,999 in text form; nothing prevents two
            // entries sharing an id.
            dept.id = String.valueOf((int) (Math.random() * 10000000));
            // Math.random() is below 1, so the index is 0 to 4, for example 0.73 * 5 = 3.65 gives
            // index 3.
            dept.name = title2s[(int) (Math.random() * title2s.length)];
            data.add(dept);
        }
        return data;
    }

    class Dept {
        String id;
        String name;
    }

    static public abstract interface OnHomePageTabClickListener {

        public abstract void onClick(View view);
    }

    class WZDzzxAdapter extends RecyclerView.Adapter {

        private final static int ITEM_VIEW_TYPE_HEADER = 0;
        private final static int ITEM_VIEW_TYPE_ITEM = 1;

        private Context mContext;
        private LayoutInflater inflater;
        private final View header;
        /**
         * Item clicks do nothing while this is null.
         */
        private OnHomePageTabClickListener mOnHomePageTabClickListener;
        private List<Dept> data;

        public WZDzzxAdapter(Context context, View header, List<Dept> data) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            this.header = header;
            this.data = data;
        }

        @Override
        public long getItemId(int position) {
            // Returns the position as the id; stable ids are not enabled in the shown code.
            return position;
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header, so an empty list still yields a count of 1.
            return data.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (!isHeader(position)) {
                // Subtracting 1 skips the header: position 1 reads data[0] and position 30 reads
                // data[29].
                final Dept item = data.get(position - 1);

                MyViewHolder mHolder = (MyViewHolder) holder;
                mHolder.textView.setText(item.name + "");
                // A new listener is attached on every bind, replacing the one left from the
                // holder's previous position.
                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnHomePageTabClickListener != null) {
                            mOnHomePageTabClickListener.onClick(v);
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                // Reusing the one header instance works because only position 0 is a header.
                holder = new HeaderViewHolder(header);
            } else {
                View view = inflater.inflate(R.layout.activity_wz_dzzx_list_item, null);
                holder = new MyViewHolder(view);
            }
            return holder;
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView textView;

            public MyViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text);
            }
        }

        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * The header exists only at position 0, and getSpanSize, getItemViewType and
         * onBindViewHolder all depend on this single rule.
         */
        public boolean isHeader(int position) {
            return position == 0;
        }

        public void setOnHomePageTabClickListener(OnHomePageTabClickListener l) {
            mOnHomePageTabClickListener = l;
        }
    }
}

/*
 * Builds a screen for choosing examination items for one person at one hospital. The title shows
 * the hospital name and user name passed in the intent. A list view, with a header of form
 * controls (avatar, print checkbox, spinners, date), shows the items currently chosen. initData
 * fills totalExamBookingItems with generated entries. The choose button opens a dialog whose
 * checkboxes write straight into each item's isChecked flag, and closing that dialog rebuilds
 * checkedExamBookingItems from those flags and refreshes the main list. Both lists hold the same
 * item objects, so a ticked state is still there the next time the dialog opens.
 */
package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.lib.DatePicker;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.view.DatePickerDialog;
import com.valdavel.doctorQH.view.NiceSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ExaminationBookingPersonnalActivity extends BaseAppCompatActivity {


    private String identy_id;
    private String user_name;
    private String hos_code;
    private String hos_name;
    private ListView listView;
    private ExamBookingAdapter adapter;
    /**
     * Holds the items from totalExamBookingItems whose isChecked is true; the main adapter wraps
     * this same list object, so clearing and refilling it followed by notifyDataSetChanged updates
     * the list.
     */
    private ArrayList<ExamBookingItem> checkedExamBookingItems = new ArrayList<>();
    /**
     * Every selectable item; the choose dialog changes the isChecked flag of these objects in
     * place rather than copying them.
     */
    private ArrayList<ExamBookingItem> totalExamBookingItems = new ArrayList<>();
    /**
     * Switches the empty view from progress to text and shows an error dialog with the text in
     * msg.obj, which must be a String or the cast throws; the no-argument Handler binds to the
     * looper of the thread constructing the activity.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            empty_text.setVisibility(View.VISIBLE);
            empty_progress.setVisibility(View.GONE);
            String errorMsg = (String) msg.obj;
            new SweetAlertDialog(ExaminationBookingPersonnalActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setContentText(errorMsg)
                    .setConfirmText("确认")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    }).show();
        }
    };
    /**
     * Built lazily on the first choose click and reused after that, together with chooseAdapter.
     */
    private AlertDialog chooseDialog;
    private ExamBookingChooseAdapter chooseAdapter;
    private View empty_view;
    private TextView empty_text;
    private ProgressBar empty_progress;
    private ImageView avatar;
    private Bitmap avatarBitmap;
    private String avatarBitmapPath;
    private CheckBox printMark;
    private NiceSpinner setSpinner;
    private NiceSpinner typeSpinner;
    private NiceSpinner receivingWaySpinner;
    private NiceSpinner areaSpinner;
    private TextView dateView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_booking_personal);
        final Intent intent = getIntent();
        // Any missing extra leaves its field null, and string concatenation then puts the text
        // null into the title.
        hos_code = intent.getStringExtra("hospital_code");
        hos_name = intent.getStringExtra("hospital_name");
        identy_id = intent.getStringExtra("identyId");
        user_name = intent.getStringExtra("user_name");
        initActionBar();

        //自定义列表查询为空时的视图
        empty_view = findViewById(android.R.id.empty);
        empty_text = empty_view.findViewById(R.id.empty_text);
        empty_progress = empty_view.findViewById(R.id.empty_progress);
        // Both parts of the empty view start hidden; errorHandler later makes the text visible.
        empty_progress.setVisibility(View.GONE);
        empty_text.setVisibility(View.GONE);

        //自定义Header Listview
        listView = (ListView) findViewById(R.id.item_list);
        // The header is added before setAdapter; building it also assigns avatar, dateView and the
        // spinners that onClickEvent reads, so those fields are set before any click can arrive.
        listView.addHeaderView(getHeaderView());
        // Starts over the empty checked list, so only the header shows until items are chosen.
        adapter = new ExamBookingAdapter(this, checkedExamBookingItems);
        listView.setAdapter(adapter);

        initData();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = this
                .getLayoutInflater();
        View customNav = inflater.inflate(R.layout.layout_title_back_bar_confirm, null);
        actionBar.setCustomView(customNav, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // The custom view's parent is the support Toolbar; zeroing its content insets lets the
        // custom bar fill the full width.
        Toolbar parent = (Toolbar) customNav.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        //设置标题
        TextView title = (TextView) customNav.findViewById(R.id.title_text);
        title.setText(hos_name + "(" + user_name + ")");
    }

    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Dispatches clicks by view id: avatar calls showSelectFile with 500 by 500, date opens a date
     * picker seeded from dateView, and the choose button opens the item dialog; other ids are
     * ignored.
     */
    public void onClickEvent(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.avatar:
                showSelectFile(getCurrentFocus(), avatar, 500, 500);
                break;
            case R.id.date:
                // The picker starts on the date currently shown in dateView when that text parses
                // as yyyy-MM-dd; otherwise the Calendar keeps the current date.
                Calendar c = Calendar.getInstance();
                String stringDate = dateView.getText().toString();
                Date date = DoctorUtil.stringToDate("yyyy-MM-dd", stringDate);
                if (date != null) {
                    c.setTime(date);
                }
                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picked parts go straight to formatDate, and the resulting yyyy-MM-dd
                        // text is what the next click parses back to seed the picker.
                        String dateStr = DoctorUtil.formatDate("yyyy-MM-dd", year, monthOfYear, dayOfMonth);
                        dateView.setText(dateStr);
                    }
                };
                DatePickerDialog dialog = new DatePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT, "请选择预约日期", dateListener,
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.btn_choose_item:
                // Built once; the null click listener on setAdapter means tapping a row does
                // nothing by itself, so selection happens only through each row's checkbox.
                if (chooseDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
                    chooseAdapter = new ExamBookingChooseAdapter(this, totalExamBookingItems);
                    chooseDialog = builder.setAdapter(chooseAdapter, null)
                            .setNegativeButton("完成", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    // The dismiss listener fires however the dialog closes, through the button,
                    // back or an outside tap, so the main list is rebuilt after every close.
                    chooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        //当dialog被关闭时，返回所有被选中的项目
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showCheckedExamBookingItem();
                        }
                    });
                }
                // Rebinds on each open because showCheckedExamBookingItem can replace the
                // totalExamBookingItems field with a new list.
                chooseAdapter.setData(totalExamBookingItems);
                chooseAdapter.notifyDataSetChanged();
                chooseDialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * Rebuilds the checked list in the order of totalExamBookingItems; for example, with rows 2
     * and 5 ticked, the list becomes those two items, numbered 1 and 2 in the main list.
     */
    protected void showCheckedExamBookingItem() {
        if (checkedExamBookingItems == null) {
            checkedExamBookingItems = new ArrayList<ExamBookingItem>();
        }
        checkedExamBookingItems.clear();
        // A null full list is replaced by an empty one, and the method returns before the adapter
        // is given data or notified.
        if (totalExamBookingItems == null) {
            totalExamBookingItems = new ArrayList<ExamBookingItem>();
            return;
        }
        for (int i = 0; i < totalExamBookingItems.size(); i++) {
            if (totalExamBookingItems.get(i).isChecked) {
                checkedExamBookingItems.add(totalExamBookingItems.get(i));
            }
        }
        adapter.setData(checkedExamBookingItems);
        adapter.notifyDataSetChanged();
    }


    public void onConfirmEvent(View view) {
        int id = view.getId();
        switch (id) {
            default:
                break;
        }
    }

    String itemNames[] = {"项目1", "项目2", "项目3", "项目4", "项目5", "项目6", "项目7", "项目8", "项目9", "项目10"};
    String prices[] = {"价格1", "价格2", "价格3", "价格4", "价格5", "价格6", "价格7", "价格8", "价格9", "价格10"};
    String newPrices[] = {"新价格1", "新价格2", "新价格3", "新价格4", "新价格5", "新价格6", "新价格7", "新价格8", "新价格9", "新价格10"};

    /**
     * Fills totalExamBookingItems with 20 entries by cycling the three parallel arrays with i
     * modulo 10, so entries 0 and 10 get the same name and prices. Each id is the current time in
     * milliseconds, so entries made within the same millisecond share an id and compare equal
     * under ExamBookingItem.equals.
     */
    private void initData() {
        //模拟数据
        int i = 0;
        while (i < 20) {
            ExamBookingItem item = new ExamBookingItem();
            item.id = String.valueOf(System.currentTimeMillis());
            item.item_name = itemNames[i % itemNames.length];
            item.price = prices[i % prices.length];
            item.new_price = newPrices[i % newPrices.length];
            totalExamBookingItems.add(item);
            i++;
        }
    }

    /**
     * One selectable item; isChecked is the only field the dialog changes, and the main list reads
     * the text fields.
     */
    class ExamBookingItem {
        public String id; //id
        public String orderNo;//排序
        public String item_name;//项目名称
        public String price;//价格
        public String new_price;//新价格
        public boolean isChecked = false; //checkbox选中状态

        /**
         * Two items are equal only when both ids are non-null and match ignoring case, so an item
         * with a null id is not equal even to itself; an argument of another type falls through to
         * Object.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ExamBookingItem) {
                ExamBookingItem item = (ExamBookingItem) o;
                if (item.id != null && this.id != null) {
                    return this.id.equalsIgnoreCase(item.id);
                } else {
                    return false;
                }
            } else {
                return super.equals(o);
            }
        }
    }

    /**
     * Renders the checked items with a 1-based order number plus name, price and new price,
     * recycling rows through a ViewHolder kept in the view tag.
     */
    class ExamBookingAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ViewHolder viewHolder;
        private ArrayList<ExamBookingItem> items;

        public ExamBookingAdapter(Context context, ArrayList<ExamBookingItem> itemList) {
            this.context = context;
            if (itemList == null) {
                itemList = new ArrayList<>();
            }
            this.items = itemList;
            inflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<ExamBookingItem> itemList) {
            if (itemList == null) {
                itemList = new ArrayList<>();
            }
            this.items = itemList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // The holder is only needed here to set the tag; bindView reads the holder back from
            // convertView's tag, so the tag must be set before bindView runs.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.activity_examination_booking_personal_item_checked, parent, false);
                holder.order_no = convertView.findViewById(R.id.order_no);
                holder.name = convertView.findViewById(R.id.name);
                holder.price = convertView.findViewById(R.id.price);
                holder.new_price = convertView.findViewById(R.id.new_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindView(convertView, i);
            return convertView;
        }

        class ViewHolder {
            TextView order_no;
            TextView name;
            TextView price;
            TextView new_price;
        }

        /**
         * Fills one row from the item at position i; for i = 0 the order number reads 1, and null
         * text fields show as empty text.
         */
        private void bindView(View convertView, int i) {
            ExamBookingItem itemData = (ExamBookingItem) getItem(i);
            if (itemData == null) {
                return;
            }
            ExamBookingAdapter.ViewHolder holder = (ExamBookingAdapter.ViewHolder) convertView.getTag();
            // Each view is null-checked because findViewById returns null when the row layout
            // lacks that id, so a layout missing a field still binds.
            if (holder.order_no != null) {
                holder.order_no.setText(String.valueOf(i + 1));
            }
            if (holder.name != null) {
                holder.name.setText(itemData.item_name != null ? itemData.item_name : "");
            }
            if (holder.price != null) {
                holder.price.setText(itemData.price != null ? itemData.price : "");
            }
            if (holder.new_price != null) {
                holder.new_price.setText(itemData.new_price != null ? itemData.new_price : "");
            }
        }
    }

    /**
     * Shows every item with a checkbox whose changes are written into the item itself, so the
     * ticked state lives in the data and not in the row views.
     */
    class ExamBookingChooseAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<ExamBookingItem> items;

        public ExamBookingChooseAdapter(Context context, ArrayList<ExamBookingItem> itemList) {
            this.context = context;
            if (itemList == null) {
                itemList = new ArrayList<>();
            }
            this.items = itemList;
            inflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<ExamBookingItem> itemList) {
            if (itemList == null) {
                itemList = new ArrayList<>();
            }
            this.items = itemList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        ViewHolder holder;

        class ViewHolder {
            TextView name;
            CheckBox checkBox;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no recycled row
            // keeps a checkbox listener bound to another item.
            holder = new ViewHolder();
            final ExamBookingItem data = (ExamBookingItem) getItem(i);
            convertView = inflater.inflate(R.layout.activity_examination_booking_personal_item_choose, parent, false);
            holder.name = convertView.findViewById(R.id.name);
            holder.checkBox = convertView.findViewById(R.id.check_box);
            convertView.setTag(holder);
            if (holder.name != null) {
                holder.name.setText(data.item_name != null ? data.item_name : "");
            }
            if (holder.checkBox != null) {
                // setChecked runs on a fresh view before any listener is attached, so restoring
                // the state does not write back into the item.
                holder.checkBox.setChecked(data.isChecked);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        data.isChecked = checked;
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Inflates the header and assigns the avatar, print checkbox, spinner and date fields; only
     * setSpinner gets a data source here.
     */
    private View getHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_examination_booking_personal_header, null);
        avatar = headerView.findViewById(R.id.avatar);
        printMark = headerView.findViewById(R.id.print_mark);
        setSpinner = headerView.findViewById(R.id.set);
        // Copying into a LinkedList gives attachDataSource a list that can change size, unlike the
        // fixed-size view that Arrays.asList returns.
        List<String> dataset = new LinkedList<>(Arrays.asList("One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten", "Eleven", "Twelve",
                "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen"));
        setSpinner.attachDataSource(dataset);
        typeSpinner = headerView.findViewById(R.id.type);

        receivingWaySpinner = headerView.findViewById(R.id.receiving_way);

        areaSpinner = headerView.findViewById(R.id.area);

        dateView = headerView.findViewById(R.id.date);



        return headerView;
    }

}

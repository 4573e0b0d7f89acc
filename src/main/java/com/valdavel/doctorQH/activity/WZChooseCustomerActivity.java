/*
 * Lets the user pick one or more people to ask about from a locally built list, then hands the
 * picks to WZChooseDoctorActivity. onCreate fills a ListView through the inner adapter with the
 * entries from getCustomerList and appends a text footer row. Each row's checkbox listener adds or
 * removes its Customer in checkedCustomerList, which is the selection state the adapter and the
 * activity share. Pressing confirm sends that list as a parcelable extra under "customers" and
 * closes this screen, but only when at least one entry is checked. Customer implements Parcelable
 * so the list can travel inside the Intent.
 */
package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for its own confirm button, so onClick dispatches on the id
 * of the clicked view.
 */
public class WZChooseCustomerActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView listView;
    private ListAdapter adapter;
    private Button btnConfirm;

    /**
     * Shared between the adapter's checkbox listeners and onClick. It is an ArrayList so it can go
     * straight into putParcelableArrayListExtra. Its entries are the same Customer objects the
     * adapter holds.
     */
    private ArrayList<Customer> checkedCustomerList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_wz_choose_customer);

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new WZChooseCustomerAdapter(this, getCustomerList());
        listView.setAdapter(adapter);
        // The footer is an extra row after the adapter's rows and is not backed by the adapter's
        // data.
        listView.addFooterView(getFooterView());

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Builds the adapter's data from fixed values and returns a list with one entry.
     */
    private List<Customer> getCustomerList() {
        List<Customer> customerList = new ArrayList<>();
        Customer customer1 = new Customer();
        customer1.setId("ahfkash1298127912");
        customer1.setName("自己");
        customer1.setSex("女");
        customer1.setAge("29岁");
        // With avatar null and avatarId -1, bindView falls through both of its avatar checks and
        // shows R.drawable.doctor_photo.
        customer1.avatar = null;
        customer1.avatarId = -1;

        customerList.add(customer1);

        return customerList;
    }

    /**
     * Replaces the default action bar contents with layout_title_back_bar, sized to fill the whole
     * bar, and sets its title text. Home and title display are turned off so only the custom view
     * shows.
     */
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
        // The custom view's parent is cast to Toolbar. Zeroing its content insets lets the custom
        // view start at the bar's left edge instead of after the default inset.
        Toolbar parent =(Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView titleView = (TextView) mCustomView.findViewById(R.id.title_text);
        titleView.setText("选择提问对象");
    }

    /**
     * Takes a View parameter, which is the signature a layout's onClick attribute binds to. It
     * closes the screen with no transition animation.
     */
    public void onCancelEvent(View v) {
        this.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the footer row in code as centered text. setPadding takes pixels, so the padding is
     * 4px horizontally and 6px vertically regardless of screen density.
     */
    public View getFooterView() {
        TextView textView =new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setPadding(4, 6, 4, 6);
        textView.setGravity(Gravity.CENTER);
        textView.setText("添加新对象");
        return textView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // With an empty selection the button does nothing, so the next screen always
                // receives at least one Customer.
                if (checkedCustomerList != null && !checkedCustomerList.isEmpty()) {
                    Intent intent = new Intent(WZChooseCustomerActivity.this, WZChooseDoctorActivity.class);
                    intent.putParcelableArrayListExtra("customers", checkedCustomerList);
                    // setPackage limits the Intent to this app. finish removes this screen from
                    // the back stack, and overridePendingTransition(0, 0) suppresses the switch
                    // animation.
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Value object for one list row. equals is not overridden, so contains and remove on
     * checkedCustomerList match by object identity.
     */
    public static class Customer implements Parcelable {

        private String id;
        private String name;
        private String age;
        private String sex;
        private String avatar;
        /**
         * -1 means no drawable resource, and bindView checks for exactly this value.
         */
        private int avatarId = -1;

        public Customer() {

        }

        /**
         * Reads the fields in the same order writeToParcel writes them: id, name, age, sex,
         * avatar, avatarId. Changing one order without the other shifts every later field.
         */
        public Customer(Parcel source) {
            this.id = source.readString();
            this.name = source.readString();
            this.age = source.readString();
            this.sex = source.readString();
            this.avatar = source.readString();
            this.avatarId = source.readInt();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAge() {
            return age;
        }

        public String getSex() {
            return sex;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.age);
            dest.writeString(this.sex);
            dest.writeString(this.avatar);
            dest.writeInt(this.avatarId);
        }

        /**
         * Parcelable requires this static CREATOR field. Android looks it up by reflection when it
         * rebuilds Customer objects from a parcel.
         */
        public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>(){

            @Override
            public Customer[] newArray(int size) {
                return new Customer[size];
            }

            @Override
            public Customer createFromParcel(Parcel source) {
                return new Customer(source);
            }

        };

    }

    /**
     * This is a non-static inner class, so its checkbox listeners can reach the enclosing
     * activity's checkedCustomerList.
     */
    class WZChooseCustomerAdapter extends BaseAdapter {

        private List<Customer> data;
        private Context mContext;
        private LayoutInflater inflater;

        public WZChooseCustomerAdapter(Context context, List<Customer> dataList) {
            mContext = context;
            inflater = LayoutInflater.from(context);
            setData(dataList);
        }

        /**
         * A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
         * list is kept by reference.
         */
        public void setData(List<Customer> data) {
            this.data = data == null ? new ArrayList<Customer>() : data;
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
            // The id is the row position, so ids are not stable if the data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when the ListView offers one. Only new rows are inflated.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_wz_choose_customer_list_item,null);
            }
            bindView(view, position);

            return view;
        }

        /**
         * Fills one row. The avatar is chosen in this order: the remote avatar loaded by Ion, with
         * the default drawable shown while loading and on error; otherwise the avatarId resource;
         * otherwise the default drawable. Null text fields show as empty strings.
         */
        private void bindView(View view, int pos) {
            final Customer customer = data.get(pos);
            if (customer == null || view == null) {
                return;
            }

            ImageView avatarImage = (ImageView) view.findViewById(R.id.doctor_photo);
            if (customer.avatar != null) {
                Ion.with(mContext).load(customer.avatar)
                        .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                        .withBitmap().placeholder(R.drawable.doctor_photo)
                        .error(R.drawable.doctor_photo).intoImageView(avatarImage);
            } else if (customer.avatarId != -1){
                avatarImage.setImageResource(customer.avatarId);
            } else {
                avatarImage.setImageResource(R.drawable.doctor_photo);
            }

            TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(customer.getName() == null ? "" : customer.getName());

            TextView sexView = (TextView) view.findViewById(R.id.sex);
            sexView.setText(customer.getSex() == null ? "" : customer.getSex());

            TextView ageView = (TextView) view.findViewById(R.id.age);
            ageView.setText(customer.getAge() == null ? "" : customer.getAge());

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
            // The listener captures this row's customer and replaces any listener already on a
            // recycled view, so a check change applies to the customer currently bound. The
            // contains guards stop duplicate entries from being added.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!checkedCustomerList.contains(customer)) {
                            checkedCustomerList.add(customer);
                        }
                    } else {
                        if (checkedCustomerList.contains(customer)) {
                            checkedCustomerList.remove(customer);
                        }
                    }
                }
            });
        }

    }
}

/*
 * Collects a woman's details for a birth registration, checks them, and passes them to
 * BirthRegisterMoreActivity in a Bundle. Free text lives in EditTexts. Coded fields are TextViews
 * whose text is a label and whose tag is a code, filled from date dialogs or from OptionsPicker
 * lists loaded with Ion from a JSON proxy. Two six-level address chains, native and current, fill
 * from the top down: each request uses the parent level's tag as parentId, and a new choice clears
 * every level below it. onCheckNext runs validate before reading any tag, then waits for
 * _RESULT_PULL from the next screen to close itself.
 */
package com.valdavel.doctorQH.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.lib.DatePicker;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.OptionsPicker;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.valdavel.doctorQH.view.DatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One activity acts as the click listener for every picker field, so onClick routes by view id.
 * Each picker field's state lives only in its view: the label in its text, the code in its tag,
 * and "selected" versus "unset" in its text colour.
 */
public class BirthRegisterActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult in onCheckNext. onActivityResult only reacts
     * when the reply carries this same code.
     */
    private final static int _REQUEST_PULL = 0x65;
    /**
     * Result code that, together with _REQUEST_PULL, makes onActivityResult finish this activity.
     * Any other result code leaves the form open so the user can edit it and submit again.
     */
    private final static int _RESULT_PULL = 0x6f;

    /**
     * Passed as the address argument of loadSelectOptions to choose which chain a picker callback
     * writes to. 0x00 targets the native (household register) widgets and 0x01 targets the
     * current-residence widgets.
     */
    private final static int _NATIVE_ADDRESS = 0x00;
    private final static int _NOW_ADDRESS = 0x01;

    /**
     * Step values for loadSelectOptions. They are only read when paramString is
     * "address_code_name", where they tell the city, district, township and community levels
     * apart. The province and group levels pass 0x00 because their paramString alone picks the
     * branch.
     */
    private final static int _DOWNTOWN = -0x01;
    private final static int _DISTRICT = -0x02;
    private final static int _TOWNSHIP = -0x03;
    private final static int _COMMUNITY = -0x04;

    /**
     * Text colour for a field that has no value yet. Every reset of a lower address level uses it,
     * as does cancelling a date dialog. It is loaded in initPageView, so it is ready before any
     * dialog can fire.
     */
    private int _COLOR_BACKGROUND;
    /**
     * Text colour for a field that holds a chosen value. Picker and date callbacks set it together
     * with the text and tag.
     */
    private int _COLOR_DISPLAY;

    /**
     * Free-text inputs (name, telephone, identity, work, remark) are read with getText. Every
     * TextView field below is read through getTag.
     */
    private EditText name_text;
    private TextView nation_text;
    private EditText telephone_text;
    private EditText identity_text;
    private TextView marital_text;
    private TextView first_marital_text;
    private TextView more_marital_text;
    private EditText work_text;
    /**
     * Native address chain. address_text shows the full name of the deepest chosen level and keeps
     * that level's code as its tag. The six level views below it each hold one level's name and
     * code.
     */
    private TextView address_text;
    private TextView province_text;
    private TextView downtown_text;
    private TextView district_text;
    private TextView township_text;
    private TextView community_text;
    private TextView group_text;
    /**
     * Current-address chain, laid out exactly like the native chain above. The now_ level views
     * have the same reset and cascade rules as their native counterparts.
     */
    private TextView now_address_text;
    private TextView now_province_text;
    private TextView now_downtown_text;
    private TextView now_district_text;
    private TextView now_township_text;
    private TextView now_community_text;
    private TextView now_group_text;
    /**
     * Coded choice fields filled from server lists. Their tags carry the server codes that
     * onCheckNext forwards.
     */
    private TextView pregnant_text;
    private TextView registration_text;
    private EditText remark_text;

    /**
     * Builds the layout first, then the custom title bar, then the field bindings. initPageView
     * needs the inflated layout for findViewById, so setContentView must stay first.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_birth_register);

        initActionBar();

        initPageView();

    }

    /**
     * Replaces the default action bar content with a custom title view that fills the whole bar.
     */
    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        // Hides the app icon, enables the custom view and hides the default title, so only the
        // inflated view shows in the bar.
        ab.setDisplayShowHomeEnabled(false);//隐藏应用程序图标
        ab.setDisplayShowCustomEnabled(true);//使自定义boolean值能够生效
        ab.setDisplayShowTitleEnabled(false);//隐藏标题

        // Inflated with a null parent because setCustomView below supplies the layout params.
        View view = getLayoutInflater().inflate(R.layout.layout_title_back_text, null);

        // MATCH_PARENT in both directions lets the custom view span the bar's full width and
        // height.
        ab.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Once the custom view is set its parent is the support Toolbar. Zeroing that Toolbar's
        // content insets removes the default start padding, so the title view sits flush with the
        // edges.
        Toolbar parent = (android.support.v7.widget.Toolbar)view.getParent();
        parent.setContentInsetsAbsolute(0,0);

        TextView title = (TextView)view.findViewById(R.id.title_text);

        // Sets the fixed Chinese heading of this screen, meaning the woman's information.
        title.setText("女方信息");
    }

    /**
     * Closes the form without saving anything. The View parameter matches the signature of a view
     * click handler.
     */
    public void onCancelEvent(View v) {
        finish();
        // Zero enter and exit animations make the screen close at once. onCheckNext uses the same
        // call when it opens the next screen.
        overridePendingTransition(0, 0);
    }

    /**
     * Submit handler. It returns early when validate fails, which has already shown a toast.
     * Otherwise it reads all fields, derives the birthday from the identity number and starts the
     * next screen with everything under one "women" extra. The getTag().toString() calls below do
     * not check for null. They depend on validate having confirmed that each of those tags is
     * non-empty.
     */
    public void onCheckNext(View v) {
        // 1> 校验数据
        if (!validate()) {
            return;
        }


        // 2> 获取数据
        String mName = name_text.getText().toString();
        // nation_text's tag is the code chosen in loadSelectNation, not the label the user sees.
        // validate confirmed it is non-empty.
        String mNation = nation_text.getTag().toString();
        String mTelephone = telephone_text.getText().toString();
        String mIdentity = identity_text.getText().toString();
        String mMarital = marital_text.getTag().toString();
        String mFirstMarital = first_marital_text.getTag().toString();
        // The remarriage date is the only optional coded field: validate never checks it and
        // cancelling its dialog sets the tag to null. The null check here sends an empty string in
        // that case.
        String mMoreMarital = more_marital_text.getTag() == null ? "" : more_marital_text.getTag().toString();
        String mWork = work_text.getText().toString();

        // The address tag is the code of the deepest level chosen, or the community code followed
        // by the group code once a group is picked. The matching text is the full place name shown
        // to the user.
        String mAddress = address_text.getTag().toString();
        String mAddressText = address_text.getText().toString();
        // Same pair for the current address. validate confirmed both this tag and
        // now_district_text's tag are non-empty, so the chain is filled at least down to district
        // level.
        String mNowAddress = now_address_text.getTag().toString();
        String mNowAddressText = now_address_text.getText().toString();

        String mPregnant = pregnant_text.getTag().toString();
        String mRegistration = registration_text.getTag().toString();
        String mRemark = remark_text.getText().toString();


        // Birthday in yyyy-MM-dd form taken from the identity number. It is an empty string
        // whenever the number is not 18 characters long.
        String birthday;
        // Only 18-character numbers carry the eight-digit birth date used below. A number accepted
        // by the Hong Kong or temporary-card check with any other length gets an empty birthday.
        if(!TextUtils.isEmpty(mIdentity) && mIdentity.length() == 18) {
            // Characters 7 to 14 (indexes 6 to 13) of the number. For example, a number whose
            // characters at those positions are 19900315 gives "19900315".
            String _subidentity = mIdentity.substring(6, 14);
            // Parses those eight digits as year, month and day. "19900315" becomes 15 March 1990
            // in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date _before = null;
            try {
                _before = sdf.parse(_subidentity);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Writes the parsed date back out with dashes, so "19900315" becomes "1990-03-15"
            // under the "w_birth" key.
            birthday = new SimpleDateFormat("yyyy-MM-dd").format(_before);
        } else
            birthday = "";

        // 3> 跳转与传参
        Intent intent = new Intent(this, BirthRegisterMoreActivity.class);
        // All values travel in one nested Bundle under the "women" extra, not as separate extras
        // on the intent. The keys below are the names the next screen reads.
        Bundle _bundle = new Bundle();
        // Name, work place, both address texts and remark go through DoctorUtil.convert before
        // they are stored. Codes, telephone and identity are stored as typed or as tagged.
        _bundle.putString("name", DoctorUtil.convert(mName));
        _bundle.putString("nation", mNation);
        _bundle.putString("telephone", mTelephone);
        _bundle.putString("identity", mIdentity);
        _bundle.putString("marital", mMarital);
        _bundle.putString("first", mFirstMarital);
        _bundle.putString("more", mMoreMarital);
        _bundle.putString("workspace", DoctorUtil.convert(mWork));
        // Both the code (tag) and the display text of each address are sent, under
        // "nativeAddress"/"nativeAddressText" and "nowAddress"/"nowAddressText".
        _bundle.putString("nativeAddress", mAddress);
        _bundle.putString("nativeAddressText", DoctorUtil.convert(mAddressText));
        _bundle.putString("nowAddress", mNowAddress);
        _bundle.putString("nowAddressText", DoctorUtil.convert(mNowAddressText));
        _bundle.putString("pregnant", mPregnant);
        _bundle.putString("registration", mRegistration);
        // Empty string when the identity number was not 18 characters long (see above).
        _bundle.putString("w_birth", birthday);
        _bundle.putString("remark", DoctorUtil.convert(mRemark));

        // The receiving activity must read getBundleExtra("women") to reach the fields above.
        intent.putExtra("women", _bundle);

        // Started for a result so this form can close itself after the next screen completes.
        // Returning with any other code leaves the filled form in place.
        startActivityForResult(intent, _REQUEST_PULL);
        overridePendingTransition(0, 0);
    }

    /**
     * Finishes this activity only for the pairing _REQUEST_PULL/_RESULT_PULL. Other request codes
     * or results, including RESULT_CANCELED, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == _REQUEST_PULL && resultCode == _RESULT_PULL)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 校验操作
     * @return 校验结果
     */
    private boolean validate() {
        // Checks the fields from top to bottom and stops at the first failure, which shows a short
        // toast and returns false. Only when every required field passes does onCheckNext go on to
        // read the tags. Coded fields are tested by their tag, because the visible text of an
        // unset field is placeholder text rather than empty.
        String _name = name_text.getText().toString();
        if(TextUtils.isEmpty(_name)) {
            ToastUtils.showShort(this, "姓名不能为空");
            return false;
        }

        // A null tag is turned into "" so that "never chosen" and "reset to empty" fail in the
        // same way.
        String _nation = nation_text.getTag() == null ? "" : nation_text.getTag().toString();
        if(TextUtils.isEmpty(_nation)) {
            ToastUtils.showShort(this, "民族不能为空");
            return false;
        }

        String _telephone = telephone_text.getText().toString();
        if(TextUtils.isEmpty(_telephone)) {
            ToastUtils.showShort(this, "联系电话不能为空");
            return false;
        }

        // The identity number must be non-empty and must pass at least one of three format checks:
        // LoginActivity.validate18Idcard, DoctorUtil.checkHongKongIDCard or
        // DoctorUtil.checkTempCard. A number that fails all three is rejected with a toast asking
        // for a correct number.
        String _identity = identity_text.getText().toString();
        if(TextUtils.isEmpty(_identity)) {
            ToastUtils.showShort(this, "身份证号码不能为空");
            return false;
        } else if(!LoginActivity.validate18Idcard(_identity) &&
                    !DoctorUtil.checkHongKongIDCard(_identity) &&
                    !DoctorUtil.checkTempCard(_identity)) {
            ToastUtils.showShort(this, "请输入正确的身份证号码");
            return false;
        }

        // Besides requiring a value, marital status code "10" is refused outright with a toast.
        // Any other code returned by the server passes.
        String _marital = marital_text.getTag() == null ? "" : marital_text.getTag().toString();
        if(TextUtils.isEmpty(_marital)) {
            ToastUtils.showShort(this, "婚姻状况不能为空");
            return false;
        } else if("10".equals(_marital)) {
            ToastUtils.showShort(this, "未婚女性不能进行生育登记");
            return false;
        }

        // The first-marriage date is required. Cancelling its dialog clears the tag to null, which
        // fails this check.
        String _first = first_marital_text.getTag() == null ? "" : first_marital_text.getTag().toString();
        if(TextUtils.isEmpty(_first)) {
            ToastUtils.showShort(this, "初婚日期不能为空");
            return false;
        }

        String _work = work_text.getText().toString();
        if(TextUtils.isEmpty(_work)) {
            ToastUtils.showShort(this, "工作单位不能为空");
            return false;
        }

        // address_text's tag is set whenever any native level is chosen, so a province alone would
        // pass this check. The district check that follows requires the chain to reach district
        // level.
        String _address =  address_text.getTag() == null ? "" : address_text.getTag().toString();
        if(TextUtils.isEmpty(_address)) {
            ToastUtils.showShort(this, "户籍地址不能为空");
            return false;
        }
        // District tag is "" after a province or city change resets it, so picking a new higher
        // level forces the user to pick the district again.
        String _district = district_text.getTag() == null ? "" : district_text.getTag().toString();
        if(TextUtils.isEmpty(_district)) {
            ToastUtils.showShort(this, "户籍地址有误，请完善地址");
            return false;
        }

        // Same two-step rule for the current address: some level chosen, and the district level
        // filled.
        String _adressNow = now_address_text.getTag() == null ? "" : now_address_text.getTag().toString();
        if(TextUtils.isEmpty(_adressNow)) {
            ToastUtils.showShort(this, "现居地址不能为空");
            return false;
        }
        // Reset to "" by any province or city change in the current chain.
        String _districtNow = now_district_text.getTag() == null ? "" : now_district_text.getTag().toString();
        if(TextUtils.isEmpty(_districtNow)) {
            ToastUtils.showShort(this, "现居地址有误，请完善地址");
            return false;
        }

        // Pregnancy status and registration type are required server codes chosen in
        // loadSelectPregnant and loadSelectRegistration.
        String _pregnant = pregnant_text.getTag() == null ? "" : pregnant_text.getTag().toString();
        if(TextUtils.isEmpty(_pregnant)) {
            ToastUtils.showShort(this, "请选择是否怀孕");
            return false;
        }

        String _registration = registration_text.getTag() == null ? "" : registration_text.getTag().toString();
        if(TextUtils.isEmpty(_registration)) {
            ToastUtils.showShort(this, "请选择登记类型");
            return false;
        }

        // Reached only when every required field passed. The optional remarriage date and the
        // levels below district are never checked.
        return true;
    }

    /**
     * Binds every view and registers this activity as the click listener of each picker field. The
     * free-text EditTexts and the two address summary views get no listener because they are not
     * pickers.
     */
    private void initPageView() {
        // The colours are read here, before any listener is attached, so every callback that uses
        // them finds them already set.
        _COLOR_BACKGROUND = getResources().getColor(R.color.agreement_color);
        _COLOR_DISPLAY = getResources().getColor(R.color.topic_text_color);

        // EditTexts are read straight from getText in validate and onCheckNext.
        name_text = (EditText)findViewById(R.id.name_text);

        telephone_text = (EditText)findViewById(R.id.telephone_text);
        identity_text = (EditText)findViewById(R.id.identity_text);
        work_text = (EditText)findViewById(R.id.work_text);
        remark_text = (EditText)findViewById(R.id.remark_text);

        // Each of these opens a server list or a date dialog in onClick.
        nation_text = (TextView)findViewById(R.id.nation_text);
        nation_text.setOnClickListener(this);
        marital_text = (TextView)findViewById(R.id.marital_text);
        marital_text.setOnClickListener(this);
        first_marital_text = (TextView)findViewById(R.id.first_marital_text);
        first_marital_text.setOnClickListener(this);
        more_marital_text = (TextView)findViewById(R.id.more_marital_text);
        more_marital_text.setOnClickListener(this);

        // address_text is display only. It is updated by the level pickers below and never opens a
        // picker itself.
        address_text = (TextView)findViewById(R.id.address_text);
        province_text = (TextView)findViewById(R.id.province_text);
        province_text.setOnClickListener(this);
        downtown_text = (TextView)findViewById(R.id.downtown_text);
        downtown_text.setOnClickListener(this);
        district_text = (TextView)findViewById(R.id.district_text);
        district_text.setOnClickListener(this);
        township_text = (TextView)findViewById(R.id.township_text);
        township_text.setOnClickListener(this);
        community_text = (TextView)findViewById(R.id.community_text);
        community_text.setOnClickListener(this);
        group_text = (TextView)findViewById(R.id.group_text);
        group_text.setOnClickListener(this);

        // The current-address views mirror the native ones: summary view without a listener, six
        // clickable levels.
        now_address_text = (TextView)findViewById(R.id.now_address_text);
        now_province_text = (TextView)findViewById(R.id.now_province_text);
        now_province_text.setOnClickListener(this);
        now_downtown_text = (TextView)findViewById(R.id.now_downtown_text);
        now_downtown_text.setOnClickListener(this);
        now_district_text = (TextView)findViewById(R.id.now_district_text);
        now_district_text.setOnClickListener(this);
        now_township_text = (TextView)findViewById(R.id.now_township_text);
        now_township_text.setOnClickListener(this);
        now_community_text = (TextView)findViewById(R.id.now_community_text);
        now_community_text.setOnClickListener(this);
        now_group_text = (TextView)findViewById(R.id.now_group_text);
        now_group_text.setOnClickListener(this);

        // Both open server-backed lists in onClick.
        pregnant_text = (TextView)findViewById(R.id.pregnant_text);
        pregnant_text.setOnClickListener(this);
        registration_text = (TextView)findViewById(R.id.registration_text);
        registration_text.setOnClickListener(this);
    }

    /**
     * Routes a click by view id. Coded lists load from the server, the two marriage dates open
     * date dialogs, and each address level below province first checks that its parent level has a
     * code, showing a toast instead when it does not.
     */
    @Override
    public void onClick(View v) {
        // Shared by the two date cases and assigned in each of them. It seeds each dialog with
        // today's date.
        final Calendar calender;
        int id = v.getId();
        switch (id) {
            // These four fields have fixed server list codes and no parent, so they need no
            // precondition.
            case R.id.registration_text:
                loadSelectRegistration();
                break;
            case R.id.pregnant_text:
                loadSelectPregnant();
                break;
            case R.id.nation_text:
                loadSelectNation();
                break;
            case R.id.marital_text:
                loadSelectMarital();
                break;
            case R.id.first_marital_text:
                // The dialog opens at today's date. The month from Calendar is zero-based, as
                // DatePickerDialog expects.
                calender = Calendar.getInstance();
                calender.setTime(new Date());
                // The listener passed to the constructor is null. The positive and negative
                // buttons set below are what read the date and clear the field.
                final DatePickerDialog datePickerF = new DatePickerDialog(this, null,
                        calender.get(Calendar.YEAR),
                        calender.get(Calendar.MONTH),
                        calender.get(Calendar.DAY_OF_MONTH));
                // On confirm, the picker's current date becomes both the label and the tag.
                datePickerF.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The date is read from the dialog's own DatePicker when the button is
                        // pressed, so it is whatever the user last scrolled to.
                        DatePicker datePicker = datePickerF.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();

                        // The label uses the Chinese year-month-day form without padding. Year
                        // 2015, month index 2, day 7 shows as 2015年3月7日.
                        first_marital_text.setText(String.format("%s年%s月%s日",year, month + 1, day));

                        // Day and one-based month are padded to two digits. Day 7 becomes "07",
                        // and month index 2 becomes "03", while month index 11 stays "12".
                        String sday = day < 10 ? String.format("0%s", day) : String.valueOf(day);
                        String smonth = (month + 1) < 10 ? String.format("0%s", month + 1) : String.valueOf(month + 1);
                        // The tag is the yyyy-MM-dd form sent on. The example above gives
                        // "2015-03-07".
                        first_marital_text.setTag(String.format("%s-%s-%s", year, smonth, sday));
                        first_marital_text.setTextColor(_COLOR_DISPLAY);
                    }
                });
                // Cancel does not just close the dialog: it puts back the placeholder text, clears
                // the tag to null and restores the unset colour, so any earlier date is lost.
                datePickerF.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Placeholder asking for the first-marriage date. After this the field
                        // fails the first-marriage check in validate.
                        first_marital_text.setText("请填写初婚日期");
                        first_marital_text.setTag(null);
                        first_marital_text.setTextColor(_COLOR_BACKGROUND);
                    }
                });
                datePickerF.show();
                break;
            // Same dialog flow as the first-marriage date, writing to more_marital_text. This date
            // is optional, so cancelling only blanks it.
            case R.id.more_marital_text:
                calender = Calendar.getInstance();
                calender.setTime(new Date());
                // Seeded with today's date, the same as the first-marriage dialog.
                final DatePickerDialog datePickerM = new DatePickerDialog(this, null,
                        calender.get(Calendar.YEAR),
                        calender.get(Calendar.MONTH),
                        calender.get(Calendar.DAY_OF_MONTH));
                datePickerM.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerM.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();

                        more_marital_text.setText(String.format("%s年%s月%s日",year, month + 1, day));

                        String sday = day < 10 ? String.format("0%s", day) : String.valueOf(day);
                        String smonth = (month + 1) < 10 ? String.format("0%s", month + 1) : String.valueOf(month + 1);
                        more_marital_text.setTag(String.format("%s-%s-%s", year, smonth, sday));
                        more_marital_text.setTextColor(_COLOR_DISPLAY);
                    }
                });
                datePickerM.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Placeholder for the remarriage date. The null tag leads onCheckNext to
                        // send "" for "more".
                        more_marital_text.setText("请填写再婚日期");
                        more_marital_text.setTag(null);
                        more_marital_text.setTextColor(_COLOR_BACKGROUND);
                    }
                });
                datePickerM.show();
                break;
            // Province is the root of the chain: list code "province_code_name" with an empty
            // parentId.
            case R.id.province_text:
                // The step argument is 0x00 because the province branch in loadSelectOptions is
                // chosen by paramString alone.
                loadSelectOptions("province_code_name", "", 0x00, _NATIVE_ADDRESS);
                break;
            case R.id.downtown_text:
                // Each lower level needs its parent's code to build the request. An empty or null
                // parent tag shows a toast naming the level to choose first, and no request is
                // sent.
                String _province = province_text.getTag() == null ? "" : province_text.getTag().toString();
                if(TextUtils.isEmpty(_province)) {
                    ToastUtils.showShort(this, "请先选择省份");
                } else {
                    // The province code goes to the server as parentId, and _DOWNTOWN tells
                    // loadSelectOptions which level the response fills.
                    loadSelectOptions("address_code_name", _province, _DOWNTOWN, _NATIVE_ADDRESS);
                }
                break;
            case R.id.district_text:
                String _downtown = downtown_text.getTag() == null ? "" : downtown_text.getTag().toString();
                if(TextUtils.isEmpty(_downtown)) {
                    ToastUtils.showShort(this, "请先选择市");
                } else {
                    loadSelectOptions("address_code_name", _downtown, _DISTRICT, _NATIVE_ADDRESS);
                }
                break;
            case R.id.township_text:
                String _district = district_text.getTag() == null ? "" : district_text.getTag().toString();
                if(TextUtils.isEmpty(_district)) {
                    ToastUtils.showShort(this, "请先选择区、县");
                } else {
                    loadSelectOptions("address_code_name", _district, _TOWNSHIP, _NATIVE_ADDRESS);
                }
                break;
            case R.id.community_text:
                String _township = township_text.getTag() == null ? "" : township_text.getTag().toString();
                if(TextUtils.isEmpty(_township)) {
                    ToastUtils.showShort(this, "请先选择乡镇、街道");
                } else {
                    loadSelectOptions("address_code_name", _township, _COMMUNITY, _NATIVE_ADDRESS);
                }
                break;
            case R.id.group_text:
                String _community = community_text.getTag() == null ? "" : community_text.getTag().toString();
                if(TextUtils.isEmpty(_community)) {
                    ToastUtils.showShort(this, "请先选择社区、村");
                } else {
                    // The group level uses its own list code, "group_address_code_name", with the
                    // community code as parent. Its step is 0x00 because paramString picks the
                    // branch.
                    loadSelectOptions("group_address_code_name", _community, 0x00, _NATIVE_ADDRESS);
                }
                break;
            // The current-address cases repeat the native ones with _NOW_ADDRESS, so the shared
            // loader writes to the now_ widgets.
            case R.id.now_province_text:
                loadSelectOptions("province_code_name", "", 0x00, _NOW_ADDRESS);
                break;
            case R.id.now_downtown_text:
                String _nowProvince = now_province_text.getTag() == null ? "" : now_province_text.getTag().toString();
                if(TextUtils.isEmpty(_nowProvince)) {
                    ToastUtils.showShort(this, "请先选择省份");
                } else {
                    loadSelectOptions("address_code_name", _nowProvince, _DOWNTOWN, _NOW_ADDRESS);
                }
                break;
            case R.id.now_district_text:
                String _nowDowntown = now_downtown_text.getTag() == null ? "" : now_downtown_text.getTag().toString();
                if(TextUtils.isEmpty(_nowDowntown)) {
                    ToastUtils.showShort(this, "请先选择市");
                } else {
                    loadSelectOptions("address_code_name", _nowDowntown, _DISTRICT, _NOW_ADDRESS);
                }
                break;
            case R.id.now_township_text:
                String _nowDistrict = now_district_text.getTag() == null ? "" : now_district_text.getTag().toString();
                if(TextUtils.isEmpty(_nowDistrict)) {
                    ToastUtils.showShort(this, "请先选择区、县");
                } else {
                    loadSelectOptions("address_code_name", _nowDistrict, _TOWNSHIP, _NOW_ADDRESS);
                }
                break;
            case R.id.now_community_text:
                String _nowTownship = now_township_text.getTag() == null ? "" : now_township_text.getTag().toString();
                if(TextUtils.isEmpty(_nowTownship)) {
                    ToastUtils.showShort(this, "请先选择乡镇、街道");
                } else {
                    loadSelectOptions("address_code_name", _nowTownship, _COMMUNITY, _NOW_ADDRESS);
                }
                break;
            case R.id.now_group_text:
                String _nowCommunity = now_community_text.getTag() == null ? "" : now_community_text.getTag().toString();
                if(TextUtils.isEmpty(_nowCommunity)) {
                    ToastUtils.showShort(this, "请先选择社区、村");
                } else {
                    loadSelectOptions("group_address_code_name", _nowCommunity, 0x00, _NOW_ADDRESS);
                }
                break;
        }
    }

    /**
     * Loads pregnancy-status options. It shows the inherited loadDialog, posts the
     * "current_gestate_status" list code with no parent, and on success offers the names in an
     * OptionsPicker whose selection fills pregnant_text. The other three fixed-list loaders follow
     * the same request, parse and pick flow and differ only in list code, target view and default
     * option.
     */
    private void loadSelectPregnant() {
        loadDialog.show();
        // Base JSON parameters come from DoctorUtil.getHttpBirthJsonParam. This method adds the
        // "no" field and a "data" object holding the list code and parentId.
        final JsonObject mHttpParam = DoctorUtil.getHttpBirthJsonParam();
        // Every loader in this class sends the same "no" value. Which list is wanted is told by
        // the "code" inside "data".
        mHttpParam.addProperty("no", "0101");
        // Request payload: "code" names the server list, and "parentId" is empty because this list
        // has no parent.
        JsonObject _object = new JsonObject();
        _object.addProperty("code", "current_gestate_status");
        _object.addProperty("parentId", "");
        mHttpParam.add("data", _object);

        // POSTs the JSON as a UTF-8 string body with a 30000 ms timeout and reads the reply as a
        // raw stream, which the callback turns into a string and parses with Gson.
        Ion.with(this)
                .load("http://birth-proxy.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30000)
                .setStringBody(mHttpParam.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream result) {
                        // The loading dialog is dismissed before anything else, so it closes on
                        // every outcome, including a network error.
                        loadDialog.dismiss();
                        // On a transport error the callback returns with no toast, leaving the
                        // field unchanged.
                        if(e != null)
                            return;
                        try {
                            // The whole reply is read into one string because it is parsed twice
                            // below.
                            String jsonString = DoctorUtil.streamToString(result);
                            Gson gson = new Gson();
                            // The first parse reads only code and mesg, to decide success before
                            // assuming a payload is present.
                            Result _result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
                            if(_result == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                                return;
                            }
                            // "000" is the only code treated as success. Any other code shows a
                            // generic toast and prints the raw reply to standard output.
                            if("000".equals(_result.code)) {
                                // The second parse of the same string reaches the nested
                                // payLoad.data list of InterfaceValue entries.
                                SuccessResult _success = gson.fromJson(jsonString, new TypeToken<SuccessResult>(){}.getType());
                                if(_success != null) {
                                    PayLoad _payload = _success.payLoad;
                                    if(_payload != null) {
                                        // Kept final because the picker callback looks up the
                                        // selected entry's name and code in this list.
                                        final ArrayList<InterfaceValue> dataList = _payload.data;
                                        ArrayList<String> dataAddressList = new ArrayList<>();
                                        // Null entries are skipped when building the labels. Each
                                        // remaining entry contributes its name field.
                                        for(InterfaceValue _address : dataList) {
                                            if(_address == null)
                                                continue;
                                            dataAddressList.add(_address.name);
                                        }
                                        // The picker is given this activity, a default option
                                        // label, the label list and a callback. options1 is the
                                        // chosen position and is used to index dataList.
                                        OptionsPicker _picker = new OptionsPicker(BirthRegisterActivity.this, "汉族", dataAddressList, new OptionsPicker.OnPickerOptionsClickListener() {
                                            @Override
                                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                                // Selection sets the display colour, the entry's
                                                // name as label and its code as tag. The code is
                                                // what validate and onCheckNext read.
                                                pregnant_text.setTextColor(_COLOR_DISPLAY);
                                                pregnant_text.setText(dataList.get(options1).name);
                                                // The tag is the entry's code field, not its address
                                                // code, because this list comes back in the plain
                                                // name/code shape.
                                                pregnant_text.setTag(dataList.get(options1).code);
                                            }
                                        });
                                        _picker.show();
                                    } else {
                                        // Shown when the reply decodes but carries no payLoad
                                        // object.
                                        ToastUtils.showShort(mContext, "数据无效");
                                    }
                                }
                            } else {
                                // A non-"000" code ends here. If either parse throws or reading
                                // the stream fails, the empty catch below ends the callback
                                // silently.
                                ToastUtils.showShort(mContext, "接口调用错误");
                                System.out.print(jsonString);
                            }
                        } catch (IOException | JsonSyntaxException exception) { }
                    }
                });
    }

    /**
     * Same flow as loadSelectPregnant, using the "registrationtype" list and writing to
     * registration_text.
     */
    private void loadSelectRegistration() {
        loadDialog.show();
        final JsonObject mHttpParam = DoctorUtil.getHttpBirthJsonParam();
        mHttpParam.addProperty("no", "0101");
        JsonObject _object = new JsonObject();
        // List code sent for registration types. It has no parent, like the other fixed lists.
        _object.addProperty("code", "registrationtype");
        _object.addProperty("parentId", "");
        mHttpParam.add("data", _object);

        Ion.with(this)
                .load("http://birth-proxy.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30000)
                .setStringBody(mHttpParam.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream result) {
                        loadDialog.dismiss();
                        if(e != null)
                            return;
                        try {
                            String jsonString = DoctorUtil.streamToString(result);
                            Gson gson = new Gson();
                            Result _result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
                            if(_result == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                                return;
                            }
                            if("000".equals(_result.code)) {
                                SuccessResult _success = gson.fromJson(jsonString, new TypeToken<SuccessResult>(){}.getType());
                                if(_success != null) {
                                    PayLoad _payload = _success.payLoad;
                                    if(_payload != null) {
                                        final ArrayList<InterfaceValue> dataList = _payload.data;
                                        ArrayList<String> dataAddressList = new ArrayList<>();
                                        for(InterfaceValue _address : dataList) {
                                            if(_address == null)
                                                continue;
                                            dataAddressList.add(_address.name);
                                        }
                                        OptionsPicker _picker = new OptionsPicker(BirthRegisterActivity.this, "汉族", dataAddressList, new OptionsPicker.OnPickerOptionsClickListener() {
                                            @Override
                                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                                registration_text.setTextColor(_COLOR_DISPLAY);
                                                registration_text.setText(dataList.get(options1).name);
                                                registration_text.setTag(dataList.get(options1).code);
                                            }
                                        });
                                        _picker.show();
                                    } else {
                                        ToastUtils.showShort(mContext, "数据无效");
                                    }
                                }
                            } else {
                                ToastUtils.showShort(mContext, "接口调用错误");
                                System.out.print(jsonString);
                            }
                        } catch (IOException | JsonSyntaxException exception) { }
                    }
                });
    }

    /**
     * Same flow as loadSelectPregnant, using the "nation" list and writing to nation_text.
     */
    private void loadSelectNation() {
        loadDialog.show();
        final JsonObject mHttpParam = DoctorUtil.getHttpBirthJsonParam();
        mHttpParam.addProperty("no", "0101");
        JsonObject _object = new JsonObject();
        // List code for ethnic groups. The picker below is given 汉族 as its default label.
        _object.addProperty("code", "nation");
        _object.addProperty("parentId", "");
        mHttpParam.add("data", _object);

        Ion.with(this)
                .load("http://birth-proxy.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30000)
                .setStringBody(mHttpParam.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream result) {
                        loadDialog.dismiss();
                        if(e != null)
                            return;
                        try {
                         String jsonString = DoctorUtil.streamToString(result);
                            Gson gson = new Gson();
                            Result _result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
                            if(_result == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                                return;
                            }
                            if("000".equals(_result.code)) {
                                SuccessResult _success = gson.fromJson(jsonString, new TypeToken<SuccessResult>(){}.getType());
                                if(_success != null) {
                                    PayLoad _payload = _success.payLoad;
                                    if(_payload != null) {
                                        final ArrayList<InterfaceValue> dataList = _payload.data;
                                        ArrayList<String> dataAddressList = new ArrayList<>();
                                        for(InterfaceValue _address : dataList) {
                                            if(_address == null)
                                                continue;
                                            dataAddressList.add(_address.name);
                                        }
                                        OptionsPicker _picker = new OptionsPicker(BirthRegisterActivity.this, "汉族", dataAddressList, new OptionsPicker.OnPickerOptionsClickListener() {
                                            @Override
                                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                                nation_text.setTextColor(_COLOR_DISPLAY);
                                                nation_text.setText(dataList.get(options1).name);
                                                nation_text.setTag(dataList.get(options1).code);
                                            }
                                        });
                                        _picker.show();
                                    } else {
                                        ToastUtils.showShort(mContext, "数据无效");
                                    }
                                }
                            } else {
                                ToastUtils.showShort(mContext, "接口调用错误");
                                System.out.print(jsonString);
                            }
                        } catch (IOException | JsonSyntaxException exception) { }
                    }
                });
    }

    /**
     * Same flow as loadSelectPregnant, using the "marital_status" list and writing to
     * marital_text. The code chosen here is what validate compares against "10".
     */
    private void loadSelectMarital() {
        loadDialog.show();
        final JsonObject mHttpParam = DoctorUtil.getHttpBirthJsonParam();
        mHttpParam.addProperty("no", "0101");
        JsonObject _object = new JsonObject();
        // List code for marital status. It has no parent.
        _object.addProperty("code", "marital_status");
        _object.addProperty("parentId", "");
        mHttpParam.add("data", _object);

        Ion.with(this)
                .load("http://birth-proxy.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30000)
                .setStringBody(mHttpParam.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream result) {
                        loadDialog.dismiss();
                        if(e != null)
                            return;
                        try {
                            String jsonString = DoctorUtil.streamToString(result);
                            Gson gson = new Gson();
                            Result _result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
                            if(_result == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                                return;
                            }
                            if("000".equals(_result.code)) {
                                SuccessResult _success = gson.fromJson(jsonString, new TypeToken<SuccessResult>(){}.getType());
                                if(_success != null) {
                                    PayLoad _payload = _success.payLoad;
                                    if(_payload != null) {
                                        final ArrayList<InterfaceValue> dataList = _payload.data;
                                        ArrayList<String> dataAddressList = new ArrayList<>();
                                        for(InterfaceValue _address : dataList) {
                                            if(_address == null)
                                                continue;
                                            dataAddressList.add(_address.name);
                                        }
                                        // This picker is given 未婚 as its default label rather than
                                        // the 汉族 used by the other fixed lists.
                                        OptionsPicker _picker = new OptionsPicker(BirthRegisterActivity.this, "未婚", dataAddressList, new OptionsPicker.OnPickerOptionsClickListener() {
                                            @Override
                                            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                                // The code stored here is later checked by validate,
                                                // which rejects code "10".
                                                marital_text.setTextColor(_COLOR_DISPLAY);
                                                marital_text.setText(dataList.get(options1).name);
                                                marital_text.setTag(dataList.get(options1).code);
                                            }
                                        });
                                        _picker.show();
                                    } else {
                                        ToastUtils.showShort(mContext, "数据无效");
                                    }
                                }
                            } else {
                                ToastUtils.showShort(mContext, "接口调用错误");
                                System.out.print(jsonString);
                            }
                        } catch (IOException | JsonSyntaxException exception) { }
                    }
                });
    }

    /**
     * Shared loader for both address chains. paramString picks the server list, parentId is the
     * parent level's code, mStep tells the address_code_name levels apart, and address picks the
     * native or current widgets. Every branch shows a picker, and on selection writes the chosen
     * level, updates the summary address view and resets all levels below.
     */
    private void loadSelectOptions(final String paramString, String parentId, final int mStep, final int address) {
        loadDialog.show();
        final JsonObject mHttpParam = DoctorUtil.getHttpBirthJsonParam();
        mHttpParam.addProperty("no", "0101");
        JsonObject _object = new JsonObject();
        // Either "province_code_name", "address_code_name" or "group_address_code_name". The same
        // strings are compared in the branches below.
        _object.addProperty("code", paramString);
        // "" for provinces, otherwise the code stored in the parent level's tag by an earlier
        // selection.
        _object.addProperty("parentId", parentId);
        mHttpParam.add("data", _object);

        Ion.with(this)
                .load("http://birth-proxy.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30000)
                .setStringBody(mHttpParam.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream result) {
                        // Closed first on every path, the same as in the fixed-list loaders.
                        loadDialog.dismiss();
                        if(e != null)
                            return;
                        try {
                            String jsonString = DoctorUtil.streamToString(result);
                            Gson gson = new Gson();
                            Result _result = gson.fromJson(jsonString, new TypeToken<Result>(){}.getType());
                            if(_result == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                                return;
                            }
                            if("000".equals(_result.code)) {
                                SuccessResult _success = gson.fromJson(jsonString, new TypeToken<SuccessResult>(){}.getType());
                                if(_success != null) {
                                    PayLoad _payload = _success.payLoad;
                                    if(_payload != null) {
                                        final ArrayList<InterfaceValue> dataList = _payload.data;
                                        // Only this loader treats a missing or empty list as its
                                        // own case, with a "data is empty" toast. The fixed-list
                                        // loaders would go straight on to the loop.
                                        if(dataList == null || dataList.isEmpty()) {
                                            ToastUtils.showShort(mContext, "数据为空");
                                            return;
                                        }
                                        // Province level. Labels come from unitname rather than
                                        // name, and selection stores addresscode as the level's
                                        // tag.
                                        if("province_code_name".equals(paramString)) {
                                            ArrayList<String> dataAddressList = new ArrayList<>();
                                            for(InterfaceValue _address : dataList) {
                                                if(_address == null)
                                                    continue;
                                                // Address entries use unitname as the short label.
                                                // fullname is used for the summary view.
                                                dataAddressList.add(_address.unitname);
                                            }
                                            // All address pickers are given 青海省 as their default
                                            // label, whatever level they list.
                                            OptionsPicker _picker = new OptionsPicker(BirthRegisterActivity.this, "青海省", dataAddressList, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                                    // options1 is the position chosen in the picker and
                                                    // is used directly as an index into dataList.
                                                    InterfaceValue _item = dataList.get(options1);
                                                    if(_item == null)
                                                        return;
                                                    // address decides which chain is written. A value
                                                    // other than _NOW_ADDRESS or _NATIVE_ADDRESS changes
                                                    // nothing.
                                                    if(address == _NOW_ADDRESS) {
                                                        String _old = now_province_text.getTag() == null ? "" : now_province_text.getTag().toString();
                                                        // Choosing the province that is already set returns
                                                        // early, so the city and lower levels the user has
                                                        // filled are kept.
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.addresscode))
                                                            return;
                                                        // The province label and tag are set, and the
                                                        // summary view takes this entry's fullname and
                                                        // addresscode, so it always reflects the deepest
                                                        // level chosen.
                                                        now_province_text.setTextColor(_COLOR_DISPLAY);
                                                        now_province_text.setText(_item.unitname);
                                                        now_province_text.setTag(_item.addresscode);
                                                        // The summary now points at the province, replacing
                                                        // any deeper address it showed before.
                                                        now_address_text.setTextColor(_COLOR_DISPLAY);
                                                        now_address_text.setText(_item.fullname);
                                                        now_address_text.setTag(_item.addresscode);
                                                        // Every level below the province goes back to its
                                                        // placeholder text, an empty tag and the unset
                                                        // colour. The empty tags block the lower pickers in
                                                        // onClick and make validate fail at the district
                                                        // check until the chain is filled again.
                                                        now_downtown_text.setText("市");
                                                        now_downtown_text.setTag("");
                                                        now_downtown_text.setTextColor(_COLOR_BACKGROUND);
                                                        now_district_text.setText("区、县");
                                                        now_district_text.setTag("");
                                                        now_district_text.setTextColor(_COLOR_BACKGROUND);
                                                        now_township_text.setText("乡镇、街道");
                                                        now_township_text.setTag("");
                                                        now_township_text.setTextColor(_COLOR_BACKGROUND);
                                                        now_community_text.setText("社区、村");
                                                        now_community_text.setTag("");
                                                        now_community_text.setTextColor(_COLOR_BACKGROUND);
                                                        now_group_text.setText("组");
                                                        now_group_text.setTag("");
                                                        now_group_text.setTextColor(_COLOR_BACKGROUND);
                                                    } else if(address == _NATIVE_ADDRESS){
                                                        String _old = province_text.getTag() == null ? "" : province_text.getTag().toString();
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.addresscode))
                                                            return;
                                                        province_text.setTextColor(_COLOR_DISPLAY);
                                                        province_text.setText(_item.unitname);
                                                        province_text.setTag(_item.addresscode);
                                                        address_text.setTextColor(_COLOR_DISPLAY);
                                                        address_text.setText(_item.fullname);
                                                        address_text.setTag(_item.addresscode);
                                                        downtown_text.setText("市");
                                                        downtown_text.setTag("");
                                                        downtown_text.setTextColor(_COLOR_BACKGROUND);
                                                        district_text.setText("区、县");
                                                        district_text.setTag("");
                                                        district_text.setTextColor(_COLOR_BACKGROUND);
                                                        township_text.setText("乡镇、街道");
                                                        township_text.setTag("");
                                                        township_text.setTextColor(_COLOR_BACKGROUND);
                                                        community_text.setText("社区、村");
                                                        community_text.setTag("");
                                                        community_text.setTextColor(_COLOR_BACKGROUND);
                                                        group_text.setText("组");
                                                        group_text.setTag("");
                                                        group_text.setTextColor(_COLOR_BACKGROUND);
                                                    }
                                                }
                                            });
                                            _picker.show();
                                        } else if("address_code_name".equals(paramString) && _DOWNTOWN == mStep) {
                                            ArrayList<String> dataAddressList = new ArrayList<>();
                                            for(InterfaceValue _address : dataList) {
                                                if(_address == null)
                                                    continue;
                                                dataAddressList.add(_address.unitname);
                                            }
                                            OptionsPicker _picker = new OptionsPicker(BirthRegisterActivity.this, "青海省", dataAddressList, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                                    // The same index lookup, null guard and same-code
                                                    // early return as the province level, applied to the
                                                    // city views.
                                                    InterfaceValue _item = dataList.get(options1);
                                                    if(_item == null)
                                                        return;
                                                    if(address == _NOW_ADDRESS) {
                                                        String _old = now_downtown_text.getTag() == null ? "" : now_downtown_text.getTag().toString();
                                                        // Re-choosing the current city keeps the district
                                                        // and lower levels.
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.addresscode))
                                                            return;
                                                        now_downtown_text.setTextColor(_COLOR_DISPLAY);
                                                        now_downtown_text.setText(_item.unitname);
                                                        now_downtown_text.setTag(_item.addresscode);
                                                        now_address_text.setTextColor(_COLOR_DISPLAY);
                                                        now_address_text.setText(_item.fullname);
                                                        now_address_text.setTag(_item.addresscode);
                                                        // Only the levels below the city are reset. The
                                                        // province already chosen is left untouched.
                                                        now_district_text.setText("区、县");
                                                        now_district_text.setTag("");
                                                        now_district_text.setTextColor(_COLOR_BACKGROUND);
                                                        now_township_text.setText("乡镇、街道");
                                                        now_township_text.setTag("");
                                                        now_township_text.setTextColor(_COLOR_BACKGROUND);
                                                        now_community_text.setText("社区、村");
                                                        now_community_text.setTag("");
                                                        now_community_text.setTextColor(_COLOR_BACKGROUND);
                                                        now_group_text.setText("组");
                                                        now_group_text.setTag("");
                                                        now_group_text.setTextColor(_COLOR_BACKGROUND);
                                                    } else if(address == _NATIVE_ADDRESS) {
                                                        String _old = downtown_text.getTag() == null ? "" : downtown_text.getTag().toString();
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.addresscode))
                                                            return;
                                                        downtown_text.setTextColor(_COLOR_DISPLAY);
                                                        downtown_text.setText(_item.unitname);
                                                        downtown_text.setTag(_item.addresscode);
                                                        address_text.setTextColor(_COLOR_DISPLAY);
                                                        address_text.setText(_item.fullname);
                                                        address_text.setTag(_item.addresscode);
                                                        district_text.setText("区、县");
                                                        district_text.setTag("");
                                                        district_text.setTextColor(_COLOR_BACKGROUND);
                                                        township_text.setText("乡镇、街道");
                                                        township_text.setTag("");
                                                        township_text.setTextColor(_COLOR_BACKGROUND);
                                                        community_text.setText("社区、村");
                                                        community_text.setTag("");
                                                        community_text.setTextColor(_COLOR_BACKGROUND);
                                                        group_text.setText("组");
                                                        group_text.setTag("");
                                                        group_text.setTextColor(_COLOR_BACKGROUND);
                                                    }
                                                }
                                            });
                                            _picker.show();
                                        } else if("address_code_name".equals(paramString) && _DISTRICT == mStep) {
                                            ArrayList<String> dataAddressList = new ArrayList<>();
                                            for(InterfaceValue _address : dataList) {
                                                if(_address == null)
                                                    continue;
                                                dataAddressList.add(_address.unitname);
                                            }
                                            OptionsPicker _picker = new OptionsPicker(BirthRegisterActivity.this, "青海省", dataAddressList, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                                    InterfaceValue _item = dataList.get(options1);
                                                    if(_item == null)
                                                        return;
                                                    if(address == _NOW_ADDRESS) {
                                                        String _old = now_district_text.getTag() == null ? "" : now_district_text.getTag().toString();
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.addresscode))
                                                            return;
                                                        now_district_text.setTextColor(_COLOR_DISPLAY);
                                                        now_district_text.setText(_item.unitname);
                                                        now_district_text.setTag(_item.addresscode);
                                                        now_address_text.setTextColor(_COLOR_DISPLAY);
                                                        now_address_text.setText(_item.fullname);
                                                        now_address_text.setTag(_item.addresscode);
                                                        // Township, community and group are reset. Province
                                                        // and city stay as they are.
                                                        now_township_text.setText("乡镇、街道");
                                                        now_township_text.setTag("");
                                                        now_township_text.setTextColor(_COLOR_BACKGROUND);
                                                        now_community_text.setText("社区、村");
                                                        now_community_text.setTag("");
                                                        now_community_text.setTextColor(_COLOR_BACKGROUND);
                                                        now_group_text.setText("组");
                                                        now_group_text.setTag("");
                                                        now_group_text.setTextColor(_COLOR_BACKGROUND);
                                                    } else if(address == _NATIVE_ADDRESS) {
                                                        String _old = district_text.getTag() == null ? "" : district_text.getTag().toString();
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.addresscode))
                                                            return;
                                                        district_text.setTextColor(_COLOR_DISPLAY);
                                                        district_text.setText(_item.unitname);
                                                        district_text.setTag(_item.addresscode);
                                                        address_text.setTextColor(_COLOR_DISPLAY);
                                                        address_text.setText(_item.fullname);
                                                        address_text.setTag(_item.addresscode);
                                                        township_text.setText("乡镇、街道");
                                                        township_text.setTag("");
                                                        township_text.setTextColor(_COLOR_BACKGROUND);
                                                        community_text.setText("社区、村");
                                                        community_text.setTag("");
                                                        community_text.setTextColor(_COLOR_BACKGROUND);
                                                        group_text.setText("组");
                                                        group_text.setTag("");
                                                        group_text.setTextColor(_COLOR_BACKGROUND);
                                                    }
                                                }
                                            });
                                            _picker.show();
                                        } else if("address_code_name".equals(paramString) && _TOWNSHIP == mStep) {
                                            ArrayList<String> dataAddressList = new ArrayList<>();
                                            for(InterfaceValue _address : dataList) {
                                                if(_address == null)
                                                    continue;
                                                dataAddressList.add(_address.unitname);
                                            }
                                            OptionsPicker _picker = new OptionsPicker(BirthRegisterActivity.this, "青海省", dataAddressList, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                                    InterfaceValue _item = dataList.get(options1);
                                                    if(_item == null)
                                                        return;
                                                    if(address == _NOW_ADDRESS) {
                                                        String _old = now_township_text.getTag() == null ? "" : now_township_text.getTag().toString();
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.addresscode))
                                                            return;
                                                        now_township_text.setTextColor(_COLOR_DISPLAY);
                                                        now_township_text.setText(_item.unitname);
                                                        now_township_text.setTag(_item.addresscode);
                                                        now_address_text.setTextColor(_COLOR_DISPLAY);
                                                        now_address_text.setText(_item.fullname);
                                                        now_address_text.setTag(_item.addresscode);
                                                        // Only community and group are reset below a
                                                        // township.
                                                        now_community_text.setText("社区、村");
                                                        now_community_text.setTag("");
                                                        now_community_text.setTextColor(_COLOR_BACKGROUND);
                                                        now_group_text.setText("组");
                                                        now_group_text.setTag("");
                                                        now_group_text.setTextColor(_COLOR_BACKGROUND);
                                                    } else if(address == _NATIVE_ADDRESS) {
                                                        String _old = township_text.getTag() == null ? "" : township_text.getTag().toString();
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.addresscode))
                                                            return;
                                                        township_text.setTextColor(_COLOR_DISPLAY);
                                                        township_text.setText(_item.unitname);
                                                        township_text.setTag(_item.addresscode);
                                                        address_text.setTextColor(_COLOR_DISPLAY);
                                                        address_text.setText(_item.fullname);
                                                        address_text.setTag(_item.addresscode);
                                                        community_text.setText("社区、村");
                                                        community_text.setTag("");
                                                        community_text.setTextColor(_COLOR_BACKGROUND);
                                                        group_text.setText("组");
                                                        group_text.setTag("");
                                                        group_text.setTextColor(_COLOR_BACKGROUND);
                                                    }
                                                }
                                            });
                                            _picker.show();
                                        } else if("address_code_name".equals(paramString) && _COMMUNITY == mStep) {
                                            ArrayList<String> dataAddressList = new ArrayList<>();
                                            for(InterfaceValue _address : dataList) {
                                                if(_address == null)
                                                    continue;
                                                dataAddressList.add(_address.unitname);
                                            }
                                            OptionsPicker _picker = new OptionsPicker(BirthRegisterActivity.this, "青海省", dataAddressList, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                                    InterfaceValue _item = dataList.get(options1);
                                                    if(_item == null)
                                                        return;
                                                    if(address == _NOW_ADDRESS) {
                                                        String _old = now_community_text.getTag() == null ? "" : now_community_text.getTag().toString();
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.addresscode))
                                                            return;
                                                        now_community_text.setTextColor(_COLOR_DISPLAY);
                                                        now_community_text.setText(_item.unitname);
                                                        now_community_text.setTag(_item.addresscode);
                                                        now_address_text.setTextColor(_COLOR_DISPLAY);
                                                        now_address_text.setText(_item.fullname);
                                                        now_address_text.setTag(_item.addresscode);
                                                        // The group view keeps its placeholder text and
                                                        // unset colour. Only its tag changes, as explained
                                                        // below.
                                                        now_group_text.setText("组");
                                                        // The group tag holds the community's fullname, not
                                                        // a code. The group picker later puts this text in
                                                        // front of the chosen group's name to build the
                                                        // summary label.
                                                        now_group_text.setTag(_item.fullname);
                                                        now_group_text.setTextColor(_COLOR_BACKGROUND);
                                                    } else if(address == _NATIVE_ADDRESS) {
                                                        String _old = community_text.getTag() == null ? "" : community_text.getTag().toString();
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.addresscode))
                                                            return;
                                                        community_text.setTextColor(_COLOR_DISPLAY);
                                                        community_text.setText(_item.unitname);
                                                        community_text.setTag(_item.addresscode);
                                                        address_text.setTextColor(_COLOR_DISPLAY);
                                                        address_text.setText(_item.fullname);
                                                        address_text.setTag(_item.addresscode);
                                                        group_text.setText("组");
                                                        // Native counterpart: the community's fullname is
                                                        // kept in group_text's tag for the group picker to
                                                        // use.
                                                        group_text.setTag(_item.fullname);
                                                        group_text.setTextColor(_COLOR_BACKGROUND);
                                                    }
                                                }
                                            });
                                            _picker.show();
                                        } else if("group_address_code_name".equals(paramString)) {
                                            ArrayList<String> dataAddressList = new ArrayList<>();
                                            for(InterfaceValue _address : dataList) {
                                                if(_address == null)
                                                    continue;
                                                // Group entries use name, not unitname, for the
                                                // picker labels.
                                                dataAddressList.add(_address.name);
                                            }
                                            OptionsPicker _picker = new OptionsPicker(BirthRegisterActivity.this, "青海省", dataAddressList, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                                                    InterfaceValue _item = dataList.get(options1);
                                                    if(_item == null)
                                                        return;
                                                    if(address == _NOW_ADDRESS) {
                                                        // Compares the visible text with the entry name,
                                                        // since the group tag holds the community fullname.
                                                        // Re-picking the group already shown changes
                                                        // nothing.
                                                        String _old = now_group_text.getText() == null ? "" : now_group_text.getText().toString();
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.name))
                                                            return;
                                                        now_group_text.setTextColor(_COLOR_DISPLAY);
                                                        now_group_text.setText(_item.name);
                                                        // _oldParent is the community code and _oldText is
                                                        // the community fullname saved in the group tag by
                                                        // the community picker.
                                                        String _oldParent = now_community_text.getTag() == null ? "" : now_community_text.getTag().toString();
                                                        // This tag is not changed by a group selection, so
                                                        // picking another group builds again from the same
                                                        // community fullname.
                                                        String _oldText = now_group_text.getTag() == null ? "" : now_group_text.getTag().toString();
                                                        now_address_text.setTextColor(_COLOR_DISPLAY);
                                                        // The summary label becomes the community fullname
                                                        // followed by the group name. A fullname F and group
                                                        // name G show as "FG".
                                                        now_address_text.setText(String.format("%s%s", _oldText, _item.name));
                                                        // The summary tag becomes the community code
                                                        // followed by the group code. Community code C and
                                                        // group code G give "CG", which onCheckNext sends as
                                                        // "nowAddress".
                                                        now_address_text.setTag(String.format("%s%s", _oldParent, _item.code));
                                                    } else if(address == _NATIVE_ADDRESS) {
                                                        // Native chain, built the same way: the label is the
                                                        // community fullname followed by the group name.
                                                        String _old = group_text.getText() == null ? "" :  group_text.getText().toString();
                                                        if(!TextUtils.isEmpty(_old) && _old.equals(_item.name))
                                                            return;
                                                        group_text.setTextColor(_COLOR_DISPLAY);
                                                        group_text.setText(_item.name);
                                                        String _oldParent = community_text.getTag() == null ? "" : community_text.getTag().toString();
                                                        String _oldText = group_text.getTag() == null ? "" : group_text.getTag().toString();
                                                        address_text.setTextColor(_COLOR_DISPLAY);
                                                        address_text.setText(String.format("%s%s", _oldText, _item.name));
                                                        // The native summary tag is the community code
                                                        // followed by the group code, sent as
                                                        // "nativeAddress".
                                                        address_text.setTag(String.format("%s%s", _oldParent, _item.code));
                                                    }
                                                }
                                            });
                                            _picker.show();
                                        }
                                    } else {
                                        // Reached when the reply decodes but has no payLoad
                                        // object.
                                        ToastUtils.showShort(mContext, "数据无效");
                                    }
                                }
                            } else {
                                // A non-"000" reply gets a generic toast and the raw reply printed
                                // to standard output. If a read or parse throws, the empty catch
                                // below ends the callback silently.
                                ToastUtils.showShort(mContext, "接口调用错误");
                                System.out.print(jsonString);
                            }
                        } catch (IOException | JsonSyntaxException exception) { }
                    }
                });
    }

    /**
     * Minimal reply shape, used only to read the status code before the full parse.
     */
    class Result {
        String code;
        String mesg;
    }

    /**
     * Full reply shape. The field name payLoad must match the JSON key exactly for Gson to fill
     * it.
     */
    class SuccessResult {
        String code;
        String mesg;
        /**
         * Null when the reply has no payLoad key. Each loader then shows its "data invalid" toast.
         */
        PayLoad payLoad;
    }

    /**
     * Wrapper whose data list holds the options for every picker in this class.
     */
    class PayLoad {
        String code;
        ArrayList<InterfaceValue> data;
    }

    /**
     * One option entry, shared by all lists. Fixed lists and groups fill name and code. Address
     * levels fill unitname, fullname and addresscode.
     */
    class InterfaceValue {
        String guid;
        String code;
        String parentid;
        String name;
        /**
         * Code stored as an address level's tag and sent on as parentId to request the next level
         * down.
         */
        String addresscode;
        String unitname;
        String unitlevel;
        String fullname;
    }
}

/*
 * Collects the optional second-party details of a birth registration: typed name, ID number and
 * workplace, server-supplied nation and marital status codes, two marriage dates, and two
 * cascading six-level addresses, one native and one current. A picked value shows its name as text
 * and keeps its code in the view's tag, and each address has a summary view holding the deepest
 * full name and code. Address levels must be picked top-down, because each request sends the
 * parent level's tag as parentId. onCheckNext validates, packs a "man" bundle beside the incoming
 * "women" bundle and starts BirthRegisterChildActivity, passing its result 111 back up.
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
 * A single onClick handles every tappable field by switching on the view id. A new picker field
 * must register this listener in initPageView and get its own case in onClick.
 */
public class BirthRegisterMoreActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * The EditText fields are read as typed. The TextView fields are filled by pickers and dialogs
     * and carry a code in their tag, where a null or empty tag means nothing has been chosen yet.
     */
    private EditText name_text;
    private TextView nation_text;
    private EditText identity_text;
    private TextView marital_text;
    private TextView first_marital_text;
    private TextView more_marital_text;
    private EditText work_text;
    /**
     * Summary view for the native address. Its text is the full name of the deepest level picked
     * and its tag is that level's code; onCheckNext sends them as nativeAddressText and
     * nativeAddress. It has no listener and changes only through the loadSelectOptions callbacks.
     */
    private TextView address_text;

    /**
     * The six native-address levels form a chain. Each level's tag is sent as parentId when the
     * next level is requested, and changing a level clears every level below it. The group level
     * is the exception: its tag holds the community's full name, not a code.
     */
    private TextView province_text;  //省
    private TextView downtown_text;  //市
    private TextView district_text;  //区、县
    private TextView township_text;  //乡镇、街道
    private TextView community_text; //社区、村
    private TextView group_text;     //组

    /**
     * Summary view for the current address. It is kept exactly like address_text but is fed by the
     * now_ chain and sent as nowAddressText and nowAddress.
     */
    private TextView now_address_text;

    /**
     * The current-address chain mirrors the native chain level for level. The address argument of
     * loadSelectOptions decides which of the two chains a picker callback writes into.
     */
    private TextView now_province_text;  //省
    private TextView now_downtown_text;  //市
    private TextView now_district_text;  //区、县
    private TextView now_township_text;  //乡镇、街道
    private TextView now_community_text; //社区、村
    private TextView now_group_text;     //组

    /**
     * Passed as the address argument so one loader can serve both chains. A value other than these
     * two would make every picker callback write nothing.
     */
    private final static int _NATIVE_ADDRESS = 0;
    private final static int _NOW_ADDRESS = 1;

    /**
     * Levels two to five all use the same "address_code_name" request code. These negative step
     * values therefore tell loadSelectOptions which level a reply belongs to. The province and
     * group requests have their own codes and pass 0.
     */
    private final static int _DOWNTOWN = -1;
    private final static int _DISTRICT = -2;
    private final static int _TOWNSHIP = -3;
    private final static int _COMMUNITY = -4;

    /**
     * Request code for the child screen and the result code it must return. When that exact pair
     * arrives, this screen returns the same result and finishes, so a completed registration
     * closes every screen that forwarded it in turn.
     */
    private final static int _REQUEST_PULL = 101;
    private final static int _RESULT_PULL = 111;

    /**
     * Placeholder colour versus chosen-value colour. Both are filled in initPageView and hold 0
     * until then. Every picker callback and reset uses them, so the colour of a field shows
     * whether it holds a real choice.
     */
    private int _COLOR_BACKGROUND; // read the resource
    private int _COLOR_DISPLAY; // read the resource

    /**
     * The woman's data from the previous screen, which this screen requires in order to open.
     * validate reads its "marital" and "first" entries, and onCheckNext forwards it unchanged
     * under "women".
     */
    private Bundle womenBundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initPageView looks the views up with findViewById.
        setContentView(R.layout.activity_birth_register_more);

        final Intent intent = getIntent();
        // Without an intent there is no bundle to read, so the screen shows a prompt to go back
        // and fill in the woman's details, then closes at once.
        if (null == getIntent()) {
            ToastUtils.showShort(this, "没有女方信息，回退填写");
            finish();
            return;
        }

        // Finishing here when the bundle is missing guarantees that womenBundle is non-null for
        // validate and onCheckNext, which use it without checking.
        womenBundle = intent.getBundleExtra("women");
        if (null == womenBundle) {
            ToastUtils.showShort(this, "没有女方信息，回退填写");
            finish();
            return;
        }

        // Both init calls need the content view set above; they do not depend on each other.
        initActionBar();

        initPageView();
    }

    /**
     * Replaces the default title with an inflated custom layout that fills the whole bar and shows
     * a fixed title for this page.
     */
    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Inflated with a null parent because setCustomView on the next line attaches it with
        // MATCH_PARENT layout params.
        final View actionBarView = getLayoutInflater().inflate(R.layout.layout_title_back_text, null);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // Once attached, the custom view's parent is the Toolbar. Zeroing its content insets
        // removes the default start gap, so the custom layout reaches both edges.
        final Toolbar toolbar = (Toolbar) actionBarView.getParent();
        toolbar.setContentInsetsAbsolute(0, 0);

        final TextView title = (TextView) actionBarView.findViewById(R.id.title_text);
        title.setText("男方信息（可填）");
    }

    /**
     * Closes the screen without calling setResult, so the caller receives
     * Activity.RESULT_CANCELED. The public (View) signature fits a click handler bound from a
     * layout. Passing 0 for both animations turns off the exit transition.
     */
    public void onCancelEvent(final View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    private void initPageView() {
        // The colours are read first because the listeners registered below use them as soon as
        // the user taps.
        _COLOR_BACKGROUND = getResources().getColor(R.color.agreement_color);
        _COLOR_DISPLAY = getResources().getColor(R.color.topic_text_color);

        // These three are plain text inputs with no listener; onCheckNext reads their text
        // directly.
        name_text = (EditText)findViewById(R.id.name_text);
        identity_text = (EditText)findViewById(R.id.identity_text);
        work_text = (EditText)findViewById(R.id.work_text);

        // Every picker field routes its taps to this activity's onClick, which decides by id what
        // to load or show.
        nation_text = (TextView)findViewById(R.id.nation_text);
        nation_text.setOnClickListener(this);

        marital_text = (TextView)findViewById(R.id.marital_text);
        marital_text.setOnClickListener(this);

        first_marital_text = (TextView)findViewById(R.id.first_marital_text);
        first_marital_text.setOnClickListener(this);

        more_marital_text = (TextView)findViewById(R.id.more_marital_text);
        more_marital_text.setOnClickListener(this);

        // No listener here: this summary is written only by the address picker callbacks.
        address_text = (TextView)findViewById(R.id.address_text);

        province_text = (TextView)findViewById(R.id.province_text); // 省
        province_text.setOnClickListener(this);

        downtown_text = (TextView)findViewById(R.id.downtown_text); // 市
        downtown_text.setOnClickListener(this);

        district_text = (TextView)findViewById(R.id.district_text); // 区、县
        district_text.setOnClickListener(this);

        township_text = (TextView)findViewById(R.id.township_text);  // 乡镇、街道
        township_text.setOnClickListener(this);

        community_text = (TextView)findViewById(R.id.community_text);
        community_text.setOnClickListener(this);

        group_text = (TextView)findViewById(R.id.group_text);
        group_text.setOnClickListener(this);

        // As with address_text, the current-address summary is display-only and is written by the
        // loadSelectOptions callbacks.
        now_address_text = (TextView)findViewById(R.id.now_address_text);

        /************************************************************************/

        now_province_text = (TextView)findViewById(R.id.now_province_text); // 省
        // Each now_ field registers the same listener; onClick tells them apart from the native
        // fields by id.
        now_province_text.setOnClickListener(this);

        now_downtown_text = (TextView)findViewById(R.id.now_downtown_text); // 市
        now_downtown_text.setOnClickListener(this);

        now_district_text = (TextView)findViewById(R.id.now_district_text); // 区、县
        now_district_text.setOnClickListener(this);

        now_township_text = (TextView)findViewById(R.id.now_township_text);  // 乡镇、街道
        now_township_text.setOnClickListener(this);

        now_community_text = (TextView)findViewById(R.id.now_community_text);
        now_community_text.setOnClickListener(this);

        now_group_text = (TextView)findViewById(R.id.now_group_text);
        now_group_text.setOnClickListener(this);
    }

    /**
     * Runs only when validate passes. It gathers text and tag values, derives the birth date from
     * an 18-character ID and starts the child screen for a result. Nothing is saved here, so
     * leaving the next screen without the expected result brings the user back with every field
     * intact.
     */
    public void onCheckNext(final View view) {
        if (validate()) {
            final String name = name_text.getText().toString();
            // A null tag becomes an empty string, so an unpicked field travels as "" instead of
            // being left out of the bundle.
            final String nation = null == nation_text.getTag() ? "" : nation_text.getTag().toString();
            final String identify = identity_text.getText().toString();
            final String marital = null == marital_text.getTag() ? "" : marital_text.getTag().toString();
            // The marriage date tags are the zero-padded yyyy-MM-dd strings set by the date
            // dialogs, or null after a cancel, which becomes "".
            final String first = null == first_marital_text.getTag() ? "" : first_marital_text.getTag().toString();
            final String more = null == more_marital_text.getTag() ? "" : more_marital_text.getTag().toString();
            final String work = work_text.getText().toString();

            // The native code is the deepest address code picked. After a group pick, it is the
            // community code with the group code appended. An untouched address sends "".
            final String native_code = null == address_text.getTag() ? "" : address_text.getTag().toString();
            final String now_code = null == now_address_text.getTag() ? "" : now_address_text.getTag().toString();

            // The summary text is sent even when no level was picked; in that case it is whatever
            // text the layout gives the view.
            final String native_address = address_text.getText().toString();
            final String now_address = now_address_text.getText().toString();

            // Stays empty unless the ID has exactly 18 characters. An empty ID, or a shorter card
            // number that validate accepted, therefore sends an empty m_birth.
            String m_birth = "";
            // the birth date sits at positions 6-14 of an 18-digit ID number
            if (!TextUtils.isEmpty(identify) && identify.length() == 18) {
                // substring(6, 14) takes the eight characters at indices 6 through 13, which the
                // pattern below reads as yyyyMMdd.
                final String date = identify.substring(6, 14);
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Date mDate = null;
                try {
                    // SimpleDateFormat is lenient by default, so an out-of-range month or day
                    // rolls over instead of failing. For example, a month field of 13 is read as
                    // January of the following year.
                    mDate = sdf.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reformatting puts a hyphen after the fourth and sixth digits, giving the
                // yyyy-MM-dd form the next screen receives under m_birth.
                m_birth = new SimpleDateFormat("yyyy-MM-dd").format(mDate);
            }

            // Name, workplace and both address texts pass through DoctorUtil.convert before being
            // stored. Codes, the ID number and dates are stored as they are.
            final Intent intent = new Intent(this, BirthRegisterChildActivity.class);
            final Bundle manBundle = new Bundle();
            manBundle.putString("name", DoctorUtil.convert(name));
            manBundle.putString("nation", nation);
            manBundle.putString("identity", identify);
            manBundle.putString("marital", marital);
            manBundle.putString("first", first);
            manBundle.putString("more", more);
            manBundle.putString("workspace", DoctorUtil.convert(work));
            manBundle.putString("nativeAddress", native_code);
            manBundle.putString("nativeAddressText", DoctorUtil.convert(native_address));
            manBundle.putString("nowAddress", now_code);
            manBundle.putString("nowAddressText", DoctorUtil.convert(now_address));
            manBundle.putString("m_birth", m_birth);
            intent.putExtra("man", manBundle);

            // The woman's bundle is forwarded untouched, so the child screen receives both parties
            // under "man" and "women".
            intent.putExtra("women", womenBundle);

            // The request code _REQUEST_PULL is what onActivityResult checks to recognise this
            // child's answer.
            BirthRegisterMoreActivity.this.startActivityForResult(intent, _REQUEST_PULL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the exact request and result pair closes this screen. Any other outcome, such as
        // the child being backed out of, leaves this screen open for edits. Passing _RESULT_PULL
        // on lets the previous screen apply the same check and close in turn.
        if (_REQUEST_PULL == requestCode && resultCode == _RESULT_PULL) {
            setResult(_RESULT_PULL);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view id. Each address level below the province first reads its
        // parent level's tag and stops with a prompt if the tag is empty, which enforces top-down
        // selection. Because callbacks reset lower tags to "", changing a parent also blocks its
        // old children until they are picked again.
        int id = v.getId();
        switch (id) {
            // The province request uses its own code and an empty parentId, since the top level
            // has no parent. Its mStep of 0 is ignored, because that branch is chosen by the code
            // alone.
            case R.id.province_text: //省
            {
                // 初始化加载
                loadSelectOptions("province_code_name", "", 0, _NATIVE_ADDRESS);
                break;
            }
            case R.id.downtown_text: //市
            {
                // The city request sends the chosen province's code as parentId and tags the reply
                // with _DOWNTOWN, so the loader fills the city field.
                final String province_code = null == province_text.getTag() ? "" : province_text.getTag().toString();
                if (TextUtils.isEmpty(province_code)) {
                    ToastUtils.showShort(BirthRegisterMoreActivity.this, "请先选择省份");
                    return;
                }
                // 初始化加载
                loadSelectOptions("address_code_name", province_code, _DOWNTOWN, _NATIVE_ADDRESS);
                break;
            }
            case R.id.district_text: //区县
            {
                // The district needs the city's code. A city tag that is null or was reset to ""
                // stops here with a prompt.
                final String downtown_code = null == downtown_text.getTag() ? "" : downtown_text.getTag().toString();
                if (TextUtils.isEmpty(downtown_code)) {
                    ToastUtils.showShort(BirthRegisterMoreActivity.this, "请先选择市");
                    return;
                }
                // 初始化加载
                loadSelectOptions("address_code_name", downtown_code, _DISTRICT, _NATIVE_ADDRESS);
                break;
            }
            case R.id.township_text: //乡镇、街道
            {
                // The township request sends the district code with _TOWNSHIP.
                final String district_code = null == district_text.getTag() ? "" : district_text.getTag().toString();
                if (TextUtils.isEmpty(district_code)) {
                    ToastUtils.showShort(BirthRegisterMoreActivity.this, "请先选择区、县");
                    return;
                }
                // 初始化加载
                loadSelectOptions("address_code_name", district_code, _TOWNSHIP, _NATIVE_ADDRESS);
                break;
            }
            case R.id.community_text: //社区、村
            {
                // The community request sends the township code with _COMMUNITY and is the last
                // level to use the shared "address_code_name" request.
                final String township_code = null == township_text.getTag() ? "" : township_text.getTag().toString();
                if (TextUtils.isEmpty(township_code)) {
                    ToastUtils.showShort(BirthRegisterMoreActivity.this, "请先选择乡镇、街道");
                    return;
                }
                // 初始化加载
                loadSelectOptions("address_code_name", township_code, _COMMUNITY, _NATIVE_ADDRESS);
                break;
            }
            case R.id.group_text: //组
            {
                // The group level sends the community's code as parentId but uses the separate
                // "group_address_code_name" request. loadSelectOptions recognises that request by
                // its name alone, so the step is 0.
                final String community_code = null == community_text.getTag() ? "" : community_text.getTag().toString();
                if (TextUtils.isEmpty(community_code)) {
                    ToastUtils.showShort(BirthRegisterMoreActivity.this, "请先选择社区、村");
                    return;
                }
                // 初始化加载
                loadSelectOptions("group_address_code_name", community_code, 0, _NATIVE_ADDRESS);
                break;
            }
            /****************************************************************************/
            case R.id.now_province_text: //省
            {
                // 初始化加载
                loadSelectOptions("province_code_name", "", 0, _NOW_ADDRESS);
                break;
            }
            // The current-address cases repeat the native ones but read the now_ tags and pass
            // _NOW_ADDRESS, so the replies land in the now_ chain.
            case R.id.now_downtown_text: //市
            {
                final String province_code = null == now_province_text.getTag() ? "" : now_province_text.getTag().toString();
                if (TextUtils.isEmpty(province_code)) {
                    ToastUtils.showShort(BirthRegisterMoreActivity.this, "请先选择省份");
                    return;
                }
                // 初始化加载
                loadSelectOptions("address_code_name", province_code, _DOWNTOWN, _NOW_ADDRESS);
                break;
            }
            case R.id.now_district_text: //区县
            {
                // The current city's tag gates the current district, independently of the native
                // chain.
                final String downtown_code = null == now_downtown_text.getTag() ? "" : now_downtown_text.getTag().toString();
                if (TextUtils.isEmpty(downtown_code)) {
                    ToastUtils.showShort(BirthRegisterMoreActivity.this, "请先选择市");
                    return;
                }
                // 初始化加载
                loadSelectOptions("address_code_name", downtown_code, _DISTRICT, _NOW_ADDRESS);
                break;
            }
            case R.id.now_township_text: //乡镇、街道
            {
                // As in the native chain, the township waits for a district code.
                final String district_code = null == now_district_text.getTag() ? "" : now_district_text.getTag().toString();
                if (TextUtils.isEmpty(district_code)) {
                    ToastUtils.showShort(BirthRegisterMoreActivity.this, "请先选择区、县");
                    return;
                }
                // 初始化加载
                loadSelectOptions("address_code_name", district_code, _TOWNSHIP, _NOW_ADDRESS);
                break;
            }
            case R.id.now_community_text: //社区、村
            {
                // The current community waits for a township code.
                final String township_code = null == now_township_text.getTag() ? "" : now_township_text.getTag().toString();
                if (TextUtils.isEmpty(township_code)) {
                    ToastUtils.showShort(BirthRegisterMoreActivity.this, "请先选择乡镇、街道");
                    return;
                }
                // 初始化加载
                loadSelectOptions("address_code_name", township_code, _COMMUNITY, _NOW_ADDRESS);
                break;
            }
            case R.id.now_group_text: //组
            {
                // The current group request uses the current community's code as parentId.
                final String community_code = null == now_community_text.getTag() ? "" : now_community_text.getTag().toString();
                if (TextUtils.isEmpty(community_code)) {
                    ToastUtils.showShort(BirthRegisterMoreActivity.this, "请先选择社区、村");
                    return;
                }
                // 初始化加载
                loadSelectOptions("group_address_code_name", community_code, 0, _NOW_ADDRESS);
                break;
            }
            // The default label sits in the middle of the switch. Java matches case labels by
            // value, so the cases after it are still reached.
            default:
                break;
            // Marital status comes from the server list and stores its code, which validate
            // compares with "21".
            case R.id.marital_text: {
                loadSelectMarital();
            }
            break;
            // Nation also comes from the server list; the chosen code becomes the nation value
            // sent by onCheckNext.
            case R.id.nation_text:
                // 民族加载
                loadSelectNation();
                break;
            // The first-marriage dialog opens on today's date. Its positive button writes an
            // unpadded date as the visible text and a zero-padded yyyy-MM-dd form as the tag. Its
            // negative button clears both.
            case R.id.first_marital_text:
                // 初婚日期

                final Calendar calendar = Calendar.getInstance();
                // Calendar.MONTH is zero-based, matching the picker month that the positive button
                // later adds one to.
                calendar.setTime(new Date());
                final DatePickerDialog datePickerF = new DatePickerDialog(BirthRegisterMoreActivity.this
                        , null
                        , calendar.get(Calendar.YEAR)
                        , calendar.get(Calendar.MONTH)
                        , calendar.get(Calendar.DAY_OF_MONTH));

                datePickerF.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The values are read straight from the dialog's picker, because the
                        // dialog was built with a null date-set listener.
                        DatePicker picker = datePickerF.getDatePicker();
                        final int year = picker.getYear();
                        final int month = picker.getMonth();
                        final int day = picker.getDayOfMonth();

                        // The picker month is zero-based, hence month + 1. For example, month
                        // index 2 and day 5 display as 3月5日.
                        first_marital_text.setText(String.format("%s年%s月%s日", year, (month + 1), day));

                        // Pads each part to two digits, so the same choice gives a tag ending in
                        // -03-05. validate compares this form as a plain string with the woman's
                        // "first" value.
                        final String dd = day < 10 ? String.format("0%s", day) : String.valueOf(day);
                        final String mm = (month + 1) < 10 ? String.format("0%s", month + 1) : String.valueOf(month + 1);
                        first_marital_text.setTag(String.format("%s-%s-%s", year, mm, dd));

                        first_marital_text.setTextColor(_COLOR_DISPLAY);
                    }
                });

                // Cancel does more than close the dialog. It restores the placeholder text and
                // colour and sets the tag to null, so onCheckNext sends "" and validate skips the
                // comparison.
                datePickerF.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        first_marital_text.setText("请填写初婚日期");
                        first_marital_text.setTag(null);

                        first_marital_text.setTextColor(_COLOR_BACKGROUND);
                    }
                });

                datePickerF.show();
                break;
            // The remarriage dialog works exactly like the first-marriage one but writes
            // more_marital_text. validate never checks this date.
            case R.id.more_marital_text:
                // 再婚日期
                final Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(new Date());
                final DatePickerDialog datePickerM = new DatePickerDialog(BirthRegisterMoreActivity.this
                        , null
                        , calendar2.get(Calendar.YEAR)
                        , calendar2.get(Calendar.MONTH)
                        , calendar2.get(Calendar.DAY_OF_MONTH));

                datePickerM.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // As above, the values are read from the dialog's own picker, because no
                        // date-set listener was given.
                        DatePicker picker = datePickerM.getDatePicker();
                        final int year = picker.getYear();
                        final int month = picker.getMonth();
                        final int day = picker.getDayOfMonth();

                        more_marital_text.setText(String.format("%s年%s月%s日", year, (month + 1), day));

                        // The same padding as the first-marriage tag, so both dates reach the
                        // bundle in one format.
                        final String dd = day < 10 ? String.format("0%s", day) : String.valueOf(day);
                        final String mm = (month + 1) < 10 ? String.format("0%s", month + 1) : String.valueOf(month + 1);
                        more_marital_text.setTag(String.format("%s-%s-%s", year, mm, dd));

                        more_marital_text.setTextColor(_COLOR_DISPLAY);
                    }
                });

                // Cancelling clears any earlier remarriage choice and makes the value travel as
                // "".
                datePickerM.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        more_marital_text.setText("请填写再婚日期");
                        more_marital_text.setTag(null);

                        more_marital_text.setTextColor(_COLOR_BACKGROUND);
                    }
                });

                datePickerM.show();
                break;
        }
    }

    /**
     * Shows a prompt and returns false at the first rule that fails. An empty ID is allowed, and a
     * non-empty one passes if any of three card checks accepts it. Then, when both parties have
     * the marital code "21" and the man has a first-marriage date, that date must equal the
     * woman's "first" string exactly.
     */
    private boolean validate() {
        final String v_id = identity_text.getText().toString();
        // An empty ID skips all three checks, which keeps the field optional.
        if (!TextUtils.isEmpty(v_id)) {
            final boolean validateId = LoginActivity.validate18Idcard(v_id);
            final boolean validateHK = DoctorUtil.checkHongKongIDCard(v_id);
            final boolean validateT = DoctorUtil.checkTempCard(v_id);
            // The ID is rejected only when all three checks fail; passing any one of them is
            // enough.
            if (!validateId && !validateHK && !validateT) {
                ToastUtils.showShort(BirthRegisterMoreActivity.this, "请输入正确的身份证号码");
                return false;
            }
        }

        final String v_first = null == first_marital_text.getTag() ? "" : first_marital_text.getTag().toString();
        // If the woman's bundle has no "first" entry, w_first is null, and a non-empty date for
        // the man counts as a mismatch.
        final String w_first = womenBundle.getString("first");
        // marital_text.getTag() is an Object, but equals still matches because the picker stores
        // the code as a String. With no marital status picked, the tag is null and the rule is
        // skipped.
        if (!TextUtils.isEmpty(v_first)
                && "21".equals(marital_text.getTag())
                && "21".equals(womenBundle.getString("marital"))
                && !v_first.equals(w_first)) {
            ToastUtils.showShort(BirthRegisterMoreActivity.this, "男女双方的初婚日期不一致");
            return false;
        }

        return true;
    }

    /**
     * Fetches the nation list. It sends the base params from DoctorUtil.getHttpBirthJsonParam plus
     * "no" and a data object with code "nation" and an empty parentId, posted as a JSON string
     * with a 30-second timeout. The reply is parsed once as Result to check for "000", then again
     * as SuccessResult for the list, whose names feed the picker.
     */
    private void loadSelectNation() {
        // The inherited loadDialog stays visible until the callback dismisses it.
        loadDialog.show();
        final JsonObject jsonObject = DoctorUtil.getHttpBirthJsonParam();
        jsonObject.addProperty("no", "0101");

        final JsonObject json = new JsonObject();
        json.addProperty("code", "nation");
        json.addProperty("parentId", "");
        jsonObject.add("data", json);

        Ion.with(BirthRegisterMoreActivity.this).load("http://proxy.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30 * 1000)
                .setStringBody(jsonObject.toString()).asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream result) {
                        // Dismissing first closes the dialog on every path. A failed request then
                        // returns without any message.
                        loadDialog.dismiss();

                        if (null != e)
                            return;

                        try {
                            // Converted to a String once, so the same text can be parsed twice.
                            final String string = DoctorUtil.streamToString(result);

                            final Gson gson = new Gson();
                            // The first parse reads only code and mesg; the payload is parsed only
                            // after the code is "000".
                            final Result status = gson.fromJson(string, new TypeToken<Result>() {
                            }.getType());

                            if (status == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                                return;
                            }

                            if ("000".equals(status.code)) {
                                final SuccessResult successResult = gson.fromJson(string, new TypeToken<SuccessResult>() {
                                }.getType());
                                if (successResult != null) {
                                    final PayLoad payLoad = successResult.payLoad;

                                    if (payLoad != null) {
                                        final ArrayList<InterfaceValue> values = payLoad.data;

                                        final ArrayList<String> data = new ArrayList<>();
                                        // Null entries are left out of the list shown in the
                                        // picker.
                                        for (final InterfaceValue item : values) {
                                            if (item == null) {
                                                continue;
                                            }

                                            data.add(item.name);
                                        }

                                        final OptionsPicker<String> pvOptions = new OptionsPicker<>(BirthRegisterMoreActivity.this, "汉族", data, new OptionsPicker.OnPickerOptionsClickListener() {
                                            @Override
                                            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                                // options1 indexes into values, the list received
                                                // from the server. The chosen code goes into the tag
                                                // that onCheckNext sends as nation.
                                                final InterfaceValue value = values.get(options1);

                                                nation_text.setTextColor(_COLOR_DISPLAY);
                                                nation_text.setText(value.name);
                                                nation_text.setTag(value.code);
                                            }
                                        });

                                        pvOptions.show();
                                    } else {
                                        ToastUtils.showShort(mContext, "数据无效");
                                    }
                                }
                            } else {
                                // Any code other than "000" shows a generic error and prints the
                                // raw reply to standard output.
                                ToastUtils.showShort(mContext, "接口调用错误");
                                System.out.print(string);
                            }
                        } catch (IOException | JsonSyntaxException e1) {
                        }
                    }
                });
    }

    /**
     * Uses the same request and parsing as loadSelectNation, with the code "marital_status". The
     * chosen code goes into marital_text's tag, where validate tests it against "21".
     */
    private void loadSelectMarital() {
        loadDialog.show();
        final JsonObject jsonObject = DoctorUtil.getHttpBirthJsonParam();
        jsonObject.addProperty("no", "0101");

        final JsonObject json = new JsonObject();
        json.addProperty("code", "marital_status");
        json.addProperty("parentId", "");
        jsonObject.add("data", json);

        Ion.with(BirthRegisterMoreActivity.this).load("http://proxy.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30 * 1000)
                .setStringBody(jsonObject.toString()).asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream result) {
                        // Every reply, failed or not, closes the loading dialog before anything
                        // else happens.
                        loadDialog.dismiss();

                        if (null != e)
                            return;

                        try {
                            final String string = DoctorUtil.streamToString(result);

                            final Gson gson = new Gson();
                            final Result status = gson.fromJson(string, new TypeToken<Result>() {
                            }.getType());

                            if (status == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                                return;
                            }

                            // Only the code "000" leads to a second parse and a picker; any other
                            // code ends with the generic error below.
                            if ("000".equals(status.code)) {
                                final SuccessResult successResult = gson.fromJson(string, new TypeToken<SuccessResult>() {
                                }.getType());
                                if (successResult != null) {
                                    final PayLoad payLoad = successResult.payLoad;

                                    if (payLoad != null) {
                                        final ArrayList<InterfaceValue> values = payLoad.data;

                                        final ArrayList<String> data = new ArrayList<>();
                                        for (final InterfaceValue item : values) {
                                            if (item == null) {
                                                continue;
                                            }

                                            data.add(item.name);
                                        }

                                        final OptionsPicker<String> pvOptions = new OptionsPicker<>(BirthRegisterMoreActivity.this, "未婚", data, new OptionsPicker.OnPickerOptionsClickListener() {
                                            @Override
                                            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                                // The picker position maps back into values, and
                                                // that entry's name and code become the field's text
                                                // and tag.
                                                final InterfaceValue value = values.get(options1);

                                                marital_text.setTextColor(_COLOR_DISPLAY);
                                                marital_text.setText(value.name);
                                                marital_text.setTag(value.code);
                                            }
                                        });

                                        pvOptions.show();
                                    } else {
                                        ToastUtils.showShort(mContext, "数据无效");
                                    }
                                }
                            } else {
                                // Non-success replies are printed raw, as in the nation loader.
                                ToastUtils.showShort(mContext, "接口调用错误");
                                System.out.print(string);
                            }
                        } catch (IOException | JsonSyntaxException e1) {
                        }
                    }
                });
    }

    /**
     * Shared loader for all twelve address fields. params is both the request code and the first
     * key for choosing a branch; parentId is the parent level's tag; mStep separates the levels
     * that share "address_code_name"; address picks the native or the current chain. Each branch
     * builds a picker and, on selection, writes its level and the summary view and resets the
     * deeper levels.
     */
    private void loadSelectOptions(final String params, final String parentId, final int mStep, final int address) {
        loadDialog.show();
        final JsonObject jsonObject = DoctorUtil.getHttpBirthJsonParam();
        jsonObject.addProperty("no", "0101");

        final JsonObject json = new JsonObject();
        json.addProperty("code", params);
        // parentId is "" only for the province request, because onClick returns early before
        // sending an empty parent for any lower level.
        json.addProperty("parentId", parentId);
        jsonObject.add("data", json);

        Ion.with(BirthRegisterMoreActivity.this).load("http://proxy.example:8090/proxyserver/proxy")
                .setHeader("Content-Type", "application/json;charset=utf-8")
                .setTimeout(30 * 1000)
                .setStringBody(jsonObject.toString()).asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream result) {
                        // As in the other loaders, the dialog is closed first and a failed request
                        // ends silently.
                        loadDialog.dismiss();

                        if (null != e)
                            return;

                        try {
                            final String string = DoctorUtil.streamToString(result);

                            final Gson gson = new Gson();
                            final Result status = gson.fromJson(string, new TypeToken<Result>() {
                            }.getType());

                            if (status == null) {
                                ToastUtils.showShort(mContext, "请求异常");
                                return;
                            }

                            if ("000".equals(status.code)) {
                                final SuccessResult successResult = gson.fromJson(string, new TypeToken<SuccessResult>() {
                                }.getType());
                                if (successResult != null) {
                                    final PayLoad payLoad = successResult.payLoad;

                                    if (payLoad != null) {
                                        final ArrayList<InterfaceValue> values = payLoad.data;

                                        // Unlike the nation and marital loaders, an empty or
                                        // missing list stops here with a prompt, before any picker
                                        // is built.
                                        if (null == values || values.isEmpty()) {
                                            ToastUtils.showShort(mContext, "数据为空");
                                            return;
                                        }

                                        // Province branch: the display names come from unitname.
                                        if ("province_code_name".equals(params)) {
                                            // 省
                                            final ArrayList<String> data = new ArrayList<>();
                                            for (final InterfaceValue item : values) {
                                                if (item == null) {
                                                    continue;
                                                }

                                                data.add(item.unitname);
                                            }

                                            final OptionsPicker<String> pvOptions = new OptionsPicker<>(BirthRegisterMoreActivity.this
                                                    , "青海省", data, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                                    // If the entry at the picked position is null, the
                                                    // fields stay unchanged.
                                                    final InterfaceValue value = values.get(options1);
                                                    if (null == value)
                                                        return;

                                                    // address chooses the chain: _NOW_ADDRESS writes the
                                                    // now_ fields and _NATIVE_ADDRESS writes the native
                                                    // ones.
                                                    if (_NOW_ADDRESS == address) {
                                                        final String p_code = null == now_province_text.getTag() ? "" : now_province_text.getTag().toString();
                                                        // The chain is rewritten only when the pick changes
                                                        // the code. With tag A, picking the entry whose
                                                        // addresscode is A keeps every lower level. Picking
                                                        // B sets the province, points the summary at B's
                                                        // full name and code, and resets the five lower
                                                        // levels.
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.addresscode)) {
                                                            now_province_text.setTextColor(_COLOR_DISPLAY);
                                                            now_province_text.setText(value.unitname);
                                                            now_province_text.setTag(value.addresscode);

                                                            now_address_text.setTextColor(_COLOR_DISPLAY);
                                                            now_address_text.setText(value.fullname);
                                                            now_address_text.setTag(value.addresscode);

                                                            // Reset levels get their placeholder text, an empty
                                                            // tag and the placeholder colour. The empty tag is
                                                            // what makes onClick refuse the next level until
                                                            // this one is picked again.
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
                                                        }
                                                    } else if (_NATIVE_ADDRESS == address) {
                                                        final String p_code = null == province_text.getTag() ? "" : province_text.getTag().toString();
                                                        // The native side applies the same change check and
                                                        // resets to province_text, address_text and its five
                                                        // lower levels.
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.addresscode)) {
                                                            province_text.setTextColor(_COLOR_DISPLAY);
                                                            province_text.setText(value.unitname);
                                                            province_text.setTag(value.addresscode);

                                                            address_text.setTextColor(_COLOR_DISPLAY);
                                                            address_text.setText(value.fullname);
                                                            address_text.setTag(value.addresscode);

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
                                                }
                                            });

                                            pvOptions.show();
                                        } else if ("address_code_name".equals(params) && _DOWNTOWN == mStep) {
                                            // 市
                                            final ArrayList<String> data = new ArrayList<>();
                                            for (final InterfaceValue item : values) {
                                                if (item == null) {
                                                    continue;
                                                }

                                                data.add(item.unitname);
                                            }

                                            final OptionsPicker<String> pvOptions = new OptionsPicker<>(BirthRegisterMoreActivity.this
                                                    , "青海省", data, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                                    final InterfaceValue value = values.get(options1);
                                                    if (null == value)
                                                        return;

                                                    if (_NOW_ADDRESS == address) {
                                                        final String p_code = null == now_downtown_text.getTag() ? "" : now_downtown_text.getTag().toString();
                                                        // Re-picking the current city is a no-op, so the
                                                        // district and below survive it.
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.addresscode)) {
                                                            now_downtown_text.setTextColor(_COLOR_DISPLAY);
                                                            now_downtown_text.setText(value.unitname);
                                                            now_downtown_text.setTag(value.addresscode);

                                                            now_address_text.setTextColor(_COLOR_DISPLAY);
                                                            now_address_text.setText(value.fullname);
                                                            now_address_text.setTag(value.addresscode);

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
                                                        }
                                                    } else if (_NATIVE_ADDRESS == address) {
                                                        final String p_code = null == downtown_text.getTag() ? "" : downtown_text.getTag().toString();
                                                        // The native city pick, like the current one, also
                                                        // replaces the native summary with the city's full
                                                        // name and code.
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.addresscode)) {
                                                            downtown_text.setTextColor(_COLOR_DISPLAY);
                                                            downtown_text.setText(value.unitname);
                                                            downtown_text.setTag(value.addresscode);

                                                            address_text.setTextColor(_COLOR_DISPLAY);
                                                            address_text.setText(value.fullname);
                                                            address_text.setTag(value.addresscode);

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
                                                }
                                            });

                                            pvOptions.show();
                                        } else if ("address_code_name".equals(params) && _DISTRICT == mStep) {
                                            // 区、县
                                            final ArrayList<String> data = new ArrayList<>();
                                            for (final InterfaceValue item : values) {
                                                if (item == null) {
                                                    continue;
                                                }

                                                data.add(item.unitname);
                                            }

                                            final OptionsPicker<String> pvOptions = new OptionsPicker<>(BirthRegisterMoreActivity.this
                                                    , "青海省", data, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                                    final InterfaceValue value = values.get(options1);
                                                    if (null == value)
                                                        return;

                                                    if (_NOW_ADDRESS == address) {
                                                        final String p_code = null == now_district_text.getTag() ? "" : now_district_text.getTag().toString();
                                                        // The district code must differ from the current tag
                                                        // before the three lower levels are cleared.
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.addresscode)) {
                                                            now_district_text.setTextColor(_COLOR_DISPLAY);
                                                            now_district_text.setText(value.unitname);
                                                            now_district_text.setTag(value.addresscode);

                                                            now_address_text.setTextColor(_COLOR_DISPLAY);
                                                            now_address_text.setText(value.fullname);
                                                            now_address_text.setTag(value.addresscode);

                                                            now_township_text.setText("乡镇、街道");
                                                            now_township_text.setTag("");
                                                            now_township_text.setTextColor(_COLOR_BACKGROUND);

                                                            now_community_text.setText("社区、村");
                                                            now_community_text.setTag("");
                                                            now_community_text.setTextColor(_COLOR_BACKGROUND);

                                                            now_group_text.setText("组");
                                                            now_group_text.setTag("");
                                                            now_group_text.setTextColor(_COLOR_BACKGROUND);
                                                        }
                                                    } else if (_NATIVE_ADDRESS == address) {
                                                        final String p_code = null == district_text.getTag() ? "" : district_text.getTag().toString();
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.addresscode)) {
                                                            district_text.setTextColor(_COLOR_DISPLAY);
                                                            district_text.setText(value.unitname);
                                                            district_text.setTag(value.addresscode);

                                                            address_text.setTextColor(_COLOR_DISPLAY);
                                                            address_text.setText(value.fullname);
                                                            address_text.setTag(value.addresscode);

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
                                                }
                                            });

                                            pvOptions.show();
                                        } else if ("address_code_name".equals(params) && _TOWNSHIP == mStep) {
                                            // 乡镇、街道
                                            final ArrayList<String> data = new ArrayList<>();
                                            for (final InterfaceValue item : values) {
                                                if (item == null) {
                                                    continue;
                                                }

                                                data.add(item.unitname);
                                            }

                                            final OptionsPicker<String> pvOptions = new OptionsPicker<>(BirthRegisterMoreActivity.this
                                                    , "青海省", data, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                                    final InterfaceValue value = values.get(options1);
                                                    if (null == value)
                                                        return;

                                                    if (_NOW_ADDRESS == address) {
                                                        final String p_code = null == now_township_text.getTag() ? "" : now_township_text.getTag().toString();
                                                        // An unchanged township pick leaves the community
                                                        // and group choices as they were.
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.addresscode)) {
                                                            now_township_text.setTextColor(_COLOR_DISPLAY);
                                                            now_township_text.setText(value.unitname);
                                                            now_township_text.setTag(value.addresscode);

                                                            now_address_text.setTextColor(_COLOR_DISPLAY);
                                                            now_address_text.setText(value.fullname);
                                                            now_address_text.setTag(value.addresscode);

                                                            now_community_text.setText("社区、村");
                                                            now_community_text.setTag("");
                                                            now_community_text.setTextColor(_COLOR_BACKGROUND);

                                                            now_group_text.setText("组");
                                                            now_group_text.setTag("");
                                                            now_group_text.setTextColor(_COLOR_BACKGROUND);
                                                        }
                                                    } else if (_NATIVE_ADDRESS == address) {
                                                        final String p_code = null == township_text.getTag() ? "" : township_text.getTag().toString();
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.addresscode)) {
                                                            township_text.setTextColor(_COLOR_DISPLAY);
                                                            township_text.setText(value.unitname);
                                                            township_text.setTag(value.addresscode);

                                                            address_text.setTextColor(_COLOR_DISPLAY);
                                                            address_text.setText(value.fullname);
                                                            address_text.setTag(value.addresscode);

                                                            community_text.setText("社区、村");
                                                            community_text.setTag("");
                                                            community_text.setTextColor(_COLOR_BACKGROUND);

                                                            group_text.setText("组");
                                                            group_text.setTag("");
                                                            group_text.setTextColor(_COLOR_BACKGROUND);
                                                        }
                                                    }
                                                }
                                            });

                                            pvOptions.show();
                                        } else if ("address_code_name".equals(params) && _COMMUNITY == mStep) {
                                            // 社区、村
                                            final ArrayList<String> data = new ArrayList<>();
                                            for (final InterfaceValue item : values) {
                                                if (item == null) {
                                                    continue;
                                                }

                                                data.add(item.unitname);
                                            }

                                            final OptionsPicker<String> pvOptions = new OptionsPicker<>(BirthRegisterMoreActivity.this
                                                    , "青海省", data, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                                    final InterfaceValue value = values.get(options1);
                                                    if (null == value)
                                                        return;

                                                    if (_NOW_ADDRESS == address) {
                                                        final String p_code = null == now_community_text.getTag() ? "" : now_community_text.getTag().toString();
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.addresscode)) {
                                                            now_community_text.setTextColor(_COLOR_DISPLAY);
                                                            now_community_text.setText(value.unitname);
                                                            now_community_text.setTag(value.addresscode);

                                                            now_address_text.setTextColor(_COLOR_DISPLAY);
                                                            now_address_text.setText(value.fullname);
                                                            now_address_text.setTag(value.addresscode);

                                                            now_group_text.setText("组");
                                                            // The group tag is given the community's full name,
                                                            // not a code, so the group callback can prefix it.
                                                            now_group_text.setTag(value.fullname);
                                                            now_group_text.setTextColor(_COLOR_BACKGROUND);
                                                        }
                                                    } else if (_NATIVE_ADDRESS == address) {
                                                        final String p_code = null == community_text.getTag() ? "" : community_text.getTag().toString();
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.addresscode)) {
                                                            community_text.setTextColor(_COLOR_DISPLAY);
                                                            community_text.setText(value.unitname);
                                                            community_text.setTag(value.addresscode);

                                                            address_text.setTextColor(_COLOR_DISPLAY);
                                                            address_text.setText(value.fullname);
                                                            address_text.setTag(value.addresscode);

                                                            group_text.setText("组");
                                                            // The native chain stores the same full-name prefix
                                                            // in group_text's tag.
                                                            group_text.setTag(value.fullname);
                                                            group_text.setTextColor(_COLOR_BACKGROUND);
                                                        }
                                                    }
                                                }
                                            });

                                            pvOptions.show();
                                        } else if ("group_address_code_name".equals(params)) {
                                            // 组
                                            final ArrayList<String> data = new ArrayList<>();
                                            for (final InterfaceValue item : values) {
                                                if (item == null) {
                                                    continue;
                                                }

                                                data.add(item.name);
                                            }

                                            final OptionsPicker<String> pvOptions = new OptionsPicker<>(BirthRegisterMoreActivity.this
                                                    , "青海省", data, new OptionsPicker.OnPickerOptionsClickListener() {
                                                @Override
                                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                                    final InterfaceValue value = values.get(options1);
                                                    if (null == value)
                                                        return;

                                                    if (_NOW_ADDRESS == address) {
                                                        // The group tag holds the community's full name
                                                        // instead of a code, so the change check compares
                                                        // the shown text with the picked name. Picking the
                                                        // name already shown does nothing.
                                                        final String p_code = null == now_group_text.getText() ? "" : now_group_text.getText().toString();
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.name)) {
                                                            now_group_text.setTextColor(_COLOR_DISPLAY);
                                                            now_group_text.setText(value.name);

                                                            // 拼装详细地址
                                                            final String p_community_code = null == now_community_text.getTag() ? "" : now_community_text.getTag().toString();
                                                            final String p_group_code = null == now_group_text.getTag() ? "" : now_group_text.getTag().toString();

                                                            now_address_text.setTextColor(_COLOR_DISPLAY);
                                                            now_address_text.setText(String.format("%s%s", p_group_code, value.name));
                                                            now_address_text.setTag(String.format("%s%s", p_community_code, value.code));
                                                        }
                                                    } else if (_NATIVE_ADDRESS == address) {
                                                        // The native side builds address_text the same way,
                                                        // from community_text's code and group_text's stored
                                                        // full name.
                                                        final String p_code = null == group_text.getText() ? "" : group_text.getText().toString();
                                                        if (TextUtils.isEmpty(p_code) || !p_code.equals(value.name)) {
                                                            group_text.setTextColor(_COLOR_DISPLAY);
                                                            group_text.setText(value.name);

                                                            // 拼装详细地址
                                                            final String p_community_code = null == community_text.getTag() ? "" : community_text.getTag().toString();
                                                            final String p_group_code = null == group_text.getTag() ? "" : group_text.getTag().toString();

                                                            address_text.setTextColor(_COLOR_DISPLAY);
                                                            address_text.setText(String.format("%s%s", p_group_code, value.name));
                                                            address_text.setTag(String.format("%s%s", p_community_code, value.code));
                                                        }
                                                    }
                                                }
                                            });

                                            pvOptions.show();
                                        }
                                    } else {
                                        // A success code with no payload gets its own prompt,
                                        // separate from the generic error.
                                        ToastUtils.showShort(mContext, "数据无效");
                                    }
                                }
                            } else {
                                ToastUtils.showShort(mContext, "接口调用错误");
                                System.out.print(string);
                            }
                        } catch (IOException | JsonSyntaxException e1) {
                        }
                    }
                });
    }

    /**
     * Minimal envelope used to read the status code before the full parse. mesg is never read
     * here.
     */
    class Result {
        String code;
        String mesg;
    }

    /**
     * The full envelope. Gson fills fields by name and no naming annotations are used, so code,
     * mesg and payLoad must match the reply's keys exactly.
     */
    class SuccessResult {
        String code;
        String mesg;
        PayLoad payLoad;
    }

    /**
     * data is the list that every loader iterates and that the picker positions index into.
     */
    class PayLoad {
        String code;
        ArrayList<InterfaceValue> data;
    }

    /**
     * One row type serves every lookup. Address levels use addresscode, unitname and fullname,
     * while nation, marital status and group use code and name. guid, parentid and unitlevel are
     * filled by Gson but never read here.
     */
    class InterfaceValue {
        String addresscode;
        String code;
        String fullname;
        String guid;
        String name;
        String parentid;
        String unitlevel;
        String unitname;
    }
}

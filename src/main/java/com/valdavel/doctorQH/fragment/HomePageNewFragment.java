/*
 * Builds the app's home screen: a paged grid of menu icons with dot indicators, a rotating
 * one-line message headline, a list of recommended hospitals, and shortcut tiles that lead to
 * other activities. onCreate reads the saved token, then onCreateView binds the views and fires
 * the headline request, then builds the menu pages and fires the hospital request. The headline
 * response fills dataList and starts a Timer whose task posts to the handler every five seconds,
 * and the handler advances the TextSwitcher through dataList. Some tiles first pass through
 * checkUserInfoAndCallback, and three of them then pass a health-card status check that uses a
 * process-wide cache before calling a web service. Tapping a hospital writes it to preferences and
 * clears the choices that depend on it before opening the next screen.
 */
package com.valdavel.doctorQH.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.BirthRegisterChoiceActivity;
import com.valdavel.doctorQH.activity.ChooseActivity;
import com.valdavel.doctorQH.activity.FamilyDoctorActivity;
import com.valdavel.doctorQH.activity.HealthCardActivity;
import com.valdavel.doctorQH.activity.HealthCodeActivity;
import com.valdavel.doctorQH.activity.MessageListActivity;
import com.valdavel.doctorQH.activity.MyHospitalActivity;
import com.valdavel.doctorQH.activity.PreventiveActivity;
import com.valdavel.doctorQH.adapter.RecommendHospitalAdapter;
import com.valdavel.doctorQH.fragment.base.BaseFragment;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimpleNoDialog;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.model.MenuModel;
import com.valdavel.doctorQH.util.DoctorApplication;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.HealthCardUtil;
import com.valdavel.doctorQH.util.LogUtil;
import com.valdavel.doctorQH.util.WebServiceUtil;
import com.valdavel.doctorQH.util.XmlUtil;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every shortcut view and as the item listener for the hospital
 * list, so one onClick switch and one onItemClick serve the whole screen.
 */
public class HomePageNewFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds one indicator dot per menu page, in page order, so a page position can be used
     * directly as an index here.
     */
    private ArrayList<ImageView> dotList = new ArrayList<>();
    private LinearLayout tabLinearLayout;
    private ViewPager viewPager;
    /**
     * Holds one MenuFragment per menu page; the pager adapter serves pages straight from this
     * list, so it must be filled before setAdapter is called.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Holds the full ordered menu, rebuilt by initDataIcon; initViewPager splits it into pages of
     * DEFAULT_COUNT items.
     */
    private ArrayList<MenuModel> data = new ArrayList<MenuModel>();


    /**
     * Sets the number of menu items on each page; 13 items give pages of 8 and 5.
     */
    private static final int DEFAULT_COUNT = 8;
    private TextView tv_recommend;
    private ImageView iv_button;
    private TextSwitcher textSwitcher;
    /**
     * Points at the next headline to show in dataList; the handler wraps it back to 0 after the
     * last entry.
     */
    private int index = 0;
    /**
     * Sets the rotation period in milliseconds, because Timer.schedule takes milliseconds; 5000
     * means a new headline every five seconds.
     */
    private static final long DELAY_SECOND = 5000L;
    /**
     * Holds the headline text (the bt field) of each message returned by the S_09001 request, in
     * response order.
     */
    private ArrayList<String> dataList = new ArrayList<>();
    /**
     * Holds the running rotation timer, or null when none is running; startTimer and cancelTimer
     * keep at most one alive.
     */
    private Timer timer;

    private ListView hospital_recommend;
    private RecommendHospitalAdapter adapter;
    private TextView error_empty;
    private LinearLayout doctor_img;
    private LinearLayout birth_register;
    private LinearLayout prevent_care;
    private TextView tv_code;
    private TextView tv_card;

    /**
     * Holds the token read in onCreate; both requests add it to their JSON body.
     */
    private String token;
    private String hos_code;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Skips the tick when no headlines have arrived, which keeps dataList.get from
                // running on an empty list.
                if (dataList.isEmpty()) {
                    return;
                }
                // Shows the current headline, then advances; with three headlines, index goes 0,
                // 1, 2, then becomes 3, which is above size - 1 = 2, so it resets to 0.
                textSwitcher.setText(dataList.get(index));
                index++;
                if (index > dataList.size() - 1) {
                    index = 0;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView in the fragment lifecycle, so the token is already set when
        // recommendMessage and getRecommendHospital build their requests.
        token = prefs.getString("token", "");
        hos_code = prefs.getString("hospital_code", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initPageView must run before initViewPager, because it binds viewPager, tabLinearLayout
        // and the hospital adapter that initViewPager and getRecommendHospital then use.
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_home_page_new, null);
        initPageView(rootView);
        initViewPager();
        return rootView;
    }

    // 初始化界面
    private void initPageView(View view) {

        tv_code = (TextView) view.findViewById(R.id.tv_code);
        tv_card = (TextView) view.findViewById(R.id.tv_card);
        tv_code.setOnClickListener(this);
        tv_card.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLinearLayout = (LinearLayout) view.findViewById(R.id.linear_doll);
        hospital_recommend = (ListView) view.findViewById(R.id.hospital_recommend);
        error_empty = (TextView) view.findViewById(R.id.error_empty);

        // Starts the hospital list empty; getRecommendHospital later fills it through setList, and
        // onItemClick reads back the same list through getList.
        adapter = new RecommendHospitalAdapter(mActivity, new ArrayList<Hospital>());
        hospital_recommend.setAdapter(adapter);
        hospital_recommend.setOnItemClickListener(this);

        textSwitcher = (TextSwitcher) view.findViewById(R.id.ts_message);
        // The factory builds each TextView the switcher rotates between: one line, ended with an
        // ellipsis when too long, sized in raw pixels from the dimension resource.
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @SuppressWarnings("deprecation")
            @Override
            public View makeView() {
                TextView textView = new TextView(mActivity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.message_text_size));
                textView.setTextColor(getResources().getColor(R.color.message_color));
                textView.setLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLineSpacing(10, 1);
                return textView;
            }
        });
        // The in and out animations play each time setText swaps the shown headline.
        textSwitcher.setInAnimation(mActivity, R.anim.vertical_in);
        textSwitcher.setOutAnimation(mActivity, R.anim.vertical_out);
        textSwitcher.setOnClickListener(this);

        iv_button = (ImageView) view.findViewById(R.id.iv_button);
        iv_button.setOnClickListener(this);

        tv_recommend = (TextView) view.findViewById(R.id.tv_recommend);
        tv_recommend.setOnClickListener(this);

        doctor_img = (LinearLayout) view.findViewById(R.id.doctor_img);
        doctor_img.setOnClickListener(this);

        birth_register = (LinearLayout) view.findViewById(R.id.birth_register);
        birth_register.setOnClickListener(this);

        prevent_care = (LinearLayout) view.findViewById(R.id.prevent_care);
        prevent_care.setOnClickListener(this);

        // Sends the headline request as soon as the views exist; each successful response appends
        // to dataList and does not clear it first.
        recommendMessage();
    }

    /**
     * Runs on the Timer's background thread, so it only posts a what = 1 message; the view change
     * happens in handler.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Cancels any running timer first so ticks never double up; the zero delay shows the first
     * headline right away, then one every DELAY_SECOND milliseconds.
     */
    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new MyTimerTask(), 0, DELAY_SECOND);
    }

    /**
     * Safe to call when no timer runs; it drops the reference so the next startTimer builds a
     * fresh Timer, since a cancelled Timer cannot take new tasks.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


    // 获取推荐消息
    private void recommendMessage() {
        // Builds the body from the shared default parameters plus a fixed hos_code and paging;
        // page 1 with pagesize 3 asks for at most three messages.
        JsonObject jsonObject = DoctorUtil.getHttpDefaultJsonParam(mActivity);
        jsonObject.addProperty("hos_code", "630000000000");
        jsonObject.addProperty("page", 1);
        jsonObject.addProperty("pagesize", 3);
        // 日志中不输出 token
        Log.e(" S_09001", "object:" + jsonObject);
        jsonObject.addProperty("token", token);

        // Sends the request under the S_09001 code; the callback below handles either the error
        // path or the raw response string.
        httpRequest("http://api.example:8088/rmc/mobile/web", jsonObject, "S_09001",
                new HttpRequestCallBackSimpleNoDialog(HomePageNewFragment.this) {
                    @Override
                    public void error(Object obj) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = obj;
                        errorHandler.sendMessage(msg);
                    }

                    @Override
                    public void onReturnString(String returnString) {
                        Log.e(" S_09001", "returnString:" + returnString);
                        Gson gson = new Gson();
                        @SuppressWarnings("unchecked")
                        HttpRequestResult<ReMessage> result = gson.fromJson(returnString,
                                new TypeToken<HttpRequestResult<ReMessage>>() {
                                }.getType());
                        if (result != null) {
                            // Treats result == 1 as success; any other value goes to error with
                            // the server message, or "失败" when the message is empty.
                            if (result.result == 1) {
                                if (result.data_list != null && result.data_list.size() > 0) {
                                    error_empty.setVisibility(View.GONE);
                                    // Skips null entries and keeps only each message's bt text;
                                    // the other ReMessage fields are parsed but not read here.
                                    for (ReMessage mess : result.data_list) {
                                        if (mess != null) {
                                            dataList.add(mess.bt);
                                        }
                                    }
                                    // Starts rotation only after at least one entry was added, so
                                    // the first tick has text to show.
                                    startTimer();
                                } else {
                                    error_empty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // 提示错误信息
                                error(TextUtils.isEmpty(result.message) ? "失败" : result.message);
                            }
                        } else {
                            // A null parse result shows the empty-state text, just like an empty
                            // data_list does.
                            error_empty.setVisibility(View.VISIBLE);
                        }

                    }

                });
    }

    /**
     * Gson fills these public fields by matching JSON keys to field names; only bt is read by this
     * fragment.
     */
    public class ReMessage implements HttpRequestResult.DataCheck {
        public String id;           //消息id
        public String bt;
        public String zy;
        public String articleType;  //消息类型
        public String fbsj;         //发布时间
        public String pic;


        @Override
        public boolean checkValidity() {
            return false;
        }
    }

    // 推荐医院
    public class Hospital implements HttpRequestResult.DataCheck {
        /**
         * Gson fills these fields from each S_00100 entry by JSON key name; onItemClick stores
         * hos_name, hos_code, hos_level and logo_url.
         */
        public String address;
        public String desp;
        public String hos_code;
        public String hos_addr;
        public String hos_name;
        public String hos_level;
        public String logo_url;

        @Override
        public boolean checkValidity() {
            return false;
        }
    }

    /**
     * 点击了推荐医院，进入此医院
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Acts only when the tapped position exists in the adapter's list; otherwise the click
        // does nothing.
        ArrayList<Hospital> list = adapter.getList();
        if (list != null && !list.isEmpty() && list.size() > position) {
            Hospital hospital = list.get(position);
            // 将医院保存到本地配置中
            SharedPreferences.Editor editor = prefs.edit();
            // Writes fixed city values together with the tapped hospital, so later screens read
            // both city and hospital from preferences.
            editor.putString("city_name", "西宁市");
            editor.putString("city_code", "630100");
            editor.putString("hospital_name", hospital.hos_name);
            editor.putString("hospital_code", hospital.hos_code);
            editor.putString("hos_level", hospital.hos_level);
            editor.putString("logo_url", hospital.logo_url);
            editor.apply();

            // Removes the area, department, date and doctor keys so choices made under an earlier
            // hospital are not carried over; these removals take effect at the second apply.
            editor.remove("area_code");
            editor.remove("area_name");

            editor.remove("department_name");
            editor.remove("department_code");

            editor.remove("treat_date");

            editor.remove("doctor_code");
            editor.remove("doctor_name");
            editor.remove("doctor_zc");
            editor.remove("doctor_url");
            editor.apply();
            // Passes the level and logo both as extras and through the preferences written above.
            Intent intent = new Intent(mActivity, ChooseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hos_level", hospital.hos_level);
            bundle.putString("logo_url", hospital.logo_url);
            intent.putExtras(bundle);
            startActivity(intent);
            // Passing 0 for both animations makes the screen change with no transition; every
            // navigation in this fragment does the same.
            mActivity.overridePendingTransition(0, 0);
        }
    }


    @Override
    public void onClick(View view) {
        // Health code and health card run through checkUserInfoAndCallback only; the family
        // doctor, birth registration and prevention tiles also pass checkUserHeathCard; the
        // message and hospital entries open at once.
        switch (view.getId()) {
            case R.id.tv_code:  // 跳转到电子健康码推荐
                // Wraps the navigation in a Runnable so checkUserInfoAndCallback decides whether
                // and when it runs.
                checkUserInfoAndCallback(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, HealthCodeActivity.class);
                        // Limits the intent to this app's own package.
                        intent.setPackage(mActivity.getPackageName());
                        startActivity(intent);
                        mActivity.overridePendingTransition(0, 0);
                    }
                });
                break;
            case R.id.tv_card:  // 跳转到电子健康卡推荐
                checkUserInfoAndCallback(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mActivity, HealthCardActivity.class);
                        intent.setPackage(mActivity.getPackageName());
                        startActivity(intent);
                        mActivity.overridePendingTransition(0, 0);
                    }
                });
                break;
            // Tapping the headline and tapping iv_button both open the same message list.
            case R.id.ts_message:
                startActivity(new Intent(mActivity, MessageListActivity.class));
                mActivity.overridePendingTransition(0, 0);
                break;
            case R.id.iv_button:
                startActivity(new Intent(mActivity, MessageListActivity.class));
                mActivity.overridePendingTransition(0, 0);
                break;
            case R.id.tv_recommend:
                startActivity(new Intent(mActivity, MyHospitalActivity.class));
                mActivity.overridePendingTransition(0, 0);
                break;

            // Nests the card check inside the user-info callback, so the status query only starts
            // once checkUserInfoAndCallback runs the Runnable.
            case R.id.doctor_img:  // 家庭医生
                checkUserInfoAndCallback(new Runnable() {
                    @Override
                    public void run() {
                        checkUserHeathCard(FamilyDoctorActivity.class);
                    }
                });
                break;

            case R.id.birth_register:  // 出生登记
                checkUserInfoAndCallback(new Runnable() {
                    @Override
                    public void run() {
                        checkUserHeathCard(BirthRegisterChoiceActivity.class);
                    }
                });
                break;

            case R.id.prevent_care:  // 智慧防疫
                checkUserInfoAndCallback(new Runnable() {
                    @Override
                    public void run() {
                        checkUserHeathCard(PreventiveActivity.class);
                    }
                });
                break;

        }
    }

    /**
     * Looks up the card status cached for the saved identyId; on a miss it queries the health card
     * web service, caches the answer, and passes it to loadingActivity, which decides whether
     * targetClass opens.
     */
    private void checkUserHeathCard(final Class targetClass) {
        // 校验健康卡状态，获取身份证号
            final String cardID = prefs.getString("identyId", "");
            // 判断缓存中是否已经存储了该用户的健康卡状态
            final String status = DoctorApplication._HEALTH_STATUS_MAP.get(cardID);
            // A null or empty cached status counts as a miss; any non-empty value skips the
            // network and is used directly.
            if (TextUtils.isEmpty(status)) {
                // 缓存中没有保存该用户的健康卡状态，则调用健康卡接口获取当前用户的健康卡状态
                final List<WebServiceUtil.Param> params = new ArrayList<>(2);
                // Sends the request as two positional arguments, arg0 holding the status header
                // and arg1 the status content built from the ID number.
                params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getStatusHeader()));
                params.add(new WebServiceUtil.Param("arg1", HealthCardUtil.getStatusContent(cardID)));

                HealthCardUtil.callWebService(mActivity, params, new HttpRequestCallBack() {
                    @Override
                    public void beforeRequest() {
                        // Shows the loading dialog for the length of the call; afterRequest
                        // dismisses it.
                        loadDialog.show();
                    }

                    @Override
                    public boolean afterRequest() {
                        loadDialog.dismiss();
                        return false;
                    }

                    @Override
                    public void error(Object obj) {
                        // A null error object shows nothing; a String or Throwable message goes to
                        // errorHandler.
                        if (obj == null) {
                            return;
                        }
                        // 弹出提示，告知用户不能使用该功能
                        if (obj instanceof String) {
                            showErrorMessage((String) obj);
                        } else if (obj instanceof Throwable) {
                            showErrorMessage(((Throwable) obj).getMessage());
                        }
                    }

                    @Override
                    public void onReturnString(String returnString) {
                        try {
                            LogUtil.e("getHealthCardStatus", "result:" + returnString);
                            // 解析返回结果
                            ArrayMap<String, String> result = XmlUtil.returnCardStatus(returnString);
                            // A null or empty parsed map ends the flow with no navigation and no
                            // message.
                            if (result == null || result.isEmpty()) {
                                return;
                            }
                            // 判断用户的健康卡状态，来确定当前用户能否使用该功能
                            final String cardStatus = result.get("card_status");
                            // 临时保存该用户的状态
                            DoctorApplication._HEALTH_STATUS_MAP.put(cardID, cardStatus);
                            // Runs after caching, so later taps for the same ID number take the
                            // cached branch and skip the web service.
                            loadingActivity(cardStatus, targetClass);
                        } catch (Exception e) {
                            // Any exception while parsing or navigating is reported through error
                            // with a fixed message.
                            error("后台数据解析异常！");
                        }
                    }

                    private void showErrorMessage(String message) {
                        // Sends the same what = 1 message shape that the request callbacks post to
                        // errorHandler.
                        errorHandler.obtainMessage(1, message).sendToTarget();
                    }
                });
            } else {
                loadingActivity(status, targetClass);
            }
    }

    //加载新的activity
    private void loadingActivity(String status, Class targetClass) {
        // Only statuses "1" and "4" open targetClass; "0", "2", "3" and "5" show a toast naming
        // the card state, and any other value does nothing.
        switch (status) {
            case "0":
                // 该用户健康卡已被注销状态
                ToastUtils.showShort(mActivity, "健康卡已注销，不能访问该功能");
                break;
            case "1":
                Intent intent = new Intent(mActivity, targetClass);
                intent.setPackage(mActivity.getPackageName());
                startActivity(intent);
                mActivity.overridePendingTransition(0, 0);
                break;
            case "3":
                // 该用户健康卡审核未通过
                ToastUtils.showShort(mActivity, "健康卡审核未通过，不能访问该功能");
                break;
            case "5":
                // 该用户还未注册健康卡
                ToastUtils.showShort(mActivity, "还未注册健康卡，不能访问该功能");
                break;
            case "4":
                Intent intent2 = new Intent(mActivity, targetClass);
                intent2.setPackage(mActivity.getPackageName());
                startActivity(intent2);
                mActivity.overridePendingTransition(0, 0);
                break;
            case "2":
                // 该用户健康卡待审核
                ToastUtils.showShort(mActivity, "健康卡待审核中，不能访问该功能");
                break;
        }
    }


    // 初始化推荐功能图标
    private void initViewPager() {
        // Clears both lists so a rebuild starts from page 0 without stale dots or fragments.
        dotList.clear();
        fragments.clear();
        initDataIcon();
        if (data != null && data.size() > 0) {
            double totalPage = data.size();
            // Divides as a double so the ceiling rounds up: 13 items / 8 = 1.625, giving 2 pages.
            int totalPages = (int) Math.ceil(totalPage / DEFAULT_COUNT);  //算出页的总数
            for (int page = 0; page < totalPages; page++) {
                ImageView dotImage = new ImageView(mActivity);
                dotImage.setBackgroundResource(R.drawable.viewpager_double_dot_selector);
                dotList.add(dotImage);
                // 创建LayoutParams ，设置高宽，ImageView放在LinearLayout中
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // 设置图期间隔
                params.setMargins(5, 0, 5, 0);
                tabLinearLayout.addView(dotImage, params);

                MenuFragment fragment = new MenuFragment();
                Bundle bundle = new Bundle();
                // Fills full pages and puts the remainder on the last: with 13 items, page 0 gets
                // 8 because 13 > 8, and page 1 gets 13 - 8 = 5 because 13 is not above 16.
                int max = (data.size() > (page + 1) * DEFAULT_COUNT) ? DEFAULT_COUNT : (data.size() - page * DEFAULT_COUNT);

                // This local list is separate from the dataList field that feeds the TextSwitcher;
                // it holds only this page's slice, items page * 8 up to page * 8 + max - 1.
                ArrayList<MenuModel> dataList = new ArrayList<>();
                for (int i = 0; i < max; i++) {
                    dataList.add(data.get(page * DEFAULT_COUNT + i));
                }
                // Hands the slice to MenuFragment through its arguments, which requires MenuModel
                // to be Parcelable.
                bundle.putParcelableArrayList("dataList", dataList);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        // Marks the first dot so the indicator matches the page shown by setCurrentItem(0).
        dotList.get(0).setSelected(true);
        viewPager.addOnPageChangeListener(new TabPagerChangeListener());
        // Uses the child fragment manager because the menu pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.setCurrentItem(0);

        // 获取推荐医院信息
        getRecommendHospital();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer when the fragment is destroyed so no more ticks are posted to the
        // handler.
        cancelTimer();
    }

    /**
     * 初始化icon
     */
    private void initDataIcon() {
        // Clears first so repeated calls leave exactly 13 entries; their order sets the layout,
        // with the first 8 on page one and the last 5 on page two.
        data.clear();
        MenuModel menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_register);
        menuModel.setName("挂  号");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_order);
        menuModel.setName("订单管理");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_my_case);
        menuModel.setName("我的病历");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_bespoke);
        menuModel.setName("体检预约");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_check_note);
        menuModel.setName("体检报告");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_inspect_note);
        menuModel.setName("检查报告");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_pay);
        menuModel.setName("缴费");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_query_pay);
        menuModel.setName("费用查询");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_wait_query);
        menuModel.setName("候诊查询");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_rank);
        menuModel.setName("医生排班");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_un_register);
        menuModel.setName("未注册查询");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_hospital_introduce);
        menuModel.setName("医院介绍");
        data.add(menuModel);

        menuModel = new MenuModel();
        menuModel.setIcon(R.drawable.ic_hospital_navigation);
        menuModel.setName("医院导航");
        data.add(menuModel);
    }

    /**
     * 获取推荐医院信息
     */
    private void getRecommendHospital() {
        // Builds the body from the shared default parameters plus a fixed cityCode; the token is
        // added after the log line.
        JsonObject jsonObject = DoctorUtil.getHttpDefaultJsonParam(mActivity);
        jsonObject.addProperty("cityCode", "630100");
        // 日志中不输出 token
        Log.e(" S_00100", "object:" + jsonObject);
        jsonObject.addProperty("token", token);

        // Sends under the S_00100 code and handles errors and results in the same way as the
        // headline request.
        httpRequest("http://api.example:8088/rmc/mobile/web", jsonObject, "S_00100",
                new HttpRequestCallBackSimpleNoDialog(HomePageNewFragment.this) {
                    @Override
                    public void error(Object obj) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = obj;
                        errorHandler.sendMessage(msg);
                    }

                    @Override
                    public void onReturnString(String returnString) {
                        Log.e(" S_00100", "returnString:" + returnString);
                        Gson gson = new Gson();
                        @SuppressWarnings("unchecked")
                        HttpRequestResult<Hospital> result = gson.fromJson(returnString,
                                new TypeToken<HttpRequestResult<Hospital>>() {
                                }.getType());
                        if (result != null) {
                            if (result.result == 1) {
                                if (result.data_list != null && result.data_list.size() > 0) {
                                    // Sets the data before fixListViewHeight, because that method
                                    // measures the rows the adapter now returns.
                                    adapter.setList(result.data_list);
                                    fixListViewHeight(hospital_recommend);
                                } else {
                                    // An empty hospital list shows the same error_empty view that
                                    // the headline request uses.
                                    error_empty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // 提示错误信息
                                error(TextUtils.isEmpty(result.message) ? "失败" : result.message);
                            }
                        } else {
                            error_empty.setVisibility(View.VISIBLE);
                        }

                    }

                });
    }


    /**
     * 根据当前页，更新指示点的选中状态
     */
    class TabPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // The modulo keeps the index inside the dot range; with 2 dots, position 1 selects dot
            // 1 and every other dot is deselected.
            int newPosition = position % dotList.size();
            for (int i = 0; i < dotList.size(); i++) {
                if (i == newPosition) {
                    dotList.get(i).setSelected(true);
                } else {
                    dotList.get(i).setSelected(false);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }


    /**
     * 根据子listview的item来调整该listview的高度
     *
     * @param listView
     */
    public void fixListViewHeight(ListView listView) {

        // 没有适配器，直接返回。
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Creates and measures each row in turn to add up the natural height of every row.
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
            View listViewItem = listAdapter.getView(index, null, listView);
            // A spec of 0 means UNSPECIFIED with size 0, so each row reports its full content
            // height with no limit.
            listViewItem.measure(0, 0); // 计算子项的宽高
            totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: 3 rows of 100 px with a 2 px divider give
        // 300 + 2 × 2 = 304 px, so the list shows every row without scrolling.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}

/*
 * Supplies the four tabs of the booking screen (date, department, doctor and history), plus the
 * doctor list that those tabs and SearchDoctorActivity use. DoctorFragment reads the stored
 * hospital, department and date when it queries S_00104, and asks S_00106 for a tapped doctor's
 * slots. After a slot is picked, it writes the doctor and slot details to shared preferences and
 * opens SubscribeDoctorConfirmActivity once the user info check passes. Preferences are the only
 * link shown between the doctor list and the confirm page.
 */
package com.valdavel.doctorQH.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.ChooseDateActivity;
import com.valdavel.doctorQH.activity.ChooseHospitalActivity;
import com.valdavel.doctorQH.activity.SubscribeDoctorConfirmActivity;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.fragment.ChooseDepartMentFragment;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 预约挂号的四个标签页: 日期、科室、医生、就诊历史. 选择的日期和科室写入本地配置, 医生页按它们查询;
 * 选中医生的空余号源后写入 SubscribeDoctorConfirmActivity 读取的配置并打开它.
 */
public class ChoosePagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"日期", "科室", "医生", "历史"};
    /**
     * Arguments copied into every tab; may be null.
     */
    private final Bundle bundle;

    public ChoosePagerAdapter(Context context, Bundle bundle, FragmentManager fm) {
        super(fm);
        this.bundle = bundle;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Positions 2 and 3 both get a DoctorFragment, and only the mode argument tells them
        // apart.
        if (position == 0) {
            fragment = new ChooseDateActivity.DateFragment();
        } else if (position == 1) {
            fragment = new ChooseDepartMentFragment();
        } else {
            fragment = new DoctorFragment();
        }
        // Each fragment gets its own copy, so setting the mode for one tab does not change the
        // shared bundle or the other tabs.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        // Every tab gets a mode, though only DoctorFragment reads it: position 3 is history mode
        // and every other position is doctor mode.
        args.putInt("mode", position == 3 ? DoctorFragment.MODE_HISTORY : DoctorFragment.MODE_DOCTOR);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    /** 医生列表 (S_00104): 按所选科室和日期, 或本人挂过号的医生, 或按姓名查询 (SearchDoctorActivity) */
    public static class DoctorFragment extends ListFragment {
        public static final int MODE_DOCTOR = 0;
        public static final int MODE_HISTORY = 1;
        public static final int MODE_SEARCH = 2;

        /**
         * Passed together with adapter to requestList and read by position in onListItemClick, so
         * the list rows and this list must stay in step.
         */
        private final ArrayList<Doctor> doctors = new ArrayList<>();
        private ChooseAdapter<Doctor> adapter;
        private SharedPreferences prefs;
        /**
         * Last name typed in SearchDoctorActivity; it is null until search is called.
         */
        private String keyword;

        private int mode() {
            // Missing arguments fall back to doctor mode, and a bundle without "mode" also yields
            // 0, which is doctor mode.
            return getArguments() == null ? MODE_DOCTOR : getArguments().getInt("mode");
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Set up here, once the activity exists, because load and onListItemClick both need
            // prefs and adapter.
            prefs = getActivity().getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
            adapter = new ChooseAdapter<>(getActivity(), R.layout.choose_list_item, doctors);
            setListAdapter(adapter);
            // Only a tab that is visible at creation loads now; tabs shown later load through
            // setUserVisibleHint, and search mode waits for search.
            if (getUserVisibleHint() && mode() != MODE_SEARCH) {
                load();
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            // 所选日期、科室可能已改变, 每次显示时重新查询
            if (isVisibleToUser && adapter != null) {
                load();
            }
        }

        public void search(String keyword) {
            this.keyword = keyword;
            load();
        }

        private void load() {
            final BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
            JsonObject param = DoctorUtil.getHttpDefaultJsonParam(activity);
            param.addProperty("hos_code", prefs.getString("hospital_code", null));
            param.addProperty("token", prefs.getString("token", null));
            // Doctor mode filters by the stored department and date, history mode sends only a
            // history flag, and search mode sends the doctor name.
            if (mode() == MODE_DOCTOR) {
                param.addProperty("dept_code", prefs.getString("department_code", null));
                param.addProperty("treat_date", prefs.getString("treat_date", null));
            } else if (mode() == MODE_HISTORY) {
                param.addProperty("history", "1");
            } else {
                param.addProperty("doctor_name", keyword);
            }
            ChooseHospitalActivity.requestList(activity, param, "S_00104", new TypeToken<HttpRequestResult<Doctor>>() {
            }.getType(), doctors, adapter);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            final Doctor doctor = doctors.get(position);
            final BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
            JsonObject param = DoctorUtil.getHttpDefaultJsonParam(activity);
            param.addProperty("hos_code", prefs.getString("hospital_code", null));
            param.addProperty("doctor_code", doctor.doctor_code);
            // Only doctor mode limits the slots to the stored date; history and search ask without
            // a date.
            if (mode() == MODE_DOCTOR) {
                param.addProperty("treat_date", prefs.getString("treat_date", null));
            }
            activity.httpRequest(ChooseHospitalActivity.SERVER_URL, param, "S_00106", new HttpRequestCallBackSimple(activity) {
                @Override
                public void onReturnString(String returnString) {
                    HttpRequestResult<Slot> result = new Gson().fromJson(returnString, new TypeToken<HttpRequestResult<Slot>>() {
                    }.getType());
                    // On failure, shows the server message, or "失败" when there is none.
                    if (result == null || result.result != 1) {
                        error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                        return;
                    }
                    final ArrayAdapter<Slot> slots = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
                    // A missing list counts as empty, and only slots whose s_state is "1" are
                    // offered; for example, three slots with states "1", "0" and "1" give a
                    // two-row dialog.
                    for (Slot slot : result.data_list == null ? new ArrayList<Slot>() : result.data_list) {
                        if ("1".equals(slot.s_state)) {
                            slots.add(slot);
                        }
                    }
                    // When no slot is open, a toast is shown instead of the dialog.
                    if (slots.isEmpty()) {
                        ToastUtils.showShort(activity, "该医生暂无可预约的号源");
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle(doctor.doctor_name)
                            .setAdapter(slots, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the row index in slots, and slots holds only the
                                    // open slots, so it maps straight to the chosen one.
                                    book(activity, doctor, slots.getItem(which));
                                }
                            }).show();
                }
            });
        }

        private void book(final BaseAppCompatActivity activity, Doctor doctor, Slot slot) {
            // This also overwrites the stored department and date, so the doctor tab and the
            // confirm page then see the booked doctor's department and the slot's date. apply
            // writes to disk later, but the in-memory values are visible at once.
            prefs.edit().putString("department_code", doctor.dept_code)
                    .putString("department_name", doctor.dept_name)
                    .putString("doctor_code", doctor.doctor_code)
                    .putString("doctor_name", doctor.doctor_name)
                    .putString("treat_date", slot.treat_date)
                    .putString("treat_time", slot.treat_time)
                    .putString("treat_time_show", slot.treat_time_show)
                    .putInt("treat_num", slot.treat_num)
                    .putFloat("treat_free", slot.treat_free)
                    .putString("treat_bc", slot.treat_bc)
                    .putString("treat_bc_name", slot.treat_bc_name)
                    .putString("position", slot.position)
                    .apply();
            // The confirm page is opened only from the Runnable that checkUserInfoAndCallback is
            // given.
            activity.checkUserInfoAndCallback(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(new Intent(activity, SubscribeDoctorConfirmActivity.class));
                    activity.overridePendingTransition(0, 0);
                }
            });
        }
    }

    public static class Doctor implements HttpRequestResult.DataCheck {
        public String doctor_code;
        public String doctor_name;
        public String doctor_zc;
        public String dept_code;
        public String dept_name;

        @Override
        public boolean checkValidity() {
            // A row without doctor_code fails the validity check.
            return doctor_code != null;
        }

        @Override
        public String toString() {
            return doctor_name + "  " + doctor_zc + "  " + dept_name;
        }
    }

    /** 号源 (S_00106): s_state "1" 为可预约 */
    public static class Slot implements HttpRequestResult.DataCheck {
        public String treat_date;
        public String treat_time;
        public String treat_time_show;
        public int treat_num;
        /**
         * Held as a float and saved with putFloat in book.
         */
        public float treat_free;
        public String treat_bc;
        public String treat_bc_name;
        public String position;
        public String s_state;

        @Override
        public boolean checkValidity() {
            // A slot without a date fails the validity check.
            return treat_date != null;
        }

        @Override
        public String toString() {
            // Row text in the slot dialog, since ArrayAdapter shows toString; for example,
            // treat_num 12 and treat_free 15 end in "12号  15.0元".
            return treat_date + " " + treat_bc_name + " " + treat_time_show + "  " + treat_num + "号  " + treat_free + "元";
        }
    }
}

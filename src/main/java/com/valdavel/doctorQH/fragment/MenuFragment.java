/*
 * Shows a grid of menu entries supplied through the fragment arguments and routes each tap to a
 * screen, often after one or more checks. onCreateView turns the parcelable MenuModel list into
 * icon and text maps for a SimpleAdapter, and dispatches clicks on each entry's drawable id.
 * Guarded entries nest Runnables: checkHospitalAndCallback and checkUserInfoAndCallback from
 * BaseFragment wrap the launch, and record entries also pass through checkHealthCardStatus, whose
 * TRUE, FALSE or null answer CheckHealthCardCallback turns into a launch or a toast. The
 * registration entry also fetches hospital branches with getHospitalAreaList and may ask the user
 * to pick one before opening ChooseActivity. The HealthCardRequest set up in onCreate is released
 * in onDestroy.
 */
package com.valdavel.doctorQH.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.ChooseActivity;
import com.valdavel.doctorQH.activity.DoctorDutyActivity;
import com.valdavel.doctorQH.activity.HealthCardActivity;
import com.valdavel.doctorQH.activity.HospitalDetailItemActivity;
import com.valdavel.doctorQH.activity.HospitalInfoActivity;
import com.valdavel.doctorQH.activity.PatientOrderActivity;
import com.valdavel.doctorQH.activity.PhysicalAppointmentListActivity;
import com.valdavel.doctorQH.activity.QueryCostActivity;
import com.valdavel.doctorQH.activity.QueryCostUnregisterSearchActivity;
import com.valdavel.doctorQH.activity.QueryReportActivity;
import com.valdavel.doctorQH.activity.QueryWaitDoctorActivity;
import com.valdavel.doctorQH.activity.SatisfactionActivity;
import com.valdavel.doctorQH.adapter.ChooseHospitalAreaAdapter;
import com.valdavel.doctorQH.fragment.base.BaseFragment;
import com.valdavel.doctorQH.model.Branch;
import com.valdavel.doctorQH.model.CallBack;
import com.valdavel.doctorQH.model.Callback2;
import com.valdavel.doctorQH.model.HealthCardResult;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.model.MenuModel;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.HealthCardRequest;
import com.valdavel.doctorQH.util.HealthCardUtil;
import com.valdavel.doctorQH.util.LogUtil;
import com.valdavel.doctorQH.util.WebServiceUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends BaseFragment {
    /**
     * Row data for the grid, one map per MenuModel with keys "img" (drawable id) and "text"
     * (name); it is built in dataList order, so a grid position also indexes dataList in the click
     * handler.
     */
    private ArrayList<Map<String, Object>> iconList = new ArrayList<>();
    /**
     * Obtained and initialised in onCreate and released in onDestroy, so its lifetime follows this
     * fragment's.
     */
    private HealthCardRequest request;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with request.release() in onDestroy; if either call moves to another lifecycle
        // method, the other should move with it.
        request = HealthCardRequest.getInstance(getActivity());
        request.init();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keys shared by the row maps and the SimpleAdapter; their order must match the view ids
        // in to, so "img" binds to R.id.img and "text" to R.id.text.
        String[] from = {"img", "text"};
        // Kept final so the click listener can read the same MenuModel objects by position; the
        // arguments are expected to hold the list under "dataList".
        final ArrayList dataList = getArguments().getParcelableArrayList("dataList");
        if (dataList != null && !dataList.isEmpty()) {
            // Cleared before refilling because the view can be created again for the same fragment
            // instance, which would otherwise append duplicate rows.
            iconList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                Map<String, Object> icon = new HashMap<>();
                MenuModel menuModel = (MenuModel) dataList.get(i);
                icon.put(from[0], menuModel.getIcon());
                icon.put(from[1], menuModel.getName());
                iconList.add(icon);
            }

        }

        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.fragment_menu_layout, null);

        GridView gv = (GridView) inflate.findViewById(R.id.gv_content);
        int[] to = {R.id.img, R.id.text};
        // SimpleAdapter sets each ImageView from the int drawable id and each TextView from the
        // name string.
        SimpleAdapter adapter = new SimpleAdapter(mActivity, iconList, R.layout.layout_gv_item, from, to);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes dataList directly because iconList was built from dataList
                // in the same order.
                MenuModel menuModel = (MenuModel) dataList.get(position);
                if (menuModel != null) {
                    // Dispatch is keyed on the entry's drawable id, not its position or name, so
                    // reordering the list keeps behaviour; two entries with the same icon open the
                    // same screen, and an icon with no case does nothing.
                    switch (menuModel.getIcon()) {
                        // The unregistered cost search opens without any user or hospital check.
                        case R.drawable.ic_un_register:
                            Intent intent = new Intent(mActivity, QueryCostUnregisterSearchActivity.class);
                            startActivity(intent);
                            // Passing 0 for both animations turns off the transition; every launch
                            // below does the same.
                            mActivity.overridePendingTransition(0, 0);
                            break;
                        case R.drawable.ic_query_pay:
                            // The launch is handed to checkUserInfoAndCallback as a Runnable, so
                            // it happens only if and when that method runs it.
                            checkUserInfoAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mActivity, QueryCostActivity.class);
                                    // QueryCostActivity serves several entries and the "id" extra
                                    // picks the mode: R.id.homepage_cost here, while the checkup
                                    // and record entries pass R.id.homepage_checkup and
                                    // R.id.homepage_record.
                                    intent.putExtra("id", R.id.homepage_cost);
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(0, 0);
                                }
                            });
                            break;
                        case R.drawable.ic_wait_query:
                            Intent intent1 = new Intent(mActivity, QueryWaitDoctorActivity.class);
                            startActivity(intent1);
                            mActivity.overridePendingTransition(0, 0);
                            break;
                        case R.drawable.ic_check_note:
                            checkUserInfoAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // The identity id is read only after the user check, inside
                                    // the Runnable, so it reflects whatever prefs hold at that
                                    // point; a missing value is passed on as null.
                                    String identyId = prefs.getString("identyId", null);

                                    // showDialog is false, so no loading dialog appears;
                                    // CheckHealthCardCallback launches the screen only on a TRUE
                                    // answer and otherwise shows a toast.
                                    checkHealthCardStatus(identyId, false, new CheckHealthCardCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(mActivity, QueryCostActivity.class);
                                            intent.putExtra("id", R.id.homepage_checkup);
                                            startActivity(intent);
                                            mActivity.overridePendingTransition(0, 0);
                                        }
                                    }));
                                }
                            });
                            break;
                        case R.drawable.ic_my_case:
                            checkUserInfoAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    String identyId = prefs.getString("identyId", null);

                                    checkHealthCardStatus(identyId, false, new CheckHealthCardCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(mActivity, QueryCostActivity.class);
                                            // Same two-stage gate as the checkup entry, differing
                                            // only in the mode id.
                                            intent.putExtra("id", R.id.homepage_record);
                                            startActivity(intent);
                                            mActivity.overridePendingTransition(0, 0);
                                        }
                                    }));
                                }
                            });
                            break;
                        case R.drawable.ic_bespoke:
                            checkUserInfoAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mActivity, PhysicalAppointmentListActivity.class);
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(0, 0);
                                }
                            });
                            break;
                        case R.drawable.ic_inspect_note:
                            checkUserInfoAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    String identyId = prefs.getString("identyId", null);

                                    checkHealthCardStatus(identyId, false, new CheckHealthCardCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            // QueryReportActivity with type 0 is reached only
                                            // after the health card check; the ic_pay entry opens
                                            // the same activity with type 1 and skips that check.
                                            Intent intent = new Intent(mActivity, QueryReportActivity.class);
                                            intent.putExtra("type", 0);
                                            startActivity(intent);
                                            mActivity.overridePendingTransition(0, 0);
                                        }
                                    }));
                                }
                            });
                            break;
                        case R.drawable.ic_register:
                            // Registration nests three stages: hospital check, then user check,
                            // then the branch lookup below; each stage starts the next only
                            // through its Runnable or callback.
                            checkHospitalAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    checkUserInfoAndCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Final because the branch dialog later reuses this
                                            // editor to store the chosen area.
                                            final SharedPreferences.Editor editor = prefs.edit();

                                            // Clears the previous registration choices so
                                            // ChooseActivity starts from an empty selection;
                                            // because area_name is removed too, it stays null
                                            // unless a branch is picked in the dialog.
                                            editor.remove("department_name");
                                            editor.remove("area_code");
                                            editor.remove("area_name");
                                            editor.remove("department_code");
                                            editor.remove("treat_date");
                                            editor.remove("doctor_code");
                                            editor.remove("doctor_name");
                                            editor.remove("doctor_zc");
                                            editor.remove("doctor_url");
                                            // apply updates the in-memory prefs at once, so the
                                            // reads inside r see these removals even before the
                                            // write reaches disk.
                                            editor.apply();

                                            // Reads hos_level, logo_url and area_name when it
                                            // runs, not when it is built, so a branch picked in
                                            // the dialog reaches ChooseActivity.
                                            final Runnable r = new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent(mActivity, ChooseActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("hos_level", prefs.getString("hos_level", null));
                                                    bundle.putString("logo_url", prefs.getString("logo_url", null));
                                                    bundle.putString("area_name", prefs.getString("area_name", null));
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    mActivity.overridePendingTransition(0, 0);
                                                }
                                            };

                                            getHospitalAreaList(new Callback2<ArrayList<Branch>>() {
                                                @Override
                                                public void callback(ArrayList<Branch> data) {
                                                    // Fewer than two branches, or a failed lookup
                                                    // delivering null, skips the choice: one branch
                                                    // launches directly, while three branches show a
                                                    // dialog with three rows.
                                                    if (data == null || data.size() < 2) {
                                                        r.run();
                                                    } else {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                                        builder.setTitle("选择院区");
                                                        // Not cancelable, so the only ways out are picking a
                                                        // branch or the negative button, and both still run
                                                        // r.
                                                        builder.setCancelable(false);

                                                        // Cancel goes ahead without a branch, so area_code
                                                        // and area_name stay removed.
                                                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                                r.run();
                                                            }
                                                        });

                                                        final ChooseHospitalAreaAdapter arrayAdapter = new ChooseHospitalAreaAdapter(getActivity(), data);
                                                        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();

                                                                // which is the row index in the adapter built from
                                                                // data, so it maps to the Branch shown in that row.
                                                                Branch item = (Branch) arrayAdapter.getItem(which);

                                                                editor.putString("area_code", item.area_code);
                                                                editor.putString("area_name", item.area);
                                                                // The chosen area_code and area_name are written
                                                                // before r runs, so r passes the chosen area_name to
                                                                // ChooseActivity.
                                                                editor.commit();

                                                                r.run();
                                                            }
                                                        });

                                                        builder.show();
                                                    }
                                                }

                                                @Override
                                                public void error(Object data) {
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                            break;
                        case R.drawable.ic_pay:
                            checkUserInfoAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mActivity, QueryReportActivity.class);
                                    intent.putExtra("type", 1);
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(0, 0);
                                }
                            });
                            break;
                        case R.drawable.ic_order:
                            checkUserInfoAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mActivity, PatientOrderActivity.class);
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(0, 0);
                                }
                            });
                            break;
                        case R.drawable.ic_rank:
                            checkHospitalAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mActivity, DoctorDutyActivity.class);
                                    // The duty roster, introduction and navigation entries need
                                    // only the hospital check, and they pass getHospitalCode and
                                    // getHospitalName as extras.
                                    intent.putExtra("hospital_code", getHospitalCode());
                                    intent.putExtra("hospital_name", getHospitalName());
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(0, 0);
                                }
                            });
                            break;
                        case R.drawable.ic_hospital_introduce:
                            checkHospitalAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mActivity, HospitalDetailItemActivity.class);
                                    intent.putExtra("hospital_code", getHospitalCode());
                                    intent.putExtra("hospital_name", getHospitalName());
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(0, 0);
                                }
                            });
                            break;
                        case R.drawable.ic_hospital_navigation:
                            checkHospitalAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(mActivity, HospitalInfoActivity.class);
                                    intent.putExtra("hospital_code", getHospitalCode());
                                    intent.putExtra("hospital_name", getHospitalName());
                                    startActivity(intent);
                                    mActivity.overridePendingTransition(0, 0);
                                }
                            });
                            break;
                        case R.drawable.ic_hospital_satisfaction:
                            checkHospitalAndCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // Satisfaction needs the hospital check first and then the
                                    // user check, in that order.
                                    checkUserInfoAndCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(mActivity, SatisfactionActivity.class);
                                            startActivity(intent);
                                            mActivity.overridePendingTransition(0, 0);
                                        }
                                    });
                                }
                            });
                            break;
                    }

                }
            }
        });

        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ends the pairing started by request.init() in onCreate.
        request.release();
    }

    /**
     * Fetches the hospital's branches with service code S_00102 and hands the list to callback2,
     * or null on any failure, so callers treat an error like a hospital with no branch choice; a
     * null callback2 returns before any request is sent.
     */
    private void getHospitalAreaList(final Callback2<ArrayList<Branch>> callback2) {
        if (callback2 == null) {
            return;
        }

        // Starts from DoctorUtil's default request fields and adds isRegiste with the value "1".
        JsonObject jsonParam = DoctorUtil.getHttpDefaultJsonParam(getActivity());

        jsonParam.addProperty("isRegiste", "1");

        httpRequest("http://health-portal.example:8088/rmc/mobile/web", jsonParam, "S_00102", new HttpRequestCallBackSimple(this) {
            @Override
            public void error(Object data) {
                LogUtil.e("httpRequest", "S_00102 error:" + data);
                // Transport errors and rejected replies both end here and deliver null, so the
                // caller's success path also handles failure.
                callback2.callback(null);
            }

            @Override
            public void onReturnString(String returnString) {
                LogUtil.e("httpRequest", "S_00102 returnString:" + returnString);
                // The TypeToken keeps the Branch type argument, so data_list is parsed into Branch
                // objects rather than generic maps.
                HttpRequestResult<Branch> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<Branch>>() {
                }.getType());
                // Only result == 1 counts as success and passes data_list as is, which may itself
                // be null; a null reply or any other code goes to error.
                if (result != null && result.result == 1) {
                    callback2.callback(result.data_list);
                } else {
                    // The server message, or a fixed fallback when it is empty, is only logged by
                    // error before null is delivered.
                    error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                }
            }
        });
    }

    /**
     * Maps the three-state answer from checkHealthCardStatus onto the UI: null means the service
     * call failed, TRUE means a valid card and runs the wrapped action, and anything else means no
     * card.
     */
    private class CheckHealthCardCallback implements CallBack {

        Runnable runnable;

        public CheckHealthCardCallback(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void callback(Object data) {
            if (data == null) {
                // A long toast asking the user to retry.
                Toast.makeText(mActivity, "服务调用异常，请重试！", Toast.LENGTH_LONG).show();
            } else if (Boolean.TRUE.equals(data)) {
                runnable.run();
            } else {
                // Reached for FALSE, for example when the card status is not "1" or the reply
                // could not be parsed.
                Toast.makeText(mActivity, "对不起，您还没有申请居民健康卡，此项功能不能使用！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the health card web service whether identyId has an active card and reports TRUE, FALSE
     * or null (call failed) to callBack; showDialog decides whether loadDialog is shown around the
     * request.
     */
    public void checkHealthCardStatus(final String identyId, final boolean showDialog, final CallBack callBack) {
        // Installs under any other package name skip the service and report TRUE at once, so every
        // gated entry opens.
        if (!mActivity.getPackageName().equals("com.valdavel.doctorQH")) {
            if (callBack != null) {
                callBack.callback(true);
            }

            return;
        }

        // Two positional arguments: arg0 carries the header from HealthCardUtil, and arg1 the
        // content built from identyId.
        List<WebServiceUtil.Param> params = new ArrayList<>(2);
        params.add(new WebServiceUtil.Param("arg0", HealthCardUtil.getStatusHeader()));
        params.add(new WebServiceUtil.Param("arg1", HealthCardUtil.getStatusContent(identyId)));

        HealthCardUtil.callWebService(mActivity, params, new HttpRequestCallBack() {
            @Override
            public void beforeRequest() {
                if (showDialog) {
                    // Shown only when requested; afterRequest dismisses it under the same flag, so
                    // show and dismiss stay balanced.
                    loadDialog.show();
                }
            }

            @Override
            public void onReturnString(String returnString) {
                // Starts false, so a parse failure or an absent status reads as no card rather
                // than as a service error.
                boolean result = false;

                try {
                    // Parses the reply into a Status read from the ehc_cardinfo element; any
                    // exception here is swallowed and leaves result false.
                    HealthCardActivity.Status status = new HealthCardResult<>(HealthCardActivity.Status.class, returnString, "ehc_cardinfo").data;

                    if (status != null) {
                        // Only ehc_card_status equal to "1", in any letter case, counts as a card;
                        // "0" or null gives false.
                        result = "1".equalsIgnoreCase(status.ehc_card_status);
                    }
                } catch (Exception e) {

                }

                if (callBack != null) {
                    callBack.callback(result);
                }
            }

            @Override
            public void error(Object data) {
                // A transport failure reports null, which CheckHealthCardCallback turns into the
                // retry toast.
                if (callBack != null) {
                    callBack.callback(null);
                }
            }

            @Override
            public boolean afterRequest() {
                if (showDialog) {
                    loadDialog.dismiss();
                }

                return false;
            }
        });
    }
}

/*
 * Base for screens that run one query when opened and show the reply as a list of three-text rows.
 * A subclass passes a business code, a title resource and a row class to the constructor. onCreate
 * builds the request, lets putParams add the query fields, appends the token, and on result 1
 * hands the parsed reply to show. show installs a RowAdapter that calls back into bindRow for each
 * row. RowAdapter is also reused by QueryReportActivity.
 */
package com.valdavel.doctorQH.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.adapter.BaseListAdapter;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 查询列表页：打开即按bs_code查询，结果每行三段文字(bindRow)
 */
public abstract class QueryListActivity<T extends HttpRequestResult.DataCheck> extends BaseAppCompatActivity {
    protected ListView listView;
    /**
     * bsCode selects the server operation and title is a string resource id. rowClass is needed
     * because T is erased at runtime and Gson must be told the row type.
     */
    private final String bsCode;
    private final int title;
    private final Class<T> rowClass;

    protected QueryListActivity(String bsCode, int title, Class<T> rowClass) {
        this.bsCode = bsCode;
        this.title = title;
        this.rowClass = rowClass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_list);
        initTitleBar(this, R.layout.layout_title_back_bar, getString(title));
        listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.empty));

        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(this);
        // putParams runs before the token is added, so any token a subclass adds is replaced here.
        putParams(data);
        data.addProperty("token", prefs.getString("token", null));
        httpRequest("http://health-portal.example:8088/rmc/mobile/web", data, bsCode, new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                // getParameterized builds HttpRequestResult of rowClass at runtime; an anonymous
                // TypeToken here would only capture the type variable T.
                HttpRequestResult<T> result = gson.fromJson(returnString, TypeToken.getParameterized(HttpRequestResult.class, rowClass).getType());
                if (result != null && result.result == 1) {
                    show(result);
                } else {
                    error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                }
            }
        });
    }

    /**
     * 查询条件：QueryCostActivity传来的医院和就诊人
     */
    protected void putParams(JsonObject data) {
        // The default fields come from intent extras; a missing extra is added as a JSON null.
        data.addProperty("hos_code", getIntent().getStringExtra("hospital_code"));
        data.addProperty("identy_id", getIntent().getStringExtra("identyId"));
        data.addProperty("user_name", getIntent().getStringExtra("user_name"));
    }

    protected void show(HttpRequestResult<T> result) {
        listView.setAdapter(new RowAdapter<T>(mContext, result.data_list) {
            @Override
            void bindRow(T item, TextView text1, TextView text2, TextView text3) {
                QueryListActivity.this.bindRow(item, text1, text2, text3);
            }
        });
    }

    /**
     * Empty by default, so a subclass that does not override it gets rows whose text is never set.
     */
    protected void bindRow(T item, TextView text1, TextView text2, TextView text3) {
    }


    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * activity_query_list_item的行：三段文字
     */
    abstract static class RowAdapter<T> extends BaseListAdapter {

        RowAdapter(Context context, List<T> list) {
            super(context, list);
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a reused view is rebound in full. bindRow must set all three
            // texts every time, or text from another row remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_query_list_item, null);
            }
            // The cast is unchecked because getItem returns an untyped item; it relies on the list
            // given to the constructor holding T.
            bindRow((T) getItem(position), (TextView) convertView.findViewById(R.id.text_1),
                    (TextView) convertView.findViewById(R.id.text_2), (TextView) convertView.findViewById(R.id.text_3));
            return convertView;
        }

        abstract void bindRow(T item, TextView text1, TextView text2, TextView text3);
    }
}

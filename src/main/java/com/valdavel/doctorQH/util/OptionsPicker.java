/*
 * Wraps a one-column options picker dialog from the pickerview library. The constructor stores the
 * context, listener and list, finds the index of the entry matching curSetting, and then builds
 * the dialog through getInstance with that entry preselected. If the list is null, the dialog is
 * never built, so show and dismiss do nothing. A chosen row reaches the caller only through
 * OnPickerOptionsClickListener, which fires when the custom layout's tv_finish view is tapped.
 */
package com.valdavel.doctorQH.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.valdavel.doctorQH.R;

import java.util.ArrayList;

/**
 * 数据选择器
 */
public class OptionsPicker<T> {
    /**
     * Stays null until getInstance runs; show and dismiss check for null because a null list skips
     * the build.
     */
    private OptionsPickerView pvOptions;
    private OnPickerOptionsClickListener listener;

    /**
     * Index of the row preselected when the dialog opens; it stays at its default 0 when no entry
     * matches curSetting.
     */
    private int options1;
    private ArrayList<T> optionsList;
    private Context mContext;


    /**
     * Reads options1 when building, so the constructor must finish its search before calling this;
     * each call replaces pvOptions with a new dialog.
     */
    private OptionsPickerView getInstance() {
        pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // With a null listener, the selection is silently dropped.
                if (listener != null) {
                    listener.onOptionsSelect(options1, option2, options3, v);
                }
            }
        }).setDividerColor(Color.parseColor("#BBBBBB"))
                .setBgColor(Color.parseColor("#F5F5F5"))
                .setLineSpacingMultiplier(2.0f)
                .setTextColorCenter(Color.parseColor("#333333"))
                .isCenterLabel(true).setLabels("", "", "").setTitleText("标题文字").setSelectOptions(options1)
                .setLayoutRes(R.layout.item_picker_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        //自定义布局中的控件初始化及事件处理
                        TextView text = (TextView) v.findViewById(R.id.tv_finish);
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // returnData has the library report the currently centred indices
                                // to the OnOptionsSelectListener above, and dismiss then closes
                                // the dialog, so the selection is delivered before the picker goes
                                // away.
                                pvOptions.returnData();
                                pvOptions.dismiss();
                            }
                        });


                    }
                }).build();

        pvOptions.setPicker(optionsList);
        return pvOptions;

    }

    public OptionsPicker(Context context, String curSetting, ArrayList<T> optionsList, OnPickerOptionsClickListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.optionsList = optionsList;
        if (optionsList == null)
            return;
        boolean searching = true;
        // curSetting.equals only matches entries that are Strings with the same text, and the
        // first match stops the loop; for example, ["A","B","C"] with "B" gives options1 = 1. A
        // null curSetting with a non-empty list throws here.
        for (int i = 0; i < optionsList.size() && searching; i++) {
            if (curSetting.equals(optionsList.get(i))) {
                this.options1 = i;
                searching = false;
            }
        }
        getInstance();
    }

    public void show() {
        // The isShowing check makes repeated calls harmless instead of re-showing an open dialog.
        if (null != this.pvOptions && !this.pvOptions.isShowing()) {
            this.pvOptions.show();
        }
    }

    public void dismiss() {
        if (null != this.pvOptions && this.pvOptions.isShowing()) {
            this.pvOptions.dismiss();
        }
    }

    /**
     * 选择事件监听
     */
    public interface OnPickerOptionsClickListener {
        void onOptionsSelect(int options1, int options2, int options3, View view);
    }
}

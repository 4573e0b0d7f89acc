/*
 * A text view that shows the chosen item's text and, on click, opens a modal ListPopupWindow
 * anchored under itself. attachDataSource fills both the list adapter and the shown text, and
 * picking a row rewrites the text and closes the popup.
 */
package com.valdavel.doctorQH.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：显示选中的一项，点击后弹出列表选择
 */
public class NiceSpinner extends AppCompatTextView {

    private List<?> dataSource = new ArrayList<>();
    private ListPopupWindow popup;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when there is data, so it never shows before
                // attachDataSource has given it an adapter.
                if (!dataSource.isEmpty()) {
                    popup.show();
                }
            }
        });
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
                popup.dismiss();
            }
        });
    }

    public <T> void attachDataSource(List<T> data) {
        // A null list becomes an empty one; afterwards the first item is shown, or empty text if
        // there is none.
        dataSource = data == null ? new ArrayList<T>() : data;
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, dataSource));
        setSelectedIndex(0);
    }

    private void setSelectedIndex(int index) {
        // An index outside the list, such as 0 on an empty list, clears the text; items are shown
        // through String.valueOf.
        setText(index >= 0 && index < dataSource.size() ? String.valueOf(dataSource.get(index)) : "");
    }
}

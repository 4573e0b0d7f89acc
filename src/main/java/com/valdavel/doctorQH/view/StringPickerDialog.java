/*
 * A single-choice list dialog over key/value items. It pre-checks the item matching currentId and
 * reports the tapped item at once, with no confirm button. The list shows each item's value, but
 * the listener receives the whole StringPickerItem, so the caller gets its key as well.
 */
package com.valdavel.doctorQH.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 从一组键值中选一项的对话框
 */
public class StringPickerDialog extends AlertDialog {

	public static class StringPickerItem {
		public String key;
		public String value;

		public StringPickerItem(String key, String value) {
			this.key = key;
			this.value = value;
		}

		/**
		 * Makes the item show its value wherever toString is used, such as in an adapter.
		 */
		@Override
		public String toString() {
			return value;
		}
	}

	public interface OnStringPickListener {
		void onStringPick(StringPickerItem selected);
	}

	/**
	 * @param currentId 当前选中项的键或值, 没有时为空串
	 */
	public StringPickerDialog(Context context, final OnStringPickListener listener, int theme, String title,
							  final List<StringPickerItem> data, String currentId) {
		super(context, theme);
		setTitle(title);
		// A null data list yields an empty list, so no item can be tapped and data.get is never
		// reached.
		String[] values = new String[data == null ? 0 : data.size()];
		int checked = -1;
		for (int i = 0; i < values.length; i++) {
			StringPickerItem item = data.get(i);
			values[i] = item.value;
			// currentId matches either the key or the value. With duplicates the last match is
			// checked, and an empty currentId checks nothing.
			if (!TextUtils.isEmpty(currentId) && (TextUtils.equals(currentId, item.key) || TextUtils.equals(currentId, item.value))) {
				checked = i;
			}
		}
		ListView listView = new ListView(context);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, values));
		if (checked >= 0) {
			listView.setItemChecked(checked, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// position indexes data directly, since values was built from data in the same
					// order.
					listener.onStringPick(data.get(position));
				}
				dismiss();
			}
		});
		setView(listView);
		// The cancel button has a null listener and only closes the dialog, because AlertDialog
		// buttons dismiss it after any click.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}

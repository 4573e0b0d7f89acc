// Stand-in for Android-PickerView's CustomListener (com.bigkoo.pickerview), which is not served.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Handed the inflated custom top layout of a picker, to wire its buttons. */
public interface CustomListener {
    void customLayout(View v);
}

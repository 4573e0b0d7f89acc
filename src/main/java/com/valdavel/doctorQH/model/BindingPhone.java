/*
 * Carries one reserved phone number from a reply and passes it between screens as a Parcelable.
 */
package com.valdavel.doctorQH.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 就诊卡预留的手机号 (S_07021), 传给 BindingCardVerifyPhoneActivity 选择验证 */
public class BindingPhone implements Parcelable, HttpRequestResult.DataCheck {
    public String phone;

    public BindingPhone() {
    }

    protected BindingPhone(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them; any field added later
        // goes in at the same place in both methods.
        phone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean checkValidity() {
        return phone != null;
    }

    /**
     * Android finds this static CREATOR by name to rebuild single objects and arrays from a
     * Parcel.
     */
    public static final Creator<BindingPhone> CREATOR = new Creator<BindingPhone>() {
        @Override
        public BindingPhone createFromParcel(Parcel in) {
            return new BindingPhone(in);
        }

        @Override
        public BindingPhone[] newArray(int size) {
            return new BindingPhone[size];
        }
    };
}

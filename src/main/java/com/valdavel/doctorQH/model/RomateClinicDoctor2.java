/*
 * Holds one doctor's profile as seventeen public string fields. It has a public no-arg constructor
 * for filling fields directly, plus a Parcel constructor and writeToParcel for passing it through
 * a Parcel. Both of the latter walk the fields in the same order, hos_name first and is_concern
 * last. Since the parcel is read by position, any new field must be added to both methods at the
 * same place.
 */
package com.valdavel.doctorQH.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RomateClinicDoctor2 implements Parcelable{
    public String hos_name;
    public String doctor;
    public String doctor_code;
    public String dept_code;
    public String dept_name;
    public String photo;
    public String skill;
    public String doctor_zc;
    public String user_id;
    public String open_text;
    /**
     * open_text, open_video, the two fees and is_concern are raw strings. No flag or amount is
     * parsed here.
     */
    public String open_video;
    public String text_fee;
    public String video_fee;
    public String duty_id;
    public String hos_code;
    public String intro;
    public String is_concern;

    /**
     * Leaves every field null, for callers that set the public fields one by one.
     */
    public RomateClinicDoctor2() {}

    /**
     * Public, so it can also be called directly. It must read exactly in writeToParcel's order.
     */
    public RomateClinicDoctor2(Parcel in) {
        hos_name = in.readString();
        doctor = in.readString();
        doctor_code = in.readString();
        dept_code = in.readString();
        dept_name = in.readString();
        photo = in.readString();
        skill = in.readString();
        doctor_zc = in.readString();
        user_id = in.readString();
        open_text = in.readString();
        open_video = in.readString();
        text_fee = in.readString();
        video_fee = in.readString();
        duty_id = in.readString();
        hos_code = in.readString();
        intro = in.readString();
        is_concern = in.readString();
    }

    /**
     * CREATOR is required for Android to rebuild this type. newArray only allocates nulls.
     */
    public static final Creator<RomateClinicDoctor2> CREATOR = new Creator<RomateClinicDoctor2>() {
        @Override
        public RomateClinicDoctor2 createFromParcel(Parcel in) {
            return new RomateClinicDoctor2(in);
        }

        @Override
        public RomateClinicDoctor2[] newArray(int size) {
            return new RomateClinicDoctor2[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
      // The sequence below defines the wire order that the Parcel constructor mirrors.
      parcel.writeString(hos_name);
      parcel.writeString(doctor);
      parcel.writeString(doctor_code);
      parcel.writeString(dept_code);
      parcel.writeString(dept_name);
      parcel.writeString(photo);
      parcel.writeString(skill);
      parcel.writeString(doctor_zc);
      parcel.writeString(user_id);
      parcel.writeString(open_text);
      parcel.writeString(open_video);
      parcel.writeString(text_fee);
      parcel.writeString(video_fee);
      parcel.writeString(duty_id);
      parcel.writeString(hos_code);
      parcel.writeString(intro);
      parcel.writeString(is_concern);
    }
}

/*
 * Holds one pregnancy-related record as fourteen strings, each with a plain getter and setter, and
 * implements Parcelable. The Parcel constructor and writeToParcel handle the fields in one fixed
 * order, gg first and lj last. The parcel carries no names, so both lists must change together, or
 * values land in the wrong fields without any error. CREATOR rebuilds single objects and arrays
 * from a parcel.
 */
package com.valdavel.doctorQH.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PregnantInfo implements Parcelable{

   private String gg;
   private String yz;
   private String tw;
   private String tx;
   private String tz;
   private String jcyy;
   private String fw;
   /**
    * jcDate is an unparsed string. No date format is enforced here.
    */
   private String jcDate;
   private String sf;
   private String xl;
   private String bz;
   private String id;
   private String sp;
   private String lj;

   /**
    * Protected and the only constructor, so within this class every instance is rebuilt from a
    * parcel. The fourteen reads must follow writeToParcel's order exactly.
    */
   protected PregnantInfo(Parcel in) {
      gg = in.readString();
      yz = in.readString();
      tw = in.readString();
      tx = in.readString();
      tz = in.readString();
      jcyy = in.readString();
      fw = in.readString();
      jcDate = in.readString();
      sf = in.readString();
      xl = in.readString();
      bz = in.readString();
      id = in.readString();
      sp = in.readString();
      lj = in.readString();
   }

   /**
    * createFromParcel delegates to the reading constructor. newArray returns an array of nulls of
    * the given size.
    */
   public static final Creator<PregnantInfo> CREATOR = new Creator<PregnantInfo>() {
      @Override
      public PregnantInfo createFromParcel(Parcel in) {
         return new PregnantInfo(in);
      }

      @Override
      public PregnantInfo[] newArray(int size) {
         return new PregnantInfo[size];
      }
   };

   public String getGg() {
      return gg;
   }

   public void setGg(String gg) {
      this.gg = gg;
   }

   public String getYz() {
      return yz;
   }

   public void setYz(String yz) {
      this.yz = yz;
   }

   public String getTw() {
      return tw;
   }

   public void setTw(String tw) {
      this.tw = tw;
   }

   public String getTx() {
      return tx;
   }

   public void setTx(String tx) {
      this.tx = tx;
   }

   public String getTz() {
      return tz;
   }

   public void setTz(String tz) {
      this.tz = tz;
   }

   public String getJcyy() {
      return jcyy;
   }

   public void setJcyy(String jcyy) {
      this.jcyy = jcyy;
   }

   public String getFw() {
      return fw;
   }

   public void setFw(String fw) {
      this.fw = fw;
   }

   public String getJcDate() {
      return jcDate;
   }

   public void setJcDate(String jcDate) {
      this.jcDate = jcDate;
   }

   public String getSf() {
      return sf;
   }

   public void setSf(String sf) {
      this.sf = sf;
   }

   public String getXl() {
      return xl;
   }

   public void setXl(String xl) {
      this.xl = xl;
   }

   public String getBz() {
      return bz;
   }

   public void setBz(String bz) {
      this.bz = bz;
   }

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public String getSp() {
      return sp;
   }

   public void setSp(String sp) {
      this.sp = sp;
   }

   public String getLj() {
      return lj;
   }

   public void setLj(String lj) {
      this.lj = lj;
   }

   @Override
   public int describeContents() {
      // Zero means the parcel holds no file descriptors.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      // Null fields are written as null strings and come back as null, so unset values survive the
      // round trip.
      parcel.writeString(gg);
      parcel.writeString(yz);
      parcel.writeString(tw);
      parcel.writeString(tx);
      parcel.writeString(tz);
      parcel.writeString(jcyy);
      parcel.writeString(fw);
      parcel.writeString(jcDate);
      parcel.writeString(sf);
      parcel.writeString(xl);
      parcel.writeString(bz);
      parcel.writeString(id);
      parcel.writeString(sp);
      parcel.writeString(lj);
   }
}

/*
 * Carries one family-doctor record as ten strings with getters and setters, and implements
 * Parcelable so it can pass through a Parcel. writeToParcel writes the fields in a fixed order,
 * casType first and id last, and the Parcel constructor reads them back in that same order. The
 * parcel holds no field names, so both lists must change together. CREATOR is the object Android
 * uses to rebuild single instances and arrays from a parcel.
 */
package com.valdavel.doctorQH.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyDoctor implements Parcelable{
   /*
     "forbidden"   //1 为停用，0 为启用
     "dutyName"    //职称
   */

   private String casType;
   /**
    * expTime and signsTime are stored as raw strings. Nothing here parses or checks a date format.
    */
   private String expTime;
   /**
    * The flag is stored as text, so callers compare strings, not numbers.
    */
   private String forbidden;
   private String casName;
   private String dutyName;
   private String signsTime;
   private String docName;
   private String familyNo;
   private String tel;
   private String id;

   public String getCasType() {
      return casType;
   }

   public void setCasType(String casType) {
      this.casType = casType;
   }

   public String getExpTime() {
      return expTime;
   }

   public void setExpTime(String expTime) {
      this.expTime = expTime;
   }

   public String getForbidden() {
      return forbidden;
   }

   public void setForbidden(String forbidden) {
      this.forbidden = forbidden;
   }

   public String getCasName() {
      return casName;
   }

   public void setCasName(String casName) {
      this.casName = casName;
   }

   public String getDutyName() {
      return dutyName;
   }

   public void setDutyName(String dutyName) {
      this.dutyName = dutyName;
   }

   public String getSignsTime() {
      return signsTime;
   }

   public void setSignsTime(String signsTime) {
      this.signsTime = signsTime;
   }

   public String getDocName() {
      return docName;
   }

   public void setDocName(String docName) {
      this.docName = docName;
   }

   public String getFamilyNo() {
      return familyNo;
   }

   public void setFamilyNo(String familyNo) {
      this.familyNo = familyNo;
   }

   public String getTel() {
      return tel;
   }

   public void setTel(String tel) {
      this.tel = tel;
   }

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   /**
    * This constructor is protected and is the only one. Within this class, every instance is
    * therefore rebuilt from a parcel.
    */
   protected FamilyDoctor(Parcel in) {
      casType = in.readString();
      expTime = in.readString();
      forbidden = in.readString();
      casName = in.readString();
      dutyName = in.readString();
      signsTime = in.readString();
      docName = in.readString();
      familyNo = in.readString();
      tel = in.readString();
      id = in.readString();
   }

   /**
    * createFromParcel passes the parcel to the reading constructor. newArray only allocates an
    * array of nulls of the requested size.
    */
   public static final Creator<FamilyDoctor> CREATOR = new Creator<FamilyDoctor>() {
      @Override
      public FamilyDoctor createFromParcel(Parcel in) {
         return new FamilyDoctor(in);
      }

      @Override
      public FamilyDoctor[] newArray(int size) {
         return new FamilyDoctor[size];
      }
   };

   @Override
   public int describeContents() {
      // Zero declares that the parcel holds no file descriptors.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      parcel.writeString(casType);
      parcel.writeString(expTime);
      parcel.writeString(forbidden);
      parcel.writeString(casName);
      parcel.writeString(dutyName);
      parcel.writeString(signsTime);
      parcel.writeString(docName);
      parcel.writeString(familyNo);
      parcel.writeString(tel);
      parcel.writeString(id);
   }
}

/*
 * Carries one family-service entry as eight strings with getters and setters, and implements
 * Parcelable. The Parcel constructor and writeToParcel handle the fields in the same fixed order,
 * serviceFee first and dutyName last. Because the parcel stores values by position only, adding or
 * reordering a field means editing both places identically. CREATOR rebuilds single objects and
 * arrays on the receiving side.
 */
package com.valdavel.doctorQH.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FamilyService implements Parcelable{
   /*
     "forbidden"   //1 为停用，0 为启用
   */

   private String serviceFee;
   private String casCode;
   private String forbidden;
   private String casName;
   private String dutyId;
   private String id;
   /**
    * feeType and serviceFee are kept as raw strings. No amount is parsed or validated here.
    */
   private String feeType;
   private String dutyName;

   /**
    * Protected and the only constructor, so instances of this class come from CREATOR. Its eight
    * reads mirror writeToParcel exactly.
    */
   protected FamilyService(Parcel in) {
      serviceFee = in.readString();
      casCode = in.readString();
      forbidden = in.readString();
      casName = in.readString();
      dutyId = in.readString();
      id = in.readString();
      feeType = in.readString();
      dutyName = in.readString();
   }

   /**
    * newArray returns an array of nulls. Only createFromParcel actually reads data.
    */
   public static final Creator<FamilyService> CREATOR = new Creator<FamilyService>() {
      @Override
      public FamilyService createFromParcel(Parcel in) {
         return new FamilyService(in);
      }

      @Override
      public FamilyService[] newArray(int size) {
         return new FamilyService[size];
      }
   };

   public String getServiceFee() {
      return serviceFee;
   }

   public void setServiceFee(String serviceFee) {
      this.serviceFee = serviceFee;
   }

   public String getCasCode() {
      return casCode;
   }

   public void setCasCode(String casCode) {
      this.casCode = casCode;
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

   public String getDutyId() {
      return dutyId;
   }

   public void setDutyId(String dutyId) {
      this.dutyId = dutyId;
   }

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public String getFeeType() {
      return feeType;
   }

   public void setFeeType(String feeType) {
      this.feeType = feeType;
   }

   public String getDutyName() {
      return dutyName;
   }

   public void setDutyName(String dutyName) {
      this.dutyName = dutyName;
   }

   @Override
   public int describeContents() {
      // Zero means no file descriptors are written.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      // A null field is written as a null string and read back as null, so empty fields survive
      // the round trip.
      parcel.writeString(serviceFee);
      parcel.writeString(casCode);
      parcel.writeString(forbidden);
      parcel.writeString(casName);
      parcel.writeString(dutyId);
      parcel.writeString(id);
      parcel.writeString(feeType);
      parcel.writeString(dutyName);
   }
}

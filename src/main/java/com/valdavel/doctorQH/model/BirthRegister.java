/*
 * Holds one birth registration record as 39 string fields covering both partners, the registration
 * and several status values, and lets it pass between Android components as a Parcelable.
 * writeToParcel flattens the fields into a Parcel in one fixed order, and CREATOR rebuilds an
 * instance through the Parcel constructor, which reads them back in that same order. The only
 * constructor takes a Parcel, so new instances come from parcels, and the getters and setters then
 * read or replace single fields with no checks. No state is shared between instances.
 */
package com.valdavel.doctorQH.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BirthRegister implements Parcelable {
    /**
     * Returns 0 because every field is a String, so the parcel never carries file descriptors that
     * would need the CONTENTS_FILE_DESCRIPTOR flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 39 fields as strings in one fixed sequence and ignores the flags argument. A
     * Parcel stores values by position, not by name, so the Parcel constructor must read them in
     * exactly this sequence. Swapping two writes here without swapping the matching reads would,
     * for example, put manname into menworkunit on the receiving side. A null field is written as
     * a null string and comes back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mancurrentcode);
        parcel.writeString(menworkunit);
        parcel.writeString(manname);
        parcel.writeString(womanguid);
        parcel.writeString(maritalstatusofmen);
        parcel.writeString(womennationname);
        parcel.writeString(malecurrentplace);
        parcel.writeString(maleidentitycardnumber);
        parcel.writeString(womenfirstmarriage);
        parcel.writeString(womanname);
        parcel.writeString(womenbirth);
        parcel.writeString(sourceid);
        parcel.writeString(operatestatus);
        parcel.writeString(newtime);
        parcel.writeString(womencurrentcode);
        parcel.writeString(mennationname);
        parcel.writeString(contactnumber);
        parcel.writeString(womendomicileplace);
        parcel.writeString(womanpregnant);
        parcel.writeString(womennation);
        parcel.writeString(maledomicileplace);
        parcel.writeString(maritalstatusofwomen);
        parcel.writeString(femaleidentitycardnumber);
        parcel.writeString(registrationtime);
        parcel.writeString(mennation);
        parcel.writeString(guid);
        parcel.writeString(mandomicilecode);
        parcel.writeString(womenworkunit);
        parcel.writeString(womencurrentplace);
        parcel.writeString(modificationtime);
        parcel.writeString(registrationtype);
        parcel.writeString(uploadstatus);
        parcel.writeString(birthnoticecode);
        parcel.writeString(auditstatus);
        parcel.writeString(womendomicilecode);
        parcel.writeString(manfirstmarriage);
        parcel.writeString(womenremarryyear);
        parcel.writeString(manremarriageyear);
        // This is the last of the 39 writes. A field appended after it must also be read last in
        // the constructor, after remarks, or every later reader gets shifted values.
        parcel.writeString(remarks);
    }

    /**
     * Android looks up this static field by name when it unparcels a BirthRegister. It must stay
     * public, static and named CREATOR, or reading the object back from an Intent or Bundle fails.
     */
    public static final Parcelable.Creator<BirthRegister> CREATOR = new Parcelable.Creator<BirthRegister>(){
        // 实现从 source 中创建出 类的实例的功能
        @Override
        public BirthRegister createFromParcel(Parcel in){
            // Delegates to the protected constructor, which consumes 39 strings from the current
            // read position of in.
            return new BirthRegister(in);
        }

        // 创建指定长度的原始类型数组
        @Override
        public BirthRegister[] newArray(int size){
            // Returns an array of the requested size with every slot null. Parcel fills the slots
            // itself when it reads a typed array of BirthRegister.
            return new BirthRegister[size];
        }
    };

    /**
     * Consumes the next 39 strings from the parcel and assigns them in the order writeToParcel
     * wrote them. No check is made here. A parcel written with a different field order silently
     * fills fields with values meant for other fields.
     */
    protected BirthRegister(Parcel in) {
        // The first read pairs with the first write, mancurrentcode, and each following read
        // advances by one string.
        this.mancurrentcode=in.readString();
        this.menworkunit=in.readString();
        this.manname=in.readString();
        this.womanguid=in.readString();
        this.maritalstatusofmen=in.readString();
        this.womennationname=in.readString();
        this.malecurrentplace=in.readString();
        this.maleidentitycardnumber=in.readString();
        this.womenfirstmarriage=in.readString();
        this.womanname=in.readString();
        this.womenbirth=in.readString();
        this.sourceid=in.readString();
        this.operatestatus=in.readString();
        this.newtime=in.readString();
        this.womencurrentcode=in.readString();
        this.mennationname=in.readString();
        this.contactnumber=in.readString();
        this.womendomicileplace=in.readString();
        this.womanpregnant=in.readString();
        this.womennation=in.readString();
        this.maledomicileplace=in.readString();
        this.maritalstatusofwomen=in.readString();
        this.femaleidentitycardnumber=in.readString();
        this.registrationtime=in.readString();
        this.mennation=in.readString();
        this.guid=in.readString();
        this.mandomicilecode=in.readString();
        this.womenworkunit=in.readString();
        this.womencurrentplace=in.readString();
        this.modificationtime=in.readString();
        this.registrationtype=in.readString();
        // uploadstatus and, two reads later, auditstatus come back as plain text. Nothing in this
        // class turns them into numbers or flags.
        this.uploadstatus=in.readString();
        this.birthnoticecode=in.readString();
        this.auditstatus=in.readString();
        this.womendomicilecode=in.readString();
        this.manfirstmarriage=in.readString();
        this.womenremarryyear=in.readString();
        this.manremarriageyear=in.readString();
        // This final read pairs with the write of remarks. Nothing after it is consumed, so any
        // further data in the parcel stays unread by this constructor.
        this.remarks=in.readString();
    }

    /**
     * 男方现住址code
     */
    private String mancurrentcode;
    /**
     * 男方工作单位
     */
    private String menworkunit;
    /**
     * 男方名字
     */
    private String manname;
    /**
     * 女方guid
     */
    private String womanguid;
    /**
     * 男方婚姻状质/选项
     */
    private String maritalstatusofmen;
    /**
     * 女方民族名称
     */
    private String womennationname;
    /**
     * 男方现住地址
     */
    private String malecurrentplace;
    /**
     * Stored and parcelled, at position 8, as a plain string. No format or length check is applied
     * anywhere in this class.
     */
    private String maleidentitycardnumber;
    /**
     * 女方初婚/结婚登记时间
     */
    private String womenfirstmarriage;
    /**
     * 女方名字
     */
    private String womanname;
    /**
     * 女方生日
     */
    private String womenbirth;
    /**
     * Parcelled as the 12th string. This class only stores it and passes it through.
     */
    private String sourceid;
    /**
     * Parcelled as the 13th string and passed through unchanged.
     */
    private String operatestatus;
    /**
     * Parcelled as the 14th string. It is kept as text and never parsed here.
     */
    private String newtime;
    /**
     * 女方现住址code
     */
    private String womencurrentcode;
    /**
     * 男方民族名称
     */
    private String mennationname;
    /**
     * 联系电话
     */
    private String contactnumber;
    /**
     * 女方户籍地址
     */
    private String womendomicileplace;
    /**
     * 孕妇选项
     */
    private String womanpregnant;
    /**
     * 女方民族
     */
    private String womennation;
    /**
     * 男方户籍地址
     */
    private String maledomicileplace;
    /**
     * 女方婚姻状质/选项
     */
    private String maritalstatusofwomen;
    /**
     * Parcelled as the 23rd string. Like maleidentitycardnumber it is an unchecked string.
     */
    private String femaleidentitycardnumber;
    /**
     * 登记时间
     */
    private String registrationtime;
    /**
     * 男方民族
     */
    private String mennation;
    /**
     * 女方Id
     */
    private String guid;
    /**
     * 男方户籍code
     */
    private String mandomicilecode;
    /**
     * 女方工作单位
     */
    private String womenworkunit;
    /**
     * 女方现住地址
     */
    private String womencurrentplace;
    /**
     * Parcelled as the 30th string and stored as text with no parsing.
     */
    private String modificationtime;
    /**
     * 登记类型/选项
     */
    private String registrationtype;
    /**
     * Parcelled as the 32nd string. Its setter accepts any value, null included.
     */
    private String uploadstatus;
    /**
     * 出生通知单类型code
     */
    private String birthnoticecode;
    /**
     * Parcelled as the 34th string and stored exactly as given.
     */
    private String auditstatus;
    /**
     * 女方户籍code
     */
    private String womendomicilecode;
    /**
     * 男方初婚/结婚登记时间
     */
    private String manfirstmarriage;
    /**
     * 女方再婚时间
     */
    private String womenremarryyear;
    /**
     * 男方再婚时间
     */
    private String manremarriageyear;
    /**
     * 备注
     */
    private String remarks;

    /**
     * The accessors below are plain field reads and writes with no validation. A value set through
     * them, null included, is exactly what writeToParcel sends later.
     */
    public String getMancurrentcode() {
        return mancurrentcode;
    }

    public void setMancurrentcode(String mancurrentcode) {
        this.mancurrentcode = mancurrentcode;
    }

    public String getMenworkunit() {
        return menworkunit;
    }

    public void setMenworkunit(String menworkunit) {
        this.menworkunit = menworkunit;
    }

    public String getManname() {
        return manname;
    }

    public void setManname(String manname) {
        this.manname = manname;
    }

    public String getWomanguid() {
        return womanguid;
    }

    public void setWomanguid(String womanguid) {
        this.womanguid = womanguid;
    }

    public String getMaritalstatusofmen() {
        return maritalstatusofmen;
    }

    public void setMaritalstatusofmen(String maritalstatusofmen) {
        this.maritalstatusofmen = maritalstatusofmen;
    }

    public String getWomennationname() {
        return womennationname;
    }

    public void setWomennationname(String womennationname) {
        this.womennationname = womennationname;
    }

    public String getMalecurrentplace() {
        return malecurrentplace;
    }

    public void setMalecurrentplace(String malecurrentplace) {
        this.malecurrentplace = malecurrentplace;
    }

    public String getMaleidentitycardnumber() {
        return maleidentitycardnumber;
    }

    public void setMaleidentitycardnumber(String maleidentitycardnumber) {
        this.maleidentitycardnumber = maleidentitycardnumber;
    }

    public String getWomenfirstmarriage() {
        return womenfirstmarriage;
    }

    public void setWomenfirstmarriage(String womenfirstmarriage) {
        this.womenfirstmarriage = womenfirstmarriage;
    }

    public String getWomanname() {
        return womanname;
    }

    public void setWomanname(String womanname) {
        this.womanname = womanname;
    }

    public String getWomenbirth() {
        return womenbirth;
    }

    public void setWomenbirth(String womenbirth) {
        this.womenbirth = womenbirth;
    }

    public String getSourceid() {
        return sourceid;
    }

    public void setSourceid(String sourceid) {
        this.sourceid = sourceid;
    }

    public String getOperatestatus() {
        return operatestatus;
    }

    public void setOperatestatus(String operatestatus) {
        this.operatestatus = operatestatus;
    }

    public String getNewtime() {
        return newtime;
    }

    public void setNewtime(String newtime) {
        this.newtime = newtime;
    }

    public String getWomencurrentcode() {
        return womencurrentcode;
    }

    public void setWomencurrentcode(String womencurrentcode) {
        this.womencurrentcode = womencurrentcode;
    }

    public String getMennationname() {
        return mennationname;
    }

    public void setMennationname(String mennationname) {
        this.mennationname = mennationname;
    }

    public String getContactnumber() {
        return contactnumber;
    }

    public void setContactnumber(String contactnumber) {
        this.contactnumber = contactnumber;
    }

    public String getWomendomicileplace() {
        return womendomicileplace;
    }

    public void setWomendomicileplace(String womendomicileplace) {
        this.womendomicileplace = womendomicileplace;
    }

    public String getWomanpregnant() {
        return womanpregnant;
    }

    public void setWomanpregnant(String womanpregnant) {
        this.womanpregnant = womanpregnant;
    }

    public String getWomennation() {
        return womennation;
    }

    public void setWomennation(String womennation) {
        this.womennation = womennation;
    }

    public String getMaledomicileplace() {
        return maledomicileplace;
    }

    public void setMaledomicileplace(String maledomicileplace) {
        this.maledomicileplace = maledomicileplace;
    }

    public String getMaritalstatusofwomen() {
        return maritalstatusofwomen;
    }

    public void setMaritalstatusofwomen(String maritalstatusofwomen) {
        this.maritalstatusofwomen = maritalstatusofwomen;
    }

    public String getFemaleidentitycardnumber() {
        return femaleidentitycardnumber;
    }

    public void setFemaleidentitycardnumber(String femaleidentitycardnumber) {
        this.femaleidentitycardnumber = femaleidentitycardnumber;
    }

    public String getRegistrationtime() {
        return registrationtime;
    }

    public void setRegistrationtime(String registrationtime) {
        this.registrationtime = registrationtime;
    }

    public String getMennation() {
        return mennation;
    }

    public void setMennation(String mennation) {
        this.mennation = mennation;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getMandomicilecode() {
        return mandomicilecode;
    }

    public void setMandomicilecode(String mandomicilecode) {
        this.mandomicilecode = mandomicilecode;
    }

    public String getWomenworkunit() {
        return womenworkunit;
    }

    public void setWomenworkunit(String womenworkunit) {
        this.womenworkunit = womenworkunit;
    }

    public String getWomencurrentplace() {
        return womencurrentplace;
    }

    public void setWomencurrentplace(String womencurrentplace) {
        this.womencurrentplace = womencurrentplace;
    }

    public String getModificationtime() {
        return modificationtime;
    }

    public void setModificationtime(String modificationtime) {
        this.modificationtime = modificationtime;
    }

    public String getRegistrationtype() {
        return registrationtype;
    }

    public void setRegistrationtype(String registrationtype) {
        this.registrationtype = registrationtype;
    }

    public String getUploadstatus() {
        return uploadstatus;
    }

    public void setUploadstatus(String uploadstatus) {
        this.uploadstatus = uploadstatus;
    }

    public String getBirthnoticecode() {
        return birthnoticecode;
    }

    public void setBirthnoticecode(String birthnoticecode) {
        this.birthnoticecode = birthnoticecode;
    }

    public String getAuditstatus() {
        return auditstatus;
    }

    public void setAuditstatus(String auditstatus) {
        this.auditstatus = auditstatus;
    }

    public String getWomendomicilecode() {
        return womendomicilecode;
    }

    public void setWomendomicilecode(String womendomicilecode) {
        this.womendomicilecode = womendomicilecode;
    }

    public String getManfirstmarriage() {
        return manfirstmarriage;
    }

    public void setManfirstmarriage(String manfirstmarriage) {
        this.manfirstmarriage = manfirstmarriage;
    }

    public String getWomenremarryyear() {
        return womenremarryyear;
    }

    public void setWomenremarryyear(String womenremarryyear) {
        this.womenremarryyear = womenremarryyear;
    }

    public String getManremarriageyear() {
        return manremarriageyear;
    }

    public void setManremarriageyear(String manremarriageyear) {
        this.manremarriageyear = manremarriageyear;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * This is the last accessor pair. Adding a field means adding a getter and setter here plus
     * matching entries, at the same position, in writeToParcel and in the Parcel constructor.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}

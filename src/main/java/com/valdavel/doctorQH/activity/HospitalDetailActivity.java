package com.valdavel.doctorQH.activity;

/**
 * 医院列表 (HospitalAdapter) 的医院详情: 与医院导航是同一个页面, extras hospital_code, hospital_name.
 */
public class HospitalDetailActivity extends HospitalInfoActivity {
}

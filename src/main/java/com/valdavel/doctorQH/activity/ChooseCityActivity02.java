package com.valdavel.doctorQH.activity;

/**
 * 注册时选择城市: 与 ChooseCityActivity 是同一个选择, 返回 city_name, city_code.
 */
public class ChooseCityActivity02 extends ChooseCityActivity {
}

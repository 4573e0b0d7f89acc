/*
 * Names a user table and its columns; UserTable implements BaseColumns, so it also inherits the
 * standard _ID and _COUNT names, and its own constants are package-private.
 */
package com.valdavel.doctorQH.util;

import android.provider.BaseColumns;

/**
 * 用户表结构定义
 */
public final class UserContract {

    public abstract static class UserTable implements BaseColumns{

        static final String TABLE_NAME = "user_entry";
        static final String IDENTY_ID = "identy_id";
        static final String USER_SEX = "user_sex";
        static final String USER_AGE = "user_age";
        static final String USER_NAME = "user_name";
        static final String CITY_NAME = "city_name";
        static final String CITY_CODE = "city_code";
    }

}

package com.valdavel.doctorQH.booking;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.valdavel.doctorQH.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Shared steps of the booking tests. */
final class Booking {
    static final String HOSPITAL = "630100000001";
    static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    private Booking() {
    }

    /** Writes the prefs LoginActivity writes, with a token the server knows, and the chosen hospital. */
    static SharedPreferences logIn(StandInServer server, String phone) {
        String token = "token-" + phone;
        server.tokens.put(token, server.users.get(phone));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
        prefs.edit().putString("token", token)
                .putString("user_phone", phone)
                .putString("identyId", StandInServer.string(server.users.get(phone), "identyId"))
                .putString("user_name", StandInServer.string(server.users.get(phone), "user_name"))
                .putLong("login_date", System.currentTimeMillis())
                .putString("hospital_code", HOSPITAL)
                .putString("hospital_name", "青海省人民医院")
                .commit();
        return prefs;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }
}

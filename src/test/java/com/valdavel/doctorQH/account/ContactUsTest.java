/*
 * Drives ContactUsActivity under Robolectric. Tapping the phone row and confirming must first
 * request CALL_PHONE and not place a call. Only when the permission-result callback reports a
 * grant may an ACTION_CALL intent for the number start. The test calls onRequestPermissionsResult
 * itself, reusing the request code the shadow recorded.
 */
package com.valdavel.doctorQH.account;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.ContactUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valdavel.doctorQH.account.Accounts.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Contact us: confirming calls the service number, once the call permission is granted. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void confirmingCallsTheServiceNumber() throws Exception {
        ContactUsActivity screen = Robolectric.setupActivity(ContactUsActivity.class);
        screen.findViewById(R.id.contact_us_phone).performClick();
        confirm("确定拨打:400-000-0000?");
        // getNextStartedActivity removes the intent it returns from the queue, so the later read
        // sees only what the grant triggers.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // The permission is granted on the application shadow so a later permission check by the
        // activity finds it held. The callback is then invoked by hand with a matching grant
        // result.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }
}

/*
 * Shows a contact screen whose phone entry, once tapped and confirmed, places a call to the number
 * in R.string.more_phonenumber. telephoneContact checks the CALL_PHONE permission; if it is
 * missing, it asks for it and stops, and onRequestPermissionsResult calls it again once the
 * permission is granted. REQUEST_CALL_CONTACT ties the request to that callback.
 */
package com.valdavel.doctorQH.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;

public class ContactUsActivity extends BaseAppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult to resume the call.
     */
    private static final int REQUEST_CALL_CONTACT = 106;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // For this package name, the phone entry shows a fixed label and the number text is
        // cleared.
        if (getPackageName().equals("com.valdavel.doctorQH")) {
            ((TextView) findViewById(R.id.contact_us_phone)).setText("示范医疗服务部");
            ((TextView) findViewById(R.id.contact_us_phone_no)).setText("");
        }
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View mTitleView = getLayoutInflater().inflate(R.layout.layout_title_back_bar, null);
        actionBar.setCustomView(mTitleView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); // 设置自定义视图
        Toolbar parent =(Toolbar) mTitleView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        TextView title = (TextView) mTitleView.findViewById(R.id.title_text);
        title.setText(R.string.more_phone);
    }

    public void onCancelEvent(View v) {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Only the phone entry is handled; clicks from any other view id do nothing.
     */
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.contact_us_phone:
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(String.format("确定拨打:%s?", getString(R.string.more_phonenumber)))
                    .setConfirmText("确认")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                            telephoneContact();
                        }
                    })
                    .setCancelText("取消")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    })
                    .show();
            break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries only when the first result is granted; a denial or an empty result array leaves
        // the call unmade.
        if (REQUEST_CALL_CONTACT == requestCode
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            telephoneContact();
        }
    }

    private void telephoneContact() {
        // Without the permission, the request is made and the method returns; the call is placed
        // later, through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, REQUEST_CALL_CONTACT);
            return;
        }

        // Builds the tel: URI from the same string resource shown in the confirm dialog.
        // ACTION_CALL dials right away rather than opening the dialer.
        String phoneNum = String.format("tel:%s", getString(R.string.more_phonenumber));
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(phoneNum));
        startActivity(intent);
    }
}

/*
 * Shows the birth registration notice as formatted text with an agreement checkbox, and only lets
 * the user go on to BirthRegisterActivity once the box is ticked. onCreate sets the layout, builds
 * a custom action bar title, then binds the notice text and checkbox. The button handlers read the
 * checkbox when clicked, so its state lives only in the view.
 */
package com.valdavel.doctorQH.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.utils.ToastUtils;

/**
 * <p>
 * Title: BirthRegisterAgreeActivity
 * </p>
 * <p>
 * Description: 生育登记-办理须知
 * </p>
 *
 */
public class BirthRegisterAgreeActivity extends BaseAppCompatActivity {

    // 《办理须知》内容
    TextView notice_text;

    // 是否同意
    CheckBox agree;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActionBar and initPageView, because both look up views
        // in it.
        setContentView(R.layout.activity_birth_register_agree);
        initActionBar();
        initPageView();
    }

    /**
     * <p>
     * Description:设置ActionBar
     * </p>
     * <p>
     * Return type:void
     * </p>
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View titleActionBar = getLayoutInflater().inflate(
                R.layout.layout_title_back_text, null);
        actionBar.setCustomView(titleActionBar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        Toolbar parent = (Toolbar) titleActionBar.getParent();
        // Clears the Toolbar's default start and end insets so the custom title view fills the
        // whole bar width.
        parent.setContentInsetsAbsolute(0, 0);
        TextView titleText = titleActionBar.findViewById(R.id.title_text);
        titleText.setText("生育登记");
    }

    private void initPageView() {
        notice_text = findViewById(R.id.test_ooq);
        // Html.fromHtml turns the markup in the string resource into styled text.
        notice_text.setText(Html.fromHtml(getResources().getString(
                R.string.birth_register)));
        agree = findViewById(R.id.agree);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void onCancelEvent(View view) {
        finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }

    /**
     * <p>
     * Description:提交，若没有同意，按钮无效
     * </p>
     *
     * @param view
     *            <p>
     *            Return type:void
     *            </p>
     */
    public void onCheckNext(View view) {
        // The checkbox is read at click time, so ticking and unticking before pressing the button
        // has no other effect.
        if (!agree.isChecked()) {
            ToastUtils.showShort(this, "您需要阅读并同意上面的《办理须知》");
        } else {
            startActivity(new Intent(this, BirthRegisterActivity.class));
            overridePendingTransition(0, 0);
            // Finishing after the start removes the notice from the back stack, so Back from the
            // registration form skips it.
            finish();
        }
    }
}

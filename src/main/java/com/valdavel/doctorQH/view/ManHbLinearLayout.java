/*
 * Builds the back view of a man figure from one inflated layout that holds a base image and three
 * tappable parts: back, waist and hip. Each part first gets its normal bitmap, and then a
 * PersonOnTouchListener that pairs its normal and pressed drawables with a value read from the Man
 * model. The constructor must set man and context before initView runs, and only then registers
 * the layout through setBackLayout. cancelView and recycle handle the same four image views, so a
 * new part must be added to both.
 */
package com.valdavel.doctorQH.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.ClinicGuideActivity;
import com.valdavel.doctorQH.listener.PersonOnTouchListener;
import com.valdavel.doctorQH.model.Man;
import com.valdavel.doctorQH.model.People;

/**
 * @ClassName: ManHbLinearLayout
 **/
public class ManHbLinearLayout extends ClinicGuideBaseLayout{
    /**
     * Kept so initView can inflate the layout, which is why it is assigned in the constructor
     * before initView is called.
     */
    private Context context;
    private ClinicGuideActivity clinicGuideActivity;
    private View women_normal;
    private ImageView man_hb;
    private ImageView women_back;
    private ImageView women_sleen;
    private ImageView women_hip;
    private Man man;


    public ManHbLinearLayout(Context context, ClinicGuideActivity clinicGuideActivity, Man man) {
        super(context);
        init(clinicGuideActivity);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        this.clinicGuideActivity = clinicGuideActivity;
        this.resources = clinicGuideActivity.getResources();
        this.man = man;
        this.context = context;
        // initView reads both man and context, so it must run after these assignments or it would
        // hit null fields.
        initView();
        this.man.setBackLayout(this);
    }

    private void initView(){
        // Inflating with a null parent ignores the root's XML layout params, so the size comes
        // from the explicit params given to addView below. The cast fails unless the layout root
        // is a RelativeLayout.
        women_normal = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.clinic_guide_man_hb, null);
        man_hb = (ImageView) women_normal.findViewById(R.id.man_hb);
        women_back = (ImageView) women_normal.findViewById(R.id.women_back);
        women_sleen = (ImageView) women_normal.findViewById(R.id.women_sleen);
        women_hip = (ImageView) women_normal.findViewById(R.id.women_hip);
        // Every image gets its bitmap before any listener is attached, so each part starts with
        // the same normal drawable its listener is given.
        cancelView();
        women_back.setOnTouchListener(new PersonOnTouchListener(this, women_back,
                R.drawable.man_back_normal, R.drawable.man_back_pressed, man.getBack(), clinicGuideActivity));
        women_sleen.setOnTouchListener(new PersonOnTouchListener(this, women_sleen,
                R.drawable.man_sleen_normal, R.drawable.man_sleen_pressed, man.getWaist(), clinicGuideActivity));
        women_hip.setOnTouchListener(new PersonOnTouchListener(this,women_hip,
                R.drawable.man_hip_normal, R.drawable.man_hip_pressed, man.getHip(), clinicGuideActivity));
        LayoutParams params = new LayoutParams((int) getResources().getDimension(R.dimen.women_rl_w),
                (int) getResources().getDimension(R.dimen.man_rl_h));
        addView(women_normal, params);
    }

    @Override
    public void cancelView() {
        man_hb.setImageBitmap(getBitmap(R.drawable.man_hb));
        women_back.setImageBitmap(getBitmap(R.drawable.man_back_normal));
        women_sleen.setImageBitmap(getBitmap(R.drawable.man_sleen_normal));
        women_hip.setImageBitmap(getBitmap(R.drawable.man_hip_normal));
    }

    @Override
    public People getPeople() {
        return man;
    }

    @Override
    public void recycle() {
        recycleImageView(man_hb);
        recycleImageView(women_back);
        recycleImageView(women_sleen);
        recycleImageView(women_hip);
    }

    @Override
    public int getType() {
        // Fixed code for this layout; the body and head layouts return 4 and 16.
        return 8;
    }
}

/*
 * Builds the head view of a man figure from one inflated layout: a large head image plus six
 * tappable parts (eye, ear, nose, mouth, face and hair). cancelView gives each part its normal
 * bitmap, and then each part gets a PersonOnTouchListener with its normal and pressed drawable ids
 * and a value from the Man model. Mouth maps to getCavity, face to getCheek and hair to getHead.
 * The constructor stores the activity and man before initView, because inflation uses the activity
 * as its context. Once the view is built, it registers the layout with man through setHeadLayout.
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
 * @ClassName: ManHeadLinearLayout
 * 男人头部
 **/
public class ManHeadLinearLayout extends ClinicGuideBaseLayout {
    /**
     * Serves as the inflation context and as the last argument of every touch listener, so it must
     * be set before initView.
     */
    private ClinicGuideActivity clinicGuideActivity;
    private View women_head;
    private ImageView man_big_header_iv;
    private ImageView women_eye_iv;
    private ImageView women_ear_iv;
    private ImageView women_nose_iv;
    private ImageView women_mouth_iv;
    private ImageView women_face_iv;
    private ImageView women_hair_iv;
    private Man man;

    public ManHeadLinearLayout(Context context, ClinicGuideActivity clinicGuideActivity, Man man) {
        super(context);
        init(clinicGuideActivity);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        this.clinicGuideActivity = clinicGuideActivity;
        this.resources = clinicGuideActivity.getResources();
        this.man = man;
        initView();
        this.man.setHeadLayout(this);
    }

    private void initView(){
        // Inflates with the activity, not the constructor's context parameter. With a null parent
        // the root's XML size is ignored, and the params built below set it instead. The cast
        // fails unless the layout root is a RelativeLayout.
        women_head = (RelativeLayout) LayoutInflater.from(clinicGuideActivity).inflate(R.layout.clinic_guide_man_head, null);

        man_big_header_iv = (ImageView) women_head.findViewById(R.id.man_big_header);
        women_eye_iv = (ImageView) women_head.findViewById(R.id.women_eye);
        women_ear_iv = (ImageView) women_head.findViewById(R.id.women_ear);
        women_nose_iv = (ImageView) women_head.findViewById(R.id.women_nose);
        women_mouth_iv = (ImageView) women_head.findViewById(R.id.women_mouth);
        women_face_iv = (ImageView) women_head.findViewById(R.id.women_face);
        women_hair_iv = (ImageView) women_head.findViewById(R.id.women_hair);
        // All seven bitmaps are loaded before the listeners are attached, so every part starts in
        // the state its listener treats as normal.
        cancelView();
        women_eye_iv.setOnTouchListener(new PersonOnTouchListener(this, women_eye_iv,
                R.drawable.man_eye_normal, R.drawable.man_eye_pressed, man.getEye(), clinicGuideActivity));
        women_ear_iv.setOnTouchListener(new PersonOnTouchListener(this, women_ear_iv,
                R.drawable.man_ear_normal, R.drawable.man_ear_pressed, man.getEar(), clinicGuideActivity));
        women_nose_iv.setOnTouchListener(new PersonOnTouchListener(this, women_nose_iv,
                R.drawable.man_nose_normal, R.drawable.man_nose_pressed, man.getNose(), clinicGuideActivity));
        women_mouth_iv.setOnTouchListener(new PersonOnTouchListener(this, women_mouth_iv,
                R.drawable.man_mouth_normal, R.drawable.man_mouth_pressed, man.getCavity(), clinicGuideActivity));
        women_face_iv.setOnTouchListener(new PersonOnTouchListener(this,women_face_iv,
                R.drawable.man_face_normal, R.drawable.man_face_pressed, man.getCheek(), clinicGuideActivity));
        women_hair_iv.setOnTouchListener(new PersonOnTouchListener(this,women_hair_iv, R.drawable.man_hair_normal,
                R.drawable.man_hair_pressed, man.getHead(), clinicGuideActivity));
        // Width comes from women_big_head_w and height from man_big_header_h. getDimension returns
        // a float in pixels that the int cast truncates, so 180.6 becomes 180.
        LayoutParams params = new LayoutParams((int) getResources().getDimension(R.dimen.women_big_head_w),
                (int) getResources().getDimension(R.dimen.man_big_header_h));
        addView(women_head, params);
    }


    @Override
    public void cancelView() {
        man_big_header_iv.setImageBitmap(getBitmap(R.drawable.man_big_header));
        women_eye_iv.setImageBitmap(getBitmap(R.drawable.man_eye_normal));
        women_ear_iv.setImageBitmap(getBitmap(R.drawable.man_ear_normal));
        women_nose_iv.setImageBitmap(getBitmap(R.drawable.man_nose_normal));
        women_mouth_iv.setImageBitmap(getBitmap(R.drawable.man_mouth_normal));
        women_face_iv.setImageBitmap(getBitmap(R.drawable.man_face_normal));
        women_hair_iv.setImageBitmap(getBitmap(R.drawable.man_hair_normal));
    }

    @Override
    public People getPeople() {
        return man;
    }

    @Override
    public void recycle() {
        // Covers exactly the seven views that cancelView fills, including the large head image,
        // which has no listener.
        recycleImageView(man_big_header_iv);
        recycleImageView(women_eye_iv);
        recycleImageView(women_ear_iv);
        recycleImageView(women_nose_iv);
        recycleImageView(women_mouth_iv);
        recycleImageView(women_face_iv);
        recycleImageView(women_hair_iv);
    }

    @Override
    public int getType() {
        // Fixed code for the head layout, distinct from the 4 and 8 that the body and back layouts
        // return.
        return 16;
    }

}

/*
 * Builds the full-body front view of a man figure from one inflated layout: a base body image plus
 * eight tappable parts. Each part is shown with its normal bitmap and given a
 * PersonOnTouchListener that pairs its normal and pressed drawables with a value. Seven parts take
 * that value from a Man getter: shoulder uses getPit, b uses getSz, chest getAbdomen, genital
 * getReproductive, palm getHand, thigh getLeg and bottom getFoot. The header part instead passes
 * the fixed string "26". The constructor sets man and context before initView, which needs both,
 * then registers the layout through setBodyLayout.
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

public class ManLinearLayout extends ClinicGuideBaseLayout {
    private Context context;
    private ClinicGuideActivity clinicGuideActivity;
    private ImageView man_iv;
    private ImageView women_header_iv;
    private ImageView women_shoulder_iv;
    private ImageView women_genital_iv;
    private ImageView women_chest_iv;
    private ImageView women_palm_iv;
    private ImageView women_b_iv;
    /**
     * Bound to the woman_bottom id, drawn with the man_bottom drawables and wired to man.getFoot.
     */
    private ImageView touchImageView;
    private ImageView women_thigh_iv;
    private Man man;
    /**
     * Root of the inflated layout; kept as a plain View and added to this layout once in initView.
     */
    private View women_normal;

    public ManLinearLayout(Context context, ClinicGuideActivity clinicGuideActivity, Man man) {
        super(context);
        init(clinicGuideActivity);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        this.clinicGuideActivity = clinicGuideActivity;
        this.resources = clinicGuideActivity.getResources();
        this.man = man;
        this.context = context;
        initView();
        // Registration comes only after initView has built and wired every part, so man receives a
        // fully populated layout.
        this.man.setBodyLayout(this);
    }

    private void initView(){
        // The null parent means the root's XML size is ignored, and the explicit params passed to
        // addView set it instead. The cast fails unless the layout root is a RelativeLayout.
        women_normal = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.clinic_guide_man, null);
        man_iv = (ImageView) women_normal.findViewById(R.id.man);
        women_header_iv = (ImageView) women_normal.findViewById(R.id.man_header);
        women_shoulder_iv = (ImageView) women_normal.findViewById(R.id.man_shoulder);
        women_b_iv = (ImageView) women_normal.findViewById(R.id.women_b);
        women_chest_iv = (ImageView) women_normal.findViewById(R.id.women_chest);
        women_genital_iv = (ImageView) women_normal.findViewById(R.id.women_genital);
        women_palm_iv = (ImageView) women_normal.findViewById(R.id.women_palm);
        women_thigh_iv = (ImageView) women_normal.findViewById(R.id.women_thigh);
        touchImageView = (ImageView) women_normal.findViewById(R.id.woman_bottom);
        // Every part gets its normal bitmap before any listener exists, matching the normal
        // drawable id that each listener is given.
        cancelView();
        // Unlike the other parts, the header passes the literal "26" instead of reading a value
        // from man, so changes to the Man model do not reach it.
        women_header_iv.setOnTouchListener(new PersonOnTouchListener(this, women_header_iv,
                R.drawable.man_header_normal, R.drawable.man_header_pressed, "26", clinicGuideActivity));
        women_shoulder_iv.setOnTouchListener(new PersonOnTouchListener(this, women_shoulder_iv,
                R.drawable.man_shoulder_normal, R.drawable.man_shoulder_pressed, man.getPit(), clinicGuideActivity));
        women_b_iv.setOnTouchListener(new PersonOnTouchListener(this, women_b_iv,
                R.drawable.man_b_normal, R.drawable.man_b_pressed, man.getSz(), clinicGuideActivity));
        women_chest_iv.setOnTouchListener(new PersonOnTouchListener(this, women_chest_iv,
                R.drawable.man_chest_normal, R.drawable.man_chest_pressed, man.getAbdomen(), clinicGuideActivity));
        women_genital_iv.setOnTouchListener(new PersonOnTouchListener(this, women_genital_iv,
                R.drawable.man_genital_normal, R.drawable.man_genital_pressed, man.getReproductive(), clinicGuideActivity));
        women_palm_iv.setOnTouchListener(new PersonOnTouchListener(this, women_palm_iv,
                R.drawable.man_palm_normal, R.drawable.man_palm_pressed, man.getHand(), clinicGuideActivity));
        women_thigh_iv.setOnTouchListener(new PersonOnTouchListener(this, women_thigh_iv,
                R.drawable.man_thigh_normal, R.drawable.man_thigh_pressed, man.getLeg(), clinicGuideActivity));
        touchImageView.setOnTouchListener(new PersonOnTouchListener(this, touchImageView, R.drawable.man_bottom_normal,
                R.drawable.man_bottom_pressed, man.getFoot(), clinicGuideActivity));
        // Uses the same width and height dimensions as the back layout. The float from
        // getDimension is truncated, so 412.8 pixels becomes 412.
        LayoutParams params = new LayoutParams((int) getResources().getDimension(R.dimen.women_rl_w),
                (int) getResources().getDimension(R.dimen.man_rl_h));
        addView(women_normal, params);
    }

    @Override
    public void cancelView() {
        man_iv.setImageBitmap(getBitmap(R.drawable.man));
        women_header_iv.setImageBitmap(getBitmap(R.drawable.man_header_normal));
        women_shoulder_iv.setImageBitmap(getBitmap(R.drawable.man_shoulder_normal));
        women_b_iv.setImageBitmap(getBitmap(R.drawable.man_b_normal));
        women_chest_iv.setImageBitmap(getBitmap(R.drawable.man_chest_normal));
        women_genital_iv.setImageBitmap(getBitmap(R.drawable.man_genital_normal));
        women_palm_iv.setImageBitmap(getBitmap(R.drawable.man_palm_normal));
        women_thigh_iv.setImageBitmap(getBitmap(R.drawable.man_thigh_normal));
        touchImageView.setImageBitmap(getBitmap(R.drawable.man_bottom_normal));
    }

    @Override
    public People getPeople() {
        return man;
    }

    @Override
    public void recycle() {
        // Releases the nine views in a different order from cancelView, but the set is the same,
        // so a new part must be added to both methods.
        recycleImageView(man_iv);
        recycleImageView(women_header_iv);
        recycleImageView(women_shoulder_iv);
        recycleImageView(women_genital_iv);
        recycleImageView(women_chest_iv);
        recycleImageView(women_palm_iv);
        recycleImageView(women_b_iv);
        recycleImageView(women_thigh_iv);
        recycleImageView(touchImageView);
    }

    @Override
    public int getType() {
        // Fixed code for the body layout; the back and head layouts return 8 and 16.
        return 4;
    }
}

/*
 * Lets the user score a list of service questions for the stored hospital and send the scores with
 * free-text advice. onCreate fetches the questions with S_05050 and adds one rated row per
 * question. Each RatingBar writes back into its own Question.score, so the questions list is the
 * only state carried from loading to submit. onClickEvent turns that list into an answers array,
 * posts it with S_05051, and closes the page on success. Both requests use getParam, which carries
 * the stored hospital code, identity id and token.
 */
package com.valdavel.doctorQH.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.activity.base.BaseAppCompatActivity;
import com.valdavel.doctorQH.model.HttpRequestCallBackSimple;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.utils.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 满意度评价：对所选医院的各项服务打分并提交意见
 */
public class SatisfactionActivity extends BaseAppCompatActivity {
    private static final String URL = "http://health-portal.example:8088/rmc/mobile/web";
    private LinearLayout questionsView;
    private EditText adviceView;
    /**
     * Starts empty, so a submit before the questions arrive sends an empty answers array; it is
     * replaced by the server list on success.
     */
    private ArrayList<Question> questions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satisfaction);
        initTitleBar(this, R.layout.layout_title_back_bar, prefs.getString("hospital_name", "") + " 满意度评价");
        questionsView = (LinearLayout) findViewById(R.id.questions);
        adviceView = (EditText) findViewById(R.id.advice);

        httpRequest(URL, getParam(), "S_05050", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                HttpRequestResult<Question> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<Question>>() {
                }.getType());
                if (result != null && result.result == 1) {
                    // The submit loop must read the same objects the rating listeners update,
                    // which is why this list is assigned before the rows are built from it.
                    questions = result.data_list;
                    for (final Question question : questions) {
                        // Inflated with the container as parent for layout params but not
                        // attached, so the addView below adds it exactly once.
                        View row = getLayoutInflater().inflate(R.layout.activity_satisfaction_item, questionsView, false);
                        ((TextView) row.findViewById(R.id.text_1)).setText(question.question);
                        RatingBar ratingBar = (RatingBar) row.findViewById(R.id.rating);
                        // Shows any score the server already sent; a score of 0 leaves all stars
                        // empty.
                        ratingBar.setRating(question.score);
                        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                // Half-star ratings are truncated, so 3.5 stores 3, and a rating
                                // dropped to 0 marks the question unscored again.
                                question.score = (int) rating;
                            }
                        });
                        questionsView.addView(row);
                    }
                } else {
                    error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                }
            }
        });
    }

    private JsonObject getParam() {
        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(this);
        data.addProperty("hos_code", prefs.getString("hospital_code", null));
        data.addProperty("identy_id", prefs.getString("identyId", null));
        data.addProperty("token", prefs.getString("token", null));
        return data;
    }


    public void onCancelEvent(View view) {
        finish();
        overridePendingTransition(0, 0);
    }

    public void onClickEvent(View view) {
        JsonArray answers = new JsonArray();
        for (Question question : questions) {
            // Submission stops at the first question still scored 0 and names it in a toast;
            // nothing is sent until every question has a score.
            if (question.score == 0) {
                ToastUtils.showShort(this, "请为“" + question.question + "”打分");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("question_id", question.question_id);
            answer.addProperty("score", question.score);
            answers.add(answer);
        }
        JsonObject data = getParam();
        data.add("answers", answers);
        // Advice is trimmed, so when the user wrote nothing an empty string is sent.
        data.addProperty("advice", adviceView.getText().toString().trim());
        httpRequest(URL, data, "S_05051", new HttpRequestCallBackSimple(this) {
            @Override
            public void onReturnString(String returnString) {
                // The reply is parsed as Question only to read result and message; its rows are
                // not used.
                HttpRequestResult<Question> result = gson.fromJson(returnString, new TypeToken<HttpRequestResult<Question>>() {
                }.getType());
                if (result != null && result.result == 1) {
                    ToastUtils.showShort(SatisfactionActivity.this, "提交成功，感谢您的评价！");
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    error(result == null || TextUtils.isEmpty(result.message) ? "失败" : result.message);
                }
            }
        });
    }

    /**
     * One question from S_05050, filled by Gson; score also holds the user's answer.
     */
    class Question implements HttpRequestResult.DataCheck {
        public String question_id;
        public String question; //评价项目
        public int score; //评分1-5，0为未评

        @Override
        public boolean checkValidity() {
            return true;
        }
    }
}

/*
 * Drives QueryCostActivity under Robolectric against one server that runs for the whole class, and
 * checks the screen its query button opens. Each test logs in first. The screen is then reached
 * either through a home page tile via Reports.tile or built directly with an "id" extra naming the
 * home tile it was opened from, and that id decides which activity the button starts. Results are
 * read through Reports.rows, which waits for the adapter, and Reports.row, which joins a row's
 * three texts with '|'. The family test needs Reports.family to have stored the member's
 * permissions before the screen is built.
 */
package com.valdavel.doctorQH.reports;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.DailyListActivity;
import com.valdavel.doctorQH.activity.ExamActivity;
import com.valdavel.doctorQH.activity.MediaRecordActivity;
import com.valdavel.doctorQH.activity.PictureListActivity;
import com.valdavel.doctorQH.activity.QueryCostActivity;
import com.valdavel.doctorQH.activity.RecordActivity;
import com.valdavel.doctorQH.activity.UserAllCostActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QueryCostActivity and the five screens it opens: costs, records, exam report, daily list, imaging. */
@RunWith(RobolectricTestRunner.class)
public class QueryCostTest {

    /**
     * Static and started only in startServer, so the server is not reset between tests; anything
     * one test stores on it is still there for the tests that run after it.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before every test, so each test starts logged in with the hospital preference set,
     * whatever the order the tests run in.
     */
    @Before
    public void logIn() throws Exception {
        Reports.logIn();
    }

    /**
     * Builds and sets up the screen as if the home tile with this view id had opened it;
     * dailyListAndImagingRecords passes 0, which matches no tile, and there the button opens
     * MediaRecordActivity.
     */
    private static QueryCostActivity queryCost(int id) {
        return Robolectric.buildActivity(QueryCostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryCostActivity.class).putExtra("id", id)).setup().get();
    }

    @Test
    public void costTileQueriesTheUsersCostsAtTheChosenHospital() throws Exception {
        // tile asserts that the started screen is QueryCostActivity, so a tile that opened
        // something else fails here and not at a later findViewById.
        QueryCostActivity query = Reports.tile("费用查询", QueryCostActivity.class);
        assertEquals("青海省人民医院", ((TextView) query.findViewById(R.id.query_report_hospital)).getText().toString());
        assertEquals("张明", ((TextView) query.findViewById(R.id.query_report_user)).getText().toString());

        query.findViewById(R.id.btn_bill_query).performClick();
        UserAllCostActivity costs = Reports.next(query, UserAllCostActivity.class);
        // Waits until exactly three cost rows are shown; row 0 is compared as
        // text_1|text_2|text_3.
        ListView list = Reports.rows(costs, R.id.list_view, 3);
        assertEquals("挂号费|内科  2024-03-02|¥10.00", Reports.row(list, 0));
    }

    @Test
    public void recordTileChecksTheHealthCardThenListsTheUsersRecords() throws Exception {
        QueryCostActivity query = Reports.tile("我的病历", QueryCostActivity.class);
        query.findViewById(R.id.btn_bill_query).performClick();
        RecordActivity records = Reports.next(query, RecordActivity.class);
        assertEquals("急性上呼吸道感染|内科  王医生|2024-03-02", Reports.row(Reports.rows(records, R.id.list_view, 1), 0));
    }

    @Test
    public void familyMemberOpensOnlyWhatTheirPermissionAllows() throws Exception {
        // exam_open "0" and treat_open "1": the member's records may be opened but the exam report
        // may not.
        Reports.family("0", "1");
        QueryCostActivity query = queryCost(R.id.homepage_record);
        // Entry 1 of the patient popup is the family member; entry 0 is the logged-in user.
        Reports.pickUser(query, 1);
        assertEquals("李华", ((TextView) query.findViewById(R.id.query_report_user)).getText().toString());
        query.findViewById(R.id.btn_bill_query).performClick();
        // For a family member the button starts RecordActivity only after an asynchronous
        // permission check, so the test waits for a queued start before next reads it.
        StandIn.idleUntil(() -> shadowOf(query).peekNextStartedActivity() != null);
        RecordActivity records = Reports.next(query, RecordActivity.class);
        // The records screen receives the member's identity, not the logged-in user's, in the
        // identyId extra.
        assertEquals(Reports.LI, records.getIntent().getStringExtra("identyId"));
        assertEquals("健康查体|妇科  赵医生|2024-04-11", Reports.row(Reports.rows(records, R.id.list_view, 1), 0));

        // the exam report needs exam_open
        QueryCostActivity exam = queryCost(R.id.homepage_checkup);
        Reports.pickUser(exam, 1);
        exam.findViewById(R.id.btn_bill_query).performClick();
        // A denied request shows this toast and starts nothing, which the assertNull on the next
        // started intent confirms.
        StandIn.idleUntil(() -> "抱歉,你没有权限查看!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(exam).getNextStartedActivity());
    }

    @Test
    public void examTileShowsTheLatestExamSectionBySection() throws Exception {
        QueryCostActivity query = Reports.tile("体检报告", QueryCostActivity.class);
        query.findViewById(R.id.btn_bill_query).performClick();
        ExamActivity exam = Reports.next(query, ExamActivity.class);
        ListView list = (ListView) exam.findViewById(R.id.list_view);
        // ExamActivity sets its adapter only after the report has loaded, so getAdapter is null
        // until then.
        StandIn.idleUntil(() -> list.getAdapter() != null);
        List<String> texts = new ArrayList<>();
        // Each item view is built fresh and flattened by collect into its TextView texts in layout
        // order, so report is the whole exam report as one '|'-joined string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        String report = String.join("|", texts);
        assertTrue(report, report.startsWith("【总检室】|尊敬的张明先生\n     您好！您在我院的本次体检结果如下：|【体检结论及健康建议】|1. 轻度脂肪肝。建议：\n控制饮食"));
        assertTrue(report, report.contains("|【各分科检查结果】|内科|检查项目|检查结果|心率|72次/分|肝脾|未触及|未见明显异常|刘主任|王医生|2024-05-15|B超室|"));
        assertTrue(report, report.contains("|【检验结果】|血常规|2024-05-15|孙医生|检验项目【单位】|测定值(RESULT)|参考范围(REF)|白细胞【10^9/L】|6.2|3.5-9.5|"));
        // Split parts minus one counts how often the heading occurs: "a|H|b" split on H gives 2
        // parts, so 1 occurrence. The per-department section must appear exactly once.
        assertEquals(1, report.split("【各分科检查结果】").length - 1);
        // Together with the 2024 dates checked above, this shows that only the latest exam's data
        // is rendered.
        assertTrue(report, !report.contains("2023"));
    }

    @Test
    public void dailyListAndImagingRecords() throws Exception {
        QueryCostActivity query = queryCost(R.id.homepage_daily_list);
        query.findViewById(R.id.btn_bill_query).performClick();
        DailyListActivity daily = Reports.next(query, DailyListActivity.class);
        // Row 1 of the two daily rows; its amount is unit price times count, 12.00 × 2 = 24.00.
        assertEquals("静脉输液|2024-05-06  12.00 × 2|¥24.00", Reports.row(Reports.rows(daily, R.id.list_view, 2), 1));

        query = queryCost(0);
        query.findViewById(R.id.btn_bill_query).performClick();
        MediaRecordActivity media = Reports.next(query, MediaRecordActivity.class);
        ListView list = Reports.rows(media, R.id.list_view, 1);
        // Tapping the one imaging row starts PictureListActivity with the image list and a title
        // made from the exam name.
        list.performItemClick(null, 0, 0);
        Intent pictures = shadowOf(media).getNextStartedActivity();
        assertEquals(PictureListActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(2, pictures.getStringArrayListExtra("pictures").size());
        assertEquals("胸部CT 图片列表", pictures.getStringExtra("title"));
    }

    /**
     * Depth-first walk: a TextView adds its text, a ViewGroup recurses into its children in index
     * order, and any other view, such as an image, adds nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

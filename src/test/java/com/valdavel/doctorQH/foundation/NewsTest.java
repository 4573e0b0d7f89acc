/*
 * Drives the news list screen in Robolectric against one StandInServer that is started before all
 * three tests and stopped after them. The list loads a first page of 15 rows. A pull up at its end
 * appends a page to reach 20, and a pull down at the top replaces the list with the first page
 * again. Tapping a row starts the article screen with that row's id, and the title, time and web
 * body are read back. The server is shared, so the content edit and the handler one test installs
 * stay in place for tests run after it.
 */
package com.valdavel.doctorQH.foundation;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.activity.MessageActivity;
import com.valdavel.doctorQH.activity.MessageListActivity;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news list (paging, refresh) and an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Shared by every test in the class, so server data edited by one test is what the next test
     * sees.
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
     * Sends one down, move and up gesture at x=100, with the move halfway between, over 100 ms of
     * event time. Going from 400 to 100 moves the finger up, a pull up at the list's end; going
     * from 100 to 400 is a pull down. The events go straight to dispatchTouchEvent with no looper
     * idling between them.
     */
    private static void drag(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** What a web view shows of loadData: base64 as it is, else a data URL: up to a '#', %xx decoded. */
    private static String shown(WebView web) {
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        // A raw '#' in a data URL starts a fragment, so the split drops everything from the first
        // '#'; "a%25b#c" comes back as "a%b". Text with a '#' reaches the caller whole only if the
        // app sent it as base64 or escaped.
        return "base64".equals(data.encoding) ? new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(data.data.split("#")[0]);
    }

    @Test
    public void listPagesRefreshesAndOpensAnArticle() throws Exception {
        // setupActivity runs create, start and resume, which begins the first page load; idleUntil
        // keeps idling until the adapter holds those 15 rows.
        MessageListActivity activity = Robolectric.setupActivity(MessageListActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.choose_list_left);
        View layout = activity.findViewById(R.id.swipe_container);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 15);

        // Selecting the last row and idling lets layout scroll the list to its end, which the
        // upward drag needs in order to count as a pull for more.
        list.setSelection(14);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(layout, 400, 100);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 20);

        // Back at the top, the downward drag is a refresh. The count falling to 15 shows the rows
        // were replaced by the first page, not appended to.
        list.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(layout, 100, 400);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 15);

        // Position 2 is the third row. The asserted "N003" ties the id extra to the order in which
        // the server returned the rows.
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("N003", next.getStringExtra("id"));

        MessageActivity article = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        final TextView title = (TextView) article.findViewById(R.id.message_name);
        StandIn.idleUntil(() -> title.getText().length() > 0);
        assertEquals("儿童常见病的家庭护理要点", title.getText().toString());
        assertEquals("2024-12-24", ((TextView) article.findViewById(R.id.message_time)).getText().toString());
        String html = shown((WebView) article.findViewById(R.id.wv_load));
        assertTrue(html, html.contains("<p>儿童常见病的家庭护理要点。</p>"));
    }

    @Test
    public void articleWithPercentAndHashShowsWhole() throws Exception {
        // Puts a '%' and a '#' into the content of the fourth news item (index 3, asked for below
        // as N004). Both characters are special in a data URL, so the whole paragraph shows only
        // if the app encodes it.
        server.section("core").getAsJsonArray("news").get(3).getAsJsonObject()
                .addProperty("content", "<p>血压达标率约为50%，详见#附表。</p>");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("id", "N004");
        final WebView web = (WebView) Robolectric.buildActivity(MessageActivity.class, intent).setup().get().findViewById(R.id.wv_load);
        StandIn.idleUntil(() -> shadowOf(web).getLastLoadData() != null);
        String html = shown(web);
        assertTrue(html, html.contains("<p>血压达标率约为50%，详见#附表。</p>"));
    }

    @Test
    public void failedPullUpLoadsThatPageNextTime() throws Exception {
        // A one-element array lets the lambda flip the flag. Only the first request for page 2
        // fails, and any retry is answered normally.
        final boolean[] failed = {false};
        server.web("S_09001", req -> {
            if (req.get("page").getAsInt() == 2 && !failed[0]) {
                failed[0] = true;
                return StandInServer.fail("服务繁忙");
            }
            return StandInServer.page(server.section("core").getAsJsonArray("news"), req);
        });
        MessageListActivity activity = Robolectric.setupActivity(MessageListActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.choose_list_left);
        View layout = activity.findViewById(R.id.swipe_container);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 15);

        list.setSelection(14);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(layout, 400, 100);
        // The failure surfaces as a dialog. The count staying at 15 shows nothing was appended for
        // the failed page.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(15, list.getAdapter().getCount());

        // The same pull again must now load the rows that failed before; reaching 20 shows the
        // page was asked for again rather than skipped.
        drag(layout, 400, 100);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 20);
    }
}

package com.valdavel.doctorQH.foundation;

import android.content.Intent;
import android.os.SystemClock;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news list (paging, refresh) and an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void drag(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void listPagesRefreshesAndOpensAnArticle() throws Exception {
        MessageListActivity activity = Robolectric.setupActivity(MessageListActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.choose_list_left);
        View layout = activity.findViewById(R.id.swipe_container);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 15);

        list.setSelection(14);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(layout, 400, 100);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 20);

        list.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(layout, 100, 400);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 15);

        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("N003", next.getStringExtra("id"));

        MessageActivity article = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        final TextView title = (TextView) article.findViewById(R.id.message_name);
        StandIn.idleUntil(() -> title.getText().length() > 0);
        assertEquals("儿童常见病的家庭护理要点", title.getText().toString());
        assertEquals("2024-12-24", ((TextView) article.findViewById(R.id.message_time)).getText().toString());
        String html = shadowOf((WebView) article.findViewById(R.id.wv_load)).getLastLoadData().data;
        assertTrue(html, html.contains("<p>儿童常见病的家庭护理要点。</p>"));
    }
}

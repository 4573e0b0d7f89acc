/*
 * Launches whatever activity the manifest marks as the launcher and waits until its hospital list
 * and ticker have content from the server. It then prints the visible texts as an indented outline
 * and saves a PNG of the whole window. Native graphics mode and the fixed screen size let the
 * decor view be drawn into a real bitmap.
 */
package com.valdavel.doctorQH.foundation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.StandIn;
import com.valdavel.doctorQH.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app: runs the stand-in server, launches the manifest's launcher activity, prints what
 * the screen shows and saves a screenshot to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class AppStartTest {

    @Test
    public void startTheApp() throws Exception {
        StandInServer server = StandIn.start();
        try {
            // The manifest is read by a path relative to the working directory, so the test must
            // run from the module directory.
            String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
            // Matches the first activity whose opening tag begins with android:name and is
            // followed immediately by an intent-filter whose first action is MAIN; a different
            // attribute order or an earlier element would not match.
            Matcher m = Pattern.compile("<activity\\s+android:name=\"([^\"]+)\"[^>]*>\\s*<intent-filter>\\s*<action android:name=\"android.intent.action.MAIN\"").matcher(manifest);
            assertTrue("no launcher activity in the manifest", m.find());
            // A name starting with a dot is relative to the app package and is expanded here; a
            // full class name is used as it stands.
            String name = m.group(1).startsWith(".") ? "com.valdavel.doctorQH" + m.group(1) : m.group(1);
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name)).setup();
            final Activity activity = controller.get();
            final ListView hospitals = (ListView) activity.findViewById(R.id.hospital_recommend);
            // The screenshot is taken only once both the hospital list and the ticker show
            // something; otherwise it could capture an empty screen.
            StandIn.idleUntil(() -> hospitals.getAdapter().getCount() > 0 && shownText(activity.findViewById(R.id.ts_message)).trim().length() > 0);

            View decor = activity.getWindow().getDecorView();
            StringBuilder screen = new StringBuilder("Screen of " + name + ":\n");
            describe(decor, screen);
            System.out.println(screen);

            // The bitmap takes the decor's laid-out size, which comes from the configured
            // qualifiers, and draw renders the window into it.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/app-start.png");
            // Creates the target directory when it is missing, so the write below does not fail.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
            // The activity is taken through its normal shutdown, and the server is stopped in
            // finally even when a step fails.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** Texts of the visible TextViews of a view, joined. */
    private static String shownText(View view) {
        StringBuilder sb = new StringBuilder();
        // A visible non-empty TextView contributes its text plus two spaces; a visible group
        // contributes its children's texts in order; anything hidden adds nothing.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append("  ");
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** One line a visible text; a list row's texts on one line. */
    private static void describe(View view, StringBuilder out) {
        // A hidden view is skipped along with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // A direct child of an AdapterView is a list row, so all its texts go on one line marked
        // with a bar; a TextView gives its own line.
        if (view.getParent() instanceof AdapterView || view instanceof TextView) {
            String text = shownText(view).trim();
            if (text.length() > 0) {
                out.append(view.getParent() instanceof AdapterView ? "  | " : "").append(text).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

/*
 * Checks the battery graphs screen end to end. Rows are written straight into the database, and
 * the screen is opened through AMain's graphs button. The tests then read the drawn bitmap, the
 * canvas shadow's record of paths and text, and the lists the activity keeps after padding or
 * cutting the stored rows.
 */
package com.melmemex.batterypercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.melmemex.batterypercentage1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GraphsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the graphs from AMain's button and lets its delayed drawing run. */
    private ABatteryGraphs open() {
        // AMain must be set up so its button can start the graphs activity. The recorded intent is
        // then used to build ABatteryGraphs.
        final AMain main = Robolectric.buildActivity(AMain.class).setup().get();
        main.findViewById(R.id.graphs_button).performClick();
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ABatteryGraphs.class.getName(), intent.getComponent().getClassName());
        final ABatteryGraphs graphs = Robolectric.buildActivity(ABatteryGraphs.class, intent).setup().get();
        // 25 ms of main-looper time lets the posted drawing run before the bitmap and canvas are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        return graphs;
    }

    private static Bitmap graph(ABatteryGraphs graphs) {
        // This throws ClassCastException or NullPointerException if the image view holds no bitmap
        // drawable yet.
        return ((BitmapDrawable) ((ImageView) graphs.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }

    private static float lastY(ABatteryGraphs graphs, int path) {
        // The canvas shadow keeps each drawn path by index. This reads the y of that path's final
        // point.
        final List<ShadowPath.Point> points = shadowOf(shadowOf(graphs.canvas).getDrawnPath(path)).getPoints();
        return points.get(points.size() - 1).getY();
    }

    @Test
    public void graphsDrawTheStoredRowsRefreshAndGoBack() {
        NotificationTest.store(app, 50, 40);
        final ABatteryGraphs graphs = open();
        final ImageView view = graphs.findViewById(R.id.imageView);
        final Bitmap bitmap = graph(graphs);
        assertEquals(view.getWidth(), bitmap.getWidth());
        assertEquals(view.getHeight(), bitmap.getHeight());
        // Paths 2 and 5 are the percentage and temperature lines; the stored rows come last.
        assertEquals(bitmap.getHeight() - 40 - 0.4f * (bitmap.getHeight() - 40), lastY(graphs, 2), 0.01f);
        assertEquals(bitmap.getHeight() - 40 - 0.3f * (bitmap.getHeight() - 40), lastY(graphs, 5), 0.01f);
        final StringBuilder texts = new StringBuilder();
        for (int i = 0; i < shadowOf(graphs.canvas).getTextHistoryCount(); i++)
            texts.append(shadowOf(graphs.canvas).getDrawnTextEvent(i).text).append(' ');
        // The time label 00:00:49 is the newest of the 50 rows, which are stored at seconds 0 to
        // 49.
        assertEquals("100% 75% 50% 25% 90\u00B0 65\u00B0 40\u00B0 15\u00B0 00:00:49 2026-01-01 Percentage Temperature ",
                texts.toString());
        // With 50 rows a hint toast appears. The 2000-row test asserts that none does.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Actual percentage and temperature values"));

        graphs.findViewById(R.id.refresh_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        // Refresh puts a new bitmap object in the view rather than drawing into the old one.
        assertNotSame(bitmap, graph(graphs));
        graphs.findViewById(R.id.refresh_button).performLongClick();
        assertEquals("Refresh button", ShadowToast.getTextOfLatestToast());

        graphs.findViewById(R.id.back_button).performClick();
        assertTrue(graphs.isFinishing());
    }

    @Test
    public void fewRecordsAreFrontPaddedToWidthTimesFiveAndTheFirstIsKept() {
        NotificationTest.store(app, 1, 40);
        final ABatteryGraphs graphs = open();
        final int points = graphs.graphView.getWidth() * 5;
        // The point count is the view width times 5. A single stored row is padded at the front up
        // to that count in each list.
        assertEquals(points, graphs.percentages.size());
        assertEquals(points, graphs.voltages.size());
        // Padding entries hold 50, 25, 1000 and an empty time.
        assertEquals("[50, 25, 1000, ]", "[" + graphs.percentages.get(0) + ", " + graphs.temperatures.get(0)
                + ", " + graphs.voltages.get(0) + ", " + graphs.timestamps.get(0) + "]");
        // The one stored row sits last, at index points - 1, with its stored values.
        assertEquals("[40, 30, 4000, 2026-01-01 00:00:00]", "[" + graphs.percentages.get(points - 1) + ", "
                + graphs.temperatures.get(points - 1) + ", " + graphs.voltages.get(points - 1) + ", "
                + graphs.timestamps.get(points - 1) + "]");
    }

    @Test
    public void manyRecordsAreCutToTheNewestWidthTimesFiveWithoutTheHint() {
        NotificationTest.store(app, 2000, 40);
        final ABatteryGraphs graphs = open();
        final int points = graphs.graphView.getWidth() * 5;
        // Guards that 2000 rows is more than fits, so the cut is actually exercised.
        assertTrue(points < 2000);
        assertEquals(points, graphs.timestamps.size());
        // Rows are at seconds 0 to 1999, so keeping the newest points rows starts at second 2000 -
        // points. For example, 1500 points gives 00:08:20.
        assertEquals(LocalDateTime.of(2026, 1, 1, 0, 0).plusSeconds(2000 - points)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), graphs.timestamps.get(0));
        // Second 1999 is 33 minutes 19 seconds after midnight.
        assertEquals("2026-01-01 00:33:19", graphs.timestamps.get(points - 1));
        assertNull(ShadowToast.getLatestToast());
    }
}

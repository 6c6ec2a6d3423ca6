/*
 * Opens the topic grid and topic details by D-pad and checks the titles, the width of the screen
 * background and the count of topic detail requests (type 300). The grid is built from local
 * icategory rows, so topicTileAndGridPaging inserts extra rows straight into the database.
 * freshDatabase runs before and after each test, which keeps those rows from reaching other tests.
 */
package com.selravan.sstar;

import static com.selravan.sstar.JobSteps.keys;
import static com.selravan.sstar.JobSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.view.ItemViewMovie;
import com.selravan.tv.sstar.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J18, J19: the topic grid (4001) from the local icategory rows, paged; the topic detail (300) from the grid or a 3002 tile. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {
    @Before
    @After
    public void freshDatabase() {
        AppDriver.freshDatabase();
    }

    private static int backgroundWidth(AppDriver app) {
        Drawable d = ((ImageView) app.activity().findViewById(R.id.activity_main_background)).getDrawable();
        // No drawable counts as width 0, so a wait can poll before the background has loaded.
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    /** OK on a topic shows its titles over its background (1280 wide; the default is 320); OK on a title opens it and BACK returns to it; the empty topic only toasts. */
    @Test
    public void topicGridToDetailAndBack() {
        AppDriver app = JobSteps.launch();
        try {
            keys(app, JobSteps.TILE_12);
            assertEquals("launch_page_1_item_12", app.focusedIdName());
            app.key("DPAD_CENTER");
            assertTrue(shows(app, "Topics"));
            // The grid starts with the three local topics.
            assertEquals(3, ((GridView) app.activity().findViewById(R.id.fragment_subject_grideview)).getAdapter().getCount());
            app.key("DPAD_CENTER"); // 星空专题
            assertTrue(app.waitUntil(() -> app.screenTexts().containsAll(List.of("星际远航", "星之子", "蓝色星球")) && backgroundWidth(app) == 1280, 5));
            keys(app, "DPAD_RIGHT DPAD_CENTER");
            assertTrue(shows(app, "Wang Jun"));
            app.key("BACK");
            assertTrue(app.waitUntil(() -> JobSteps.focused(app) instanceof ItemViewMovie
                    && "星之子".equals(((ItemViewMovie) JobSteps.focused(app)).getItemInfo().get("Name")), 2));
            app.key("BACK");
            assertTrue(shows(app, "Topics"));
            // Leaving the topic restores the default 320-wide background.
            assertEquals(320, backgroundWidth(app));
            keys(app, "DPAD_RIGHT DPAD_RIGHT DPAD_CENTER"); // 敬请期待, no titles
            // Two detail requests: the first topic's and this empty one's.
            assertTrue(app.waitUntil(() -> app.backend().count(300) == 2, 5));
            app.waitSeconds(0.5);
            assertEquals("No more information", ShadowToast.getTextOfLatestToast());
            assertTrue(app.screenTexts().contains("Topics"));
        } finally {
            app.close();
        }
    }

    /** A 3002 tile opens its topic at once; the grid shows 20 topics, and DOWN 4 rows from its end loads the rest. */
    @Test
    public void topicTileAndGridPaging() {
        AppDriver app = JobSteps.launch();
        try {
            keys(app, JobSteps.TILE_8 + " DPAD_CENTER");
            assertTrue(app.waitUntil(() -> app.screenTexts().containsAll(List.of("星际远航", "星之子", "蓝色星球")), 5));
            // The tile sends a single detail request.
            assertEquals(1, app.backend().count(300));
            app.key("BACK");
            // Each added topic takes its background URL, inside the JSON in ActionParam1, from the
            // test backend.
            String bg = app.backend().baseUrl() + "files/img/bg/s_space.png";
            // Adds IDs s_more1 to s_more22 with Sort values 101 to 122, shown as topics (Type 5,
            // IsShow 1).
            for (int i = 1; i <= 22; i++) // more topics, as a later master-data update would bring
                DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                        "INSERT INTO icategory (ID, Name, Type, TypeName, Sort, IsShow, ActionParam1) VALUES (?, ?, 5, '专题', ?, 1, ?)",
                        new Object[]{"s_more" + i, "专题" + i, 100 + i, "{\"backgroundURL\":\"" + bg + "\"}"});
            keys(app, "DPAD_RIGHT DPAD_DOWN DPAD_DOWN");
            assertEquals("launch_page_1_item_12", app.focusedIdName());
            app.key("DPAD_CENTER");
            assertTrue(shows(app, "Topics"));
            GridView grid = app.activity().findViewById(R.id.fragment_subject_grideview);
            // The first page stops at 20 topics.
            assertEquals(20, grid.getAdapter().getCount());
            keys(app, "DPAD_DOWN DPAD_DOWN"); // 4 rows from the end, as the grids count
            // The three local topics plus the 22 added make 25 once the rest is loaded.
            assertTrue(app.waitUntil(() -> grid.getAdapter().getCount() == 25, 2));
        } finally {
            app.close();
        }
    }
}

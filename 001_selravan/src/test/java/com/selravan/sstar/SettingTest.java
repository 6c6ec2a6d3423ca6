/*
 * Changes settings by D-pad and reads the effects straight from config and the history table, then
 * launches again to see the saved values applied. freshDatabase runs before and after each test,
 * so the history row inserted here and the cleared table do not carry over to other tests.
 */
package com.selravan.sstar;

import static com.selravan.sstar.JobSteps.keys;
import static com.selravan.sstar.JobSteps.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20, J21: settings (9001) saved in config and used by the source list and the player; Clear history; about us (9002). */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Before
    @After
    public void freshDatabase() {
        AppDriver.freshDatabase();
    }

    /**
     * Keys that move from the launch page's first focus to the settings tile.
     */
    private static final String SETTINGS = "DPAD_RIGHT DPAD_RIGHT DPAD_DOWN";

    private static int historyRows(DAOUHistoryFavorite dao) {
        // Offset 0 with rows -1 selects the whole table; the row count is the size of the list
        // returned under KEY_SELECTED.
        Map<String, Object> page = new HashMap<>(Map.of(StaticInfo.KEY_SELECTED_LIMIT_OFFSET, 0, StaticInfo.KEY_SELECTED_LIMIT_ROWS, -1));
        return ((List<?>) dao.selectData(StaticInfo.KEY_TABLE_UHISTORY, page, DBHelper.getInstance(RuntimeEnvironment.getApplication())).get(StaticInfo.KEY_SELECTED)).size();
    }

    /** 蓝光 and 全屏 are saved on leaving and shown again; Clear empties the history; after a restart the source list focuses the Blu-ray source, and the player takes size 4. */
    @Test
    public void settingsSavedAndUsed() {
        DAOUHistoryFavorite dao = new DAOUHistoryFavorite();
        // One history row exists before launch, so Clear has something to delete.
        dao.insertToHistory(new HashMap<>(Map.of("MovieID", "m2001", "SubMovieID", "m2001_1")), DBHelper.getInstance(RuntimeEnvironment.getApplication()),
                new HashMap<>(Map.of("Name", "长河", "Rate", "9.1")));
        AppDriver app = JobSteps.launch();
        try {
            keys(app, SETTINGS + " DPAD_CENTER");
            assertTrue(app.waitUntil(() -> "高清".equals(JobSteps.focusedText(app)), 2));
            keys(app, "DPAD_DOWN DPAD_DOWN DPAD_RIGHT DPAD_UP BACK"); // 蓝光, then 全屏
            // After BACK, 蓝光 is stored as definition "50" and 全屏 as screen size "4".
            assertEquals("50", RunTimeConfig.readConfig(app.activity(), StaticInfo.KEY_DEFINITION));
            assertEquals("4", RunTimeConfig.readConfig(app.activity(), "DefaultScreenSize"));
            app.key("DPAD_CENTER");
            // Reopening the page focuses the saved choice.
            assertTrue(app.waitUntil(() -> "蓝光".equals(JobSteps.focusedText(app)), 2));
            assertEquals(1, historyRows(dao));
            keys(app, "DPAD_RIGHT DPAD_RIGHT");
            assertEquals("fragment_setting_select_clear", app.focusedIdName());
            app.key("DPAD_CENTER");
            assertEquals(0, historyRows(dao));
        } finally {
            app.close();
        }
        // The second launch has only the stored config to go on, which shows both values were
        // saved.
        AppDriver again = JobSteps.launch();
        try {
            keys(again, "DPAD_DOWN DPAD_DOWN");
            assertEquals("launch_page_1_item_2", again.focusedIdName()); // 星际远航
            again.key("DPAD_CENTER");
            assertTrue(shows(again, "Play"));
            again.key("DPAD_CENTER");
            assertTrue(again.waitUntil(() -> "video_source_innerview".equals(again.focusedIdName()), 5));
            // Focus sits on a view inside the source item; its parent also holds the source's
            // name.
            View source = (View) JobSteps.focused(again).getParent();
            assertTrue(JobSteps.texts(source).toString(), JobSteps.texts(source).contains("乐视 (Blu-ray)"));
            // No key is pressed here: the player opens by itself once the focused source resolves.
            assertTrue(again.waitUntil(() -> again.activity() instanceof PlayActivity, 15));
            assertEquals(4, ((PlayActivity) again.activity()).mDefaultScreenSize);
        } finally {
            again.close();
        }
    }

    /** About us opens from its tile, and BACK returns to the tile. */
    @Test
    public void aboutUsOpensAndBackReturns() {
        AppDriver app = JobSteps.launch();
        try {
            keys(app, SETTINGS + " DPAD_RIGHT DPAD_CENTER");
            assertTrue(shows(app, "About us"));
            app.key("BACK");
            assertEquals("launch_page_3_item_2", app.focusedIdName());
        } finally {
            app.close();
        }
    }
}

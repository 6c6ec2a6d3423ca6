package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selravan.sstar.control.fragment.FragmentVideoSource;
import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.model.dao.DAOUHistoryFavorite;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J9-J13 from the launch page, by remote keys, against the stand-in: category list, filter, detail, favourite, episode picker. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    private static final String EDU = "DPAD_RIGHT DPAD_DOWN DPAD_RIGHT DPAD_RIGHT DPAD_DOWN DPAD_CENTER"; // 分类 tab, 教育 (c_edu, 25 titles)
    private static final String STAR_CHILD = "DPAD_DOWN DPAD_RIGHT DPAD_RIGHT DPAD_CENTER"; // 推荐: 星之子 (3001, m3001, anime)
    private static final String LONG_RIVER = "DPAD_DOWN DPAD_RIGHT DPAD_CENTER"; // 推荐: 长河 (3001, m2001, 120 episodes)
    private static final String TOP_ROW = "DPAD_UP DPAD_UP DPAD_UP DPAD_UP"; // the list's first row, from wherever LEFT left the focus
    /**
     * Set by start() or directly by a test, and closed in close(). It stays null if a test fails
     * before starting the app.
     */
    private AppDriver app;

    @After
    public void close() {
        // The null guard keeps close() from throwing after a test that failed before
        // AppDriver.start.
        if (app != null) app.close();
    }

    /** J9: the default row loads at once, the next page comes when focus nears the end, another row reloads, a failure gives a toast. */
    @Test
    public void categoryList() {
        start(EDU);
        // The first page holds 20 titles.
        assertTrue(app.waitUntil(() -> count(R.id.fragment_movie_refgridview) == 20, 5));
        assertTrue(app.screenTexts().containsAll(List.of("教育", "全部", "最新", "最热", "筛选", "搜索", "趣味数学", "8.1")));
        keys("DPAD_RIGHT DPAD_DOWN");
        // Moving focus to the grid's end loads the next page: the five remaining titles, for 25 in
        // all.
        assertTrue(app.waitUntil(() -> count(R.id.fragment_movie_refgridview) == 25, 5));
        keys("DPAD_LEFT " + TOP_ROW + " DPAD_DOWN DPAD_CENTER"); // 最新: titles from 2014 on
        assertTrue(app.waitUntil(() -> count(R.id.fragment_movie_refgridview) == 9, 5));
        // Three 103 requests: the first page, the second page and the 最新 row.
        assertEquals(3, app.backend().count(103));
        app.backend().stop();
        keys("DPAD_DOWN DPAD_CENTER");
        assertTrue(app.waitUntil(() -> "Cannot connect to the server".equals(ShadowToast.getTextOfLatestToast()), 5));
    }

    /** J9 with more rows than the list shows: a click and MENU recolour the rows they mean wherever the list is scrolled. */
    @Test
    public void scrolledCategoryList() {
        app = AppDriver.start(0);
        assertTrue(app.waitUntil(() -> app.screenTexts().contains("推荐"), 10));
        // Twenty extra rows for c_edu, sorted after the existing ones, make the category list
        // longer than the screen. They are inserted before the category opens, so the list reads
        // them.
        for (int i = 1; i <= 20; i++)
            DBHelper.getInstance(app.activity()).getWritableDatabase().execSQL("INSERT INTO isubcategory (CategoryID, ID, Name, Selected, Sort, ActionType, IsShow)"
                    + " VALUES ('c_edu', ?, ?, 0, ?, 1006, 1)", new Object[]{"c_edu_more" + i, "更多" + i, 100 + i});
        keys(EDU);
        assertTrue(app.waitUntil(() -> count(R.id.fragment_movie_refgridview) == 20, 5));
        keys("DPAD_LEFT " + TOP_ROW);
        ListView list = app.activity().findViewById(R.id.fragment_movie_list_Category);
        int selected = app.activity().getColor(R.color.color_item_selected), white = app.activity().getColor(R.color.white);
        // The five fixed rows (全部, 最新, 最热, 筛选, 搜索) come first, so row 10 is 更多6 and row 15 is
        // 更多11.
        keys("DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_CENTER"); // row 10
        // Two 103 requests: the first load and the click on row 10.
        assertTrue(app.waitUntil(() -> app.backend().count(103) == 2, 5));
        keys("DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_CENTER"); // row 15, the list scrolled
        assertTrue(app.waitUntil(() -> app.backend().count(103) == 3, 5));
        assertTrue(list.getFirstVisiblePosition() > 0);
        // The earlier row turns white again and only the row clicked last keeps the selected
        // colour, even though the list has scrolled.
        assertEquals(List.of(white, selected), List.of(textColor(list, "更多6"), textColor(list, "更多11")));
        // Nine more downs reach row 24. The filter row (row 3) is then scrolled off, yet MENU must
        // still open the popup.
        keys("DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN MENU"); // the filter row is off the list now
        assertTrue(app.screenTexts().contains("Reset"));
        // Opening the filter takes the highlight away from the clicked row.
        assertEquals(white, textColor(list, "更多11"));
    }

    /** J10: MENU opens the filter, its close reloads page 0 filtered and paging keeps the filter; the filter row reopens it as left, Reset clears it; MENU on a detail opened from the list opens nothing. */
    @Test
    public void filterPopup() {
        start(EDU);
        assertTrue(app.waitUntil(() -> count(R.id.fragment_movie_refgridview) == 20, 5));
        keys("MENU");
        assertTrue(app.screenTexts().containsAll(List.of("Genre", "Region", "Year", "Sort by", "All", "语言", "最热", "Reset")));
        // DOWN picks 语言, and closing the popup with BACK reloads page 0 filtered.
        keys("DPAD_DOWN BACK"); // genre 语言: 24 titles, 趣味数学 is not one
        assertTrue(app.waitUntil(() -> count(R.id.fragment_movie_refgridview) == 20 && !names().contains("趣味数学"), 5));
        keys("DPAD_RIGHT DPAD_DOWN"); // the next page, still filtered: 4 more, not 5
        assertTrue(app.waitUntil(() -> count(R.id.fragment_movie_refgridview) > 20, 5));
        // 24 titles match 语言: 20 on page 0 and 4 on page 1.
        assertEquals(24, count(R.id.fragment_movie_refgridview));
        // Three downs from the top reach the filter row (row 3).
        keys("DPAD_LEFT " + TOP_ROW + " DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_CENTER"); // the filter row
        // The popup reopens with focus on 语言, the choice left there.
        assertEquals("语言", ((android.widget.TextView) find(R.id.filter_popup_item_focus)).getText().toString());
        keys("DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT DPAD_CENTER BACK"); // Reset, close
        // The fourth 103 request is the reload after Reset, and it brings back the unfiltered
        // 趣味数学.
        assertTrue(app.waitUntil(() -> app.backend().count(103) == 4 && names().contains("趣味数学"), 5));
        keys("DPAD_RIGHT DPAD_CENTER");
        assertTrue(app.waitUntil(() -> app.screenTexts().contains("Director:"), 5));
        keys("MENU");
        app.waitSeconds(0.5);
        assertFalse(app.screenTexts().contains("Reset"));
        // MENU on the detail sent no new 103 request.
        assertEquals(4, app.backend().count(103));
    }

    /** J11: a 3001 tile opens the detail with its fields, poster and the Play label from history; a related title reloads the page in place. */
    @Test
    public void movieDetail() {
        app = AppDriver.start(0);
        Map<String, Object> seen = new HashMap<>(Map.of("MovieID", "m3001", "SubMovieID", "m3001_5", "Label", "第5集"));
        // A history entry for episode 5 of m3001 makes the detail's Play label read 第5集.
        assertTrue(new DAOUHistoryFavorite().insertToHistory(seen, DBHelper.getInstance(app.activity()), seen));
        launch(STAR_CHILD);
        assertTrue(app.waitUntil(() -> app.screenTexts().contains("Voice cast: Li Xiao, Zhao Mei"), 5));
        assertTrue(app.screenTexts().containsAll(List.of("星之子", "Wang Jun", "8.8", "内地", "卡通 / 科幻", "2015", "第5集", "Episodes", "Add to favourites")));
        ImageView poster = app.activity().findViewById(R.id.fragment_movie_detail_item_view).findViewById(R.id.girdview_item_image);
        // The poster arrives asynchronously, so the test waits for a drawable.
        assertTrue(app.waitUntil(() -> poster.getDrawable() != null, 5));
        Fragment detail = app.activity().getFragmentManager().findFragmentById(R.id.container_main);
        // The fragment and back stack depth are recorded to show later that the related title
        // loads in place.
        int depth = app.activity().getFragmentManager().getBackStackEntryCount();
        keys("DPAD_DOWN DPAD_CENTER"); // the related title under Play: 江湖夜雨, a film
        assertTrue(app.waitUntil(() -> app.screenTexts().contains("Starring: Zhou Xun, Wu Jing"), 5));
        assertTrue(app.screenTexts().containsAll(List.of("江湖夜雨", "Play")));
        // The related title is a film, so the episode picker button is hidden.
        assertFalse(app.activity().findViewById(R.id.fragment_movie_detail_select).isShown());
        assertSame(detail, app.activity().getFragmentManager().findFragmentById(R.id.container_main));
        assertEquals(depth, app.activity().getFragmentManager().getBackStackEntryCount());
        // After the in-place reload, focus is back on Play.
        assertEquals("fragment_movie_detail_play", app.focusedIdName());
    }

    /** J12: the favourite button adds the title, then removes it, with its text and a toast each time. */
    @Test
    public void favouriteOnAndOff() {
        start(STAR_CHILD);
        assertTrue(app.waitUntil(() -> app.screenTexts().contains("Add to favourites"), 5));
        Map<String, Object> movie = Map.of("MovieID", "m3001");
        // Two rights from Play reach the favourite button.
        keys("DPAD_RIGHT DPAD_RIGHT DPAD_CENTER");
        assertTrue(app.screenTexts().containsAll(List.of("Favourited", "toast: Added to favourites")));
        assertTrue(new DAOUHistoryFavorite().hasFavorite(DBHelper.getInstance(app.activity()), movie));
        // Focus stays on the button, so a second OK removes the favourite.
        keys("DPAD_CENTER");
        assertTrue(app.screenTexts().containsAll(List.of("Add to favourites", "toast: Deleted")));
        assertFalse(new DAOUHistoryFavorite().hasFavorite(DBHelper.getInstance(app.activity()), movie));
    }

    /** J13: pages of 100 episodes, the order button (reloaded, or reversed in place), updated episodes marked, OK on one gives the source list. */
    @Test
    public void episodePicker() {
        start(LONG_RIVER);
        assertTrue(app.waitUntil(() -> app.screenTexts().contains("Episodes"), 5));
        // One right from Play reaches the Episodes button.
        keys("DPAD_RIGHT DPAD_CENTER");
        // The first page holds 100 of the 120 episodes.
        assertTrue(app.waitUntil(() -> labels().size() == 100, 5));
        assertEquals("第1集", labels().get(0));
        keys("DPAD_CENTER"); // the order button: not all loaded, so page 0 again in the other order
        // The reversed order costs a second 105 request, with 第120集 first.
        assertTrue(app.waitUntil(() -> app.backend().count(105) == 2 && "第120集".equals(labels().get(0)), 5));
        keys("DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN DPAD_DOWN"); // row 7 of 10: page 1
        assertTrue(app.waitUntil(() -> labels().size() == 120, 5));
        // Page 1 is appended in the same order, so the oldest episode comes last.
        assertEquals("第1集", labels().get(119));
        keys("BACK DPAD_DOWN DPAD_LEFT DPAD_LEFT DPAD_LEFT DPAD_CENTER"); // first related title: 都市情缘, 36 of 40 episodes, opens newest first
        assertTrue(app.waitUntil(() -> app.screenTexts().contains("都市情缘"), 5));
        keys("DPAD_RIGHT DPAD_CENTER");
        assertTrue(app.waitUntil(() -> labels().size() == 36, 5));
        assertEquals(List.of("第36集", "第35集", "第34集"), labels().subList(0, 3));
        AdapterView<?> grid = (AdapterView<?>) find(R.id.popupwindow_movie_select_gridview);
        // The background drawn by the updated-episode selector, compared by colour.
        int updated = color(app.activity().getDrawable(R.drawable.ic_submovie_button_bg_selector));
        assertEquals(updated, color(grid.getChildAt(1).getBackground())); // 第35集, not focused
        // 第34集 is not marked, so it shows the plain background.
        assertEquals(color(app.activity().getDrawable(R.drawable.ic_submovie_button_bg)), color(grid.getChildAt(2).getBackground()));
        int asked = app.backend().count(105);
        keys("DPAD_CENTER"); // all loaded: reversed in place
        assertEquals("第1集", labels().get(0));
        assertEquals(asked, app.backend().count(105));
        // OK on an episode opens the source list, which costs one 200 request.
        keys("DPAD_DOWN DPAD_CENTER");
        assertTrue(app.waitUntil(() -> app.activity().getFragmentManager().findFragmentById(R.id.container_main) instanceof FragmentVideoSource, 5));
        assertEquals(1, app.backend().count(200));
    }

    // ---------------------------------------------------------------- helpers

    private void start(String keys) {
        app = AppDriver.start(0);
        launch(keys);
    }

    private void launch(String keys) {
        assertTrue(app.waitUntil(() -> app.screenTexts().contains("推荐"), 10));
        keys(keys);
    }

    private void keys(String keys) {
        // Key names are split on single spaces, so a double space would send an empty key name.
        for (String k : keys.split(" ")) app.key(k);
    }

    /** The shown view with this id in any window of the app (activity, dialogs, popups). */
    private static View find(int id) {
        // Walks every window's root view in turn and returns the first match that is shown.
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = w.findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        // When no window shows the id, count() turns this into -1 and items() into an empty list.
        return null;
    }

    /** The colour a background shows in its present state. */
    private static int color(Drawable d) {
        // getCurrent picks the state drawable in effect. The cast assumes a GradientDrawable, and
        // any other type throws.
        return ((GradientDrawable) d.getCurrent()).getColor().getDefaultColor();
    }

    /** The text colour of the list's shown row with this text. */
    private static int textColor(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().equals(text)) return row.getCurrentTextColor();
        }
        throw new AssertionError(text + " is not shown");
    }

    private static int count(int id) {
        View v = find(id);
        // -1 tells "not shown" apart from an empty adapter.
        return v == null ? -1 : ((AdapterView<?>) v).getAdapter().getCount();
    }

    private static List<String> items(int id, String key) {
        List<String> out = new ArrayList<>();
        View v = find(id);
        if (v != null) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            // Each item is read as a map. A missing key becomes the string "null".
            for (int i = 0; i < a.getCount(); i++) out.add(String.valueOf(((Map<?, ?>) a.getItem(i)).get(key)));
        }
        return out;
    }

    private static List<String> names() {
        return items(R.id.fragment_movie_refgridview, "Name");
    }

    private static List<String> labels() {
        return items(R.id.popupwindow_movie_select_gridview, "Label");
    }
}

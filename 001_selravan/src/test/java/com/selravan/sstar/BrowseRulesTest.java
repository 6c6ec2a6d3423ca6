/*
 * Checks two rules below the browse screens without the full app. The first is how a title tile
 * binds one title after another: when the rate is shown, whether the definition badge appears, and
 * the episode text for each kind. The second is how DisplayUtil.adjustGridViewData keeps a sliding
 * window of pages in the grid's adapter. The same tile and the same grid are reused across each
 * test's steps, so every step also checks that the previous binding leaves nothing behind.
 */
package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selravan.sstar.control.adapter.AdapterItemViewMovie;
import com.selravan.sstar.util.DisplayUtil;
import com.selravan.sstar.util.cache.ImageFetcher;
import com.selravan.sstar.view.ItemViewMovie;
import com.selravan.sstar.view.ItemViewMovieExtend;
import com.selravan.sstar.view.RefreshGridView;
import com.selravan.tv.sstar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the category grid (J9) and the detail tiles (J11): what a title tile shows, and which pages the grid holds. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** One tile bound in turn, as a reused grid cell or the detail's poster reloaded in place: rate over 2.0 (none: hidden), badge for 30-50, episode text by kind. */
    @Test
    public void tileShowsRateBadgeAndEpisodeTextOfEachTitle() {
        ItemViewMovie tile = new ItemViewMovie(context);
        ImageFetcher images = new ImageFetcher(context, 300, 400);
        // 1.8 is not above 2.0, definition 10 is outside 30–50, and kind 1001 shows no episode
        // text, so all three are hidden.
        tile.setItemInfo(images, movie("1.8", 10, 1001, 1, ""));
        assertEquals(List.of(false, false, false), shown(tile));
        // Kind 1002 with 40 episodes, updated to 36, gives the text checked below. 50 is inside
        // the badge range.
        tile.setItemInfo(images, movie("8.6", 50, 1002, 40, "36"));
        assertEquals(List.of(true, true, true), shown(tile));
        assertEquals("8.6", text(tile, R.id.gridview_item_rate));
        assertEquals("共40集,更新至36集", text(tile, R.id.girdview_item_movie_info));
        // Kind 1003 with a count of 0 shows only the updated-to part.
        tile.setItemInfo(images, movie("7.2", 30, 1003, 0, "12"));
        assertEquals("更新至12集", text(tile, R.id.girdview_item_movie_info));
        // Rate 6.9 shows, definition 20 gets no badge, and kind 1004 shows no episode text.
        tile.setItemInfo(images, movie("6.9", 20, 1004, 12, ""));
        assertEquals(List.of(true, false, false), shown(tile));
        // An empty rate hides the rate. Kind 1002 with nothing updated shows only the total.
        tile.setItemInfo(images, movie("", 20, 1002, 12, "")); // no rate yet
        assertEquals(List.of(false, false, true), shown(tile));
        assertEquals("共12集", text(tile, R.id.girdview_item_movie_info));
        ItemViewMovieExtend cell = new ItemViewMovieExtend(context); // the history and favourites grid
        cell.setItemInfo(images, movie("", 20, 1002, 12, ""));
        // In this tile the empty rate is GONE, not just hidden.
        assertEquals(View.GONE, cell.findViewById(R.id.gridview_item_rate).getVisibility());
    }

    /** The grid keeps a window of 21 pages: paging on drops the first, the previous page then comes back in front and the last one (the short final page) goes. */
    @Test
    public void gridHoldsAWindowOfPagesAndTakesThePreviousOneBack() {
        RefreshGridView grid = new RefreshGridView(context);
        AdapterItemViewMovie adapter = new AdapterItemViewMovie(context, new ArrayList<Map<String, Object>>());
        grid.setAdapter(adapter);
        List<Integer> pages = new ArrayList<>();
        // Pages 0 to 21 are added in turn, 22 pages in all. The last has 7 items, and only page 0
        // is loaded with the reset flag. Adding page 21 drops page 0 to keep 21 pages.
        for (int p = 0; p <= 21; p++) assertTrue(DisplayUtil.adjustGridViewData(20, grid, pages, p == 0, page(p, p == 21 ? 7 : 20), p));
        assertEquals(List.of(1, 21), List.of(pages.get(0), pages.get(pages.size() - 1)));
        assertEquals(21, pages.size());
        // Page 5 is neither just before page 1 nor just after page 21, so it is refused.
        assertFalse(DisplayUtil.adjustGridViewData(20, grid, pages, false, page(5, 20), 5)); // not next to the window
        // Page 0 comes back in front and page 21, the short one, leaves from the end.
        assertTrue(DisplayUtil.adjustGridViewData(20, grid, pages, false, page(0, 20), 0));
        assertEquals(List.of(0, 20), List.of(pages.get(0), pages.get(pages.size() - 1)));
        // 21 full pages × 20 = 420. The 7 items of page 21 are gone.
        assertEquals(420, adapter.getCount());
        assertEquals("0.0", adapter.getItems().get(0).get("Name"));
        // Item 419 is the last item of page 20, which shows the order held.
        assertEquals("20.19", adapter.getItems().get(419).get("Name"));
    }

    private static Map<String, Object> movie(String rate, int definition, int kind, int count, String updatedTo) {
        Map<String, Object> m = new HashMap<>(Map.of("Name", "t", "ImageURL", "", "Rate", rate, "Definition", definition));
        m.putAll(Map.of("CategoryMenuType", kind, "ChildrenCount", count, "ChildrenUpdatedTo", updatedTo));
        return m;
    }

    /** Whether the rate, the definition badge and the episode text are shown. */
    private static List<Boolean> shown(View tile) {
        List<Boolean> out = new ArrayList<>();
        for (int id : new int[]{R.id.gridview_item_rate, R.id.gridview_item_label, R.id.girdview_item_movie_info})
            out.add(tile.findViewById(id).getVisibility() == View.VISIBLE);
        return out;
    }

    private static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    private static List<Map<String, Object>> page(int p, int size) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Names read "page.index", so the first and last names show which pages the adapter holds.
        for (int i = 0; i < size; i++) out.add(new HashMap<>(Map.of("Name", p + "." + i)));
        return out;
    }
}

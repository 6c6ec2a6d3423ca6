/*
 * Exercises the launch page through real key presses: tile images and labels, the 110 % focus
 * zoom, moving across page edges and tab strips, the screen each ActionType opens, and the network
 * icon. Tiles are found by their tags, launch_page_<page>_item_<n>. The current screen is the
 * simple class name of the fragment in container_main. launched waits until that fragment is
 * FragmentLaunch, while networkIconFollowsConnection starts without that wait because it only
 * reads the icon.
 */
package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.selravan.sstar.model.DBHelper;
import com.selravan.sstar.view.ItemViewLaunchPager;
import com.selravan.tv.sstar.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J7 launch page (tiles, zoom, pages, dispatch by ActionType) and J3 network icon. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPageTest {
    @Test
    public void tilesZoomAndPages() {
        AppDriver app = launched();
        try {
            View tile2 = tile(app, 1, 2);
            // The background bitmap of tile 1_2 reaching 400 px wide shows its image has loaded;
            // this may take up to 10 s.
            assertTrue(app.waitUntil(() -> StartTest.bitmap(tile2.findViewById(R.id.view_page_item_background)).getWidth() == 400, 10));
            assertEquals(View.INVISIBLE, tile(app, 1, 1).findViewById(R.id.view_page_item_label).getVisibility()); // LabelType 0
            assertTrue(StartTest.bitmap(tile2.findViewById(R.id.view_page_item_label)) // LabelType 6
                    .sameAs(BitmapFactory.decodeResource(app.activity().getResources(), R.drawable.ic_label_type_blueay)));

            app.key("DPAD_DOWN");
            // The first DOWN from the tab strip lands on tile 1_1, which zooms in.
            assertZoomed(tile(app, 1, 1), true);
            app.key("DPAD_RIGHT");
            // After RIGHT the zoom moves from 1_1 to 1_3. That tile is then the last child of its
            // layout, so it is drawn above its neighbours.
            assertZoomed(tile(app, 1, 1), false);
            assertZoomed(tile(app, 1, 3), true);
            ViewGroup layout = (ViewGroup) tile(app, 1, 3).getParent();
            assertEquals(tile(app, 1, 3), layout.getChildAt(layout.getChildCount() - 1));

            ViewPager pager = app.activity().findViewById(R.id.launch_view_pager);
            // Four more RIGHT presses walk the top row to 1_13, the page's right-most tile.
            for (int i = 0; i < 4; i++) app.key("DPAD_RIGHT");
            assertEquals("launch_page_1_item_13", app.focusedIdName());
            app.key("DPAD_RIGHT"); // past the page's right edge
            assertEquals(List.of(1, "launch_page_2_item_1"), List.of(pager.getCurrentItem(), app.focusedIdName()));
            assertTrue(app.activity().findViewById(R.id.launch_view_pager_tabstrip_2).isSelected());
            app.key("DPAD_DOWN");
            app.key("DPAD_LEFT"); // past the left edge from the second tile: the bottom right tile
            assertEquals(List.of(0, "launch_page_1_item_15"), List.of(pager.getCurrentItem(), app.focusedIdName()));

            // Tab strips move the pager too: two RIGHTs from tab 1 reach tab 3 and pager index 2,
            // and one LEFT goes back to index 1.
            app.activity().findViewById(R.id.launch_view_pager_tabstrip_1).requestFocus();
            app.key("DPAD_RIGHT");
            app.key("DPAD_RIGHT");
            assertEquals(List.of(2, "launch_view_pager_tabstrip_3"), List.of(pager.getCurrentItem(), app.focusedIdName()));
            app.key("DPAD_LEFT");
            assertEquals(1, pager.getCurrentItem());
        } finally {
            app.close();
        }
    }

    @Test
    public void eachActionTypeOpensItsScreen() {
        String[][] cases = { // tile, ActionType, the screen's fragment, a text on it
                {"1_1", "1001", "FragmentMovie", "电影"}, {"1_4", "1002", "FragmentMovie", "电视剧"},
                {"1_7", "1003", "FragmentMovie", "动漫"}, {"1_10", "1004", "FragmentMovie", "综艺"},
                {"1_11", "1005", "FragmentMovie", "纪录片"}, {"2_6", "1006", "FragmentMovie", "教育"},
                {"1_14", "2001", "FragmentHistoryOrFavorite", "历史"}, {"1_15", "2002", "FragmentHistoryOrFavorite", "收藏"},
                {"1_13", "2003", "FragmentSearch", "Search"}, {"1_2", "3001", "FragmentMovieDetail", "星际远航"},
                {"1_8", "3002", "FragmentSubjectDetail", "蓝色星球"}, {"1_12", "4001", "FragmentSubject", "Topics"},
                {"3_1", "9001", "FragmentSetting", "Settings"}, {"3_2", "9002", "FragmentAboutUs", "About us"}};
        AppDriver app = launched();
        try {
            // Each case focuses its page's tab strip and waits 0.3 s for the pager to settle
            // before reading the tile. It checks the tile's ActionType, opens the tile, and then
            // needs the expected fragment, its text and no open dialog. BACK must restore
            // FragmentLaunch within 2 s before the next case starts.
            for (String[] c : cases) {
                String[] at = c[0].split("_");
                View tabStrip = app.activity().getWindow().getDecorView().findViewWithTag("launch_view_pager_tabstrip_" + at[0]);
                tabStrip.requestFocus();
                app.waitSeconds(0.3);
                View t = tile(app, Integer.parseInt(at[0]), Integer.parseInt(at[1]));
                assertEquals(c[1], ((ItemViewLaunchPager) t).getItemInfo().get("ActionType"));
                t.requestFocus();
                app.key("DPAD_CENTER");
                // The ActionType is passed as the assertion message, so a failure names its case.
                assertTrue(c[1], app.waitUntil(() -> screen(app).equals(c[2]) && app.screenTexts().contains(c[3]) && !dialogShown(), 5));
                app.key("BACK");
                assertTrue(c[1], app.waitUntil(() -> screen(app).equals("FragmentLaunch"), 2));
            }
        } finally {
            app.close();
        }
    }

    @Test
    public void aPageWithoutEntriesKeepsTabsAndPagesInStep() {
        AppDriver app = launched();
        try {
            // Deleting the inavi rows with Type 2 leaves one page without entries. After
            // startLaunch rebuilds the pages, focusing tab 3 must still select pager index 2.
            DBHelper.getInstance(app.activity()).getWritableDatabase().execSQL("DELETE FROM inavi WHERE Type = 2");
            ((MainActivity) app.activity()).startLaunch();
            app.waitSeconds(0.5);
            ViewPager pager = app.activity().findViewById(R.id.launch_view_pager);
            app.activity().findViewById(R.id.launch_view_pager_tabstrip_3).requestFocus();
            assertEquals(2, pager.getCurrentItem());

            // the pages after the empty one follow the master data on the next resume
            DBHelper.getInstance(app.activity()).getWritableDatabase().execSQL("UPDATE inavi SET Name = ? WHERE ID = ?", new Object[]{"关于", "n302"});
            app.waitSeconds(0.3);
            // Opening Settings and coming back resumes the launch page, and tile 3_2 must then
            // carry the name just written to row n302.
            tile(app, 3, 1).requestFocus();
            app.key("DPAD_CENTER");
            assertTrue(app.waitUntil(() -> screen(app).equals("FragmentSetting"), 5));
            app.key("BACK");
            assertTrue(app.waitUntil(() -> screen(app).equals("FragmentLaunch"), 2));
            assertEquals("关于", ((ItemViewLaunchPager) tile(app, 3, 2)).getItemInfo().get("Name"));
        } finally {
            app.close();
        }
    }

    @Test
    public void networkIconFollowsConnection() {
        AppDriver app = AppDriver.start(0);
        try {
            Activity a = app.activity();
            ImageView icon = a.findViewById(R.id.iv_wuxian);
            ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE));
            // With Ethernet and Wi-Fi both connected, the icon shows the wired image, so wired
            // takes precedence.
            net(app, cm, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_WIFI);
            assertTrue(StartTest.bitmap(icon).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_net_lan)));
            assertEquals(View.VISIBLE, icon.getVisibility());
            net(app, cm, ConnectivityManager.TYPE_WIFI);
            assertTrue(StartTest.bitmap(icon).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_net_wifi)));
            // With no network connected the icon is GONE, not merely INVISIBLE.
            net(app, cm);
            assertEquals(View.GONE, icon.getVisibility());
        } finally {
            app.close();
        }
    }

    /** Connects exactly these network types and tells the app, as Android does on a change. */
    private static void net(AppDriver app, ShadowConnectivityManager cm, int... connected) {
        // All three types are set on every call, connected or not, so no state from an earlier
        // call lingers.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET}) {
            boolean on = false;
            for (int c : connected) on |= c == type;
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        // The broadcast is what prompts the app to reread the connection; 0.1 s gives its receiver
        // time to run.
        app.activity().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.waitSeconds(0.1);
    }

    private static AppDriver launched() {
        AppDriver app = AppDriver.start(0);
        assertTrue(app.waitUntil(() -> "FragmentLaunch".equals(screen(app)), 10));
        return app;
    }

    private static String screen(AppDriver app) {
        // The fragment in container_main names the current screen; while none is attached the
        // result is an empty string.
        Object f = app.activity().getFragmentManager().findFragmentById(R.id.container_main);
        return f == null ? "" : f.getClass().getSimpleName();
    }

    private static boolean dialogShown() {
        // Only a dialog still showing counts, so one dismissed earlier does not fail a later case.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static View tile(AppDriver app, int page, int item) {
        // Searches the whole decor view by tag; findViewWithTag returns null when no view carries
        // it.
        return app.activity().getWindow().getDecorView().findViewWithTag("launch_page_" + page + "_item_" + item);
    }

    /** Focus zoom: the tile ends at 110 % with a frame (padding), and back at 100 % without one. */
    private static void assertZoomed(View tile, boolean zoomed) {
        Animation anim = tile.getAnimation();
        // Runs the tile's animation on its own timeline from 0 and samples it at 10 000 ms, past
        // its end, so the matrix holds the final scale: 1.1 when zoomed, 1 when not.
        anim.initialize(tile.getWidth(), tile.getHeight(), tile.getWidth(), tile.getHeight());
        anim.setStartTime(0);
        Transformation t = new Transformation();
        anim.getTransformation(10_000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        assertEquals(zoomed ? 1.1f : 1f, m[Matrix.MSCALE_X], 1e-4);
        assertEquals(zoomed, tile.getPaddingLeft() > 0);
    }
}

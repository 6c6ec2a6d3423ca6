/*
 * Helpers the UI tests combine: launch waits for the launch page, keys turns a space-separated
 * string into key presses, and the rest read focus, text and shown views out of the activity's
 * view tree. The TILE_ constants are key paths starting from the first tab strip, so they reach
 * the named tile only when pressed right after launch.
 */
package com.selravan.sstar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;


/** Steps shared by the search, history/favourites, topic and settings tests. */
final class JobSteps {
    /** Launch page, page 1: tiles 8 (topic 星空专题, 3002), 9 (empty topic, 3002), 12 (topics, 4001), 13 (search), 14 (history), 15 (favourites). */
    static final String TILE_8 = "DPAD_DOWN DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT", TILE_12 = "DPAD_DOWN DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT DPAD_DOWN DPAD_DOWN",
            TILE_13 = "DPAD_DOWN DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT DPAD_RIGHT", TILE_14 = TILE_13 + " DPAD_DOWN", TILE_15 = TILE_14 + " DPAD_DOWN";

    private JobSteps() {
    }

    /** The app on its launch page, against a fresh stand-in. */
    static AppDriver launch() {
        AppDriver app = AppDriver.start(0);
        // Focus on the first tab strip marks the launch page as ready. On a timeout the app is
        // closed before failing, so the driver is not left running.
        if (!app.waitUntil(() -> "launch_view_pager_tabstrip_1".equals(app.focusedIdName()), 15)) {
            app.close();
            throw new AssertionError("no launch page");
        }
        return app;
    }

    /** The focused view in the activity's window, or null. */
    static View focused(AppDriver app) {
        return app.activity().getWindow().getDecorView().findFocus();
    }

    /** The focused view's text in the activity, or null. */
    static String focusedText(AppDriver app) {
        View f = focused(app);
        return f instanceof TextView ? ((TextView) f).getText().toString() : null;
    }

    /** Presses the space-separated keys in turn. */
    static void keys(AppDriver app, String keys) {
        // Splits on single spaces, so a doubled space would hand app.key an empty key name.
        for (String k : keys.split(" ")) app.key(k);
    }

    /** Waits up to 5 s until the screen shows this text. */
    static boolean shows(AppDriver app, String text) {
        // Returns false instead of failing, which is why callers wrap it in assertTrue.
        return app.waitUntil(() -> app.screenTexts().contains(text), 5);
    }

    /** How many views with this id are shown in the activity. */
    static int shown(AppDriver app, int id) {
        return count(app.activity().getWindow().getDecorView(), id);
    }

    /** The texts of the TextViews in this view. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Depth first, parent before children; TextView subclasses such as buttons are counted
        // too.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static int count(View v, int id) {
        // A hidden view with the id adds nothing, and its children are hidden too, because isShown
        // checks every ancestor.
        int n = v.getId() == id && v.isShown() ? 1 : 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), id);
        return n;
    }
}

package com.selravan.sstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1, J4, J5, J7, J8: the loading page, then the launch page with the stand-in's three tabs; BACK there asks to exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void loadingPageThenLaunchPage() {
        AppDriver app = AppDriver.start(0);
        try {
            assertTrue(app.screenTexts().contains("SStar"));
            assertTrue(app.waitUntil(() -> app.screenTexts().containsAll(List.of("推荐", "分类", "设置")), 10));
            assertEquals("launch_view_pager_tabstrip_1", app.focusedIdName());
            assertEquals(1, app.backend().count(100));
            assertTrue(app.waitUntil(() -> app.backend().machineInfos().size() == 1, 5));
            app.key("BACK");
            assertTrue(app.screenTexts().contains("Exit the app?"));
        } finally {
            app.close();
        }
    }
}

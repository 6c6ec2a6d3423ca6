/*
 * Drives the app once from the command line: each step is a key press or a wait, and the screen is
 * recorded after it, with no assertions. Every block goes to standard output and to a text file
 * flushed after each step, so a crash keeps the earlier blocks, and each step also gets a numbered
 * screenshot. The driver is closed in finally even when a step throws.
 */
package com.selravan.sstar;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app for ./run-app; not a test (surefire's default includes leave it out). System property
 * "steps" holds space-separated steps, each a key name (see AppDriver.key) or wait:N (seconds). After the
 * start and after each step it prints the visible texts and the focused view's id, saves
 * target/shots/NN.png (in 001_selravan/) and writes the same lines to target/run-app.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        File shots = new File("target/shots");
        File[] old = shots.listFiles();
        // Shots from an earlier run are deleted first, so a shorter run leaves no stale images
        // behind.
        if (old != null) for (File f : old) f.delete();
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers); // another screen, e.g. "+w1024dp-h600dp"
        // The backend port comes from standin.port and defaults to 18080.
        AppDriver app = AppDriver.start(Integer.getInteger("standin.port", 18080));
        try (PrintWriter out = new PrintWriter(new FileWriter("target/run-app.txt"))) {
            // Prefixing "start" makes step 00 the state right after launch; trim and split drop
            // extra spaces, so an empty property gives that step alone.
            String[] steps = ("start " + System.getProperty("steps", "")).trim().split("\\s+");
            for (int n = 0; n < steps.length; n++) {
                if (steps[n].startsWith("wait:")) app.waitSeconds(Double.parseDouble(steps[n].substring(5)));
                else if (n > 0) app.key(steps[n]);
                // A step that ended the app leaves no activity, so a marker takes the place of the
                // screen texts.
                String block = String.format("== %02d %s%n%s%nfocus: %s%n", n, steps[n],
                        app.activity() == null ? "(the app has finished)" : String.join(" | ", app.screenTexts()), app.focusedIdName());
                System.out.print(block);
                out.print(block);
                out.flush();
                app.screenshot(new File(shots, String.format("%02d.png", n)));
            }
        } finally {
            app.close();
        }
    }
}

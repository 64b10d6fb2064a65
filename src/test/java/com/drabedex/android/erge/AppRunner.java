/*
 * Drives the app under Robolectric the way a user would. Each loop step builds the activity the
 * app last started and advances both the real and the simulated clock by 50 ms. It then runs any
 * started services and prints the visible texts whenever they change. The loop ends when
 * MainActivity shows a song title from list.json, and it fails after 60 s of real time.
 */
package com.drabedex.android.erge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start command (README "Start"), not part of the default run: starts the replacement server,
 * launches the manifest's launcher and follows the activities the app starts, handing its started
 * services on, and prints each screen as it changes, until MainActivity shows the server's songs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class AppRunner {

    @Test
    public void run() throws Exception {
        TestSupport.server();
        // a song is a catalog entry that plays a video
        Matcher song = Pattern.compile("\"title\": \"([^\"]+)\",\\s*\"playurl\": \"[^\"]+\\.mp4\"")
                .matcher(new String(Files.readAllBytes(Paths.get("stubs/server/data/list.json")), "UTF-8"));
        // Only titles whose playurl ends in .mp4 are collected, and any one of them counts as
        // shown.
        List<String> songs = new ArrayList<>();
        while (song.find()) songs.add(song.group(1));
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = null;
        Activity current = null;
        String shown = null;
        int ticks = 0;
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (next != null) {
                System.out.println("=> " + next);
                // Only activities of this package are built; any other intent, such as a browser
                // link, is only printed.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    if (controller != null) controller.pause().stop();
                    // The previous activity is destroyed only if it finished itself; otherwise it
                    // stays stopped, as on a device.
                    if (current != null && current.isFinishing()) controller.destroy();
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    // setup runs create, start, resume and the first layout, so the screen can be
                    // described straight away.
                    controller = Robolectric.buildActivity(type, next).setup();
                    current = controller.get();
                    shown = null;
                }
            }
            // The real sleep lets background threads such as network calls progress; idleFor then
            // runs the main-thread work that falls due within 50 ms of simulated time.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TestSupport.runStartedServices();
            StringBuilder screen = new StringBuilder();
            describe(current.getWindow().getDecorView(), screen);
            // A screen is printed only when its text differs from the last one printed, so a
            // static screen appears once.
            if (!screen.toString().equals(shown)) {
                shown = screen.toString();
                System.out.println("[" + current.getClass().getSimpleName() + "]" + shown);
            }
            if (current instanceof MainActivity && songs.stream().anyMatch(shown::contains)) return;
            // Every 20 ticks (about 1 s) the guide advances one page, and on the page where its
            // button is shown, the button is tapped.
            if (current instanceof WelcomePage && !current.isFinishing() && ++ticks % 20 == 0) {
                // the user pages through the guide and taps its button on the last page
                WelcomePage guide = (WelcomePage) current;
                if (guide.okButton.isShown()) guide.okButton.performClick();
                else guide.viewPager.setCurrentItem(guide.viewPager.getCurrentItem() + 1, false);
            }
            // getNextStartedActivity returns null when nothing new was started, so the current
            // activity stays.
            next = shadowOf(app).getNextStartedActivity();
        }
        throw new AssertionError("MainActivity did not show the songs");
    }

    /** The texts (and images) of the views on screen, one line each. */
    static void describe(View v, StringBuilder out) {
        // Hidden views and views clipped entirely off screen are skipped together with their
        // children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText());
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            out.append("\n  ImageView");
            // Ids whose top byte is 0x7f belong to the app's own resources and print their entry
            // name; any other id prints as a number.
            if (v.getId() > 0) out.append(" #").append(v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : v.getId());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
        }
    }
}

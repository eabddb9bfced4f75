/*
 * Plays the app's first start as a new user meets it and records what appears: consent on the
 * splash, the wait for MainActivity, and the ad reports. It then visits each bottom tab in turn.
 * For every tab it selects the menu item and lets background work finish with settle. It then
 * prints the visible texts of the tab's fragment and draws the whole window to a PNG under
 * target/start.
 */
package com.rallalio.mycompress;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the app from its launcher as a new user meets it. Only the device's part is
 * played here (AppTest: storage, access, the backend stand-in and the base-URL setting); the rest
 * is the app. Prints what each bottom tab shows and draws each to target/start/.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Override
    protected int backendPort() {
        // Reads the backend.port system property and returns 0 when the property is not set.
        return Integer.getInteger("backend.port", 0);
    }

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + server.baseUrl());
        SplashActivity splash = launch(SplashActivity.class);
        DialogFragment consent = dialog(splash, "consent");
        System.out.println("consent dialog: " + String.join(" | ", texts(consent.requireView())));
        click(consent.requireView(), R.id.tv_sure);
        System.out.println("tapped 同意; waiting 3 s on the splash");
        advance(3000);
        MainActivity main = (MainActivity) followStarted(splash);
        waitFor("the ad slot", () -> !server.adReports().isEmpty());
        System.out.println("ad reports: " + server.adReports());

        File out = new File("target/start");
        out.mkdirs();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        int[] tabs = {R.id.navigation_compress, R.id.navigation_decompress, R.id.navigation_my_file};
        String[] names = {"compress", "decompress", "mine"};
        // tabs and names are parallel arrays, so each menu id is paired with its file name by
        // index.
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            settle();
            // The tab on screen is the primary navigation fragment of the nav host's child
            // manager, not a direct child fragment of the activity.
            Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                    .getChildFragmentManager().getPrimaryNavigationFragment();
            System.out.println("\n== tab " + names[i] + " (" + tab.getClass().getSimpleName() + ")");
            for (String text : texts(tab.requireView())) System.out.println("  " + text);
            File png = new File(out, "tab-" + names[i] + ".png");
            draw(main, png);
            System.out.println("  drawn to " + png.getPath());
        }
    }

    /** Lets the tab's background work (scans, requests) come back. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        // Loops for 1500 ms of wall time, idling the looper with 20 ms sleeps in between so that
        // work on other threads can post its results back. An interrupt ends the loop early.
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void draw(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already have a non-zero laid-out size. The 360x640 dp xhdpi
        // qualifiers give it 720x1280 pixels, and native graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}

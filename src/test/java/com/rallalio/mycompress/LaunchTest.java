/*
 * Walks the launch path through the activities the app really starts. It covers the splash's
 * consent dialog and both of its buttons, the timed hand-off to MainActivity, the tab host's
 * switching and the back-press exit. Time is moved only by hand, through idle and advance on the
 * main looper, so the 3 s splash delay can be bracketed exactly. Started activities are read from
 * Robolectric's shadows and brought up with followStarted.
 */
package com.rallalio.mycompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rallalio.mycompress.bean.HomeTitleBean;
import com.rallalio.mycompress.ui.compress.HomeCompressFragment;
import com.rallalio.mycompress.ui.compress.HomeCompressTitleAdapter;
import com.rallalio.mycompress.ui.decompress.HomeDeCompressFragment;
import com.rallalio.mycompress.ui.mine.HomeMineFragment;
import com.rallalio.mylibrary.util.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 1: consent, splash to main, the bottom tabs, and leaving with two back presses. */
public class LaunchTest extends AppTest {

    private DialogFragment consent(SplashActivity splash) {
        return dialog(splash, "consent");
    }

    @Test
    public void firstRunAsksConsentThenOpensMainAfterThreeSeconds() {
        SplashActivity splash = launch(SplashActivity.class);
        DialogFragment consent = consent(splash);
        assertNotNull("consent dialog on first run", consent);

        click(consent.requireView(), R.id.tv_sure);
        // Agreeing stores privacy version 1, which is what lets a later launch skip the dialog.
        assertEquals(1, SPUtils.getAgreedPrivacyVersion(app));
        // At 2900 ms nothing has been started, and 200 ms more crosses 3000 ms. So the hand-off
        // happens after 2.9 s but by 3.1 s.
        advance(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        advance(200);
        Activity main = followStarted(splash);
        assertTrue(main instanceof MainActivity);
        assertTrue(splash.isFinishing());

        // a second launch goes straight on
        SplashActivity again = launch(SplashActivity.class);
        // The agreed version persists in preferences, so the second splash adds no consent dialog.
        assertNull(consent(again));
    }

    @Test
    public void refusingConsentClosesTheApp() {
        SplashActivity splash = launch(SplashActivity.class);
        click(consent(splash).requireView(), R.id.tv_cancel);
        assertTrue(splash.isFinishing());
        // Refusing stores nothing, and even after 3.5 s the finishing splash has started no
        // activity.
        assertEquals(0, SPUtils.getAgreedPrivacyVersion(app));
        advance(3500);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    /**
     * Tabs are switched by hiding fragments, not by replacing them. This asserts that at most one
     * is visible and returns it, or null if none is.
     */
    private Fragment shownTab(MainActivity main) {
        FragmentManager tabs = main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        Fragment shown = null;
        for (Fragment f : tabs.getFragments()) {
            if (!f.isHidden()) {
                assertNull("one tab shown", shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void bottomTabsSwitchAndKeepTheirState() {
        MainActivity main = launch(MainActivity.class);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        Fragment compress = shownTab(main);
        assertTrue(compress instanceof HomeCompressFragment);

        // pick the video title on the compress tab, then leave and come back
        RecyclerView titles = compress.requireView().findViewById(R.id.recyclerview);
        // Measuring and laying out makes the RecyclerView create view holders. Without it,
        // position 1 has no holder and the click line throws.
        titles.measure(0, 0);
        titles.layout(0, 0, 1000, 200);
        titles.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();

        nav.setSelectedItemId(R.id.navigation_decompress);
        idle();
        assertTrue(shownTab(main) instanceof HomeDeCompressFragment);
        nav.setSelectedItemId(R.id.navigation_my_file);
        idle();
        assertTrue(shownTab(main) instanceof HomeMineFragment);

        nav.setSelectedItemId(R.id.navigation_compress);
        idle();
        // assertSame proves the very same fragment was shown again, so the adapter checked below
        // holds the state kept from before the switch.
        assertSame(compress, shownTab(main));
        HomeCompressTitleAdapter adapter = (HomeCompressTitleAdapter) titles.getAdapter();
        HomeTitleBean video = adapter.getData().get(1);
        assertTrue("video title still picked", video.isSelected());
        // Picking title 1 cleared title 0, so only one title is selected at a time.
        assertFalse(adapter.getData().get(0).isSelected());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = launch(MainActivity.class);
        // The first back press only shows the exit hint. The second, with no looper time advanced
        // in between, finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

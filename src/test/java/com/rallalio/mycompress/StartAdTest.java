/*
 * Checks the dialog ad slot end to end: the splash fetches settings, MainActivity shows the ad,
 * and its impression, click and close are compared with the reports the server records. Both tests
 * locate the slot by searching the window's view tree for the first AdView. That view's first
 * child is the image and its second child is the close control.
 */
package com.rallalio.mycompress;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rallalio.mycompress.util.AdView;

import org.junit.Test;

/** Job 1: the start fetches settings; the dialog ad slot shows, reports, opens and closes. */
public class StartAdTest extends AccountAppTest {

    /**
     * Depth-first search that visits children in index order. Returns the first AdView found, or
     * null when the tree contains none.
     */
    private static AdView adView(View view) {
        if (view instanceof AdView) return (AdView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = adView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startFetchesSettingsAndRunsTheDialogAd() {
        SplashActivity splash = launch(SplashActivity.class);
        click(dialog(splash, "consent").requireView(), R.id.tv_sure);
        String userUrl = server.baseUrl() + "agreement/user.html";
        // The splash's agreement field holding the served URL shows that its settings request has
        // returned.
        waitFor("the splash's settings", () -> userUrl.equals(splash.agreement));
        advance(3000);
        MainActivity main = (MainActivity) followStarted(splash);

        AdView ad = adView(main.getWindow().getDecorView());
        ImageView image = (ImageView) ad.getChildAt(0);
        waitFor("the first ad's image", () -> ad.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        waitFor("the impression", () -> server.adReports().contains("1:impression:dialog:official"));

        click(image);
        Intent open = started(main);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.baseUrl() + "agreement/vip.html", open.getDataString());
        waitFor("the click report", () -> server.adReports().contains("1:click:dialog:official"));

        click(ad.getChildAt(1));
        assertEquals(View.GONE, ad.getVisibility());
        // Closing sends no report, so only the impression and the click have been recorded.
        assertEquals(2, server.adReports().size());
    }

    @Test
    public void aMarketAdOpensTheStorePage() throws Exception {
        // The served ads.json has its web action swapped for a market action naming a package, and
        // that package should end up in a market details URI.
        serveWith("ads.json", "\"dialog\", \"action\": \"web\", \"url\": \"{base}/agreement/vip.html\"",
                "\"dialog\", \"action\": \"market\", \"url\": \"com.example.game\"");
        MainActivity main = launch(MainActivity.class);
        AdView ad = adView(main.getWindow().getDecorView());
        waitFor("the ad", () -> ad.getVisibility() == View.VISIBLE);
        click(ad.getChildAt(0));
        assertEquals("market://details?id=com.example.game", started(main).getDataString());
        waitFor("the click report", () -> server.adReports().contains("1:click:dialog:official"));
    }
}

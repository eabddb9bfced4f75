/*
 * Runs before each decompress test. It stores privacy version 1 so the splash treats the user as
 * having agreed, and registers DocsProvider under the authority "test.docs". It also subscribes
 * the test object itself to EventBus, so unpack and zip completions collect in events in the order
 * they arrive. The provider reads the static served and servedName each time it is asked, so a
 * test assigns them before the app opens a test.docs Uri. The tab and row helpers drive the main
 * looper and force a layout so the views exist before a test inspects them.
 */
package com.rallalio.mycompress;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rallalio.mycompress.bean.UnPackSuccess;
import com.rallalio.mycompress.bean.ZipSucess;
import com.rallalio.mycompress.ui.decompress.HomeDeCompressFragment;
import com.rallalio.mylibrary.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * For the decompress tab and the preview: a user who agreed at the splash, a document provider
 * "test.docs" serving {@link #served} under its display name, and the events the app posts.
 */
public abstract class ArchiveAppTest extends AppTest {
    /**
     * Static, because Robolectric creates DocsProvider, not the test. The value stays until a
     * later test reassigns it.
     */
    public static File served;
    public static String servedName;
    protected final List<Object> events = new ArrayList<>();

    @Before
    public void setUpArchives() {
        // This is the same value that agreeing on the splash stores, as LaunchTest checks.
        SPUtils.setAgreedPrivacyVersion(app, 1);
        Robolectric.setupContentProvider(DocsProvider.class, "test.docs");
        // AppTest's @Before runs first as the superclass method, and it resets the EventBus
        // default instance. So this registration lands on the fresh bus the app will post to.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onUnpacked(UnPackSuccess event) {
        events.add(event);
    }

    @Subscribe
    public void onZipped(ZipSucess event) {
        events.add(event);
    }

    protected HomeDeCompressFragment openDecompressTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_decompress);
        idle();
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof HomeDeCompressFragment) return (HomeDeCompressFragment) f;
        }
        throw new AssertionError("no decompress tab");
    }

    /** The row at pos, laid out as on a screen. */
    protected static View row(RecyclerView list, int pos) {
        // Rows only get view holders during layout, and a 1080 by 4000 pixel size gives the list
        // room for them. Without this step, findViewHolderForAdapterPosition returns null and the
        // next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    public static class DocsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the display-name column is filled, whatever projection was asked for, and the
            // same single row answers every Uri.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{servedName});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every Uri opens the same file, always read-only, whatever mode the caller passes.
            return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "application/zip";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

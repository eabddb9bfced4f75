/*
 * Registers MediaRows under the media authority so the app's MediaStore queries return rows for
 * the files each test writes with image() or video(). It launches MainActivity and keeps its
 * compress fragment in home. Helpers lay out lists, tap rows and ticks, fill the name dialog and
 * wait for the zip result toast.
 */
package com.rallalio.mycompress.ui.compress;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallalio.mycompress.AppTest;
import com.rallalio.mycompress.MainActivity;
import com.rallalio.mycompress.R;
import com.rallalio.mylibrary.util.SPUtils;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The compress tab inside MainActivity, with the device's MediaStore rows for the test's files. */
public abstract class CompressTestBase extends AppTest {

    /** The device's MediaStore: rows for files the test put on storage, none without storage access. */
    public static class MediaRows extends ContentProvider {
        /**
         * Each row follows the column order of query's cursor: id, path, size, display name,
         * duration, MIME type; copy-on-write lists let a query iterate while the test thread adds
         * rows.
         */
        static final List<Object[]> IMAGES = new CopyOnWriteArrayList<>();
        static final List<Object[]> VIDEOS = new CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Projection, selection and order are ignored; the cursor always has the same six columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION, MediaStore.MediaColumns.MIME_TYPE});
            // Without all-files access every query comes back empty, which the no-access tests
            // rely on.
            if (!Environment.isExternalStorageManager()) return c;
            List<String> at = uri.getPathSegments();
            // Image URIs carry an images path segment and video URIs a video segment; any other
            // URI gets no rows.
            for (Object[] row : at.contains("images") ? IMAGES : at.contains("video") ? VIDEOS : new ArrayList<Object[]>()) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    protected MainActivity main;
    protected HomeCompressFragment home;

    @Before
    public void setUpMedia() {
        // The lists are static, so they are emptied before each test to drop rows left by earlier
        // tests.
        MediaRows.IMAGES.clear();
        MediaRows.VIDEOS.clear();
        // Registering under the media authority routes the app's MediaStore queries to MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    protected static File file(String path, byte[] data) throws Exception {
        File f = new File(STORAGE, path);
        // Creates missing parent folders so nested paths can be written in one call.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    protected static File image(String name) throws Exception {
        // Each image's content is its own name, so files differ and extracted copies can be
        // matched to their sources.
        File f = file("DCIM/" + name, name.getBytes());
        // The id is one more than the current row count, giving 1, 2, 3 for successive images;
        // images carry a duration of 0.
        MediaRows.IMAGES.add(new Object[]{MediaRows.IMAGES.size() + 1, f.getPath(), f.length(), name, 0, "image/jpeg"});
        return f;
    }

    protected static File video(String name, int millis) throws Exception {
        File f = file("Movies/" + name, name.getBytes());
        MediaRows.VIDEOS.add(new Object[]{MediaRows.VIDEOS.size() + 1, f.getPath(), f.length(), name, millis, "video/mp4"});
        return f;
    }

    protected void loggedIn(boolean vip) {
        SPUtils.setHasLogin(app, true);
        if (vip) SPUtils.setVip(app, 1);
    }

    protected void start() {
        start(launch(MainActivity.class));
    }

    protected void start(MainActivity activity) {
        main = activity;
        // The first shown tab must be the compress fragment; the cast fails otherwise.
        home = (HomeCompressFragment) shownTab();
    }

    protected Fragment shownTab() {
        // Runs pending work first so a just-requested tab switch has taken effect.
        idle();
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getFragments()) {
            // Returns the first fragment that is not hidden, or null if all are.
            if (!f.isHidden()) return f;
        }
        return null;
    }

    protected void showTab(int position) {
        // Tabs are items of home's recycler view; tests use 1 for video and 2 for local files.
        click(item(home.requireView().findViewById(R.id.recyclerview), position));
    }

    /** The list of a compress tab (image, video) once its rows are loaded. */
    protected RecyclerView grid(Class<? extends Fragment> tab, int rows) {
        RecyclerView grid = home.getChildFragmentManager().findFragmentByTag(tab.getName())
                .requireView().findViewById(R.id.recyclerview);
        // Waits because the tab loads its rows asynchronously.
        waitFor(rows + " rows", () -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == rows);
        return grid;
    }

    protected static void layout(View view) {
        // A fixed 1080 by 6000 layout gives the list room to bind the rows the tests need, so
        // position lookups find a view holder.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 6000);
    }

    protected static View item(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void tick(RecyclerView list, int position) {
        click(item(list, position).findViewById(R.id.imgSelected));
    }

    protected static View row(ListView list, String name) {
        layout(list);
        // Only rows laid out as children are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.id_file_name))) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected void compress() {
        click(home.requireView(), R.id.compressButton);
    }

    /** Fills the name dialog, taps the given split/level buttons, then the sure button. */
    protected void nameZip(String name, String password, int... buttons) {
        View v = dialog(main, "setZip").requireView();
        ((EditText) v.findViewById(R.id.etFileName)).setText(name);
        ((EditText) v.findViewById(R.id.etPassword)).setText(password);
        // Split and level buttons are tapped in the given order before confirming.
        for (int id : buttons) click(v, id);
        click(v, R.id.sureButton);
    }

    protected static String zipResult() {
        // Waits for a toast starting with either the finished or the failed prefix, so callers get
        // one outcome to assert.
        waitFor("zip finished", () -> toast() != null && toast().matches("压缩(完成|失败).*"));
        return toast();
    }
}

package com.rallalio.mycompress;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.BackendServer;

/**
 * The device's part for every test: mounted external storage at a fixed folder (the app keeps
 * paths in static finals), all-files access, the backend stand-in on 127.0.0.1 and the app's
 * base-URL setting pointing at it. Singletons of the app are dropped between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final File STORAGE = new File("target/device-storage").getAbsoluteFile();

    protected App app;
    protected BackendServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void setUpDevice() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // as on a device, an exception that nothing catches on the main thread is a crash
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        clear(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.addExternalDir(STORAGE.getPath());
        // the app's own folder lies on the same volume, as on a device (ArchiveScanner walks from it)
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), app.getPackageName());
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        server = new BackendServer(new File("stubs/backend/data"));
        server.start(backendPort());
        app.getSharedPreferences("app_settings", 0).edit().putString("base_url", server.baseUrl()).commit();
        resetStatic("com.rallalio.mycompress.bean.dao.CompressDatabase", "instance");
        resetStatic("com.rallalio.mycompress.util.QqUtils", "qqUtils");
        resetStatic("com.rallalio.mycompress.util.CompressSelectedManager", "compressSelectedManager");
        resetStatic("org.greenrobot.eventbus.EventBus", "defaultInstance");
    }

    /** The all-files access switch of the system settings screen (AppOpsManager.MODE_...). */
    protected void allFilesAccess(int mode) {
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Binder.getCallingUid(), app.getPackageName(), mode);
    }

    /** The backend stand-in's port: any free one. */
    protected int backendPort() {
        return 0;
    }

    @After
    public void tearDownDevice() {
        // replies already on their way are handled while the screens still exist
        long end = System.currentTimeMillis() + 200;
        while (System.currentTimeMillis() < end) {
            idle();
            sleep(20);
        }
        server.stop();
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        idle();
        Glide.tearDown();
        if (!crashes.isEmpty()) throw new AssertionError("the app crashed", crashes.get(0));
    }

    private static void resetStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static void clear(File dir) throws Exception {
        if (!dir.exists()) return;
        try (Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
            walk.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
                    .filter(f -> !f.equals(dir)).forEach(File::delete);
        }
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Starts, as the system would, the activity the given one asked for last. */
    protected Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started by " + from);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The system's part when the screens opened from this one have closed: it is in front again. */
    protected void backTo(Activity activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) c.pause().stop().restart().resume();
        }
        idle();
    }

    /** The user comes back to the screen and leaves it at once, before its replies are handled. */
    protected void comeBackAndLeave(Activity activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) c.pause().stop().restart().resume().pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(View view) {
        if (!view.performClick()) throw new AssertionError("not clickable: " + view);
        idle();
    }

    protected static void click(View root, int id) {
        click(root.findViewById(id));
    }

    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        idle();
        for (Fragment f : allFragments(activity.getSupportFragmentManager().getFragments())) {
            if (tag.equals(f.getTag()) && f instanceof DialogFragment && f.isAdded()) return (DialogFragment) f;
        }
        return null;
    }

    private static List<Fragment> allFragments(List<Fragment> fragments) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : fragments) {
            all.add(f);
            if (f.isAdded()) all.addAll(allFragments(f.getChildFragmentManager().getFragments()));
        }
        return all;
    }

    /** The texts of the shown TextViews under a view, in drawing order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}

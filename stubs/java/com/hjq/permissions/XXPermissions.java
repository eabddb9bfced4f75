/* Stand-in for the unserved com.hjq.permissions library: asks the system and answers from the real permission state (stubs/). */
package com.hjq.permissions;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            for (String p : permissions) {
                if (p != null && !this.permissions.contains(p)) {
                    this.permissions.add(p);
                }
            }
        }
        return this;
    }

    public static boolean isGranted(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String p : permissions) {
            if (!isGrantedOne(context, p)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGrantedOne(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= 30) {
                return Environment.isExternalStorageManager();
            }
            return checked(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && checked(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return checked(context, permission);
    }

    private static boolean checked(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Already granted: onGranted(list, true) at once. Otherwise a headless fragment asks and answers. */
    public void request(OnPermissionCallback callback) {
        List<String> list = new ArrayList<>(permissions);
        if (isGranted(activity, list.toArray(new String[0]))) {
            if (callback != null) {
                callback.onGranted(list, true);
            }
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = list;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, "XXPermissions")
                .commitAllowingStateLoss();
    }

    /**
     * Headless fragment: first the all-files settings screen (API 30+), then the runtime dialog
     * for whatever is still missing, then the answer and it removes itself.
     * Public static only because FragmentManager requires it.
     */
    @SuppressWarnings("deprecation")
    public static final class PermissionFragment extends Fragment {

        private static final int REQUEST_CODE = 1024;
        private static final int STEP_START = 0, STEP_SETTINGS = 1, STEP_RUNTIME = 2, STEP_DONE = 3;

        List<String> permissions;
        OnPermissionCallback callback;
        private int step = STEP_START;

        public PermissionFragment() {
        }

        @Override
        public void onResume() {
            super.onResume();
            if (permissions == null) {
                // 重建后没有回调可用，直接移除
                step = STEP_DONE;
                remove();
            } else if (step == STEP_START) {
                if (!openAllFilesSettings()) {
                    requestRuntime();
                }
            } else if (step == STEP_SETTINGS) {
                // 从系统设置页返回
                requestRuntime();
            }
        }

        /** true when the settings screen was started. */
        private boolean openAllFilesSettings() {
            if (Build.VERSION.SDK_INT < 30 || !permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)
                    || Environment.isExternalStorageManager()) {
                return false;
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                } catch (ActivityNotFoundException e2) {
                    return false;
                }
            }
            step = STEP_SETTINGS;
            return true;
        }

        private void requestRuntime() {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (Permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                    if (Build.VERSION.SDK_INT < 30) {
                        addIfMissing(missing, Manifest.permission.READ_EXTERNAL_STORAGE);
                        addIfMissing(missing, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    addIfMissing(missing, p);
                }
            }
            if (missing.isEmpty()) {
                finish();
            } else {
                step = STEP_RUNTIME;
                requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        }

        private void addIfMissing(List<String> missing, String p) {
            if (!missing.contains(p) && !checked(requireContext(), p)) {
                missing.add(p);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            super.onRequestPermissionsResult(requestCode, names, results);
            if (requestCode == REQUEST_CODE && step == STEP_RUNTIME) {
                finish();
            }
        }

        private void finish() {
            step = STEP_DONE;
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String p : permissions) {
                (isGranted(requireContext(), p) ? granted : denied).add(p);
            }
            OnPermissionCallback cb = callback;
            callback = null;
            remove();
            if (cb != null) {
                if (!granted.isEmpty()) {
                    cb.onGranted(granted, denied.isEmpty());
                } else {
                    cb.onDenied(denied, false);
                }
            }
        }

        private void remove() {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}

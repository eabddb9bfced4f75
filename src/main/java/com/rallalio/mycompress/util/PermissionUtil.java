package com.rallalio.mycompress.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.rallalio.mylibrary.util.ToastUtils;

import java.util.List;

/**
 * The app reads and writes files all over external storage, so it needs all-files access.
 */
public class PermissionUtil {

    public interface PermissionInterface {
        /** Runs once the access is there. */
        void isTrue();
    }

    public static boolean isGranted(Context context) {
        return XXPermissions.isGranted(context, Permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** Runs isTrue at once when granted; otherwise asks for the access and runs it when given. */
    public static void checkPermission(Activity activity, PermissionInterface permissionInterface) {
        if (isGranted(activity)) {
            permissionInterface.isTrue();
            return;
        }
        XXPermissions.with((FragmentActivity) activity)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) permissionInterface.isTrue();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.show("没有文件访问权限，无法读取文件");
                    }
                });
    }
}

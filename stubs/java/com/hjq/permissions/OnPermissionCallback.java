/* Stand-in for the unserved com.hjq.permissions library: result of XXPermissions.request (stubs/). */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** all: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: always false in this stand-in. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}

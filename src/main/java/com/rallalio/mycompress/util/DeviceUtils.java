/*
 * Converts dp to pixels with the app's display density, rounding to the nearest pixel: 3 dp at
 * density 1.5 gives 4.5 + 0.5, so 5.
 */
package com.rallalio.mycompress.util;

import com.rallalio.mycompress.App;

public class DeviceUtils {

    public static int dip2px(int dpValue) {
        float scale = App.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

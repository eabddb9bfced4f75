/*
 * Holds one public static string constant, APP_ID, shared across the app.
 */
package com.rallalio.mycompress.bean;

public class Constants {

    // APP_ID
    public static final String APP_ID     = "YOUR_WECHAT_APP_ID";

}

/*
 * Decides whether the device is online. It first trusts the system's active network if that is a
 * connected Wi-Fi or mobile link. Only when that check fails or throws does it fall back to
 * running the shell ping command against a fixed external host. The fallback starts a process and
 * waits for it, so it blocks the calling thread.
 */
package com.rallalio.mycompress.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetWorkUtil {

    public static boolean currentNetConn(Context context) {
        boolean netState = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()
                    && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                netState = true;
            }
        } catch (Exception ignored) {
        }

        // An exception from the system lookup is swallowed and leaves false, so ping then decides.
        if (!netState) {
            netState = ping();
        }
        return netState;
    }

    private static boolean ping() {
        String result = null;
        try {
            String ip = "www.baidu.com";// ping 的地址，可以换成任何一种可靠的外网
            // -c 3 sends three probes and -w 100 caps the whole run at 100 seconds.
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping网址3次
            // 读取ping的内容
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            // The output is drained but not parsed, so the process cannot stall on a full pipe
            // before it exits.
            while (in.readLine() != null) {
            }
            // ping的状态
            int status = p.waitFor();
            // Releases the process and its streams.
            p.destroy();
            // Exit status 0 means at least one reply arrived; the result text is only logged in
            // finally.
            if (status == 0) {
                result = "successful~";
                return true;
            } else {
                result = "failed~ cannot reach the IP address";
            }
        } catch (IOException e) {
            result = "failed~ IOException";
        } catch (InterruptedException e) {
            result = "failed~ InterruptedException";
        } finally {
            Log.i("TTT", "result = " + result);
        }
        return false;
    }
}

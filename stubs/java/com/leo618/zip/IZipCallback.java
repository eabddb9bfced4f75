/* Stand-in for the unserved com.leo618.zip library: progress callback of ZipManager (stubs/). */
package com.leo618.zip;

/**
 * Called on the main thread, always in the order onStart, onProgress (0..100, any number of
 * times), onFinish.
 */
public interface IZipCallback {

    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}

/*
 * Single-method callback for reacting to a back press from a screen.
 */
package com.rallalio.mycompress;

public interface LocalFileOnBackInterface {
    void localFileOnBack();
}

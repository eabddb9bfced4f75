package com.rallalio.mycompress.callback;

/**
 * Listener type the file list adapters accept for rename and delete results.
 */
public interface RenameAndDeleteCallBack {
}

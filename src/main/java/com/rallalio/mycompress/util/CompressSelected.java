/*
 * Gives access to the files currently chosen for compression.
 */
package com.rallalio.mycompress.util;

import java.io.File;
import java.util.ArrayList;

public interface CompressSelected {
    ArrayList<File> getSelectedList();
}

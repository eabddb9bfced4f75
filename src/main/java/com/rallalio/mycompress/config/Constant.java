package com.rallalio.mycompress.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * File categories for the scanners: category name to its lower-case suffixes (without the dot).
 */
public class Constant {

    public static final Map<String, Set<String>> CATEGORY_SUFFIX_DOCUMENT = Collections.singletonMap("document",
            suffixes("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"));

    /** Every suffix ArchiveFormat handles. */
    public static final Map<String, Set<String>> CATEGORY_SUFFIX_ZIP = Collections.singletonMap("zip",
            suffixes("zip", "rar", "7z", "gz", "tar", "tgz", "bz2", "tbz", "tbz2", "xz", "txz"));

    private static Set<String> suffixes(String... suffixes) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(suffixes)));
    }
}

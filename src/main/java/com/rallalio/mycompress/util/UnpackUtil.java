/*
 * Declares an empty class with no members.
 */
package com.rallalio.mycompress.util;

public class UnpackUtil {
}

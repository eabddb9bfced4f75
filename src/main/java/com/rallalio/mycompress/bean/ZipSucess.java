/*
 * Empty class with no members; an instance carries no data.
 */
package com.rallalio.mycompress.bean;

public class ZipSucess {
}

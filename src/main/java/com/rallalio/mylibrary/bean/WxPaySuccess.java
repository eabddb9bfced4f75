package com.rallalio.mylibrary.bean;

/**
 * Event posted when WeChat reports a finished payment; it carries nothing beyond its type.
 */
public class WxPaySuccess {
}

package com.torbetia.utils;

/**
 * The Class SystemUtils.
 */
public class SystemUtils {

}

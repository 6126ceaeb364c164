package com.meldevo.m11.arch;

/**
 * Thrown by a formatter that has no message text for the locale asked for.
 */
public class UnsupportedLocaleException extends Exception {
}

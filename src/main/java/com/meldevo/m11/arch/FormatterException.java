package com.meldevo.m11.arch;

/**
 * Thrown by a formatter that cannot make the message text of an event.
 */
public class FormatterException extends Exception {
}

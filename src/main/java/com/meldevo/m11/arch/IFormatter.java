package com.meldevo.m11.arch;

import com.meldevo.m11.arch.event.Event;

import java.util.Locale;

/**
 * Makes the message text of an event for a locale.
 */
public interface IFormatter {
/**
 * @return java.lang.String
 * @param event com.meldevo.m11.arch.event.Event
 * @param locale java.util.Locale
 */
public String format(Event event, Locale locale) throws FormatterException, UnsupportedLocaleException;
}

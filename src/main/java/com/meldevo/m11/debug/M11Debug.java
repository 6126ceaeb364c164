package com.meldevo.m11.debug;

import com.meldevo.m11.debug.util.ParameterDebugModel;

/**
 * The debug log. Each message is written as one line to standard error.
 */
public class M11Debug {
	/**
	 * Callers log development messages only while this is on.
	 */
	public final static boolean Development = true;
	public final static int kSeverityDevelopment = 0;
/**
 * @param severity int
 * @param message java.lang.String
 */
public static void log(int severity, String message) {
	System.err.println("M11Debug(" + severity + "): " + message);
}
/**
 * @param severity int
 * @param componentName java.lang.String
 * @param message java.lang.String
 */
public static void log(int severity, String componentName, String message) {
	log(severity, componentName + ": " + message);
}
/**
 * @param severity int
 * @param model com.meldevo.m11.debug.util.ParameterDebugModel
 * @param message java.lang.String
 */
public static void log(int severity, ParameterDebugModel model, String message) {
	log(severity, model + message);
}
}

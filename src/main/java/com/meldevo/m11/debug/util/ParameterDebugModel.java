package com.meldevo.m11.debug.util;

/**
 * A parameter handed to the debug log, which prints it by describing it.
 */
public class ParameterDebugModel {
	private Object theParameter;
/**
 * ParameterDebugModel constructor.
 * @param parameter java.lang.Object
 */
public ParameterDebugModel(Object parameter) {
	theParameter = parameter;
}
/**
 * toString method comment.
 */
public String toString() {
	return "parameter: " + theParameter;
}
}

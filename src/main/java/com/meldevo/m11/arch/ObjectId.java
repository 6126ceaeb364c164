package com.meldevo.m11.arch;

/**
 * An object's id, made from its string form. Two ids are equal when their strings are.
 */
public class ObjectId {
	private String theId;
/**
 * ObjectId constructor.
 * @param id java.lang.String
 */
public ObjectId(String id) {
	theId = id;
}
/**
 * equals method comment.
 */
public boolean equals(Object object) {
	return (object instanceof ObjectId) && theId.equals(object.toString());
}
/**
 * hashCode method comment.
 */
public int hashCode() {
	return theId.hashCode();
}
/**
 * toString method comment.
 */
public String toString() {
	return theId;
}
}

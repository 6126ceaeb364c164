package com.meldevo.m11.arch.event;

import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;

/**
 * An event that occurred: its id and the formatter that makes its message text.
 */
public class Event {
	private ObjectId theObjectId;
	private IFormatter theFormatter;
/**
 * Event constructor.
 * @param objectId com.meldevo.m11.arch.ObjectId
 * @param formatter com.meldevo.m11.arch.IFormatter
 */
public Event(ObjectId objectId, IFormatter formatter) {
	theObjectId = objectId;
	theFormatter = formatter;
}
/**
 * getFormatter method comment.
 */
public IFormatter getFormatter() {
	return theFormatter;
}
/**
 * getObjectId method comment.
 */
public ObjectId getObjectId() {
	return theObjectId;
}
}

package com.meldevo.m11.ds.services.messageBroadcastGroup;

import com.meldevo.m11.arch.ObjectId;

/**
 * Who is notified on which event, and how often the notification is repeated.
 */
public class Recipient {
	private ObjectId theEventToNotifyOn;
	private String theAddress;
	/**
	 * Seconds between repeats. 0 sends once.
	 */
	private int thePeriodicInterval;
/**
 * Recipient constructor.
 * @param eventToNotifyOn com.meldevo.m11.arch.ObjectId
 * @param address java.lang.String
 * @param periodicInterval int
 */
public Recipient(ObjectId eventToNotifyOn, String address, int periodicInterval) {
	theEventToNotifyOn = eventToNotifyOn;
	theAddress = address;
	thePeriodicInterval = periodicInterval;
}
/**
 * getAddress method comment.
 */
public String getAddress() {
	return theAddress;
}
/**
 * getEventToNotifyOn method comment.
 */
public ObjectId getEventToNotifyOn() {
	return theEventToNotifyOn;
}
/**
 * getPeriodicInterval method comment.
 */
public int getPeriodicInterval() {
	return thePeriodicInterval;
}
}

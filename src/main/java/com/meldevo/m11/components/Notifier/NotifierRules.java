package com.meldevo.m11.components.Notifier;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;

import java.util.Hashtable;

/**
 * Limits the notifications for one occurrence of an event. Every broadcaster thread asks it, so
 * its methods are synchronized.
 */
public class NotifierRules {
	private int theMaximumNotifications;
	/**
	 * Notifications sent in the current occurrence, keyed by the event id's string as the
	 * broadcaster keys its recipients.
	 */
	private Hashtable theNotificationCounts;
/**
 * NotifierRules constructor.
 * @param maximumNotifications int  The most notifications for one occurrence of an event.
 */
public NotifierRules(int maximumNotifications) {
	theMaximumNotifications = maximumNotifications;
	theNotificationCounts = new Hashtable();
}
/**
 * Starts a new occurrence of the event, with no notifications sent yet.
 * @param eventOid com.meldevo.m11.arch.ObjectId
 */
public synchronized void eventOccurred(ObjectId eventOid) {
	theNotificationCounts.put(eventOid.toString(), Integer.valueOf(0));
}
/**
 * @return int
 * @param eventOid com.meldevo.m11.arch.ObjectId
 */
private int getNotificationCount(ObjectId eventOid) {
	Integer count = (Integer) theNotificationCounts.get(eventOid.toString());
	return (count == null) ? 0 : count.intValue();
}
/**
 * Counts one notification of the event's current occurrence.
 * @param eventOid com.meldevo.m11.arch.ObjectId
 */
public synchronized void notificationOccurred(ObjectId eventOid) {
	theNotificationCounts.put(eventOid.toString(), Integer.valueOf(getNotificationCount(eventOid) + 1));
}
/**
 * @return boolean  true while the event's occurrence is below the maximum.
 * @param event com.meldevo.m11.arch.event.Event
 */
public synchronized boolean okToNotify(Event event) {
	return getNotificationCount(event.getObjectId()) < theMaximumNotifications;
}
}

package com.meldevo.m11.components.Notifier;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.ds.services.messageBroadcastGroup.AllRecipients;
import com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Keeps the recipients per event and starts delayed broadcasters when a trigger occurs.
 */
public class Broadcaster implements ITriggerConsumer {
	/**
	 * Recipients whose address equals this string form of the all-recipients id are broadcast to
	 * as all users, not as a named address.
	 */
	private static final String kAllRecipients = new ObjectId(AllRecipients.kOid).toString();

	private Vector theDelayedBroadcasters;
	private String theApplicationName;
	private String theExecutable;
	private NotifierRules theNotifierRules;
	private Hashtable theRecipients;
/**
 * Broadcaster constructor.
 * @param appname java.lang.String
 * @param executable java.lang.String
 */
public Broadcaster(String appname, String executable, NotifierRules notifierRules) {
	theApplicationName = appname;
	theExecutable = executable;
	theDelayedBroadcasters = new Vector();
	theRecipients = new Hashtable();
	theNotifierRules = notifierRules;
}
/**
 * @param recipient com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient
 */
public void addRecipient(Recipient recipient) throws NullPointerException {
	// Rejects null before the key is read, so a null recipient never reaches the table.
	if (recipient == null) {
		throw new NullPointerException();
	}

	// the key is the event that the recipient is interested in. 
	String key = recipient.getEventToNotifyOn().toString();

	// remove this recipient, if it has been added before.
	removeRecipient(recipient);

	// get vector of recipients for the given key/event
	Vector recipients = (Vector) theRecipients.get(key);
	// The earlier removeRecipient call drops any entry with the same address, so one address
	// appears at most once per event. Re-adding replaces that entry.
	if (recipients == null) {
		// If we didn't find this event in our hash table then
		// we must not have encountered this event before. (so we need to
		// create a new vector)
		recipients = new Vector();
	}

	// add recipient
	recipients.addElement(recipient);

	// set in hash table
	theRecipients.put(key, recipients);
}
/**
 * @param event com.meldevo.m11.arch.event.Event
 * @param delayTime int
 */
public synchronized void broadcastNow(Event event, int delayTime) {
	// Drop broadcasters whose threads have finished, so the list holds only running ones.
	for (int i = theDelayedBroadcasters.size() - 1; i >= 0; i--) {
		if (!((Thread) theDelayedBroadcasters.elementAt(i)).isAlive()) {
			theDelayedBroadcasters.removeElementAt(i);
		}
	}
	// Get list of recipients for this event
	Vector recipients = (Vector) theRecipients.get(event.getObjectId().toString());
	Recipient allRecipients = null;
	Vector otherRecipients = new Vector();
	// The event's id is expected to have a recipient list in the table before this is called. The
	// entries are split into the all-users entry and the named ones.
	for (int j = 0; j < recipients.size(); j++) {
		Recipient recipient = (Recipient) recipients.elementAt(j);
		if (recipient.getAddress().equals(kAllRecipients)) {
			// Address uniqueness per event means there is at most one such entry. Its periodic
			// interval drives the all-users broadcaster.
			allRecipients = recipient;
		} else {
			otherRecipients.addElement(recipient);
		}
	}

	// Handle recipient who are interested in broadcast to all
	if (allRecipients != null) {
		// create new broadcaster
		Thread broadcaster = new DelayedBroadcaster(
				theApplicationName,
				theExecutable,
				delayTime, 
				allRecipients.getPeriodicInterval(),
				event, 
				Locale.getDefault(),
				theNotifierRules);

		// add broadcaster to our list of broadcasters
		theDelayedBroadcasters.addElement(broadcaster);

		// start broadcaster
		broadcaster.start();
	}

	// Handle recipient who are interested in specific recipients
	if (otherRecipients.size() > 0) {
		// create new broadcaster
		Thread broadcaster = new DelayedBroadcaster(
				theApplicationName,
				theExecutable,
				delayTime, 
				event, 
				otherRecipients,
				theNotifierRules);

		// add broadcaster to our list of broadcasters
		theDelayedBroadcasters.addElement(broadcaster);

		// start broadcaster
		broadcaster.start();
	}

}
/**
 * @param eventOid com.meldevo.m11.arch.ObjectId
 */
public synchronized void cancelBroadcast(ObjectId eventOid) {
	Enumeration e = theDelayedBroadcasters.elements();
	while (e.hasMoreElements()) {
		DelayedBroadcaster broadcaster = (DelayedBroadcaster) e.nextElement();
		if (broadcaster.getTriggerId().equals(eventOid)) {
			// The flag is set before the interrupt, so a thread that is not sleeping at that
			// moment still stops at its next enabled check. The interrupt ends a pending sleep.
			broadcaster.cancelBroadcast();
			broadcaster.interrupt();
		}
	}
}
/**
 * getAllRecipients method comment.
 */
public Hashtable getAllRecipients() {
	// return a clone of the recipients table
	return (Hashtable) theRecipients.clone();
}
/**
 * @return java.util.Vector
 * @param eventOid com.meldevo.m11.arch.ObjectId
 */
public Vector getRecipients(ObjectId eventOid) {
	// the key is the event that the recipient is interested in. 
	String key = eventOid.toString();

	// get recipients for the given event Oid
	return (Vector) theRecipients.get(key);
}
/**
 * @param recipientToRemove com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient
 */
public void removeASingleRecipient(Recipient recipientToRemove) {
	// the key is the event that the recipient is interested in. 
	String key = recipientToRemove.getEventToNotifyOn().toString();

	// get vector of recipients for the given key/event
	Vector recipients = (Vector) theRecipients.get(key);
	// The list is put back even when it ends up empty, so empty lists can stay in the table.
	if (recipients == null) {
		// If we didn't find this event in our hash table then
		// we must not have encountered this event before. (so we need to end)
		return;
	}

	// iterate through the vector of recipients and remove
	// those that match the recipient passed in
	Enumeration e = recipients.elements();
	// Matching is by address only, so other fields of the given recipient are ignored.
	String addressToRemove = recipientToRemove.getAddress();
	while (e.hasMoreElements()) {
		Recipient recipient = (Recipient) e.nextElement();
		if (recipient.getAddress().equals(addressToRemove)) {
			// remove from vector
			recipients.removeElement(recipient);	
		}
	}

	// set in hash recipient list
	theRecipients.put(key, recipients);
}
/**
 * removeAllRecipients method comment.
 */
public void removeAllRecipients(ObjectId objectId) {
	// the key is the event that the recipient is interested in. 
	String key = objectId.toString();

	// remove all recipients
	theRecipients.remove(key);
}
/**
 * @param recipient com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient
 */
public void removeRecipient(Recipient recipient) {
	if (recipient == null) {
		throw new NullPointerException();
	}
	removeASingleRecipient(recipient);
}
/**
 * stop method comment.
 */
public synchronized void stop() {
	// iterate through the list of broadcasters canceling all events
	Enumeration itr = theDelayedBroadcasters.elements();
	while (itr.hasMoreElements()) {
		DelayedBroadcaster broadcaster = (DelayedBroadcaster) itr.nextElement();
		cancelBroadcast(broadcaster.getTriggerId());
	}
}
/**
 * triggerCanceled method comment.
 */
public synchronized void triggerCanceled(Event event) {
	cancelBroadcast(event.getObjectId());
}
/**
 * triggerOccurred method comment.
 */
public void triggerOccurred(Event event, int delayTime) {
	// Notify the NotifierRules that this event has occurred
	theNotifierRules.eventOccurred(event.getObjectId());
	
	// The rules are told of the event before any broadcaster thread starts.
	broadcastNow(event, delayTime);
}
}

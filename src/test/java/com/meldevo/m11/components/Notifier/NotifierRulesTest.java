/*
 * Checks that NotifierRules counts notifications per event id and per occurrence, and stops
 * allowing them at the maximum.
 */
package com.meldevo.m11.components.Notifier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;

import org.junit.Test;

/**
 * The rule of NotifierRules: the most notifications for one occurrence of an event.
 */
public class NotifierRulesTest {
@Test
public void maximumStopsNotificationsPerOccurrenceAndPerEvent() {
	NotifierRules rules = new NotifierRules(2);
	// A null formatter is enough, since the rules read only the id.
	Event first = new Event(new ObjectId("first"), null);
	Event second = new Event(new ObjectId("second"), null);
	rules.eventOccurred(first.getObjectId());
	// A separate but equal id counts toward the same entry, because counts are keyed by the id's
	// string.
	rules.notificationOccurred(new ObjectId("first"));
	assertTrue(rules.okToNotify(first));
	rules.notificationOccurred(first.getObjectId());
	assertFalse(rules.okToNotify(first));
	// The second event never occurred, so its count is 0.
	assertTrue(rules.okToNotify(second));

	// A new occurrence resets the count to zero.
	rules.eventOccurred(first.getObjectId());
	assertTrue(rules.okToNotify(first));
}
}

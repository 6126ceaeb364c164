/*
 * Checks Broadcaster's recipient bookkeeping and its triggered broadcasts by reading the lines
 * that stubs/notifier writes to a temporary file. Each expected line is tab-separated: the
 * formatter's text, the application name, then ALL or SPECIFIC followed by addresses. Broadcasts
 * are written by other threads, so assertions poll with lines(count) instead of reading once. Each
 * test gets a fresh Broadcaster capped at two notifications per occurrence, and tearDown stops it.
 */
package com.meldevo.m11.components.Notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.ds.services.messageBroadcastGroup.AllRecipients;
import com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of Broadcaster, with stubs/notifier as the notifier executable writing to a temporary file.
 */
public class BroadcasterTest {
	/**
	 * The address that the expected output shows as ALL instead of listing users.
	 */
	private final static String kAll = new ObjectId(AllRecipients.kOid).toString();
	private final static ObjectId kEventOid = new ObjectId("doorOpened");
	private final static IFormatter kFormatter = (event, locale) -> "opened " + event.getObjectId();
	@Rule
	public TemporaryFolder theFolder = new TemporaryFolder();
	private File theOutput;
	private Broadcaster theBroadcaster;

@Before
public void setUp() {
	theOutput = new File(theFolder.getRoot(), "out.txt");
	// The command is the executable and the output path in one string; the cap of two is what the
	// repeat test counts against.
	theBroadcaster = new Broadcaster("app", "stubs/notifier " + theOutput, new NotifierRules(2));
}
@After
public void tearDown() {
	theBroadcaster.stop();
}
private List<String> linesNow() throws Exception {
	// Before the first broadcast the file does not exist yet, so this gives an empty list instead
	// of failing.
	return theOutput.exists() ? Files.readAllLines(theOutput.toPath()) : Collections.emptyList();
}
/**
 * Waits up to 5 s for the stand-in to have written count lines.
 */
private List<String> lines(int count) throws Exception {
	// 50 polls of 100 ms make the 5 s limit; on timeout the short list is returned so the
	// assertion shows what arrived.
	for (int i = 0; i < 50 && linesNow().size() < count; i++) {
		Thread.sleep(100);
	}
	return linesNow();
}
@Test
public void keepsOneEntryPerAddressAndEvent() {
	theBroadcaster.addRecipient(new Recipient(kEventOid, "alice", 0));
	theBroadcaster.addRecipient(new Recipient(new ObjectId("other"), "alice", 0));
	// Same event and address as the first entry, so it replaces that entry, and the interval
	// becomes 5.
	theBroadcaster.addRecipient(new Recipient(kEventOid, "alice", 5));
	// A new ObjectId with the same string finds the entry, since ids compare by their strings.
	Vector recipients = theBroadcaster.getRecipients(new ObjectId("doorOpened"));
	assertEquals(1, recipients.size());
	assertEquals(5, ((Recipient) recipients.firstElement()).getPeriodicInterval());
	Hashtable all = theBroadcaster.getAllRecipients();
	// Clearing the returned table must leave the broadcaster's two entries, one per event, in
	// place.
	all.clear();
	assertEquals(2, theBroadcaster.getAllRecipients().size());
	try {
		theBroadcaster.addRecipient(null);
		fail();
	} catch (NullPointerException e) {}
}
@Test
public void removesByAddressOrAllOfAnEvent() {
	theBroadcaster.addRecipient(new Recipient(kEventOid, "alice", 0));
	theBroadcaster.addRecipient(new Recipient(kEventOid, "bob", 0));
	theBroadcaster.addRecipient(new Recipient(kEventOid, "carol", 0));
	// The interval 9 differs from the stored 0, yet alice is expected to go, so removal matches
	// event and address.
	theBroadcaster.removeRecipient(new Recipient(kEventOid, "alice", 9));
	theBroadcaster.removeASingleRecipient(new Recipient(kEventOid, "carol", 0));
	Vector recipients = theBroadcaster.getRecipients(kEventOid);
	assertEquals(1, recipients.size());
	assertEquals("bob", ((Recipient) recipients.firstElement()).getAddress());
	theBroadcaster.removeAllRecipients(kEventOid);
	// Once every recipient of the event is removed, the lookup is expected to give null, not an
	// empty Vector.
	assertNull(theBroadcaster.getRecipients(kEventOid));
}
@Test
public void broadcastsToAllUsersAfterTheDelay() throws Exception {
	theBroadcaster.addRecipient(new Recipient(kEventOid, kAll, 0));
	((ITriggerConsumer) theBroadcaster).triggerOccurred(new Event(kEventOid, kFormatter), 1);
	// With a 1 s delay nothing is written by 500 ms; the line is expected afterwards.
	Thread.sleep(500);
	assertFalse(theOutput.exists());
	assertEquals(Arrays.asList("opened doorOpened\tapp\tALL"), lines(1));
}
@Test
public void broadcastsToNamedRecipientsInTheirOrder() throws Exception {
	theBroadcaster.addRecipient(new Recipient(kEventOid, "bob", 0));
	theBroadcaster.addRecipient(new Recipient(kEventOid, "alice", 0));
	theBroadcaster.triggerOccurred(new Event(kEventOid, kFormatter), 0);
	// One line carries every named address, in the order they were added.
	assertEquals(Arrays.asList("opened doorOpened\tapp\tSPECIFIC\tbob\talice"), lines(1));
}
@Test
public void repeatsUpToTheRulesMaximumAndAgainOnANewTrigger() throws Exception {
	theBroadcaster.addRecipient(new Recipient(kEventOid, kAll, 1));
	theBroadcaster.triggerOccurred(new Event(kEventOid, kFormatter), 0);
	assertEquals(2, lines(2).size());
	// With a 1 s interval and a cap of 2, no third line is expected after another 1.5 s.
	Thread.sleep(1500);
	assertEquals(2, linesNow().size());
	// A new trigger is expected to allow two more lines, making four.
	theBroadcaster.triggerOccurred(new Event(kEventOid, kFormatter), 0);
	assertEquals(4, lines(4).size());
}
@Test
public void cancelsPendingAndRepeatingBroadcasts() throws Exception {
	theBroadcaster.addRecipient(new Recipient(kEventOid, kAll, 1));
	theBroadcaster.addRecipient(new Recipient(new ObjectId("other"), "alice", 1));
	theBroadcaster.triggerOccurred(new Event(kEventOid, kFormatter), 1);
	// An equal but separate id cancels the delayed doorOpened broadcast before its 1 s delay ends.
	theBroadcaster.triggerCanceled(new Event(new ObjectId("doorOpened"), kFormatter));
	theBroadcaster.triggerOccurred(new Event(new ObjectId("other"), kFormatter), 0);
	assertEquals(1, lines(1).size());
	theBroadcaster.removeAllRecipients(new ObjectId("other"));
	// The other event would repeat every second; after removal and stop, no second line may appear
	// within 1.5 s.
	theBroadcaster.stop();
	Thread.sleep(1500);
	assertEquals(Arrays.asList("opened other\tapp\tSPECIFIC\talice"), linesNow());
}
@Test
public void formatterFailureSkipsOnlyThatRound() throws Exception {
	// Call counters for the two formatters; each formatter throws on its first call only.
	final int[] calls = {0, 0};
	IFormatter badFormat = (event, locale) -> {
		if (calls[0]++ == 0) {
			throw new FormatterException();
		}
		return "formatted";
	};
	IFormatter badLocale = (event, locale) -> {
		if (calls[1]++ == 0) {
			throw new UnsupportedLocaleException();
		}
		return "localized";
	};
	// A cap of 9 keeps the limit from blocking the round after each failure.
	theBroadcaster = new Broadcaster("app", "stubs/notifier " + theOutput, new NotifierRules(9));
	theBroadcaster.addRecipient(new Recipient(kEventOid, kAll, 1));
	theBroadcaster.addRecipient(new Recipient(new ObjectId("other"), kAll, 1));
	theBroadcaster.triggerOccurred(new Event(kEventOid, badFormat), 0);
	theBroadcaster.triggerOccurred(new Event(new ObjectId("other"), badLocale), 0);
	// The two events are broadcast independently, so their order is not fixed and sets are
	// compared.
	assertEquals(new HashSet(Arrays.asList("formatted\tapp\tALL", "localized\tapp\tALL")), new HashSet(lines(2)));
}
@Test
public void launchFailureIsLoggedAndSurvived() throws Exception {
	ByteArrayOutputStream log = new ByteArrayOutputStream();
	PrintStream err = System.err;
	// M11Debug writes to System.err, so redirecting it captures the log line.
	System.setErr(new PrintStream(log, true));
	try {
		// A command path that does not exist, so launching the notifier fails.
		theBroadcaster = new Broadcaster("app", theOutput + ".missing", new NotifierRules(2));
		theBroadcaster.addRecipient(new Recipient(kEventOid, kAll, 0));
		theBroadcaster.triggerOccurred(new Event(kEventOid, kFormatter), 0);
		for (int i = 0; i < 50 && !log.toString().contains("Could not launch"); i++) {
			Thread.sleep(100);
		}
	} finally {
		// Restored in finally so later tests log to the real stream even if waiting throws.
		System.setErr(err);
	}
	assertTrue(log.toString().contains("DelayedBroadcaster: Could not launch notifier executable"));
}
@Test
public void delayAboveIntMillisecondsSleepsUntilCanceled() throws Exception {
	// 2147484 s is 2147484000 ms, just above Integer.MAX_VALUE of 2147483647.
	DelayedBroadcaster broadcaster = new DelayedBroadcaster("app", "stubs/notifier " + theOutput,
			2147484, 0, new Event(kEventOid, kFormatter), Locale.getDefault(), new NotifierRules(2));
	broadcaster.start();
	Thread.sleep(300);
	// Still alive after 300 ms, so the large delay did not make it broadcast at once.
	assertTrue(broadcaster.isAlive());
	broadcaster.cancelBroadcast();
	// The interrupt ends the long wait so the thread does not outlive the test.
	broadcaster.interrupt();
}
}

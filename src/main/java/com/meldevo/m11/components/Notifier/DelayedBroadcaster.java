/*
 * Runs an external notifier command for one event on its own thread, after a delay given in
 * seconds, either once or repeatedly. The constructor that takes recipients lists their addresses
 * on the command; the other sends the marker for all users and keeps a caller-given interval and
 * locale. run sleeps for the delay, then calls broadcast_message once or at each interval while
 * the enabled flag stays set. Cancelling clears that flag under the object's lock, and an
 * interrupt during a sleep ends run at once.
 */
package com.meldevo.m11.components.Notifier;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.debug.util.ParameterDebugModel;
import com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient;

import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Thread that launches the notifier executable after a delay, optionally repeating periodically.
 */
public class DelayedBroadcaster extends java.lang.Thread {
	/**
	 * Delays and intervals arrive in seconds and are multiplied in long. For example, 30 becomes
	 * 30000 ms.
	 */
	private final static long kSecondsToMilliSecondsConversion = 1000;
	private final static String kComponentName = "DelayedBroadcaster"; 
	private final static String kFieldSeparator = " ";
	private final static String kAllRecipients = "ALL";
	/**
	 * The trailing space is removed by trim() before use, so the command argument is just
	 * SPECIFIC.
	 */
	private final static String kSpecificRecipients = "SPECIFIC ";
	private String theApplicationName = null;
	/**
	 * Read and written only through synchronized methods, so a cancel made on another thread is
	 * seen by the loop in run.
	 */
	private boolean theBroadcastIsEnabled = true;
	/**
	 * Chooses between appending the ALL marker and appending each recipient address.
	 */
	private boolean theNotifyAllUsers = true;
	private Vector theRecipients = null;
	private int theDelayTime = 0;
	private Event theEvent;
	private String theExecutable = null;
	private Locale theLocale = null;
	/**
	 * Zero or a negative value means a single broadcast; a positive value repeats every that many
	 * seconds.
	 */
	private int thePeriodicInterval = 0;
	private NotifierRules theNotifierRules;

/**
 * Event notification broadcaster.  Constructor.
 * @param applicationName String.
 * @param executable String.
 * @param delayTime int. 
 * @param periodicInterval int.  Interval between each broadcast.
 * @param event Event.
 * @param locale Locale.
 */
public DelayedBroadcaster (String applicationName, String executable, int delayTime, int periodicInterval, Event event, Locale locale, NotifierRules notifierRules) {
	theExecutable = executable;
	theEvent = event;
	theDelayTime = delayTime;
	thePeriodicInterval = periodicInterval;
	theApplicationName = applicationName;
	theLocale = locale;
	// theRecipients stays null here, which works because broadcast_message reads it only when not
	// notifying all users.
	theNotifyAllUsers = true;
	theNotifierRules = notifierRules;
}
/**
 * Event notification broadcaster.  Constructor.
 * @param applicationName String.
 * @param executable String.
 * @param delayTime int. 
 * @param event Event.
 * @param recipients Vector.
 */
public DelayedBroadcaster (String applicationName, String executable, int delayTime, Event event, Vector recipients, NotifierRules notifierRules) {
	theExecutable = executable;
	theEvent = event;
	theDelayTime = delayTime;
	theApplicationName = applicationName;
	theRecipients = recipients;
	// The interval comes from the first recipient only; firstElement throws on an empty vector,
	// and Broadcaster builds this form only when that vector is non-empty.
	thePeriodicInterval = ((Recipient) theRecipients.firstElement()).getPeriodicInterval();
	theNotifyAllUsers = false;
	theLocale = Locale.getDefault();
	theNotifierRules = notifierRules;
}	
/**
 * broadcast_message method comment.
 */
private void broadcast_message() {
	// When the rules refuse, nothing is launched, but a periodic loop keeps running and asks again
	// next interval.
	if (theNotifierRules.okToNotify(theEvent)) {

		// Recorded before formatting and launch, so it counts even if either of them fails.
		theNotifierRules.notificationOccurred(theEvent.getObjectId());

		// Get formatter
		IFormatter formatter = theEvent.getFormatter();

		try  {
			Vector command = new Vector();
			// Splitting on whitespace lets the executable setting carry its own leading arguments.
			StringTokenizer tokens = new StringTokenizer(String.valueOf(theExecutable));
			while (tokens.hasMoreTokens()) {
				command.addElement(tokens.nextToken());
			}
			// For example, executable "notify -q", message M, application A and recipients r1 and
			// r2 give the arguments notify, -q, M, A, SPECIFIC, r1, r2.
			command.addElement(String.valueOf(formatter.format(theEvent, theLocale)));
			command.addElement(String.valueOf(theApplicationName));
 
			if (!theNotifyAllUsers) {
				command.addElement(kSpecificRecipients.trim());
	
				Enumeration e = theRecipients.elements();
				while (e.hasMoreElements()) {
		 			Recipient recipient = (Recipient) e.nextElement();
					command.addElement(String.valueOf(recipient.getAddress()));
				}
			} else {
				command.addElement(kAllRecipients);
			}

			// The array goes to exec as separate arguments, so values with spaces stay whole
			// without a shell.
			String[] cmdarray = new String[command.size()];
			command.copyInto(cmdarray);

			// The quoted, space-joined string is built only for the debug log and is never
			// executed.
			StringBuffer broadcast_buffer = new StringBuffer();
			for (int i = 0; i < cmdarray.length; i++) {
				if (i > 0) {
					broadcast_buffer.append(kFieldSeparator);
				}
				broadcast_buffer.append("\"").append(cmdarray[i]).append("\"");
			}
			String broadcast_string = broadcast_buffer.toString();

			try {
				Runtime currentRuntime = Runtime.getRuntime();
				if (M11Debug.Development) {M11Debug.log (M11Debug.kSeverityDevelopment, "$$$$$$$$$$$$$$ Notifier command");};
				if (M11Debug.Development) {M11Debug.log (M11Debug.kSeverityDevelopment, broadcast_string);};
				if (M11Debug.Development) {M11Debug.log (M11Debug.kSeverityDevelopment, "$$$$$$$$$$$$$$$$$$$$$$$$$");};
				// The process is started but not waited on, and its output is not read.
				currentRuntime.exec(cmdarray);
			} catch (Exception e) {
				if (M11Debug.Development) {M11Debug.log (M11Debug.kSeverityDevelopment, kComponentName, "Could not launch notifier executable" );};
			}
		} catch (FormatterException e) {
			ParameterDebugModel model = new ParameterDebugModel ( theEvent );
			if (M11Debug.Development) {M11Debug.log (M11Debug.kSeverityDevelopment, kComponentName, "Format Exception for event: (event)");};
			if (M11Debug.Development) {M11Debug.log (M11Debug.kSeverityDevelopment, model, " ");};
		} catch (UnsupportedLocaleException e) {
			ParameterDebugModel model = new ParameterDebugModel ( theEvent );
			if (M11Debug.Development) {M11Debug.log (M11Debug.kSeverityDevelopment, kComponentName, "Unsupported localed for event: (event)");};
			if (M11Debug.Development) {M11Debug.log (M11Debug.kSeverityDevelopment, model, " ");};
			ParameterDebugModel model2 = new ParameterDebugModel (theLocale);
			if (M11Debug.Development) {M11Debug.log (M11Debug.kSeverityDevelopment, kComponentName, "Unsupported localed for localed: (locale)");};
			if (M11Debug.Development) {M11Debug.log (M11Debug.kSeverityDevelopment, model2, " ");};
		} catch (Exception e) {
			if (M11Debug.Development) {M11Debug.log (M11Debug.kSeverityDevelopment, kComponentName, 
				(new StringBuffer("General exception:").append(e.toString())).toString());};
		}
	}
}
/**
 * cancelBroadcast method comment.
 */
public void cancelBroadcast() {
	disableBroadcast();
}
/**
 * disableBroadcast method comment.
 */
private synchronized void disableBroadcast() {
	theBroadcastIsEnabled = false;
}
/**
 * getTriggerId method comment.
 */
public ObjectId getTriggerId() {
	// Broadcaster compares this with a cancelled event's id to pick which threads to stop.
	return theEvent.getObjectId();
}
/**
 * isBroadcastEnabled method comment.
 */
private synchronized boolean isBroadcastEnabled() {
	return theBroadcastIsEnabled;
}
/**
 * run method comment.
 */
public void run() {
	// An interrupt during either sleep lands here and ends the thread quietly, which is how a
	// cancel from Broadcaster cuts a wait short.
	try {
		// Sleep for delay time
		sleep (theDelayTime * kSecondsToMilliSecondsConversion);

		// If a periodic is necessary, then do so.
		if (thePeriodicInterval > 0) {
			// The multiplication happens in long, so a large interval in seconds cannot overflow
			// int; 60 becomes 60000.
			long periodicInterval = thePeriodicInterval * kSecondsToMilliSecondsConversion;

			// continue to notify till the broadcast is canceled.
			while (isBroadcastEnabled()) {
				// The flag is tested before each send, so a cancel made during a send stops the
				// next one.
				broadcast_message();
				// Sleep for periodic time
				sleep (periodicInterval);
			}
		} else {
			if (isBroadcastEnabled()) {
				broadcast_message();
			}
		}
	} catch (InterruptedException e){}
}
}

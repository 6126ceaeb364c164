import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.Notifier.Broadcaster;
import com.meldevo.m11.components.Notifier.ITriggerConsumer;
import com.meldevo.m11.components.Notifier.NotifierRules;
import com.meldevo.m11.ds.services.messageBroadcastGroup.AllRecipients;
import com.meldevo.m11.ds.services.messageBroadcastGroup.Recipient;

import java.io.File;
import java.nio.file.Files;

/**
 * A caller's part: recipients for one event, a trigger, a cancel and a stop, with the stand-in
 * stubs/notifier as the notifier executable. Prints the lines that the stand-in wrote.
 */
public class NotifierExample {
public static void main(String[] args) throws Exception {
	File output = File.createTempFile("notifier", ".txt");
	ObjectId eventOid = new ObjectId("doorOpened");
	Broadcaster broadcaster = new Broadcaster("Example", "stubs/notifier " + output, new NotifierRules(3));
	broadcaster.addRecipient(new Recipient(eventOid, new ObjectId(AllRecipients.kOid).toString(), 1));
	broadcaster.addRecipient(new Recipient(eventOid, "alice", 0));
	broadcaster.addRecipient(new Recipient(eventOid, "bob", 0));

	IFormatter formatter = (event, locale) -> "The door opened (" + event.getObjectId() + ")";
	Event event = new Event(eventOid, formatter);
	ITriggerConsumer consumer = broadcaster;
	consumer.triggerOccurred(event, 1);
	Thread.sleep(2500);
	consumer.triggerCanceled(event);
	broadcaster.stop();

	for (String line : Files.readAllLines(output.toPath())) {
		System.out.println(line);
	}
	output.delete();
}
}

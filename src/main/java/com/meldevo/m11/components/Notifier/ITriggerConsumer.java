package com.meldevo.m11.components.Notifier;

import com.meldevo.m11.arch.event.Event;

/**
 * Told when a trigger for an event occurs or is canceled.
 */
public interface ITriggerConsumer {
/**
 * @param event com.meldevo.m11.arch.event.Event
 */
public void triggerCanceled(Event event);
/**
 * @param event com.meldevo.m11.arch.event.Event
 * @param delayTime int  Seconds before the first notification.
 */
public void triggerOccurred(Event event, int delayTime);
}

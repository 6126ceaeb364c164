package com.meldevo.m11.ds.services.messageBroadcastGroup;

/**
 * The group of all users. A recipient whose address is this id is broadcast to as all users.
 */
public class AllRecipients {
	public final static String kOid = "AllRecipients";
}

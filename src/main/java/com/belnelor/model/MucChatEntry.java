package com.belnelor.model;

/** One message in a chat room; the name "me" is the user. */
public class MucChatEntry {
	private final String name;
	private final String body;

	public MucChatEntry(String from, String body) {
		this.name = from;
		this.body = body;
	}

	public String getName() {
		return name;
	}

	public String getBody() {
		return body;
	}
}

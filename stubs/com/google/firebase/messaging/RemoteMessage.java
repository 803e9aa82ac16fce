/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Google's push service, not reachable here).
 * Written here from the app's calls only (MyFirebaseMessagingService): getData().
 * A test builds one with new RemoteMessage(data); FirebaseMessagingService builds one from the
 * string extras of the intent that starts it.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data;

	/**
	 * Firebase's RemoteMessage has no such map constructor; it is built with
	 * RemoteMessage.Builder.
	 */
	public RemoteMessage(Map<String, String> data) {
		this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
	}

	/** The message's key/value payload. */
	public Map<String, String> getData() {
		return data;
	}
}

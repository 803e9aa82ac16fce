/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Google's push service, not
 * reachable here). Written here from the app's calls only (MyFirebaseMessagingService overrides
 * onMessageReceived).
 *
 * A push is delivered as the push service would: by starting the app's subclass with an intent whose
 * string extras are the message's data (e.g. "title", "body"). onMessageReceived then runs on a
 * background thread, and the service stops itself when that start's message is handled.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FirebaseMessagingService extends Service {

	private ExecutorService executor;

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		Map<String, String> data = new HashMap<String, String>();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				// Any intent that starts this service counts as a push here, and only its string
				// extras become data; Firebase's service checks the intent's action.
				if (value instanceof String) {
					data.put(key, (String) value);
				}
			}
		}
		final RemoteMessage message = new RemoteMessage(data);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					onMessageReceived(message);
				} finally {
					stopSelf(startId);
				}
			}
		});
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

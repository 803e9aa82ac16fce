/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService (Google Cloud Messaging client library;
 * Google's push service is not reachable here). Written here from the app's calls only
 * (GCMIntentService: its constructor with the sender id and its onRegistered, onUnregistered,
 * onMessage and onError).
 *
 * GCMRegistrar starts the subclass with a registration intent; a push message is an intent with the
 * action "com.google.android.c2dm.intent.RECEIVE" and the message in its extras. Each intent is handled
 * on the IntentService's worker thread. Registration here cannot fail, so onError is never called.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/**
 * Hands registration intents and push-message intents to the subclass callbacks. Unlike the
 * library, this stub never calls onError, because it reads no error extra, and it never retries a
 * failed registration.
 */
public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService" + Arrays.toString(senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			if (regId != null) {
				GCMRegistrar.storeRegistrationId(this, regId);
				onRegistered(this, regId);
			} else if (unregistered != null) {
				GCMRegistrar.storeRegistrationId(this, "");
				onUnregistered(this, unregistered);
			}
		} else if (GCMRegistrar.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(this, intent);
		}
	}
}

/*
 * Stand-in for com.google.android.gcm.GCMRegistrar (Google Cloud Messaging client library; Google's
 * push service is not reachable here). Written here from the app's calls only (ClickerUserProof):
 * checkDevice, checkManifest, getRegistrationId, register, unregister.
 *
 * The registration id is made on the device: register() makes a random UUID and hands it to the
 * app's GCMBaseIntentService subclass (the one its manifest declares) as the push service would,
 * by starting it with a registration intent; the service keeps the id in the app's
 * SharedPreferences ("gcm", key "regId") and calls onRegistered. unregister() starts it likewise
 * and it calls onUnregistered. A push message is an intent with the action ACTION_MESSAGE
 * ("com.google.android.c2dm.intent.RECEIVE") and the message in its extras, started on that service.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

/**
 * Makes, stores and clears a registration id on the device, then starts the app's
 * GCMBaseIntentService subclass with registration intents, where the library would ask Google's
 * servers.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";

	private static final String PREFS = "gcm";
	private static final String KEY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * The push service here is this stand-in, which needs nothing from the device,
	 * so there is nothing a device could lack.
	 */
	public static void checkDevice(Context context) {
	}

	/** Throws IllegalStateException when the manifest declares no GCMBaseIntentService subclass. */
	public static void checkManifest(Context context) {
		// This only looks for the service subclass, while the library's checkManifest also checks
		// the app's declared permissions and broadcast receivers.
		intentServiceClass(context);
	}

	/** The stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(context, intentServiceClass(context));
		intent.setAction(ACTION_REGISTRATION);
		// senderIds is ignored and the id is a random UUID, while the library gets the id from
		// Google's servers.
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(intent);
	}

	public static void unregister(Context context) {
		Intent intent = new Intent(context, intentServiceClass(context));
		intent.setAction(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, getRegistrationId(context));
		context.startService(intent);
	}

	static void storeRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The app's own GCMBaseIntentService subclass, as its manifest declares it. */
	private static Class<?> intentServiceClass(Context context) {
		ServiceInfo[] services;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES);
			services = info.services;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("package not found: " + context.getPackageName(), e);
		}
		if (services != null) {
			for (ServiceInfo service : services) {
				try {
					Class<?> cls = Class.forName(service.name, false, context.getClassLoader());
					if (GCMBaseIntentService.class.isAssignableFrom(cls)) {
						return cls;
					}
				} catch (ClassNotFoundException e) {
					// a declared service that is not in this app; not ours
				}
			}
		}
		throw new IllegalStateException("the manifest declares no " + GCMBaseIntentService.class.getName()
				+ " subclass in " + context.getPackageName());
	}
}

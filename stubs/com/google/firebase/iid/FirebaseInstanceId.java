/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Google's push service, not reachable here).
 * Written here from the app's calls only (MyFirebaseInstanceIDService):
 * FirebaseInstanceId.getInstance().getInstanceId(), a Task giving an InstanceIdResult.
 *
 * The token is made on the device: a random UUID, kept in the app's SharedPreferences
 * ("firebase_iid", key "token") so that it stays the same from run to run. As Google's, making the
 * first token needs the network: without a stored token and without an active network the task fails.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final String PREFS = "firebase_iid";
	private static final String KEY_TOKEN = "token";

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	/** Gives this app instance's token, making and keeping one the first time. */
	public Task<InstanceIdResult> getInstanceId() {
		final String token;
		synchronized (this) {
			Context context = ActivityThread.currentApplication();
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String stored = prefs.getString(KEY_TOKEN, null);
			if (stored == null && ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null)
				return new DoneTask(null);
			if (stored == null) {
				// The token is a random UUID made on the device, unlike Firebase, whose tokens are
				// issued by its servers.
				stored = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_TOKEN, stored).commit();
			}
			token = stored;
		}
		// The returned task is already complete, unlike Firebase's, which completes later.
		return new DoneTask(new InstanceIdResult() {
			@Override
			public String getToken() {
				return token;
			}
		});
	}

	/** A task that is already complete (failed when result is null); its listeners are called on the main thread. */
	private static class DoneTask extends Task<InstanceIdResult> {

		private final InstanceIdResult result;

		DoneTask(InstanceIdResult result) {
			this.result = result;
		}

		@Override
		public boolean isSuccessful() {
			return result != null;
		}

		@Override
		public InstanceIdResult getResult() {
			if (result == null)
				throw new IllegalStateException("SERVICE_NOT_AVAILABLE");
			return result;
		}

		@Override
		public Task<InstanceIdResult> addOnCompleteListener(final OnCompleteListener<InstanceIdResult> listener) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(DoneTask.this);
				}
			});
			return this;
		}
	}
}

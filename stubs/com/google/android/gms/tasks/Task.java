/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services, not reachable here).
 * Written here from the app's calls only (MyFirebaseInstanceIDService): addOnCompleteListener,
 * isSuccessful, getResult. FirebaseInstanceId hands out the implementation.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

	/** Calls the listener on the main thread once the task is complete. */
	public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

	/** Whether the completed task has a result. */
	public abstract boolean isSuccessful();

	/** The result of the completed task; throws when it failed. */
	public abstract TResult getResult();
}

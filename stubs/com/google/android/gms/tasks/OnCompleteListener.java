/*
 * Stand-in for com.google.android.gms.tasks.OnCompleteListener (Google Play services, not reachable
 * here). Written here from the app's calls only (MyFirebaseInstanceIDService implements onComplete).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

	void onComplete(Task<TResult> task);
}

/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (Google's push service, not reachable here).
 * Written here from the app's calls only (MyFirebaseInstanceIDService): getToken().
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

	/** The token under which this app instance receives pushes. */
	String getToken();
}

/*
 * Stand-in for the side-drawer library class com.navdrawer.SimpleSideDrawer.
 * Written here from the app's calls only (ClickerMain): new SimpleSideDrawer(Activity),
 * setRightBehindContentView(int layout), toggleRightDrawer().
 *
 * The layout is inflated into the activity's content frame as a right-hand panel over the screen,
 * so activity.findViewById finds its views; toggling shows or hides the panel. It starts hidden.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {

	private final Activity mActivity;
	private View mRightPanel;

	public SimpleSideDrawer(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Inflates the layout as the right-hand panel and returns its root view.
	 */
	public View setRightBehindContentView(int layout) {
		ViewGroup content = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		View panel = LayoutInflater.from(mActivity).inflate(layout, content, false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(panel.getLayoutParams());
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.END;
		panel.setLayoutParams(params);
		// touches on the panel's empty parts must not reach the screen under it
		panel.setClickable(true);
		panel.setVisibility(View.GONE);
		content.addView(panel);

		mRightPanel = panel;
		return panel;
	}

	/** Shows the right-hand panel when it is hidden, hides it when it is shown. */
	public void toggleRightDrawer() {
		if (mRightPanel == null) {
			return;
		}
		// Only the visibility switches here, with no sliding animation as in the drawer library.
		if (mRightPanel.getVisibility() == View.VISIBLE) {
			mRightPanel.setVisibility(View.GONE);
		} else {
			mRightPanel.setVisibility(View.VISIBLE);
			mRightPanel.bringToFront();
		}
	}
}

/*
 * Passes every touch event to MainActivity.disableFollowOnTouch before normal dispatch, so the
 * activity sees each map touch even when a child consumes it; any exception there is printed and
 * dispatch goes on.
 */
package com.ex.jo.jogpstracking.track.fragment;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ex.jo.jogpstracking.track.MainActivity;

public class TouchInterceptLayout extends FrameLayout {
	public TouchInterceptLayout(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			MainActivity.disableFollowOnTouch(ev);
		} catch (Exception e) {
            e.printStackTrace();
		}

		return super.dispatchTouchEvent(ev);
	}
}

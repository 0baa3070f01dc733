/*
 * A pager that can have swiping turned off with setFling. It also absorbs IllegalArgumentException
 * thrown by the base ViewPager touch handling: it logs the error and reports the event as not
 * handled instead of letting it crash.
 */
package com.mm.android.hsy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class ControlViewPager extends ViewPager{

	private boolean mCanFling = true;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			Log.e("catchPointerOutOfRange", "ControlViewPager:onTouchEvent");
		}
		return result;
	}

	public ControlViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setFling(boolean canFling){
		mCanFling = canFling;
	}

	/**
	 * When fling is off, this returns false without asking the base class, so child views keep
	 * every gesture and the pager never starts a drag through interception.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		boolean result = false;
		try {
			if(mCanFling){
				result = super.onInterceptTouchEvent(arg0);
			}
		} catch (IllegalArgumentException ex) {
			Log.e("catchPointerOutOfRange",
					"ControlViewPager:onInterceptTouchEvent");
		}
		return result;
	}

}

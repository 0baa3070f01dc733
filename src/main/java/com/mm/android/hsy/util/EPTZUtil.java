/*
 * Static wrappers that forward electronic pan-tilt-zoom calls on a play handle to AVPlaySDK. They
 * cover enabling image scaling, starting and stopping the mode, translating, scaling, resetting to
 * identity, and reading back the current scale and offsets. Each method only moves the handle to
 * be the first argument.
 */
package com.mm.android.hsy.util;

import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;

public class EPTZUtil {
	
	/**
	 * 显示分辨率适配
	 */
	public static void enableImageScale(boolean enable,IPlayHandle mMediaHandle){
		AVPlaySDK.EnableImageScale(mMediaHandle , enable);
	}
	
	public static void startEPTZ(IPlayHandle mMediaHandle){
		AVPlaySDK.startEPTZ(mMediaHandle);
	}
	
	public static void translate(float dx, float dy,IPlayHandle mMediaHandle){
		AVPlaySDK.translate(mMediaHandle,dx,dy);
	}
	
	public static void scale(float scale,IPlayHandle mMediaHandle){
		AVPlaySDK.scale(mMediaHandle,scale);
	}
	
	public static void stopEPTZ(IPlayHandle mMediaHandle){
		AVPlaySDK.stopEPTZ(mMediaHandle);
	}
	
	public static void setIdentity(IPlayHandle mMediaHandle){
		AVPlaySDK.setIdentity(mMediaHandle);
	}
	
	public static float getScale(IPlayHandle mMediaHandle){
		return AVPlaySDK.getScale(mMediaHandle);
	}
	
	public static float getTranslateX(IPlayHandle mMediaHandle){
		return AVPlaySDK.getTranslateX(mMediaHandle);
	}
	
	public static float getTranslateY(IPlayHandle mMediaHandle){
		return AVPlaySDK.getTranslateY(mMediaHandle);
	}
}

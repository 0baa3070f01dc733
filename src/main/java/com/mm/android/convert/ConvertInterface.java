/*
 * A static JNI bridge that loads four native libraries when the class first loads, then converts a
 * dav file to MP4 or pauses conversion.
 */
package com.mm.android.convert;

public class ConvertInterface {
	static {
		System.loadLibrary("DHMobileApi");
		System.loadLibrary("StreamPacket");
		System.loadLibrary("StreamParser");
		System.loadLibrary("davToMp4");
	}
	
	public native static int ConvertDavToMp4(Object pListener, String sDavPath,String sMP4Path, String sDownLoadKey);
	public native static int ConvertPause();
}

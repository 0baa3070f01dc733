package com.mm.android.avnetsdk.param;

public class AV_IN_StartRecord {
	/** file the recording is written to */
	public String filePath;
}

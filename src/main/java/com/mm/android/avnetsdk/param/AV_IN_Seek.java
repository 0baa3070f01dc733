package com.mm.android.avnetsdk.param;

public class AV_IN_Seek {
	/** where to go on playing */
	public AV_Time stuPlayPos;
}

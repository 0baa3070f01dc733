/*
 * Input to CMotionDetectConfig, whose setConfig needs a MotionDetect as setBuffer.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_NewConfigEx {
	public String strCfgName;
	public int nChannelID;
	public Object setBuffer;
}

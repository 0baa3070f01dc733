/*
 * CNewConfig sends its setBuffer, while CF6Config sends its value instead.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_NewConfig {
	public String strCfgName;
	public String strMethod;
	public int nChannelID;
	public Object setBuffer;
	public Object value;
}

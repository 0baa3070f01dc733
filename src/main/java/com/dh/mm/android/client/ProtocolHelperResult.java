/*
 * Plain holder of six package-private String fields with no methods.
 */
package com.dh.mm.android.client;

public class ProtocolHelperResult {
	String Version;
	String PubAddr;
	String LocalAddr;
	String Percent;
	String Status;
	String Identify;
}

/*
 * AV_Login input; a null IP, username or password fails as illegal.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Login {
	public String strDevIP;
	public int nDevPort;
	public String strUsername;
	public String strPassword;
	public ConnectStatusListener connStatusListener;
}

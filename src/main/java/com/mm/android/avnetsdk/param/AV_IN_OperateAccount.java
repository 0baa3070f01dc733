/*
 * An account operation kind, accountTpe, and its value as an Object.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_OperateAccount {
	public E_AccountType accountTpe;
	public Object value;
}

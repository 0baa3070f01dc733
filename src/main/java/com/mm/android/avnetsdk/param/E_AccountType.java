/*
 * Kinds of account operation. MODIFY_PASSWORD is the only constant, so it is the only kind.
 */
package com.mm.android.avnetsdk.param;

public enum E_AccountType {
	MODIFY_PASSWORD,
}

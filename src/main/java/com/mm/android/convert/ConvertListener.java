/*
 * A callback contract with two abstract hooks: progress as a position out of a total, and an error
 * code.
 */
package com.mm.android.convert;

public abstract class ConvertListener {
	
	public abstract void notifyPosition(int nPos, int nTotal);
	
	public abstract void notifyError(int nError);
}

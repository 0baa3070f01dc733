/*
 * Two-way contract: requests implement serialize into a stack, responses implement deserialize
 * from one.
 */
package dh.android.protocol.rtsp;

public abstract class IDataUnit{
	public abstract DHRTSPStack serialize();
	public abstract boolean deserialize(DHRTSPStack packet);
}

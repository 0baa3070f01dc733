/*
 * Receives each RTSPCommand that DHRTSPParser completes; the parser ignores the returned int.
 */
package dh.android.protocol.rtsp;

public interface IRTSPCommandListener {
	int onRtspCommand(RTSPCommand commond);
}

/*
 * Callbacks for reconnect and disconnect events and for each RTSP step, which receives that step's
 * data unit.
 */
package dh.android.protocol.rtsp;

public interface IRTSPListener {
	int onReconnect();
	int onDisconnect();
	int onOptions(IDataUnit dataUnit);
	int onDescribe(IDataUnit dataUnit);
	int onSetup(IDataUnit dataUnit);
	int onPlay(IDataUnit dataUnit);
	int onTearDown(IDataUnit dataUnit);
}

/*
 * Receives each parsed RTP payload from RTPTransmitter3_0 through onRTPData, plus two
 * int-returning event callbacks.
 */
package dh.android.protocol.rtp;

public interface IRTPListener
{
    public int onRTPData(RTPPacket.Payload packet);

    public int onReconnect();

    public int onDisconnect();
}

/*
 * Plain record of a track id, a media type and a send/receive direction, starting at 0 and the
 * unknown values.
 */
package dh.android.protocol.rtsp;

public class SDPInfo
{
	public static enum MEDIATYPE {MEDIO_UNKNOE,AUDIO,VIDEO};
	public static enum ORIENTATION {ORI_UNKNOE,SEND_ONLY,RECV_ONLY};;
	
	public int trackID = 0;
	public ORIENTATION orientation = SDPInfo.ORIENTATION.ORI_UNKNOE;
	public MEDIATYPE mediaType = SDPInfo.MEDIATYPE.MEDIO_UNKNOE;
}

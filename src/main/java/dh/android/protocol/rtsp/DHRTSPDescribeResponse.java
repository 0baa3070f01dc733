/*
 * Turns the SDP body of a DESCRIBE reply into one SDPInfo per media type, kept in a map the caller
 * reads after deserialize. The body is walked line by line: an m-line opens a new record, and the
 * a-lines after it fill in its track ID and direction until a recvonly or sendonly line closes it.
 */
package dh.android.protocol.rtsp;

import java.util.HashMap;

public class DHRTSPDescribeResponse extends DHRTSPResponse{
	
	/**
	 * Keyed by media type, so a second m-line of the same kind replaces the first; the getter
	 * hands out this same map object.
	 */
	private HashMap< SDPInfo.MEDIATYPE , SDPInfo> mSDPInfoMap= new HashMap< SDPInfo.MEDIATYPE, SDPInfo>();
	public HashMap< SDPInfo.MEDIATYPE , SDPInfo> getSDPINfo(){
		return mSDPInfoMap;
	}

	@Override
	protected boolean parseHead(DHRTSPStack packet) {
		String tmps[]= packet.getBody().split("\r\n");
		if(null != tmps && tmps.length > 0)
		{
			//以下代码用于将SDP里面的各媒体通道的信息匹配到统一的结构体
			SDPInfo sdpInfo = null;
			boolean find = false;
			for(int i =0; i < tmps.length;i++)
			{
				String line = tmps[i];
				String []lineItem = line.split("=");
				String index = lineItem[0];
				if(index.equals("m"))
				{
					find = true;
					sdpInfo = new SDPInfo();
					if(line.contains("video"))
					{
						sdpInfo.mediaType = SDPInfo.MEDIATYPE.VIDEO;
						mSDPInfoMap.put(SDPInfo.MEDIATYPE.VIDEO,sdpInfo);
					}
					else if(line.contains("audio"))
					{
						sdpInfo.mediaType = SDPInfo.MEDIATYPE.AUDIO;
						mSDPInfoMap.put(SDPInfo.MEDIATYPE.AUDIO,sdpInfo);
					}
					else
					{
						sdpInfo.mediaType = SDPInfo.MEDIATYPE.MEDIO_UNKNOE;
						mSDPInfoMap.put(SDPInfo.MEDIATYPE.MEDIO_UNKNOE,sdpInfo);
					}
				}
				else if(find && index.equals("a"))
				{
					String item2 = lineItem[1];
					if(item2.equals("control:trackID"))
					{
						sdpInfo.trackID = Integer.parseInt(lineItem[2]);//"a=control:trackID=0"
					}
					else if(item2.equals("recvonly"))
					{					
						sdpInfo.orientation = SDPInfo.ORIENTATION.RECV_ONLY;
						find = false;
						mSDPInfoMap.put( sdpInfo.mediaType ,sdpInfo);
					}
					else if(item2.equals("sendonly"))
					{						
						sdpInfo.orientation = SDPInfo.ORIENTATION.SEND_ONLY;
						find = false;
						mSDPInfoMap.put( sdpInfo.mediaType ,sdpInfo);
					}
				}
			}
			return true;
		}
		else
		{
			return true;
		}
	}
}

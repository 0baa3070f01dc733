/*
 * Reads a scan reply: the status from byte 12 and, when it is 0, the params object of the JSON
 * after the 32-byte header, stored in mWLANConfig.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;

import org.json.JSONObject;

public class WLAN_SearchResponse implements IPDU
{
	public int mRetCode = 0;
	public JSONObject mWLANConfig;
	
	@Override
	public byte[] Serialize() 
	{
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) 
	{
		mRetCode = serialize[12];

		if (mRetCode == 0)
		{
			int offset = 32;
			int lenth = serialize.length-offset;
			try
			{
				// Failures are caught and leave mWLANConfig as it was. The method returns true
				// regardless.
				String json = new String(serialize, offset, lenth, "utf-8");
				JSONObject jsonObj = new JSONObject(json);
				mWLANConfig = jsonObj.getJSONObject("params");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return true;
	}

}

/*
 * Reads the reply to a WLan setConfig call: the status from byte 12 and, when it is 0, the result
 * flag of the JSON body after 32 bytes, stored in mSuccess.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;

import org.json.JSONObject;

public class WLAN_SetConfigResponse implements IPDU
{
	public int mRetCode = 0;
	public boolean mSuccess = false;
	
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
				String json = new String(serialize, offset, lenth, "utf-8");
				JSONObject jsonObj = new JSONObject(json);
				// getBoolean also accepts the strings "true" and "false". A missing or other value
				// is caught, and mSuccess keeps its prior value.
				mSuccess = jsonObj.getBoolean("result");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return true;
	}

}

/*
 * Builds the binary frame for a configManager.setConfig call that writes WLan settings. Serialize
 * parses mContent, copies only its table value into params beside name, and adds the sequence id
 * and session. It puts the same 32-byte header in front of the JSON as the other WLAN requests.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.dh.mm.android.client.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class WLAN_SetConfigRequest implements IPDU
{
	public int m_nSequenceID;
	public byte[] m_session;
	public String mMethodName = "WLan";
	public String mContent;
	
	public WLAN_SetConfigRequest(int  nSequenceID, byte[] session, String content)
	{
		m_nSequenceID = nSequenceID;
		m_session  = session;
		mContent = content;
	}

	@Override
	public byte[] Serialize() {
		byte[] data = null;
		JSONObject jsonObj = null;
		
		try
		{
			// mContent must be JSON object text with a table key, or a JSONException makes
			// Serialize return null. Other keys in mContent are not sent.
			JSONObject tempObject = new JSONObject(mContent);
			JSONObject jsonObjParam = new JSONObject();
			jsonObjParam.put("name", mMethodName);
			jsonObjParam.put("table", tempObject.get("table"));
			
			ByteBuffer buffer = ByteBuffer.wrap(m_session);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// At least 4 session bytes are required. They feed the JSON session value and header
			// bytes 24 to 27.
			int session = buffer.getInt(0);
			
			jsonObj = new JSONObject();
			jsonObj.put("method", "configManager.setConfig");
			jsonObj.put("params", jsonObjParam);
			jsonObj.put("id", m_nSequenceID);
			jsonObj.put("session", session);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			return data;
		}
		
		try
		{
			byte[] jsonBytes = jsonObj.toString().getBytes("utf-8");
			
			int nJsonLen = jsonBytes.length;
			data = new byte[32+nJsonLen];
			
			int  nSequenceID = m_nSequenceID;
			data[0] = -10;
			ExtByte.DWORD(data, 4, nJsonLen);
			ExtByte.DWORD(data, 8, nSequenceID);
			ExtByte.DWORD(data, 16, nJsonLen);
			System.arraycopy(m_session, 0, data, 24, 4);
			System.arraycopy(jsonBytes, 0, data, 32, nJsonLen);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		return data;
	}
	
	@Override
	public boolean Deserialize(byte[] serialize) {
		return false;
	}

}

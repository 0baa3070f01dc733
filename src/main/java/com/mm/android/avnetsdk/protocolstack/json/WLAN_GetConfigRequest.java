/*
 * Builds the binary frame that asks a device for its WLan configuration through a
 * configManager.getConfig call. Serialize makes the JSON object with the sequence id and session,
 * then puts a 32-byte header in front of it holding a type byte, lengths, the sequence id and the
 * raw session bytes. It returns null if the JSON cannot be built.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.dh.mm.android.client.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class WLAN_GetConfigRequest implements IPDU
{
	public int m_nSequenceID;
	public byte[] m_session;
	public String mMethodName = "WLan";
	
	public WLAN_GetConfigRequest(int  nSequenceID, byte[] session)
	{
		m_nSequenceID = nSequenceID;
		m_session  = session;
	}

	@Override
	public byte[] Serialize() {
		byte[] data = null;
		JSONObject jsonObj = null;
				
		try
		{
			JSONObject jsonObjParam = new JSONObject();
			jsonObjParam.put("name", mMethodName);
			
			ByteBuffer buffer = ByteBuffer.wrap(m_session);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// m_session must hold at least 4 bytes. They are read little-endian for the JSON and
			// copied raw into header bytes 24 to 27.
			int session = buffer.getInt(0);
			
			jsonObj = new JSONObject();
			jsonObj.put("method", "configManager.getConfig");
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
			// The JSON length is handed to ExtByte.DWORD for offsets 4 and 16, and the sequence id
			// for offset 8. The body begins at byte 32.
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

/*
 * Parses a LAN discovery reply: a little-endian body length read at offset 16, then that many
 * bytes of UTF-8 JSON after a 32-byte header. Only a message whose method is client.notifyDevInfo
 * is accepted. Its params.deviceInfo object fills a new LanDevice, including an IPv4 and an IPv6
 * NetWorkInfo built as inner objects. Deserialize returns true only when the whole object was
 * read; any JSON error is logged and yields false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.LanDevice;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;

/**
 * 发现设备回复
 */
public class MulticastDeviceSearchResponse implements IPDU
{
	/**
	 * JSON key names; the MAC key is lowercase "mac" while the others are capitalized.
	 */
	private static final String KEY_NAME_IPAddress = "IPAddress";
	private static final String KEY_NAME_MAC = "mac";
	private static final String KEY_NAME_Port = "Port";
	private static final String KEY_NAME_Uuid = "Uuid";
	private static final String KEY_NAME_SerialNo = "SerialNo";
	private static final String KEY_NAME_DeviceType = "DeviceType";
	private static final String KEY_NAME_MachineName = "MachineName";
	private static final String KEY_NAME_DeviceClass = "DeviceClass";

	private static final String KEY_NAME_DhcpEnable = "DhcpEnable";
	private static final String KEY_NAME_SubnetMask = "SubnetMask";
	private static final String KEY_NAME_DefaultGateway = "DefaultGateway";
	
	private static final String KEY_NAME_IPv4Address = "IPv4Address";
	private static final String KEY_NAME_IPv6Address = "IPv6Address";
    public LanDevice lanDevice;
    
	@Override
	public byte[] Serialize() {
		return null;
	}

	@Override
	public boolean Deserialize(byte[] serialize) {
		boolean ret = false;
		ByteBuffer byteBuffer = ByteBuffer.wrap(serialize);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Offset 16 holds the body length in little-endian order; a packet shorter than the length
		// it claims is rejected.
		int extLen = byteBuffer.getInt(16);
		if(serialize.length < 32 + extLen)return ret;
		String strContent = null;
		try {
			strContent = new String(serialize, 32, extLen, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return ret;
		}
		// The new LanDevice is published before parsing, so a failed parse still leaves a partly
		// filled object in lanDevice.
		lanDevice = new LanDevice();
		try {
			JSONObject jsonObject = new JSONObject(strContent);
			// A missing method key throws here, and the reply is rejected.
			String method = jsonObject.getString("method");
			if (null != method)
			{
				if(method.equals("client.notifyDevInfo"))
				{
					// A top-level mac is taken first but is overwritten by deviceInfo's mac when
					// that is present.
					if(jsonObject.has("mac"))
					{
						lanDevice.MAC = jsonObject.getString(KEY_NAME_MAC);
					}
					JSONObject deviceInfo = jsonObject.getJSONObject("params").getJSONObject("deviceInfo");
					if(deviceInfo.has(KEY_NAME_MachineName))
					{
						lanDevice.machineName = deviceInfo.getString(KEY_NAME_MachineName);
					}
					if(deviceInfo.has(KEY_NAME_DeviceClass))
					{
						lanDevice.deviceClass = deviceInfo.getString(KEY_NAME_DeviceClass);
					}
					if(deviceInfo.has(KEY_NAME_DeviceType))
					{
						lanDevice.deviceType = deviceInfo.getString(KEY_NAME_DeviceType);
					}
					if(deviceInfo.has(KEY_NAME_SerialNo))
					{
						lanDevice.serialNo = deviceInfo.getString(KEY_NAME_SerialNo);
					}
					if(deviceInfo.has(KEY_NAME_Uuid))
					{
						lanDevice.uuid = deviceInfo.getString(KEY_NAME_Uuid);
					}
					if(deviceInfo.has(KEY_NAME_MAC))
					{
						lanDevice.MAC = deviceInfo.getString(KEY_NAME_MAC);
					}
					
					if(deviceInfo.has(KEY_NAME_Port))
					{
						try
						{
							// A non-numeric Port is only logged and leaves port unassigned rather
							// than failing the parse.
							lanDevice.port = Integer.parseInt(deviceInfo.optString(KEY_NAME_Port, "37777"));
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					
					// IPv4Address and IPv6Address are both required; if either is missing the
					// parse fails after the earlier fields were already set.
					JSONObject jsonIPV4 = deviceInfo.getJSONObject(KEY_NAME_IPv4Address);
					lanDevice.IPV4 = lanDevice.new NetWorkInfo();
					if(jsonIPV4.has(KEY_NAME_DhcpEnable))
					{
						lanDevice.IPV4.DHCPEnable = jsonIPV4.getBoolean(KEY_NAME_DhcpEnable);
					}
					if(jsonIPV4.has(KEY_NAME_IPAddress))
					{
						lanDevice.IPV4.IPAddress = jsonIPV4.getString(KEY_NAME_IPAddress);
					}
					if(jsonIPV4.has(KEY_NAME_SubnetMask))
					{
						lanDevice.IPV4.subnetMask = jsonIPV4.getString(KEY_NAME_SubnetMask);
					}
					if(jsonIPV4.has(KEY_NAME_DefaultGateway))
					{
						lanDevice.IPV4.gateway = jsonIPV4.getString(KEY_NAME_DefaultGateway);
					}
					
					// The IPv6 block reads no subnet mask.
					JSONObject jsonIPV6 = deviceInfo.getJSONObject(KEY_NAME_IPv6Address);
					lanDevice.IPV6 = lanDevice.new NetWorkInfo();
					if(jsonIPV6.has(KEY_NAME_DhcpEnable))
					{
						lanDevice.IPV6.DHCPEnable = jsonIPV6.getBoolean(KEY_NAME_DhcpEnable);
					}
					if(jsonIPV6.has(KEY_NAME_IPAddress))
					{
						lanDevice.IPV6.IPAddress = jsonIPV6.getString(KEY_NAME_IPAddress);
					}
					if(jsonIPV6.has(KEY_NAME_DefaultGateway))
					{
						lanDevice.IPV6.gateway = jsonIPV6.getString(KEY_NAME_DefaultGateway);
					}
					
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
    
}

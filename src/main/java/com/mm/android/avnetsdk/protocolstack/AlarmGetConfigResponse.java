/*
 * Decodes the reply to an alarm-configuration get. The status byte at offset 12 decides success;
 * then the JSON after the 32-byte header is read, and its params.table becomes an Alarm whose
 * tables array holds one AlarmOption per entry. parseJSON fills each entry and hands the
 * EventHandler object to the shared JSONHelper. The result lands in the inherited value field, so
 * callers read bOK and value rather than the return value.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 告警信息获取回复
 */
public class AlarmGetConfigResponse extends F6CommonResponse
{

	private Alarm alarm = new Alarm();
	private JSONHelper jsonHelper = new JSONHelper();
    /**
     * 解码告警信息获取回复，结果存入value
     * 
     * @param serialize 对应此协议的字节流,
     * @return 始终返回false
     */
    @Override
    public boolean Deserialize(byte[] serialize)
    {
    	// Any nonzero status byte leaves bOK false and value untouched.
    	nRetCode = serialize[12];
 		if(serialize[12] == 0)
 			bOK = true;
 		else
 			bOK = false;
        if (bOK) 
        {
		    int nLen = serialize.length;
		    byte [] buffer = new byte[nLen - 32];
		    System.arraycopy(serialize, 32, buffer, 0, nLen - 32);
		    try {
				String data = new String(buffer, "utf-8");
				JSONObject object = new JSONObject(data);
				JSONObject param = object.getJSONObject("params");
				// The device may send table as one object or as an array; both become an array,
				// and any other type leaves tables null.
				Object o = param.get("table");
				AlarmOption [] alarmTables = null;
				if(o instanceof JSONObject)
				{
					alarmTables = new AlarmOption[1];
					AlarmOption alarmTable = new AlarmOption();
					parseJSON(alarmTable, (JSONObject)o);
					alarmTables[0] = alarmTable;
				}else if(o instanceof JSONArray)
				{
					JSONArray table = (JSONArray) o;
					int len = table.length();
					alarmTables = new AlarmOption[len];
					for(int i = 0; i < len; i++)
					{
						JSONObject AlarmTableObject = table.getJSONObject(i);
						AlarmOption alarmTable = new AlarmOption();
						parseJSON(alarmTable, AlarmTableObject);
						alarmTables[i] = alarmTable;
					}
				}
				
				alarm.tables = alarmTables;
				value = alarm;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	
        }
        return false;
    }

	private void parseJSON(AlarmOption alarmTable, JSONObject AlarmTableObject)
			throws JSONException {
		// Enable and EventHandler are required and throw if absent, which aborts the whole decode;
		// Name and SensorType fall back to empty strings, and senseMethod is assigned only when
		// present.
		alarmTable.enable = AlarmTableObject.getBoolean("Enable");
		alarmTable.name = AlarmTableObject.optString("Name");
		if(AlarmTableObject.has("SenseMethod"))
		{
			alarmTable.senseMethod = AlarmTableObject.getString("SenseMethod");
		}
		
		//Alarm Type
		alarmTable.sensorType = AlarmTableObject.optString("SensorType");
		
		JSONObject eventHandlerObject = AlarmTableObject.getJSONObject("EventHandler");
		EventHandler eventHandler = new EventHandler();
		jsonHelper.deserializeEventHandler(eventHandlerObject, eventHandler);
		alarmTable.eventHandler = eventHandler;
	}
    
}

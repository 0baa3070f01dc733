/*
 * Parses a device reply that carries motion-detection settings into mMotionDetect. Deserialize
 * checks the status byte and decodes the JSON body that starts after a 32-byte header. It turns
 * the MotionDetect value, either one object or an array of them, into MotionDetectOption entries
 * through getTable. getTable fills defaults for missing fields, decodes each region row from a
 * reversed bit string with c2b, and hands the EventHandler object to the shared JSONHelper.
 * Serialize yields no bytes, so this type is only read from.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MD_GetMotionDetectResponseF5 implements IPDU {

    public int mRetCode = 0;

    public MotionDetect mMotionDetect = new MotionDetect();

    private JSONHelper mJsonHelper = new JSONHelper();

    @Override
    public byte[] Serialize() {
        return null;
    }

    @Override
    public boolean Deserialize(byte[] serialize) {

        // Byte 12 is read as a signed byte, so the status falls in -128..127, and the array must
        // hold at least 13 bytes.
        mRetCode = serialize[12];

        if (mRetCode == 0) {

            int nLen = serialize.length;
            // Everything after the 32-byte header is JSON. A reply shorter than 32 bytes makes
            // this array size negative, and the constructor throws.
            byte[] buffer = new byte[nLen - 32];
            System.arraycopy(serialize, 32, buffer, 0, nLen - 32);
            String data;
            try {
                data = new String(buffer, "utf-8");
                JSONObject object = new JSONObject(data);

                MotionDetectOption[] motionDetectTables = null;
                // get throws JSONException when MotionDetect is absent, which jumps to the catch
                // and leaves mMotionDetect.tables as it was.
                Object table = object.get("MotionDetect");

                if (table instanceof JSONArray) {

                    int len = ((JSONArray) table).length();
                    motionDetectTables = new MotionDetectOption[len];

                    for (int i = 0; i < len; i++) {

                        JSONObject motiondetectObject = ((JSONArray) table).getJSONObject(i);
                        motionDetectTables[i] = getTable(motiondetectObject);

                    }

                } else if (table instanceof JSONObject) {
                    motionDetectTables = new MotionDetectOption[1];
                    JSONObject motiondetectObject = (JSONObject) table;
                    motionDetectTables[0] = getTable(motiondetectObject);
                }

                // If MotionDetect is neither an array nor an object, tables becomes null here.
                mMotionDetect.tables = motionDetectTables;

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        return false;
    }

    private MotionDetectOption getTable(JSONObject motiondetectObject) throws JSONException {

        MotionDetectOption motionDetectTable = new MotionDetectOption();

        // Missing keys fall back to disabled, level 1 and an 18 by 22 grid. Only En equal to 1
        // enables detection.
        motionDetectTable.enable = motiondetectObject.optInt("En", 0) == 1;
        motionDetectTable.level = motiondetectObject.optInt("Level", 1);
        motionDetectTable.row = motiondetectObject.optInt("Row", 18);
        motionDetectTable.col = motiondetectObject.optInt("Col", 22);

        JSONArray regionArray = motiondetectObject.optJSONArray("Region");
        // Region is fetched with optJSONArray, so a missing key yields null and an empty region.
        int rLen = regionArray == null ? 0 : regionArray.length();

        motionDetectTable.region = new long[rLen];

        for (int i = 0; i < rLen; i++) {
            String s = regionArray.getJSONObject(i).getString("En");
            // Example: En "0011" reverses to "1100", which parses to 12. Each string must hold
            // only 0 and 1 and fit in 63 bits, or Long.valueOf throws NumberFormatException, which
            // the JSON catch does not handle.
            long region = Long.valueOf(c2b(s), 2);
            motionDetectTable.region[i] = region;
        }

        // EventHandler is required: getJSONObject throws if it is absent, which aborts the parse
        // of the whole reply.
        JSONObject eventHandlerObject = motiondetectObject.getJSONObject("EventHandler");
        EventHandler eventHandler = new EventHandler();
        mJsonHelper.deserializeF5EventHandler(eventHandlerObject, eventHandler);
        motionDetectTable.eventHandler = eventHandler;

        return motionDetectTable;
    }

    // Region bit strings are sent lowest bit first, so reverse before parsing
    private String c2b(String c) {

        String strReverse = new StringBuffer(c).reverse().toString();

        return strReverse;
    }

}

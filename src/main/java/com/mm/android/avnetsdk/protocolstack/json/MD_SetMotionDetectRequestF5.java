/*
 * Builds a request that writes one channel's motion-detection settings to a device. The
 * constructor stores the option and the channel counts. Serialize encodes them as a MotionDetect
 * JSON object, using the same bit-string format for regions that the reply parser reads. It then
 * places the text in the parent's m_buffer and lets the parent's Serialize produce the bytes.
 * Deserialize is left entirely to the parent.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MD_SetMotionDetectRequestF5 extends NewConfigSetRequest {


    private MotionDetectOption mMotionDetectOption;

    /**
     * The channel and alarm-out counts go only to the event-handler encoder. mChannelId is
     * zero-based.
     */
    private int mChannelSize, mAlarmOutSize, mChannelId;

    private JSONHelper mJsonHelper = new JSONHelper();

    public MD_SetMotionDetectRequestF5(MotionDetectOption motionDetectOption, int channelSize, int
            alarmOutSize, int channelId) {

        mMotionDetectOption = motionDetectOption;
        mChannelSize = channelSize;
        mAlarmOutSize = alarmOutSize;
        mChannelId = channelId;
    }

    @Override
    public byte[] Serialize() {

        JSONObject root = new JSONObject();
        try {
            JSONObject option = new JSONObject();
            // Chn is one-based, so channel id 0 goes out as 1.
            option.put("Chn", mChannelId + 1);
            option.put("En", mMotionDetectOption.enable ? 1 : 0);
            option.put("Level", mMotionDetectOption.level);
            option.put("Row", mMotionDetectOption.row);
            option.put("Col", mMotionDetectOption.col);

            JSONArray regionArray = new JSONArray();

            for (int j = 0; j < mMotionDetectOption.region.length; j++) {

                JSONObject regionObject = new JSONObject();
                // toBinaryString drops leading zeros, so 12 gives "1100", which is reversed to
                // "0011"; the response parser turns that back into 12.
                String s = Long.toBinaryString(mMotionDetectOption.region[j]);

                regionObject.put("En", c2b(s));
                regionArray.put(regionObject);
            }
            option.put("Region", regionArray);

            JSONObject eventObject = new JSONObject();
            mJsonHelper.serializeF5EventHandler(eventObject,mMotionDetectOption.eventHandler, mChannelSize, mAlarmOutSize);
            option.put("EventHandler", eventObject);
            root.put("MotionDetect", option);

            // On a JSONException this assignment is skipped, and super.Serialize() runs on
            // whatever m_buffer already held.
            super.m_buffer = root.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.Serialize();
    }

    @Override
    public boolean Deserialize(byte[] serialize) {
        return super.Deserialize(serialize);
    }

    // Region bit strings are sent lowest bit first, so reverse the binary form
    private String c2b(String c) {

        String strReverse = new StringBuffer(c).reverse().toString();

        return strReverse;
    }
}

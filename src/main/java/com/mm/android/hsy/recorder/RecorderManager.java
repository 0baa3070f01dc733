/*
 * Fetches recording data for a device channel and hands the results back through an Android
 * Handler. getRecorderCounts and getRecorderList query the device's DMS server through
 * ProtocolHelper. getCloudRecorderList asks the web service for one page of cloud recordings. Each
 * of these three starts its own thread and posts at most one Message, whose what is the caller's
 * msgWhat. getCloudRecordBitmap instead waits on the calling thread and returns the web service's
 * answer directly. combineMarkers merges two marker strings position by position, and all instance
 * calls go through the single object that getInstance returns.
 */
package com.mm.android.hsy.recorder;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dh.mm.android.avplatformsdk.params.AVP_Time;
import com.dh.mm.android.avplatformsdk.params.RecordFileInfo;
import com.dh.mm.android.client.ProtocolHelper;
import com.mm.android.hsy.webservice.UserInfoHelper;
import com.mm.android.hsy.webservice.WebServiceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 录像管理类，用于获取数量，获取录像具体信息、获取录像标志，以及标志合并等操作
 * 
 */
@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class RecorderManager {
    /** 每次查询的录像数量 */
    public static final int RECORDERCOUNTSINONCE = 15;
    
    // Range sent with every local list query. It never changes, so the caller pages by moving
    // startTime forward rather than by changing this range.
    private String need = "0-15";  // 本地查询的需要

    // Holder class: the manager is created when getInstance first touches Instance, and JVM class
    // initialization makes that happen only once, even across threads.
    private static class Instance {
        private static RecorderManager manager = new RecorderManager();
    }

    private RecorderManager() {
        
    }

    /**
     * 获取实例
     */
    public static RecorderManager getInstance() {
        return Instance.manager;
    }

    /**
     * 获取本地录像数量
     */
    public void getRecorderCounts(final Handler handler, final int msgWhat, final String dmsIp,
            final int dmsPort, final String deviceCode, final String channelCode, final String startTime,
            final String endTime) {
        // The query runs off the caller's thread; the reply is delivered on the thread of
        // handler's Looper.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String jsonStr = ProtocolHelper.RecordNumbers(dmsIp, dmsPort, deviceCode, channelCode,
                        2, startTime, endTime);
                Message msg = handler.obtainMessage(msgWhat);
                msg.arg1 = -1; // 默认不正常
                if (TextUtils.isEmpty(jsonStr)) {
                    handler.sendMessage(msg);
                } else {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        // optInt gives 0 when StateCode is absent, so a reply without it is read
                        // as success; only -1 and 404 are treated as failure.
                        int stateCode = json.optInt("StateCode");
                        if (stateCode == -1 || stateCode == 404) {
                            handler.sendMessage(msg);
                        } else {
                            // A missing RecordNum defaults to "0", which sets arg1 to 0, a zero
                            // count.
                            String countStr = json.optString("RecordNum", "0");
                            // A non-numeric RecordNum leaves arg1 at -1, so the message still
                            // reports failure.
                            try {
                                int count = Integer.parseInt(countStr);
                                msg.arg1 = count;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();
    }
    
    /**
     * 获取本地录像列表
     */
    public void getRecorderList(final Handler handler, final int msgWhat, final String dmsIp,
            final int dmsPort, final String deviceCode, final String channelCode, final String startTime,
            final String endTime) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = handler.obtainMessage(msgWhat);
                msg.arg1 = -1; // 默认不正常
                // need is always "0-15", so each call asks for the first items at or after
                // startTime.
                String jsonStr = ProtocolHelper.SearchRecordItems(dmsIp, dmsPort, deviceCode,
                        channelCode, 2, startTime, endTime, need);

                if (TextUtils.isEmpty(jsonStr)) {
                    handler.sendMessage(msg);
                } else {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        // A missing RecordItems leaves recordArray null, which still ends in a
                        // success message carrying an empty list.
                        JSONArray recordArray = json.optJSONArray("RecordItems");
                        List<RecordFileInfo> items = new ArrayList<RecordFileInfo>();
                        if (recordArray != null) {
                            for (int i = 0; i < recordArray.length(); i++) {
                                RecordFileInfo file = new RecordFileInfo();
                                String startStr = recordArray.getJSONObject(i).optString("BeginTime");
                                String endStr = recordArray.getJSONObject(i).optString("EndTime");
                                // Times are parsed in the default time zone. An item whose
                                // BeginTime or EndTime does not match this pattern throws
                                // ParseException and is skipped, so items can hold fewer entries
                                // than RecordItems.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date sDate = format.parse(startStr);
                                    Date eDate = format.parse(endStr);
                                    AVP_Time sTime = new AVP_Time(sDate);
                                    AVP_Time eTime = new AVP_Time(eDate);
                                    // Milliseconds become whole seconds since the epoch,
                                    // truncated; for example 1,500 ms becomes 1.
                                    file.startTimeSeconds = sDate.getTime() / 1000;
                                    file.endTimeSeconds = eDate.getTime() / 1000;
                                    file.startTime = sTime;
                                    file.endTime = eTime;
                                    items.add(file);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // arg1 = 1 marks success even when items is empty; the fragment treats a
                        // page shorter than RECORDERCOUNTSINONCE as the last one.
                        msg.arg1 = 1;
                        msg.obj = items;
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 获取云录像列表
     */
    public void getCloudRecorderList(final Handler handler, final int msgWhat,
            final String deviceCode, final String channelCode, final String startTime, final String endTime,
            final int needIndex) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = handler.obtainMessage(msgWhat);
                JSONStringer js = new JSONStringer();
                try {
                    js.object();
                    js.key("deviceCode").value(deviceCode);
                    js.key("chnSeq").value(channelCode);
                    js.key("type").value("All");
                    // need is an inclusive range of RECORDERCOUNTSINONCE items starting at
                    // needIndex: needIndex 1 gives "1-15", and 16 gives "16-30".
                    js.key("need").value(needIndex+"-"+(needIndex+RECORDERCOUNTSINONCE-1));
                    js.key("beginTime").value(startTime);
                    js.key("endTime").value(endTime);
                    js.endObject();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Waits for getRecordByPage on this thread using the current session, then sends
                // whatever it returns as msg.obj, with arg1 left untouched.
                List<RecordFileInfo> infos = WebServiceHelper
                        .getInstance().getRecordByPage(
                                UserInfoHelper.getInstance().mSession, js.toString());
                msg.obj = infos;
                handler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * 获取云存储录像标记
     * @param deviceCode 设备编号
     * @param channelId  通道ID
     * @param year       当前年份
     * @param month      当前月份
     * @return  录像标志
     */
    public String getCloudRecordBitmap(String deviceCode, String channelId, int year, int month) {
        String bitmap = "" ;
        // With an empty deviceCode no request is made and the initial empty string is returned.
        if (!TextUtils.isEmpty(deviceCode)) {
            JSONStringer js = new JSONStringer();
            try {
                js.object();
                js.key("deviceCode").value(deviceCode);
                js.key("channelSeq").value(channelId);
                js.key("year").value(String.valueOf(year));
                js.key("month").value(String.valueOf(month));
                js.endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Waits for getRecordBitmap on the calling thread and returns its result unchanged.
            bitmap = WebServiceHelper.getInstance().getRecordBitmap(
                    UserInfoHelper.getInstance().mSession, js.toString());
        }
        
        return bitmap;
    }
    
    /**
     * 合并标志
     */
    public static String combineMarkers(String allMarkers, String markers) {
        // allMarkers must not be null, since equals is called on it. Empty markers, or markers
        // equal to allMarkers, return allMarkers as it is.
        if(!TextUtils.isEmpty(markers) && !allMarkers.equals(markers)) {
            char[] markers_c = markers.toCharArray();
            char[] allMarkers_c = allMarkers.toCharArray();
            
            // The shorter array is padded with '\0' characters up to the longer length. Since '\0'
            // OR c is c, the extra tail of the longer string is carried over unchanged.
            if(markers_c.length < allMarkers_c.length) {
                markers_c = Arrays.copyOf(markers_c, allMarkers_c.length);
            } else if(markers_c.length > allMarkers_c.length) {
                allMarkers_c = Arrays.copyOf(allMarkers_c, markers_c.length);
            }
            
            for(int i=0;i<allMarkers_c.length;i++) {
                // This ORs the character codes. For strings of '0' and '1' it acts as a
                // per-position OR: "1000" and "01" give "1100", because '0'|'1' is '1' and
                // '0'|'\0' is '0'.
                allMarkers_c[i] = (char) (allMarkers_c[i] | markers_c[i]);
            }
            allMarkers = String.valueOf(allMarkers_c);
        }
        
        return allMarkers;
    }
}

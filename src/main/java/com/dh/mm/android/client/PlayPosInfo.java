/*
 * Holds the start, end and current times sent to the position listener.
 */
package com.dh.mm.android.client;

import com.dh.mm.android.avplatformsdk.params.AVP_Time;

public class PlayPosInfo {
    public AVP_Time startTime;
    public AVP_Time endTime;
    public AVP_Time currentTime;
}

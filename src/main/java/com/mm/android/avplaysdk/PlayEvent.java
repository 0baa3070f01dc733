package com.mm.android.avplaysdk;

/**
 * Event flags passed to the play listener, one set per notification.
 */
public class PlayEvent {
    public int IFrameListSize = 0;
    public boolean SDCardFull = false;
    public boolean NotSupportAudioFormat = false;
    public boolean NoRight = false;
}

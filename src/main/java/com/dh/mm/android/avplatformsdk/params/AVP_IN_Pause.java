/*
 * A single flag that selects pausing or resuming playback.
 */
package com.dh.mm.android.avplatformsdk.params;

/**
 * 播放暂停、恢复输入参数
 */
public class AVP_IN_Pause {
    public boolean isPause;//true表示暂停，false表示恢复
}

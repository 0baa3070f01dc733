package com.mm.android.stream.client;

/**
 * Parameters of a resumed PLAY; the defaults go on from where the stream was paused.
 */
public class RtspPlayParam {
}

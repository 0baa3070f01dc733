package com.mm.android.avnetsdk.param;

/**
 * Handle of a logged-in device (or an opened file playback) handed out by AVNetSDK.
 */
public interface AV_HANDLE {
}

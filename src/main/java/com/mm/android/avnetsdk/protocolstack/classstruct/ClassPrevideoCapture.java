package com.mm.android.avnetsdk.protocolstack.classstruct;

/**
 * Preview capture ability of one channel.
 */
public class ClassPrevideoCapture {
}

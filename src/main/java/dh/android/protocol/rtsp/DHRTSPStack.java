/*
 * Adds nothing to DHHttpStack; RTSP messages use its parsing and header methods under an RTSP
 * type.
 */
package dh.android.protocol.rtsp;

import dh.android.protocol.http.DHHttpStack;

public class DHRTSPStack extends DHHttpStack{
}

package com.mm.android.avnetsdk.param;

import java.util.ArrayList;
import java.util.List;

/**
 * The list starts empty and never null, so callers can add to it at once.
 */
public class AV_OUT_TalkFormat {
	/** audio encode types the device can talk in */
	public List<Integer> lstAudioFormat = new ArrayList<Integer>();
}

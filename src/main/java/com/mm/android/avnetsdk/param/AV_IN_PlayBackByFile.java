package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.IPlayView;

/**
 * What CFilePlayBack plays: the file, the view it draws on and who hears its events.
 */
public class AV_IN_PlayBackByFile {
	public String FilePath;
	public IPlayView playView;
	public PlayerEventListener playerEventListener;
}

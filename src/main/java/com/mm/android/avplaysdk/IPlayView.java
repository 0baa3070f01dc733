/*
 * Display contract that AVPlayer uses to attach itself, start, stop and render frames and to
 * switch rendering or frame mode.
 */
package com.mm.android.avplaysdk;

public interface IPlayView {
	public boolean init( IViewListener viewListener ) ;
	
	public boolean start() ;
	
	public boolean stop() ;
	
	public void uninit() ;
	
	public void setPlayer(AVPlayer player) ;
	
	public void render() ;
	
	public void enableRender(boolean bRender) ;
	
	public boolean getEnableRender() ;
	
	public void setFrameMode(boolean byFrame);
}

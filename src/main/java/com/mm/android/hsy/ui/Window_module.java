/*
 * Holds the views, flags and recording timer of one video window. open stores the localId and num
 * pair, and close resets them to -1, clears bPlaying and ends any recording. startRecord and
 * stopRecord hand over and cancel a Timer and TimerTask that the caller supplies.
 */
package com.mm.android.hsy.ui;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.gzyd.R;

import java.util.Timer;
import java.util.TimerTask;

public class Window_module {

	/**
	 * -1 means no window is open; open sets it and close restores it.
	 */
	public int localId = -1;
	public int num = -1;
	
	public ImageView surfaceTalk = null;
	public ImageView surfaceRecord = null;
	public TextView surfaceText = null;
	public int recordIndex = 0;
	public View surfacePlay = null;
	public SurfaceView surfaceView;	
	public View surfaceRoot = null;
	public View surfaceTextLayout = null;
	
	public int videoWidth = 0;
	
	public boolean bChoose = false;
	public boolean bPlaying = false;
	public boolean bRecording = false;
	public boolean bTalking = false;
	
	public Timer recordTimer = null;
	public TimerTask recordTimerTask = null;
	
	public void open(int localId, int num){
		this.localId = localId;
		this.num = num;
	}
	
	/**
	 * Resource id 0 removes the SurfaceView's background.
	 */
	public void hideSurfaceBack(){
		surfaceView.setBackgroundResource(0);
	}
	
	public void close(){
		localId = -1;
		num = -1;
		bPlaying = false;
		
		stopRecord();
	}
	
	
	/**
	 * Calls stopRecord first so that any earlier timer is cancelled before the new pair replaces
	 * it; this keeps at most one timer per window.
	 */
	public void startRecord(Timer timer, TimerTask timerTask){
		stopRecord();
		
		recordTimer = timer;
		recordTimerTask = timerTask;
		bRecording = true;
	}
	
	/**
	 * surfaceRecord is used without a null check, so it must be set before stopRecord or close
	 * runs.
	 */
	public void stopRecord(){
		if (recordTimerTask != null)
		{
			recordTimerTask.cancel();
			recordTimerTask = null;
		}
		
		if (recordTimer != null)
		{
			recordTimer.cancel();
			recordTimer = null;
		}
		
		
		surfaceRecord.setImageResource(R.drawable.camera_1);
		bRecording = false;
		recordIndex = 0;
	}
}

/*
 * A dialog that cannot be cancelled by back or outside taps; once shown, it converts a list of
 * recordings to MP4 on a background thread and reports progress. show() starts a ConvertRunnable.
 * For each path it swaps "jpg" for "dav", takes the base name, and converts into the SJKP folder
 * unless an MP4 of that name already exists. The converter's listener posts a reused
 * RefreshRunnable to the UI thread to update the bar and the remaining count. Afterwards every
 * target path goes to the media scanner, and a "video_item_check" broadcast reports whether the
 * user cancelled.
 */
package com.mm.android.hsy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.convert.ConvertInterface;
import com.mm.android.convert.ConvertListener;
import com.mm.android.gzyd.R;

import java.io.File;
import java.util.List;

/**
 * 保存视频文件
 */
public class SaveVideoDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private List<String> videoPaths;
	
	private Button cancelView;
	private TextView titleView;
	private TextView countView;
	private ProgressBar progressView;
	private RefreshRunnable refreshRunnable;
	private ConvertRunnable convertRunnable;
	/**
	 * Files still left after the current one. The worker thread writes it and RefreshRunnable
	 * reads it on the UI thread.
	 */
	private int notSaveCount = 0;
	/**
	 * Set by the cancel button on the UI thread and checked by the worker only between files, so a
	 * conversion already running is not cut short.
	 */
	private boolean isCancel = false;
	/**
	 * Ends with a separator and is created in the constructor, so the existence check and the
	 * converter both have a folder.
	 */
	private String saveRootPath = Environment.getExternalStorageDirectory()+File.separator+"SJKP"+File.separator;
	
	private SaveVideoDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	public SaveVideoDialog(Context context,List<String> videoPaths){
		this(context);
		this.context = context;
		this.videoPaths = videoPaths;
		File file = new File(saveRootPath);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_save_video);

		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(saveRootPath);
		countView = (TextView) findViewById(R.id.txt_count);
		// Starts with every file unsaved, e.g. 3 paths show "(3/3)".
		countView.setText(context.getString(R.string.media_notsave_count)+"("+videoPaths.size()+"/"+videoPaths.size()+")");
		cancelView = (Button) findViewById(R.id.btn_cancel);
		cancelView.setOnClickListener(this);
		progressView = (ProgressBar) findViewById(R.id.bar_progress);
	}
	
	public void show(){
		super.show();
		// Each call to show starts a new worker thread.
		StartSave();
	}
	
	private void StartSave(){
		convertRunnable = new ConvertRunnable();
		new Thread(convertRunnable).start();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
			isCancel = true;
			dismiss();
			break;
		}
	}
	
	class ConvertRunnable implements Runnable{

		@Override
		public void run() {
			System.out.println("StartSave");
			ConvertListener convertListener = new MyConvertListener();
			ConvertInterface convertInterface = new ConvertInterface();
			String davPath = null;  //dav文件路径
			String convertFile = null; //dav转mp4的文件名
			
			for(int i=0;i<videoPaths.size() && !isCancel;i++){
				// With 3 paths, processing i=0 sets 2 and the last file sets 0.
				notSaveCount = videoPaths.size()-i-1;
				// Every "jpg" in the path is replaced, not only the extension. For example,
				// "/a/rec1.jpg" becomes "/a/rec1.dav", and the next line takes "rec1".
				davPath = videoPaths.get(i).replace("jpg", "dav");
				convertFile = davPath.substring(davPath.lastIndexOf("/")+1, davPath.lastIndexOf("."));
				File file =new File(saveRootPath,convertFile+".mp4");
				// An existing MP4 is skipped, so saving the same list again does not convert it
				// again.
				if(!file.exists()){
					convertInterface.ConvertDavToMp4(convertListener, davPath, saveRootPath, convertFile);
					System.out.println("---convertFile--: "+convertFile);
				}
			}
			
			String storeParth;
			// This loop ignores isCancel and runs over all paths, so the scanner sees whatever was
			// written.
			for(int i=0;i<videoPaths.size();i++){
				davPath = videoPaths.get(i).replace("jpg", "dav");
				convertFile = davPath.substring(davPath.lastIndexOf("/")+1, davPath.lastIndexOf("."));
				storeParth = saveRootPath + "/" + convertFile+".mp4";
				MediaScannerConnection.scanFile(context, new String[] { storeParth }, null, null);
			}
			
			convertInterface.ConvertPause();
			//转换完成
			Intent intent = new Intent("video_item_check");
			// The receiver gets the cancel state plus View.GONE as an int extra.
			intent.putExtra("cancelSaveVideo", isCancel);
			intent.putExtra("isShowSaveBtn", View.GONE);
			context.sendBroadcast(intent);
		}
		
	}
	
	class MyConvertListener extends ConvertListener{

		@Override
		public void notifyError(int error) {
			System.out.println("----convert error--: "+error);
		}

		@Override
		public void notifyPosition(int position, int total) {
			// Created lazily and reused. Each callback overwrites its progress, so a queued UI
			// update shows the latest value set before it runs.
			if(refreshRunnable == null){
				refreshRunnable = new RefreshRunnable();
			}
			refreshRunnable.setProgress(position);
			((Activity) context).runOnUiThread(refreshRunnable);
		}
		
	}
	
	class RefreshRunnable implements Runnable{

		private int progress;
		
		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		@Override
		public void run() {
			System.out.println("--progress-: "+progress);
			progressView.setProgress(getProgress());
			// Shows remaining over total, e.g. "(2/3)" while converting the first of three.
			countView.setText(context.getString(R.string.media_notsave_count)+"("+notSaveCount+"/"+videoPaths.size()+")");
		}
		
	}
}

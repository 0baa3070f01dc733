/*
 * Backs the recording grid with a list of RecordFileInfo; each cell shows a start time and a
 * duration. addItems filters incoming recordings and appends them. For cloud recordings whose end
 * time is still unknown, it queues a GetFileLengthAsyncTask on a single background thread. The
 * task's onResult callback then refreshes the grid. Until that happens, cells with no end time
 * show a placeholder.
 */
package com.mm.android.hsy.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dh.mm.android.avplatformsdk.params.CloudRecordFileInfo;
import com.dh.mm.android.avplatformsdk.params.RecordFileInfo;
import com.mm.android.gzyd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 录像管理界面录像列表Adapter，每个item就是一个开始时间加上录像时长的布局
 */
@SuppressLint("SimpleDateFormat")
public class VideoPlaybackManagerAdapter extends BaseAdapter implements GetFileLengthAsyncTask.OnResultListener{
	
	/**
	 * Null until the first non-empty addItems; getCount treats null as empty.
	 */
	private List<RecordFileInfo> list ;
	private Context context ;
	private SimpleDateFormat format ;
	
	/** 开始后台获取云存储录像时长 */
	private Executor exec ;
	
	public VideoPlaybackManagerAdapter(Context context) {
		this.context = context;
		format = new SimpleDateFormat("HH:mm:ss");
		// With a single thread, length lookups run one after another in the order they were
		// queued.
		exec = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * 向adapter中添加一个录像列表对象
	 */
	public void addItems(List<RecordFileInfo> list) {
		if(list == null || list.isEmpty()) {
			return ;
		}
		if(this.list == null) {
			this.list = new ArrayList<RecordFileInfo>();
		}
		// 过滤开始时间为0或结束时间不晚于开始时间的录像
		for(RecordFileInfo info :list) {
			if(info.startTimeSeconds==0) {
				continue;
			}
			
			// An end time of 0 means the length is not known yet. Such an item is kept, and looked
			// up below if it is a cloud recording.
			if(info.endTimeSeconds==0) {
				this.list.add(info);	
				continue;
			}
			
			if(info.endTimeSeconds<=info.startTimeSeconds) {
				continue;
			}
			
			this.list.add(info);
		}
		
		notifyDataSetChanged();

		// Walks the incoming list, not this.list.
		for(RecordFileInfo info :list) {
			if(info.endTimeSeconds==0 && info instanceof CloudRecordFileInfo) {
				CloudRecordFileInfo[] infos = {(CloudRecordFileInfo) info};
				new GetFileLengthAsyncTask(this).executeOnExecutor(exec, infos);
			}
		}
	}

	/**
	 * 清除录像列表信息
	 */
	public void clearItems() {
		if(list != null) {
			list.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list == null || list.isEmpty() ? 0 : list.size();
	}

	@Override
	public RecordFileInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordFileInfo info = getItem(position) ;
		// Inflates a cell and its ViewHolder only when no recycled view is offered; a reused view
		// keeps its holder in the tag.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video_playback_grid, null);
			ViewHolder holder = new ViewHolder();
			holder.txt_videoDuration = (TextView) convertView.findViewById(R.id.txt_video_duration) ;
			holder.txt_videoStartTime = (TextView) convertView.findViewById(R.id.txt_video_start_time) ;
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag() ;
		
		if(info.endTimeSeconds==0) {
			holder.txt_videoDuration.setText(".......");
		}else {
			holder.txt_videoDuration.setText(getVideoDuration(info)) ;
		}
		holder.txt_videoStartTime.setText(getVideoStartTimeStr(info)) ;
		
		return convertView;
	}
	
	/**
	 * 获取某录像文件的开始时间
	 */
	private String getVideoStartTimeStr(RecordFileInfo info) {
		if(info == null) {
			return "" ;
		}
		
		// Seconds are turned back into milliseconds and formatted as HH:mm:ss in the default time
		// zone.
		Date date = new Date(info.startTimeSeconds * 1000) ;
		return format.format(date) ;
	}
	
	/**
	 * 获取某录像文件的时长
	 */
	private String getVideoDuration(RecordFileInfo info) {
		if(info == null) {
			return "" ;
		}
		
		// For example, 3725 s gives 1 h, 2 min and 5 s, shown as "01:02:05". Hours of 100 or more
		// print all their digits.
		long durationSeconds = info.endTimeSeconds - info.startTimeSeconds ;
		StringBuffer durationStr= new StringBuffer("") ;
		long hour = durationSeconds/3600 ;
		if(hour < 10) {
			durationStr.append(0) ;
		}
		durationStr.append(hour).append(":") ;
		long minute = (durationSeconds%3600)/60 ;
		if(minute < 10) {
			durationStr.append(0) ;
		}
		durationStr.append(minute).append(":") ;
		long second = durationSeconds%60 ;
		if(second < 10) {
			durationStr.append(0) ;
		}
		durationStr.append(second) ;
		return durationStr.toString();
	}

	@Override
	public void onResult(CloudRecordFileInfo fileInfo) {
		// 获取云存储录像时长后通知adapter更新
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		/** 显示录像时长 */
		TextView txt_videoDuration ;
		/** 显示录像开始时间 */
		TextView txt_videoStartTime ;
	}
}
